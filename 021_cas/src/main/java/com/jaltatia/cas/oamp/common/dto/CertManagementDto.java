/*
 * Serializable set of certificate-management settings: an smgr address and port, an enrollment
 * password, front-end and node addresses, a list of SANs and a useSmgr flag. Besides getters and
 * setters it defines value equality. equals and hashCode both cover all seven fields with
 * null-safe checks, so two instances with the same contents match in hash-based collections.
 * toString lists six of the fields and leaves out enrollmentPassword.
 */
package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;
import java.util.List;

public class CertManagementDto implements Serializable {

    private static final long serialVersionUID = -5270886839547278171L;

    /**
     * Every field is an object type and starts null, including smgrPort and useSmgr. Unboxing
     * either into int or boolean without a null check throws NullPointerException.
     */
    private String smgrAddress;

    private Integer smgrPort;
    
    private String enrollmentPassword;

    private String frontEndAddress;

    private String nodeAddress;

    private List<String> SANs;
    
    private Boolean useSmgr;

    public String getSmgrAddress() {
        return smgrAddress;
    }

    public void setSmgrAddress(String smgrAddress) {
        this.smgrAddress = smgrAddress;
    }

    public Integer getSmgrPort() {
        return smgrPort;
    }

    public void setSmgrPort(Integer smgrPort) {
        this.smgrPort = smgrPort;
    }

    public String getEnrollmentPassword() {
        return enrollmentPassword;
    }

    public void setEnrollmentPassword(String enrollmentPassword) {
        this.enrollmentPassword = enrollmentPassword;
    }

    public String getFrontEndAddress() {
        return frontEndAddress;
    }

    public void setFrontEndAddress(String frontEndAddress) {
        this.frontEndAddress = frontEndAddress;
    }

    public String getNodeAddress() {
        return nodeAddress;
    }

    public void setNodeAddress(String nodeAddress) {
        this.nodeAddress = nodeAddress;
    }
    
    public Boolean getUseSmgr() {
        return useSmgr;
    }

    public void setUseSmgr(Boolean useSmgr) {
        this.useSmgr = useSmgr;
    }

    /**
     * @return the SANs
     */
    public List<String> getSANs() {
        return SANs;
    }

    /**
     * @param lClientAttrSANs the SANs to set
     */
    public void setSANs(List<String> lClientAttrSANs) {
        // Keeps the caller's list reference. Since hashCode and equals read the list's contents,
        // changing that list after the object is put in a HashSet, or used as a HashMap key,
        // changes its hash and the entry can no longer be found.
        SANs = lClientAttrSANs;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Folds the seven fields with multiplier 31, with null contributing 0. When every field is
        // null, the seven steps give 31^7 = 27512614111, which overflows int and wraps to
        // 1742810335.
        final int prime = 31;
        int result = 1;
        result = prime * result + (enrollmentPassword == null ? 0 : enrollmentPassword.hashCode());
        result = prime * result + (frontEndAddress == null ? 0 : frontEndAddress.hashCode());
        result = prime * result + (nodeAddress == null ? 0 : nodeAddress.hashCode());
        result = prime * result + (smgrAddress == null ? 0 : smgrAddress.hashCode());
        result = prime * result + (smgrPort == null ? 0 : smgrPort.hashCode());
        result = prime * result + (useSmgr == null ? 0 : useSmgr.hashCode());
        result = prime * result + (SANs == null ? 0 : SANs.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a
        // CertManagementDto, even with identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CertManagementDto other = (CertManagementDto) obj;
        if (enrollmentPassword == null) {
            if (other.enrollmentPassword != null) {
                return false;
            }
        } else if (!enrollmentPassword.equals(other.enrollmentPassword)) {
            return false;
        }
        if (frontEndAddress == null) {
            if (other.frontEndAddress != null) {
                return false;
            }
        } else if (!frontEndAddress.equals(other.frontEndAddress)) {
            return false;
        }
        if (nodeAddress == null) {
            if (other.nodeAddress != null) {
                return false;
            }
        } else if (!nodeAddress.equals(other.nodeAddress)) {
            return false;
        }
        if (smgrAddress == null) {
            if (other.smgrAddress != null) {
                return false;
            }
        } else if (!smgrAddress.equals(other.smgrAddress)) {
            return false;
        }
        if (smgrPort == null) {
            if (other.smgrPort != null) {
                return false;
            }
        } else if (!smgrPort.equals(other.smgrPort)) {
            return false;
        }
        if (useSmgr == null) {
            if (other.useSmgr != null) {
                return false;
            }
        } else if (!useSmgr.equals(other.useSmgr)) {
            return false;
        }
        // List.equals compares elements in order, so SANs of [a, b] and [b, a] make two otherwise
        // identical objects unequal.
        if (SANs == null) {
            if (other.SANs != null) {
                return false;
            }
        } else if (!SANs.equals(other.SANs)) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "CertManagementDto [smgrAddress=" + smgrAddress + ", smgrPort=" + smgrPort + ", frontEndAddress=" + frontEndAddress
                + ", nodeAddress=" + nodeAddress + ", useSmgr=" + useSmgr + ", SANs=" + SANs + "]";
    }

}

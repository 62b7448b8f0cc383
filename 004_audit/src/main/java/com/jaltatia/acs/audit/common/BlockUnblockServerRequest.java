/*
 * Serializable value object holding one boolean flag, false unless set, with a getter, setter and
 * toString.
 */
package com.jaltatia.acs.audit.common;

import java.io.Serializable;

public class BlockUnblockServerRequest implements Serializable{

    private static final long serialVersionUID = 1L;
    private boolean blockSmgr;

    public boolean isBlockSmgr() {
        return blockSmgr;
    }

    public void setBlockSmgr(boolean blockSmgr) {
        this.blockSmgr = blockSmgr;
    }

    @Override
    public String toString() {
        return "BlockUnblockServerRequest [blockSmgr=" + blockSmgr + "]";
    }
    
    
}

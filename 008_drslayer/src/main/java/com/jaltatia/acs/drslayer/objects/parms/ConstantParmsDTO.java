/*
 * JAXB binding, by field access, for a const_parms root element whose parms wrapper holds a
 * string-to-string map. The LinkedHashMap default keeps entries in document order, and it stays in
 * place when a document has no parms element.
 */
package com.jaltatia.acs.drslayer.objects.parms;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "const_parms")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConstantParmsDTO {

    @XmlElementWrapper(name = "parms")
    private Map<String, String> parms = new LinkedHashMap<>();

    public ConstantParmsDTO() {
    }

    public Map<String, String> getParms() {
        return parms;
    }

    public void setParms(Map<String, String> parms) {
        this.parms = parms;
    }

    @Override
    public String toString() {
        return "ConstantParmsDTO[parms=" + (parms == null ? "null" : parms.toString()) + "]";
    }
}

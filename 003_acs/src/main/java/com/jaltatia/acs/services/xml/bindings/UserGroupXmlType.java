/*
 * Holds a user group's id and name as JAXB-bound XML. The object is either filled by the
 * unmarshaller through the no-argument constructor or copied from the extension binding
 * UserGroupType by the second constructor. Both elements are marked required in the schema JAXB
 * generates.
 */
package com.jaltatia.acs.services.xml.bindings;

import com.radvision.icm.xmlapi.extensions.bindings.UserGroupType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userGroupType", propOrder = {
    "groupId",
    "name"
})
public class UserGroupXmlType implements Serializable {

	private static final long serialVersionUID = 1L;
	
    @XmlElement(name = "GroupId", required = true)
    protected String groupId;
    
    @XmlElement(name = "Name", required = true)
    protected String name;
    
    public UserGroupXmlType() {
    	
    }
    
    // Copies both values as they are, so a null id or name in the source stays null here.
    public UserGroupXmlType(UserGroupType userGroupType) {
    	groupId = userGroupType.getGroupId();
    	name = userGroupType.getName();
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String value) {
        this.groupId = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}

/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (extensions),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ModifyVirtualRoomRequestElement {

    protected VirtualRoomType virtualRoom;

    public VirtualRoomType getVirtualRoom() {
        return virtualRoom;
    }

    public void setVirtualRoom(VirtualRoomType value) {
        this.virtualRoom = value;
    }
}

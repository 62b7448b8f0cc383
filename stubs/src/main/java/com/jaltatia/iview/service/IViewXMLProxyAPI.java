/*
 * STAND-IN for the proxy interface of the iView XML API client library (outside code no registry
 * serves). Written from its callers (the ACS iView user sync and search): called members only.
 */
package com.jaltatia.iview.service;

import com.jaltatia.iview.config.IViewNotification;
import com.jaltatia.iview.listener.NotificationListener;
import com.radvision.icm.xmlapi.extensions.bindings.GetTerminalRequestElement;
import com.radvision.icm.xmlapi.extensions.bindings.GetTerminalResponseElement;
import com.radvision.icm.xmlapi.extensions.bindings.GetUserRequestElement;
import com.radvision.icm.xmlapi.extensions.bindings.GetUserResponseElement;
import com.radvision.icm.xmlapi.extensions.bindings.GetVirtualRoomRequestElement;
import com.radvision.icm.xmlapi.extensions.bindings.GetVirtualRoomResponseElement;
import com.radvision.icm.xmlapi.extensions.bindings.ModifyUserRequestElement;
import com.radvision.icm.xmlapi.extensions.bindings.ModifyUserResponseElement;
import com.radvision.icm.xmlapi.extensions.bindings.ModifyVirtualRoomRequestElement;
import com.radvision.icm.xmlapi.extensions.bindings.ModifyVirtualRoomResponseElement;
import com.radvision.icm.xmlapi.sd.bindings.CSGPortalSettingRequestElement;
import com.radvision.icm.xmlapi.sd.bindings.CSGPortalSettingResponseElement;
import com.radvision.icm.xmlapi.sd.bindings.RetrieveUserListRequestElement;
import com.radvision.iview.xmlservice.client.exception.IViewException;

public interface IViewXMLProxyAPI {

    boolean isConnected();

    /** Sets the iView host (null: not configured, so not connected). */
    void setIviewAddress(String iViewAddress);

    /** Sends any request element and returns the response element iView answers with. */
    Object sendRequest(Object request) throws IViewException;

    GetUserResponseElement getUser(GetUserRequestElement request) throws IViewException;

    ModifyUserResponseElement modifyUser(ModifyUserRequestElement request) throws IViewException;

    GetVirtualRoomResponseElement getVirtualRoom(GetVirtualRoomRequestElement request) throws IViewException;

    ModifyVirtualRoomResponseElement modifyVirtualRoom(ModifyVirtualRoomRequestElement request) throws IViewException;

    GetTerminalResponseElement getTerminal(GetTerminalRequestElement request) throws IViewException;

    CSGPortalSettingResponseElement getCSGPortalSettings(CSGPortalSettingRequestElement request) throws IViewException;

    /**
     * Hands every block of the answer to the listener, on the calling thread; an answer that cannot
     * be read goes to its handleError. Throws when a request cannot be sent or is refused.
     */
    void retrieveUserList(RetrieveUserListRequestElement request, RetrieveUserListResponseListener listener) throws IViewException;

    void addIViewNotificationListener(IViewNotification notification, NotificationListener listener);
}

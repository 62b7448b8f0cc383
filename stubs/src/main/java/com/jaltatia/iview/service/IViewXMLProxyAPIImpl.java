/*
 * STAND-IN for the proxy of the iView XML API client library (outside code no registry serves).
 * Written from its callers. Each request element is sent as XML (JAXB, root element named after the
 * element's class) by HTTP POST to http://<iView address>:<port>/xmlapi, the port from the system
 * property com.jaltatia.iview.xmlapi.port (default 8080); the answer's root element names the
 * response class, looked up in the request's package and then in the sd bindings package.
 * Notifications iView pushes arrive at deliverNotification (the local stand-in server calls it).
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
import com.radvision.icm.xmlapi.sd.bindings.CSGPortalSettingUpdatedNotificationElement;
import com.radvision.icm.xmlapi.sd.bindings.GlobalSettingsUpdatedNotificationElement;
import com.radvision.icm.xmlapi.sd.bindings.OrganizationUpdatedNotificationElement;
import com.radvision.icm.xmlapi.sd.bindings.RetrieveUserListRequestElement;
import com.radvision.icm.xmlapi.sd.bindings.RetrieveUserListResponseElement;
import com.radvision.icm.xmlapi.sd.bindings.SystemRestoredNotificationElement;
import com.radvision.icm.xmlapi.sd.bindings.UserUpdatedNotificationElement;
import com.radvision.iview.xmlservice.client.exception.IViewException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IViewXMLProxyAPIImpl implements IViewXMLProxyAPI {

    public static final String PORT_PROPERTY = "com.jaltatia.iview.xmlapi.port";
    private static final String SD_PACKAGE = "com.radvision.icm.xmlapi.sd.bindings";
    private static final int TIMEOUT_MS = 5000;

    private static final IViewXMLProxyAPIImpl INSTANCE = new IViewXMLProxyAPIImpl();

    private final Map<IViewNotification, List<NotificationListener>> listeners = new ConcurrentHashMap<>();
    private volatile String iViewAddress;

    private IViewXMLProxyAPIImpl() {
    }

    public static IViewXMLProxyAPIImpl getInstance() throws IViewException {
        return INSTANCE;
    }

    @Override
    public void setIviewAddress(String iViewAddress) {
        this.iViewAddress = iViewAddress;
    }

    /** True when an address is set and the iView XML API there answers. */
    @Override
    public boolean isConnected() {
        String address = iViewAddress;
        if (address == null || address.isEmpty()) {
            return false;
        }
        try {
            HttpURLConnection c = open(address);
            c.setRequestMethod("GET");
            int code = c.getResponseCode();
            c.disconnect();
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Object sendRequest(Object request) throws IViewException {
        String answer = post(request);
        return unmarshal(answer, request.getClass().getPackage().getName());
    }

    @Override
    public GetUserResponseElement getUser(GetUserRequestElement request) throws IViewException {
        return typed(sendRequest(request), GetUserResponseElement.class);
    }

    @Override
    public ModifyUserResponseElement modifyUser(ModifyUserRequestElement request) throws IViewException {
        return typed(sendRequest(request), ModifyUserResponseElement.class);
    }

    @Override
    public GetVirtualRoomResponseElement getVirtualRoom(GetVirtualRoomRequestElement request) throws IViewException {
        return typed(sendRequest(request), GetVirtualRoomResponseElement.class);
    }

    @Override
    public ModifyVirtualRoomResponseElement modifyVirtualRoom(ModifyVirtualRoomRequestElement request) throws IViewException {
        return typed(sendRequest(request), ModifyVirtualRoomResponseElement.class);
    }

    @Override
    public GetTerminalResponseElement getTerminal(GetTerminalRequestElement request) throws IViewException {
        return typed(sendRequest(request), GetTerminalResponseElement.class);
    }

    @Override
    public CSGPortalSettingResponseElement getCSGPortalSettings(CSGPortalSettingRequestElement request) throws IViewException {
        return typed(sendRequest(request), CSGPortalSettingResponseElement.class);
    }

    /**
     * iView answers a user list in blocks; each answer is one block, and the request is sent again
     * (same organization and snapshot) until a block marked last arrives. A failed send is thrown;
     * an answer that cannot be read goes to the listener's handleError and ends the retrieval.
     */
    @Override
    public void retrieveUserList(RetrieveUserListRequestElement request, RetrieveUserListResponseListener listener) throws IViewException {
        RetrieveUserListResponseElement block;
        do {
            String answer = post(request);
            try {
                block = typed(unmarshal(answer, SD_PACKAGE), RetrieveUserListResponseElement.class);
            } catch (IViewException e) {
                listener.handleError(e, answer);
                return;
            }
            listener.handleRetrieveUserListResponse(block);
        } while (!block.isLastResponseBlock());
    }

    @Override
    public void addIViewNotificationListener(IViewNotification notification, NotificationListener listener) {
        listeners.computeIfAbsent(notification, n -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Hands a notification element iView pushed to every listener registered for its kind. */
    public void deliverNotification(Object element) {
        IViewNotification kind;
        if (element instanceof UserUpdatedNotificationElement) {
            kind = IViewNotification.USER_UPDATED_NOTIFICATION;
        } else if (element instanceof GlobalSettingsUpdatedNotificationElement) {
            kind = IViewNotification.GLOBAL_SETTINGS_UPDATED_NOTIFICATION;
        } else if (element instanceof OrganizationUpdatedNotificationElement) {
            kind = IViewNotification.ORGANIZATION_UPDATED_NOTIFICATION;
        } else if (element instanceof SystemRestoredNotificationElement) {
            kind = IViewNotification.SYSTEM_RESTORED_NOTIFICATION;
        } else if (element instanceof CSGPortalSettingUpdatedNotificationElement) {
            kind = IViewNotification.CSGPORTAL_SETTING_NOTIFICATION;
        } else {
            throw new IllegalArgumentException("Not an iView notification: " + element);
        }
        for (NotificationListener l : listeners.getOrDefault(kind, List.of())) {
            l.processNotification(element);
        }
    }

    private HttpURLConnection open(String address) throws IOException {
        URL url = new URL("http://" + address + ":" + Integer.getInteger(PORT_PROPERTY, 8080) + "/xmlapi");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        return c;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private String post(Object request) throws IViewException {
        String address = iViewAddress;
        if (address == null || address.isEmpty()) {
            throw new IViewException("iView address is not configured");
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            Class type = request.getClass();
            JAXBContext.newInstance(type).createMarshaller()
                    .marshal(new JAXBElement(new QName(type.getSimpleName()), type, request), body);
            HttpURLConnection c = open(address);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                body.writeTo(out);
            }
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IViewException("iView answered HTTP " + code + " to " + type.getSimpleName());
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (JAXBException | IOException e) {
            throw new IViewException("Unable to send " + request.getClass().getSimpleName() + " to iView", e);
        }
    }

    /** Reads the root element name of the answer, finds that class and unmarshals into it. */
    public static Object unmarshal(String xml, String preferredPackage) throws IViewException {
        try {
            XMLStreamReader r = XMLInputFactory.newFactory().createXMLStreamReader(new StringReader(xml));
            r.nextTag();
            String root = r.getLocalName();
            r.close();
            Class<?> type;
            try {
                type = Class.forName(preferredPackage + "." + root);
            } catch (ClassNotFoundException e) {
                type = Class.forName(SD_PACKAGE + "." + root);
            }
            return JAXBContext.newInstance(type).createUnmarshaller()
                    .unmarshal(new StreamSource(new StringReader(xml)), type).getValue();
        } catch (XMLStreamException | JAXBException | ClassNotFoundException e) {
            throw new IViewException("Unable to read iView answer", e);
        }
    }

    private static <T> T typed(Object answer, Class<T> type) throws IViewException {
        if (!type.isInstance(answer)) {
            throw new IViewException("iView answered " + (answer == null ? null : answer.getClass().getSimpleName())
                    + " where " + type.getSimpleName() + " was expected");
        }
        return type.cast(answer);
    }
}

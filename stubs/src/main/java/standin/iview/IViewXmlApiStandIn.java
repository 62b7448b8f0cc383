/*
 * STAND-IN for the iView (video conferencing management) XML API server, which cannot be had here.
 * A small HTTP server on 127.0.0.1 that the iView proxy stand-in (IViewXMLProxyAPIImpl) reaches
 * through the system property com.jaltatia.iview.xmlapi.port. It holds organizations and their
 * users in memory and answers the organization lookup and the user list retrieval.
 */
package standin.iview;

import com.jaltatia.iview.service.IViewXMLProxyAPIImpl;
import com.radvision.icm.xmlapi.extensions.bindings.GetOrganizationRequestElement;
import com.radvision.icm.xmlapi.extensions.bindings.GetOrganizationResponseElement;
import com.radvision.icm.xmlapi.extensions.bindings.OrganizationType;
import com.radvision.icm.xmlapi.sd.bindings.CSGPortalSettingRequestElement;
import com.radvision.icm.xmlapi.sd.bindings.CSGPortalSettingResponseElement;
import com.radvision.icm.xmlapi.sd.bindings.OperationResultType;
import com.radvision.icm.xmlapi.sd.bindings.RetrieveUserListRequestElement;
import com.radvision.icm.xmlapi.sd.bindings.RetrieveUserListResponseElement;
import com.radvision.icm.xmlapi.sd.bindings.UserType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class IViewXmlApiStandIn implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, List<UserType>> usersByOrganization = new ConcurrentHashMap<>();
    private volatile CSGPortalSettingResponseElement csgPortalSettings = new CSGPortalSettingResponseElement();

    /** Starts on 127.0.0.1 at the given port (0: a free one, see getPort()). */
    public IViewXmlApiStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/xmlapi", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Adds an organization (if new) and a user of it. */
    public void addUser(String memberId, UserType user) {
        usersByOrganization.computeIfAbsent(memberId, m -> new CopyOnWriteArrayList<>()).add(user);
    }

    /** Sets the CSG portal settings (client settings and installers) the stand-in answers with. */
    public void setCSGPortalSettings(CSGPortalSettingResponseElement settings) {
        csgPortalSettings = settings;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                reply(exchange, 200, new byte[0]);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object request = IViewXMLProxyAPIImpl.unmarshal(body, GetOrganizationRequestElement.class.getPackage().getName());
            Object answer;
            if (request instanceof GetOrganizationRequestElement) {
                answer = organizations(((GetOrganizationRequestElement) request).getMemberId());
            } else if (request instanceof RetrieveUserListRequestElement) {
                answer = users((RetrieveUserListRequestElement) request);
            } else if (request instanceof CSGPortalSettingRequestElement) {
                answer = csgPortalSettings;
            } else {
                reply(exchange, 400, ("Unsupported request " + request.getClass().getSimpleName()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply(exchange, 200, marshal(answer));
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private GetOrganizationResponseElement organizations(String memberId) {
        GetOrganizationResponseElement response = new GetOrganizationResponseElement();
        for (String id : usersByOrganization.keySet()) {
            if (memberId == null || memberId.equals(id)) {
                OrganizationType organization = new OrganizationType();
                organization.setMemberId(id);
                response.getOrganizations().add(organization);
            }
        }
        return response;
    }

    /** Every user of the organization, in one block; the snapshot is the time of the answer. */
    private RetrieveUserListResponseElement users(RetrieveUserListRequestElement request) {
        RetrieveUserListResponseElement response = new RetrieveUserListResponseElement();
        response.setReturnValue(OperationResultType.OK);
        response.setLastResponseBlock(true);
        response.setSnapshotTimestamp(System.currentTimeMillis());
        response.getUsers().addAll(new ArrayList<>(usersByOrganization.getOrDefault(request.getOrganization(), List.of())));
        return response;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static byte[] marshal(Object element) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Class type = element.getClass();
        JAXBContext.newInstance(type).createMarshaller().marshal(new JAXBElement(new QName(type.getSimpleName()), type, element), out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

/*
 * Shared base for the WebDAV integrations. It holds a pooled HTTP connection manager, turns users
 * into request URIs, and sends every request through doRequest. doRequest tries NTLM and then
 * Basic authentication, follows 3xx redirects by recording the user's new host, and maps failure
 * statuses to exceptions. The subscribe, renew and poll helpers build their custom methods, send
 * them through doRequest, and then read response headers or parse the body with a Handler.
 * Settings come from the WebDavProperties behind getMailCalendarProperties. For the method kinds
 * doRequest keeps open, the caller must release the connection.
 */
package com.jaltatia.dawn.exchangeintegration.webdav;

import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.PollMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.SubscribeMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.Handler;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.XMLParser;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.XMLParserFactory;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.domhandler.GetRenewSubscriptionResponseHandler;
import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;
import com.jaltatia.dawn.mailcalendar.exception.ExchangeServerErrorException;
import com.jaltatia.dawn.mailcalendar.exception.InvalidCredentialException;
import com.jaltatia.dawn.mailcalendar.exception.InvalidRequestException;
import com.jaltatia.dawn.mailcalendar.interfaces.MailCalendarBase;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.AuthState;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.xml.sax.SAXException;

public class WebDavIntegrationBase extends MailCalendarBase {
	protected static final String MTG_SUFFIX = ".eml";

	/**
	 * Both limits are 200, so a single host can use the whole pool.
	 */
	protected static final int MAX_TOTAL_HTTP_CONNECTION = 200;
	protected static final int MAX_HOST_HTTP_CONNECTION = 200;

	/**
	 * Static, but reassigned by each constructor call, so all instances share the manager created
	 * by the most recent construction.
	 */
	protected static HttpConnectionManager manager = null;
	protected static HttpConnectionManagerParams managerParam = null;

/**
 * User name -> Exchange server host taken from redirect locations.
 */
	private static Map<String, String> userExchangeServerLocationMap = new Hashtable<String, String>();
	
	public WebDavIntegrationBase() {
		manager = new MultiThreadedHttpConnectionManager();
		managerParam = new HttpConnectionManagerParams();
		managerParam.setMaxTotalConnections(MAX_TOTAL_HTTP_CONNECTION);
		// ANY_HOST_CONFIGURATION makes this per-host limit the default for every host.
		managerParam.setMaxConnectionsPerHost(
				HostConfiguration.ANY_HOST_CONFIGURATION,
				MAX_HOST_HTTP_CONNECTION);
		manager.setParams(managerParam);
	}

	/**
	 * Sends POLL with the subscription id header. When doRequest returns false, the UpdateInfo is
	 * returned as constructed, with nothing set here.
	 */
	protected UpdateInfo goPoll(String userEmail, String path,
			String subscriptionID) throws HttpException,
			InvalidCredentialException, ExchangeServerErrorException,
			InvalidRequestException, IOException, ParserConfigurationException,
			SAXException {
		boolean val = false;
		UpdateInfo info = new UpdateInfo();
		PollMethod pollMethod = new PollMethod(getRequestURI(userEmail, "/"
				+ path + "/"));
		pollMethod.addRequestHeader("Subscription-ID", subscriptionID);
		try {
			val = doRequest(pollMethod);
			if (val) {
				XMLParser parser = XMLParserFactory.getDefaultXMLParser();
				Handler handler = new GetRenewSubscriptionResponseHandler();
				parser.setContentHandler(handler);
				parser.parse(pollMethod.getResponseBodyAsStream());
				// Reuses the renewal response handler, and its Boolean result becomes the
				// has-update flag.
				info.setHasUpdate((Boolean) handler.getResult());

				// parse date and set it to UpdateInfo

				Header dateHeader = pollMethod.getResponseHeader("Date");
				if (null != dateHeader) {
					String dateString = dateHeader.getValue();
					// The pattern follows the HTTP Date header form: weekday, day, month name,
					// year, time and zone.
					SimpleDateFormat format = new SimpleDateFormat(
							"EEE, d MMM yyyy HH:mm:ss z");

					try {
						// If parsing fails or the header is missing, the local clock is used, so a
						// successful poll always sets a server time.
						info.setServerTime(format.parse(dateString));
					} catch (ParseException e) {

						LOG.warn("Exchange2003.goPoll: Fail to parse date string... for userEmail - "
								+ userEmail);
						info
								.setServerTime(Calendar.getInstance()
										.getTime());
						e.printStackTrace();
					}
				} else {
					LOG
							.warn("Exchange2003.goPoll: don't have date in the response header? gonna use local time");
					info.setServerTime(Calendar.getInstance().getTime());
				}
			}
		} finally {
			releaseConnection(pollMethod);
		}
		return info;
	}

	/**
	 * Returns the Subscription-id response header value, or null when doRequest returns false.
	 */
	protected String goSubscribe(String userEmail, String path,
			String subscriptionLifeTime) throws HttpException,
			InvalidCredentialException, ExchangeServerErrorException,
			InvalidRequestException, IOException {
		boolean val = false;
		String result = null;
		SubscribeMethod subscribeMethod = new SubscribeMethod(getRequestURI(
				userEmail, "/" + path + "/"));
		subscribeMethod.addRequestHeader("Notification-type", "Update");
		// The lifetime string is passed through as given; this method does not check it.
		subscribeMethod.addRequestHeader("Subscription-lifetime",
				subscriptionLifeTime);
		try {
			val = doRequest(subscribeMethod);
			if (val) {
				Header idHeader = subscribeMethod
						.getResponseHeader("Subscription-id");
				result = idHeader.getValue();
			}
		} finally {
			releaseConnection(subscribeMethod);
		}

		return result;
	}

	/**
	 * Any exception, including credential and server-error exceptions from doRequest and parse
	 * failures, is logged and turned into false. Renewal callers therefore never see these
	 * exceptions, despite the throws clause.
	 */
	protected boolean goRenewSubscription(String userEmail, String path,
			String subscriptionID) throws HttpException,
			InvalidCredentialException, ExchangeServerErrorException,
			InvalidRequestException, IOException, ParserConfigurationException,
			SAXException {
		boolean result = false;

		SubscribeMethod subscribeMethod = new SubscribeMethod(getRequestURI(
				userEmail, "/" + path + "/"));
		subscribeMethod.addRequestHeader("Subscription-id", subscriptionID);
		try {
			result = doRequest(subscribeMethod);
			if (result) {
				XMLParser parser = XMLParserFactory.getDefaultXMLParser();
				Handler handler = new GetRenewSubscriptionResponseHandler();
				parser.setContentHandler(handler);
				parser.parse(subscribeMethod.getResponseBodyAsStream());
				result = ((Boolean) handler.getResult()).booleanValue();
			}
		}catch (Exception e) {
			LOG.error("Exception in subscription: " + e);
			result = false;
		}
		finally {
			releaseConnection(subscribeMethod);
		}
		return result;
	}

	protected boolean doRequest(HttpMethod method)
			throws InvalidCredentialException, ExchangeServerErrorException,
			InvalidRequestException, HttpException, IOException {
		// Initial send, with no redirect target.
		return doRequest(method, null);
	}

	protected boolean doRequest(HttpMethod method, String newURI)
			throws InvalidCredentialException, ExchangeServerErrorException,
			InvalidRequestException, HttpException, IOException {
		LOG.debug("about to send subscription (HTTP) request");
		// A timeout of 0 closes every pooled connection that is idle right now, before this
		// request picks one.
		manager.closeIdleConnections(0);
		boolean result = true;
		URI realURI = null;
		HttpClient client = null;
		try {
			// newURI is non-null only on the recursive redirect call. The same method object is
			// reused, so its host auth flags are cleared and its URI replaced before it is sent
			// again.
			if (newURI != null) {
				realURI = new URI(newURI, true);
				AuthState state = method.getHostAuthState();
				// Reset authentication state
				state.setAuthAttempted(false);

				state.setAuthRequested(false);
				method.setURI(realURI);
				method.setDoAuthentication(true);

				// Fix destination uri
				Header destination = method.getRequestHeader("Destination");
				if (destination != null) {
					// A Destination header is rebuilt for the configured account's user name with
					// a fixed placeholder segment, not for the mailbox user of the request.
					String newsubmissionuri = getRequestURI(getUserName(),
							"//##DavMailSubmissionURI##/");
					method.setRequestHeader("Destination", newsubmissionuri);
				}
			}

			// Credentials are scoped to the host of the current URI, which after a redirect is the
			// new host.
			client = getHttpClient(method.getURI().getHost(), "NTLM");

			int status=-1;

			status = client.executeMethod(method);

			LOG.debug("NTLM Authentication status - " + status);

			// Only a 401 triggers the Basic retry, which runs the same method object a second
			// time.
			if (status == HttpStatus.SC_UNAUTHORIZED) {
				LOG.debug("NTLM Authentication failed.... Trying BASIC"
						+ "authentication.");
				status=-1;
				client = getHttpClient(method.getURI().getHost(), "Basic");
				status = client.executeMethod(method);
				LOG.debug("BASIC Authentication status - " + status);
			}

			// Examples of the mapping: 207 leaves result true, 302 follows the redirect, and 401
			// after both attempts throws through checkUnauthorizeStatus. 503 throws
			// ExchangeServerErrorException, and 400 or 404 throws InvalidRequestException.
			// Statuses below 200, exactly 300, or from 310 to 399 match no branch and return true.
			if (status >= 200 && status < 300) {

			} else if (status > 300 && status < 310) {
				// here to handle http redirect
				Header newlocation = method.getResponseHeader("Location");
				if (null != newlocation
						&& !newlocation.getValue().equals("")) {
					// need to parse out the host/cluster information from the
					// URI and add to map
					Header location = method.getResponseHeader("Location");
					// Records the new host under the user segment before sending again, so later
					// getRequestURI calls for that user go straight to that host.
					addLocationToMap(location.getValue());

					method.releaseConnection();
					// Exceptions from the redirected attempt propagate; otherwise this call goes
					// on to return true.
					doRequest(method, location.getValue());
				} else {
					LOG
					.error("MSExchange2003.doRequest(): no location with the move response");
					return false;
				}
			} else if (status == HttpStatus.SC_UNAUTHORIZED) {
				LOG.error("subscription got Unauthorized response");
				method.releaseConnection();
				// 401 lies in 400–499, so this throws InvalidCredentialException.
				checkUnauthorizeStatus(status);
				result = false;
			} else if (status >= 500) {
				method.releaseConnection();
				result = false;
				throw new ExchangeServerErrorException();
			} else if (status == HttpStatus.SC_BAD_REQUEST || status > 401) {
				method.releaseConnection();
				result = false;
				throw new InvalidRequestException();
			}

		} finally {
			// These methods keep their connection because callers read the response body
			// afterwards, and the callers release it in their own finally blocks. Every other
			// method, such as PROPPATCH, is released here.
			if (!method.getName().equals("PROPFIND")
					&& !method.getName().equals("SEARCH")
					&& !method.getName().equals("GET")
					&& !method.getName().equals("POLL")
					&& !method.getName().equals("SUBSCRIBE")
					&& !method.getName().equals("X-MS-ENUMATTS")) {
				// not explicitly release the connection for method
				// in a single get method
				method.releaseConnection();
			}
		}

		return result;
	}

	/**
	 * Example: with host h2 and path /Exchange/ann/Contacts/, removing the prefix leaves
	 * ann/Contacts/, cutting at the first slash gives ann, and ann maps to h2. If no slash follows
	 * the user, indexOf returns -1 and substring throws; the catch below only prints the stack
	 * trace.
	 */
	protected void addLocationToMap(String location) {
		try {
			URL url = new URL(location);
			String path = url.getPath();
			// remove the server dir '/Exchange/' before the user name
			path = path.replace("/Exchange/", "");
			// the user name is the first path segment
			path = path.substring(0, path.indexOf('/'));
			userExchangeServerLocationMap.put(path, url.getHost());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text before the first '@', so ann@host gives ann. A missing '@', or one at
	 * position 0, throws IllegalArgumentException, and a null email throws NullPointerException.
	 */
	protected String getEmailUser(String email)
			throws IllegalArgumentException {
		String result = null;

		int pos = email.indexOf('@');
		if (pos > 0)
			result = email.substring(0, pos);
		else
			throw new IllegalArgumentException();

		return result;
	}

	protected void checkUnauthorizeStatus(int status)
			throws InvalidCredentialException {
		// Throws for any 4xx status, not only 401; all other statuses return without effect.
		if (status >= 400 && status < 500) {
			throw new InvalidCredentialException();
		}
	}

	protected HttpClient getHttpClient(String authhost) {
		return getHttpClient(authhost, "NTLM");
	}

	/**
	 * Each call builds a new HttpClient over the shared manager and allows a single auth scheme.
	 * Any scheme name other than Basic falls back to NTLM. Credentials apply to the given host on
	 * any port, or to the configured server when authhost is null.
	 */
	protected HttpClient getHttpClient(String authhost, String authScheme) {
		HttpClient client = new HttpClient(manager);

		List<String> authPrefs = new ArrayList<String>(2);

		Credentials cred = null;

		if ("Basic".equals(authScheme)) {

			authPrefs.add(AuthPolicy.BASIC);
			cred = getBasicCreds();
		} else if ("NTLM".equals(authScheme)) {

			authPrefs.add(AuthPolicy.NTLM);
			cred = getNTCreds();
		} else {
			// default is NTLM
			authPrefs.add(AuthPolicy.NTLM);
			cred = getNTCreds();
		}

		client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY,
				authPrefs);
		if (authhost == null) {
			client.getState().setCredentials(
					new AuthScope(getServerName(), AuthScope.ANY_PORT), cred);
		} else {
			client.getState().setCredentials(
					new AuthScope(authhost, AuthScope.ANY_PORT), cred);
		}
		return client;

	}

	protected String getRequestURI(String user, String path) {
		String result = getExchangePath(getExchangePathByUser(user));

		result += user;
		result += path;

		return result;
	}

	// Get server path which corresponds with the given user
	protected String getExchangePathByUser(String user) {
		String serverLocation = userExchangeServerLocationMap
				.get(user);

		// Falls back to the configured server when no redirect was recorded for the user or the
		// recorded host is empty.
		if ((null == serverLocation) || (serverLocation.length() < 1))
			serverLocation = getServerName();

		return serverLocation;
	}

	protected String getPublicPath() {
		// Server root without the Exchange segment; it ignores any redirect recorded for a user.
		return getProtocol() + "://" + getServerName() + "/";
	}

	protected String getExchangePath(String servername) {
		return getProtocol() + "://" + servername + "/" + "Exchange"
				+ "/";
	}

	protected NTCredentials getNTCreds() {
		// Authenticates as the configured account, not as the mailbox user in the URI. The
		// workstation name is the literal localhost.
		return new NTCredentials(getUserName(), getPassword(),
				"localhost", getDomain());
	}

	protected UsernamePasswordCredentials getBasicCreds() {
		return new UsernamePasswordCredentials(
				getDomain() + "\\" + getUserName(), getPassword());
	}

	protected void releaseConnection(HttpMethod method) {
		// Tolerates null, so finally blocks can call it in every case.
		if (null != method)
			method.releaseConnection();

	}

	private String getDomain() {
		// Every settings getter casts to WebDavProperties, so any other properties type throws
		// ClassCastException on first use.
		return ((WebDavProperties) getMailCalendarProperties()).getDomain();
	}

	private String getProtocol() {
		return ((WebDavProperties) getMailCalendarProperties()).getProtocol();
	}

	private String getServerName() {
		return ((WebDavProperties) getMailCalendarProperties())
				.getExchangeServerName();
	}

	protected String getUserName() {
		return ((WebDavProperties) getMailCalendarProperties()).getUserName();
	}

	protected String getPassword() {
		return ((WebDavProperties) getMailCalendarProperties()).getPassword();
	}

	protected String getInboxPath() {
		return ((WebDavProperties) getMailCalendarProperties()).getInboxPath();
	}

	protected String getSentItemsPath() {
		return ((WebDavProperties) getMailCalendarProperties())
				.getSentItemsPath();
	}

	protected String getDraftsPath() {
		return ((WebDavProperties) getMailCalendarProperties()).getDraftsPath();
	}

	protected String getSubMissionURI() {
		return ((WebDavProperties) getMailCalendarProperties())
				.getSubMissionURI();
	}

	protected String getExchangePath() {
		return ((WebDavProperties) getMailCalendarProperties())
				.getExchangePath();
	}

	protected String getCalendarPath() {
		return ((WebDavProperties) getMailCalendarProperties())
				.getCalendarPath();
	}

	protected String getContactsPath() {
		return ((WebDavProperties) getMailCalendarProperties())
				.getContactsPath();
	}

	public String getDelegateAccount() {
		// The delegate is the configured account user.
		return getUserName();
	}
}

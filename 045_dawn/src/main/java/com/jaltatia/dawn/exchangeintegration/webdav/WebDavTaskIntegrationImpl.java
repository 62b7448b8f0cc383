/*
 * Implements the task operations against a user's Exchange Tasks folder over WebDAV, using the
 * request plumbing inherited from WebDavIntegrationBase. getTasksList sends a SEARCH whose body is
 * built for the current moment, and on success turns the XML response into a LinkedList through a
 * DOM handler. markTaskAsCompleted sends a PROPPATCH to a single task, addressed by its
 * URL-encoded display name, and reports whether the request succeeded. Both methods first map the
 * uid to the user's email, which becomes part of the request URI.
 */
package com.jaltatia.dawn.exchangeintegration.webdav;

import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.PropPatchMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.SearchMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.Handler;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.XMLParser;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.XMLParserFactory;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.domhandler.GetDailyCallTasksDOMHandler;
import com.jaltatia.dawn.mailcalendar.exception.ExchangeServerErrorException;
import com.jaltatia.dawn.mailcalendar.exception.InvalidCredentialException;
import com.jaltatia.dawn.mailcalendar.exception.InvalidRequestException;
import com.jaltatia.dawn.mailcalendar.interfaces.TasksIntegrationInterface;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.util.URIUtil;
import org.xml.sax.SAXException;

/**
 * Exchange2003 WebDav implementation of tasks integration.
 */
public class WebDavTaskIntegrationImpl extends WebDavIntegrationBase implements
		TasksIntegrationInterface {
	
	/**
	 * Returns null, not an empty list, when doRequest reports failure or when parsing throws a
	 * parser-configuration or SAX error. Those two errors are logged and swallowed, while HTTP and
	 * I/O errors propagate to the caller.
	 */
	@Override
	public LinkedList getTasksList(String uid) throws InvalidCredentialException, HttpException,
        ExchangeServerErrorException, InvalidRequestException, IOException {
    
        LOG.info("Exchange2003.getTasksList");

		LinkedList result = null;
		String email = getEmailUser(uid);
		boolean value = false;

		// The query body is derived from Calendar.getInstance(), so the task set returned depends
		// on the clock and default time zone at the moment of the call.
		String requestBody = HTTPRequestFactory.getDailyCallTasksRequest(Calendar.getInstance());

		SearchMethod httpMethod = new SearchMethod(getRequestURI(email,
				"/Tasks/"));

		// Passing null as the content type leaves Content-Type to SearchMethod, which then
		// defaults it to text/xml. The null charset leaves the encoding to the library default.
		httpMethod.setRequestEntity(new StringRequestEntity(requestBody, null,
				null));

		value = doRequest(httpMethod);
	
        try {
            // The response body is parsed only after a successful request. Otherwise result stays
            // null.
            if (value) {
                XMLParser parser = XMLParserFactory.getDefaultXMLParser();
                Handler handler = new GetDailyCallTasksDOMHandler();
                parser.setContentHandler(handler);
                parser.parse(httpMethod.getResponseBodyAsStream());
                // The cast assumes the handler's result is a LinkedList; any other type would
                // throw ClassCastException here.
                result = (LinkedList) handler.getResult();
            }
        } catch (ParserConfigurationException e) {
            LOG.error("Exchange2003.getTasksList: ParserConfigurationException");
            e.printStackTrace();
        }
        
        catch (SAXException e) {
            LOG.error("Exchange2003.getTasksList: SAXException");
            e.printStackTrace();
        }
   
        // The connection is released only after parsing, because the parser reads the response
        // stream directly and releasing earlier would cut that stream off.
        releaseConnection(httpMethod);
		return result;
	}

	/**
	 * Returns false without sending anything when taskDisplayName is null. Otherwise it returns
	 * doRequest's outcome, and an encoding failure is rethrown.
	 */
	@Override
	public boolean markTaskAsCompleted(String uid, String taskDisplayName) throws Exception{
        LOG.info("Exchange2003.markTaskAsCompleted");

		boolean value = false;
		String email = getEmailUser(uid);

		// The request body does not name the task; the target is chosen solely by the URI built
		// from the display name below.
		if (taskDisplayName != null) {
			String requestBody = HTTPRequestFactory
					.markDailyCallTaskCompleteRequest();

            String escapedTaskDisplayName; 

            try {
                // encode the display name for use in the request path
                escapedTaskDisplayName = URIUtil.encodeAll(taskDisplayName);
            } catch(URIException e){
                LOG.error("Exchange2003.markTaskAsCompleted: uri encoding error.");
                // The URIException is rethrown after logging, so no PROPPATCH is attempted with a
                // raw, unencoded name.
                throw e;
            }
        
			// encodeAll escapes reserved characters as well, so the name stays a single path
			// segment. For example, "Call A/B" becomes "Call%20A%2FB" rather than adding a folder
			// level.
			PropPatchMethod httpMethod = new PropPatchMethod(getRequestURI(
					email, "/Tasks/" + escapedTaskDisplayName));

			httpMethod.setRequestEntity(new StringRequestEntity(requestBody,
					null, null));

            value = doRequest(httpMethod);
		}
		
		LOG.info("Exchange2003.markTaskAsCompleted result: " + value);
		return value;
	}

}

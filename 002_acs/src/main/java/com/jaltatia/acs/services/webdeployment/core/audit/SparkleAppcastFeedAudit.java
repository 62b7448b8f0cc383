/*
 * Regenerates the Sparkle RSS appcast feed files from the stored items, first 60 seconds after
 * start and then every 300 seconds. runAudit makes sure the feed directory exists, then handles
 * each appcast type. For a type, writeFeeds groups the items by enclosure OS, writes one feed per
 * OS, and deletes that type's feeds whose OS no longer occurs. writeFeed builds a DOM with items
 * sorted newest first, formats the dates, and replaces each feed file atomically.
 */
package com.jaltatia.acs.services.webdeployment.core.audit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.jaltatia.acs.datalayer.dao.impl.ClientDeploymentDAOImpl;
import com.jaltatia.acs.enums.AppcastType;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.webdeployment.core.WebDeploymentFileSaverService;
import com.jaltatia.acs.services.webdeployment.core.WebdeploymentBootStrap;
import com.jaltatia.acs.webdeployment.data.Item;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Every 5 minutes, on every server: writes the appcast (Sparkle RSS) feeds from the stored appcast
 * items that are Sparkle updates, newest first, one feed per appcast type and operating system, as
 * {@code <web deployment dir>/appcast/<type>-<os>.xml}. Feeds of an OS that has no item left are
 * removed.
 */
public class SparkleAppcastFeedAudit extends AbstractAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(SparkleAppcastFeedAudit.class.getName());
	private static final String SPARKLE_NAMESPACE = "http://www.andymatuschak.org/xml-namespaces/sparkle";
	private static final long INITIAL_DELAY_SECONDS = 60;
	private static final long AUDIT_INTERVAL_SECONDS = 300;
	private static final String FEED_SUFFIX = ".xml";

	private final ClientDeploymentDAOImpl clientDeploymentDAO;
	private final File feedDir;

	public SparkleAppcastFeedAudit(AuditManager auditManager) {
		super("SparkleAppcastFeedAudit", auditManager);
		// The DAO is fetched from the Spring context by bean name here, so the ACS context must
		// already be available when this audit is constructed.
		this.clientDeploymentDAO = (ClientDeploymentDAOImpl) WebdeploymentBootStrap.getBean("ClientDeploymentDAOImpl");
		this.feedDir = new File(WebDeploymentFileSaverService.getWebDeploymentDir(), "appcast");
	}

	@Override
	protected long getInitialDelay(Date date) {
		return INITIAL_DELAY_SECONDS;
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return AUDIT_INTERVAL_SECONDS;
	}

	@Override
	protected void runAudit() {
		// Without the directory nothing can be written, so the whole run is skipped.
		if (!feedDir.isDirectory() && !feedDir.mkdirs()) {
			LOGGER.logBuilderError("Unable to create the appcast feed directory ", feedDir);
			return;
		}
		for (AppcastType type : AppcastType.values()) {
			// Each type has its own try, so a failure in one type's feeds is logged and the other
			// types are still written.
			try {
				writeFeeds(type);
			} catch (CEException | IOException | ParserConfigurationException | TransformerException e) {
				LOGGER.logException(e, "Unable to write the appcast feeds of ", type, ": ", e.getMessage());
			}
		}
	}

	private void writeFeeds(AppcastType type) throws CEException, IOException, ParserConfigurationException,
			TransformerException {
		// The lower-cased type name plus '-' begins every feed file of this type, and it is also
		// the filter for deleting stale ones below.
		String prefix = type.name().toLowerCase(Locale.ROOT) + "-";
		// A TreeMap keeps the OS groups in key order, so feeds are written in a stable order.
		// String.valueOf turns a missing OS into the key "null", giving a file named
		// <prefix>null.xml.
		Map<String, List<Item>> itemsByOs = new TreeMap<>();
		for (Item item : clientDeploymentDAO.findAllItems(type, true)) {
			itemsByOs.computeIfAbsent(String.valueOf(item.getEnclosure().getOs()), os -> new ArrayList<>()).add(item);
		}
		Set<String> written = new HashSet<>();
		for (Map.Entry<String, List<Item>> entry : itemsByOs.entrySet()) {
			String filename = prefix + entry.getKey() + FEED_SUFFIX;
			writeFeed(new File(feedDir, filename), type, entry.getValue());
			written.add(filename);
		}
		// Every existing feed of this type not rewritten in this run belongs to an OS with no
		// items left and is deleted. When the type has no items at all, all its feeds go. A null
		// listing deletes nothing.
		File[] feeds = feedDir.listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(FEED_SUFFIX));
		for (File feed : feeds == null ? new File[0] : feeds) {
			if (!written.contains(feed.getName()) && !feed.delete()) {
				LOGGER.logBuilderError("Unable to delete the appcast feed ", feed);
			}
		}
	}

	private void writeFeed(File feed, AppcastType type, List<Item> items) throws IOException,
			ParserConfigurationException, TransformerException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().newDocument();
		Element rss = document.createElement("rss");
		rss.setAttribute("version", "2.0");
		// Declares the sparkle prefix once on the root, so the namespaced enclosure attributes
		// need no declaration of their own.
		rss.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:sparkle", SPARKLE_NAMESPACE);
		document.appendChild(rss);
		Element channel = child(document, rss, "channel", null);
		child(document, channel, "title", type.name());
		// The swapped arguments order newest first and put items without a pub date last. Example:
		// pub dates 1000, null and 2000 give 2000, 1000, null. The sort changes the list held in
		// the OS map.
		items.sort((a, b) -> comparePubDates(b.getPubDate(), a.getPubDate()));
		for (Item item : items) {
			Element element = child(document, channel, "item", null);
			child(document, element, "title", item.getTitle());
			child(document, element, "description", item.getDescription());
			// A null pub date gives an empty pubDate element, because formatPubDate returns null
			// and child then adds no text.
			child(document, element, "pubDate", formatPubDate(item.getPubDate()));
			Element enclosure = child(document, element, "enclosure", null);
			// A missing url or length is left out rather than written as an empty attribute.
			setAttribute(enclosure, "url", item.getEnclosure().getUrl());
			setAttribute(enclosure, "length", item.getEnclosure().getLength());
			setAttribute(enclosure, "type", "application/octet-stream");
			// Version and OS go through String.valueOf, so a missing value is written as the text
			// "null".
			enclosure.setAttributeNS(SPARKLE_NAMESPACE, "sparkle:version", String.valueOf(item.getEnclosure().getVersion()));
			enclosure.setAttributeNS(SPARKLE_NAMESPACE, "sparkle:os", String.valueOf(item.getEnclosure().getOs()));
		}
		// The temporary file sits in the feed directory, so the move is a same-directory rename
		// and clients never read a half-written feed.
		File temporary = File.createTempFile("appcast", ".part", feedDir);
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(temporary));
			Files.move(temporary.toPath(), feed.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} finally {
			// After a successful move the temporary path no longer exists and this does nothing;
			// after a failure it removes the partial file.
			Files.deleteIfExists(temporary.toPath());
		}
	}

	private static Element child(Document document, Element parent, String name, String text) {
		Element element = document.createElement(name);
		if (text != null) {
			element.setTextContent(text);
		}
		parent.appendChild(element);
		return element;
	}

	private static void setAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}

	/** Pub dates are times in milliseconds; compared as numbers when both are, else as text. */
	private static int comparePubDates(String first, String second) {
		if (first == null || second == null) {
			// A null sorts before any value and two nulls are equal; writeFeed's swapped call
			// turns that into undated items last.
			return first == null ? (second == null ? 0 : -1) : 1;
		}
		try {
			// Example: "9" and "10" compare as 9 < 10 here, whereas text order would put "10"
			// first. If either is not a number, both are compared as text.
			return Long.compare(Long.parseLong(first), Long.parseLong(second));
		} catch (NumberFormatException e) {
			return first.compareTo(second);
		}
	}

	/** Pub dates are stored as milliseconds; the feed gets them as RFC 822 dates. */
	private static String formatPubDate(String pubDate) {
		try {
			// Example: "0" becomes "Thu, 1 Jan 1970 00:00:00 GMT". Null and non-numeric text are
			// returned unchanged.
			return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(Long.parseLong(pubDate)).atZone(ZoneOffset.UTC));
		} catch (NumberFormatException e) {
			return pubDate;
		}
	}
}

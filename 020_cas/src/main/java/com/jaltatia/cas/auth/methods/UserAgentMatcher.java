package com.jaltatia.cas.auth.methods;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Pair;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Provides pattern matching on user-agent header values to identify clients whose credentials
 * use a character set other than the default one.
 * <p>
 * Pattern matching and the subsequently-associated character sets are configured by the <code>userAgentPatterns.properties</code>
 * file (also configurable by the <code>com.jaltatia.cas.authenticator.basic.charset.patternFile</code> property)
 * which contains pairs of regular expressions and character sets to use. User agents that do not match any pattern will result
 * in the UTF-8 character set being used to interpret credentials.
 * <p>
 * The pattern file is read once, on first use; later changes to the file are not picked up.
 */
public class UserAgentMatcher
{
	private static final Log LOGGER = LogFactory.getLog(UserAgentMatcher.class);

	private static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

	/**
	 * Read once when the class loads, so setting the system property later has no effect. A
	 * relative name resolves against the process working directory.
	 */
	private static final String DEFAULT_CHARSET_PATTERN_FILENAME = System.getProperty("com.jaltatia.cas.authenticator.basic.charset.patternFile",
			"userAgentPatterns.properties");

	private static final String PROPERTY_FILE_PATTERN_PREFIX = "com.jaltatia.cas.authenticator.useragent.pattern.";
	private static final String PROPERTY_FILE_CHARSET_PREFIX = "com.jaltatia.cas.authenticator.useragent.charset.";

	private final String charsetPatternFileName;
	/**
	 * Stays null until the first lookup loads the file. After that it is never null: a failed load
	 * leaves an empty list.
	 */
	private List<Pair<Pattern, Charset>> patternAndCharsetList;

	public UserAgentMatcher()
	{
		this(DEFAULT_CHARSET_PATTERN_FILENAME);
	}

	protected UserAgentMatcher(final String defaultCharsetPatternFilename)
	{
		charsetPatternFileName = defaultCharsetPatternFilename;
	}

	public Charset getCharsetForUserAgent(final String userAgent)
	{
		// A null or empty user agent returns the default without ever loading the pattern file.
		if (CommonUtils.isStringNullOrEmpty(userAgent))
		{
			return DEFAULT_CHARSET;
		}

		final Iterable<Pair<Pattern, Charset>> patterns = getUserAgentPatterns();

		// The first match in list order wins, so the sorted key order in the file decides
		// precedence between overlapping patterns.
		for (final Pair<Pattern, Charset> pattern : patterns)
		{
			// matches() requires the whole header to match; a pattern that matches only part of it
			// does not count.
			if (pattern.getLeft().matcher(userAgent).matches())
			{
				if (LOGGER.isTraceEnabled())
				{
					LOGGER.trace("User-agent " + userAgent + " matches pattern for character set " + pattern.getRight());
				}

				return pattern.getRight();
			}
		}

		if (LOGGER.isTraceEnabled())
		{
			LOGGER.trace("No matching pattern found for user-agent " + userAgent + ", using default character set.");
		}

		return DEFAULT_CHARSET;
	}

	//
	// Helper methods to simplify implementation aspects of the class.
	//

	private synchronized Iterable<Pair<Pattern, Charset>> getUserAgentPatterns()
	{
		// Synchronized so concurrent first calls load the file only once. A missing or unreadable
		// file is cached as an empty list and never retried.
		if (patternAndCharsetList != null)
		{
			// Already populated; nothing to do.
			return patternAndCharsetList;
		}

		try (final InputStream patternFileInputStream = new FileInputStream(charsetPatternFileName))
		{
			loadPatternFile(patternFileInputStream);
		}
		catch (final FileNotFoundException ex)
		{
			LOGGER.error("File " + charsetPatternFileName + " not found; will not perform pattern matching of user agents.", ex);
			patternAndCharsetList = Collections.emptyList();
		}
		catch (final IOException ex)
		{
			// Any list partly filled before the read error is replaced, so no patterns from a
			// broken file are used.
			LOGGER.error("Error reading file " + charsetPatternFileName + "; will not perform pattern matching of user agents.", ex);
			patternAndCharsetList = Collections.emptyList();
		}

		return patternAndCharsetList;
	}

	protected void loadPatternFile(final InputStream inputStream) throws IOException
	{
		final Properties properties = new Properties();

		properties.load(inputStream);

		// Search for all properties that start with PROPERTY_FILE_PATTERN_PREFIX; only the value is relevant.
		// Use a sorted map to get natural order sorting based on the property key.
		final SortedMap<String, String> sortedProperties = new TreeMap<>();

		// Keys sort as plain strings, so "...pattern.10" comes before "...pattern.2"; zero-pad
		// numbers such as "01" and "02" to keep the intended order.
		for (final Map.Entry<Object, Object> entry : properties.entrySet())
		{
			final Object key = entry.getKey();
			final Object value = entry.getValue();

			if ((key instanceof String) && ((String) key).startsWith(PROPERTY_FILE_PATTERN_PREFIX) && (value instanceof String))
			{
				sortedProperties.put((String) key, (String) value);
			}
		}

		patternAndCharsetList = new ArrayList<>();

		for (final Map.Entry<String, String> entry : sortedProperties.entrySet())
		{
			final String pattern = entry.getValue();

			// The key starts with the prefix, so the match is at position 0; for example
			// "...useragent.pattern.1" becomes "...useragent.charset.1".
			final String charsetProperty = entry.getKey().replaceFirst(PROPERTY_FILE_PATTERN_PREFIX, PROPERTY_FILE_CHARSET_PREFIX);
			final String charset = properties.getProperty(charsetProperty);

			if (charset == null)
			{
				LOGGER.error("Found pattern property " + entry.getKey() + " without matching charset property; ignored.");
				continue;
			}

			final Pair<Pattern, Charset> processedLine = processMatcherFileLine(pattern, charset);

			if (processedLine != null)
			{
				patternAndCharsetList.add(processedLine);
			}
		}
	}

	protected Pair<Pattern, Charset> processMatcherFileLine(final String regExp, final String charsetName)
	{
		try
		{
			// Either failure skips only this pair; the other entries still load.
			final Charset charset = Charset.forName(charsetName);
			final Pattern pattern = Pattern.compile(regExp);

			return new Pair<>(pattern, charset);
		}
		catch (final IllegalCharsetNameException | UnsupportedCharsetException ex)
		{
			LOGGER.error("Unable to instantiate charset " + charsetName + " for pattern " + regExp + "; skipping.", ex);

			return null;
		}
		catch (final PatternSyntaxException ex)
		{
			LOGGER.error("Invalid pattern " + regExp + " associated with charset " + charsetName + "; skipping.", ex);

			return null;
		}
	}
}

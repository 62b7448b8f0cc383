package com.jaltatia.cas.log4j;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Registered as a Log4j layout plugin named "CasPatternLayout", so configuration refers to it by
 * that name.
 */
@Plugin(name = "CasPatternLayout", category = "Core", elementType = "layout", printObject = true)
public class CasPatternLayout extends AbstractStringLayout {
    /**
     * Matches "password=" plus at least one character, up to the next '&', line break or the end of the text.
     * A bare "password=" is left as is, and only the value up to '&' is replaced, so later query
     * parameters stay readable.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("password=[^&\\r\\n]+");
    private static final String PASSWORD_MASK = "password=******";
    private final Serializer eventSerializer;

    protected CasPatternLayout(final String eventPattern) {
        super(StandardCharsets.UTF_8);
        // A null pattern falls back to "%m%n", the same default the factory attribute supplies.
        this.eventSerializer = PatternLayout.newSerializerBuilder().setPattern(eventPattern).setDefaultPattern("%m%n").build();
    }

    @PluginFactory
    public static CasPatternLayout createLayout(@PluginAttribute(value = "pattern", defaultString = "%m%n")
                                                final String pattern) {
        return new CasPatternLayout(pattern);
    }

    @Override
    public String toSerializable(final LogEvent event) {

        // Masking runs on the fully formatted line, so text from every pattern converter is
        // covered, not only the message.
        return PASSWORD_PATTERN.matcher(eventSerializer.toSerializable(event)).replaceAll(PASSWORD_MASK);
    }
}

/*
 * Describes one log event by a code of at most 32 characters, a namespace and a log4j Level, and
 * looks up the event's message text in a properties bundle named after the namespace. The lookup
 * first asks ResourceBundleLoader for the classpath bundle "<namespace>.EventCodes". If that
 * throws MissingResourceException, it falls back to the locale-specific file that PluginResource
 * finds on disk. Equality and hashing cover code, namespace and level together, so the same code
 * at two levels counts as two values.
 */
package com.jaltatia.cas.logger.helper;

import com.jaltatia.cas.logger.client.LogLevel;

import java.io.FileInputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.status.StatusLogger;

public class EventCode
{
    /**
     * StatusLogger is log4j's own status logger, so lookup failures are reported outside the
     * application's logging configuration.
     */
    private static final Logger LOGGER = StatusLogger.getLogger();

    // Constants
    protected static final String rbName = "EventCodes";

    // Members
    protected String mCode;
    protected String mNameSpace;
    /**
     * Can change after construction through setLogLevel, and takes part in equals and hashCode, so
     * an instance used as a hash key must keep its level while stored.
     */
    protected Level mLogLevel;


    /**
     * Code is checked before namespace, so with both null the message names the code; an empty
     * code passes, 32 characters pass and 33 are rejected; level starts at LogLevel.FINEST.
     */
    public EventCode(String aCode, String aNameSpace)
    {
        if (aCode == null)
        {
            throw (new NullPointerException("A null Message Code argument is invalid."));
        }

        if (aNameSpace == null)
        {
            throw (new NullPointerException("A null NameSpace argument is invalid."));
        }

        if (aCode.length() > 32)
        {
            throw (new IllegalArgumentException("The maximum Message Code size is 32 characters."));
        }

        mLogLevel = LogLevel.FINEST;
        mCode = aCode;
        mNameSpace = aNameSpace;
       
    }

    /**
     * Same checks as the two-argument constructor, but a null level falls back to FINEST instead
     * of failing.
     */
    public EventCode(String aCode, String aNameSpace, Level aLogLevel)
    {
        if (aCode == null)
        {
            throw (new NullPointerException("A null Message Code argument is invalid."));
        }

        if (aNameSpace == null)
        {
            throw (new NullPointerException("A null NameSpace argument is invalid."));
        }

        if (aCode.length() > 32)
        {
            throw (new IllegalArgumentException("The maximum Message Code size is 32 characters."));
        }

        if (aLogLevel == null)
        {
            mLogLevel = LogLevel.FINEST;
        }
        else
        {
            mLogLevel = aLogLevel;
        }

        mCode = aCode;
        mNameSpace = aNameSpace;
    }

    public Level getLogLevel()
    {
        return mLogLevel;
    }

    /**
     * No null check here, unlike the constructor, so null is stored as given.
     */
    public void setLogLevel(Level aLogLevel) 
    {
        mLogLevel = aLogLevel;
    }

    public String getCode()
    {
        return mCode;
    }

    public String getNameSpace()
    {
        return mNameSpace;
    }


    /**
     * this function retrieves message for a EventCode from EventCodes.property files
     */

    protected String getEventMsgString() throws Exception
    {
        // E.g. namespace "a.b" gives "a.b.EventCodes", which ResourceBundleLoader turns into the
        // path "a/b/EventCodes.properties".
        String baseName = mNameSpace + "." + rbName;
        ResourceBundle rBundle = null;

        try{
            FileInputStream resourceBundleInputStream = null;
            try {
                ResourceBundleLoader rbloader = new ResourceBundleLoader();
                rBundle = rbloader.load(baseName);
            }
            catch(MissingResourceException e){
                PluginResource pluginResource = new PluginResource();
                System.out.println("Name Space: " + mNameSpace );
                resourceBundleInputStream = pluginResource.getPropertiesFile(Locale.getDefault().toString(), mNameSpace);
                System.out.println("Input Stream: " + resourceBundleInputStream);
                // With no file found, rBundle stays null and getString below throws, which the
                // outer catch turns into the plain Exception.
                if (resourceBundleInputStream != null) { //to handle miss configeration
                    rBundle = new PropertyResourceBundle(resourceBundleInputStream);
                }
            }

            // getString throws MissingResourceException when the code has no entry in the bundle;
            // the outer catch handles that too.
            String message = rBundle.getString(mCode);
            if (resourceBundleInputStream !=null)resourceBundleInputStream.close();
            return message;
        }
        catch(Exception e){ //May need to restrict which exception to catch
            // Every failure (missing bundle, missing key, I/O) ends here, is logged and rethrown
            // carrying the code; EventMsg.getDecodedMsg catches it and falls back.
            LOGGER.error("Cannot find message for EventCode=" + mCode);
            throw new Exception( "Cannot find message for EventCode="  + mCode);
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a plain EventCode, even with
        // the same three fields.
        if (o == null || getClass() != o.getClass()) return false;
        EventCode eventCode = (EventCode) o;
        return Objects.equals(mCode, eventCode.mCode) &&
               Objects.equals(mNameSpace, eventCode.mNameSpace) &&
               Objects.equals(mLogLevel, eventCode.mLogLevel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCode, mNameSpace, mLogLevel);
    }

 
    @Override
    public String toString()
    {
        // Only the code is returned; namespace and level are left out.
        return (mCode);
    }
}

/*
 * Pairs an EventCode with an argument list and renders them as text. The constructor narrows every
 * argument to one of four types: ResourceKey, Date, Number or String. getDecodedMsg converts each
 * argument to a display value and resolves ResourceKeys against the code's own namespace bundle.
 * It then fills the code's message pattern with MessageFormat. If the message lookup or the
 * formatting fails, ParameterCoder's space-separated dump of the arguments is returned instead,
 * and toString always gives the decoded form.
 */
package com.jaltatia.cas.logger.helper;

import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.status.StatusLogger;

public class EventMsg
{
    private static final Logger LOGGER = StatusLogger.getLogger();

    // Members
    protected EventCode mEventCode = null;
    protected Object[] mArgumentList = null;

    public EventMsg(EventCode aCode)
    {
        if (aCode == null)
        {
            throw (new NullPointerException());
        }

        mEventCode = aCode;
    }

    /**
     * mArgumentList is the varargs array itself, so the in-place conversion below also rewrites an
     * array the caller passed explicitly.
     */
    public EventMsg(EventCode aCode, Object... aArgument)
    {
        if (aCode == null)
        {
            throw (new NullPointerException());
        }

        mEventCode = aCode;
        mArgumentList = aArgument;

        // pre process parameter
        for (int i=0; i<mArgumentList.length;i++){
            if ((mArgumentList[i] instanceof ResourceKey) ||
                (mArgumentList[i] instanceof Date) ||
                (mArgumentList[i] instanceof Number) ||
                (mArgumentList[i] instanceof String)
                ){
                // no need to do anything
            }
            else {
                if (mArgumentList[i] != null)
                    mArgumentList[i] = mArgumentList[i].toString();
                else
                    mArgumentList[i] = "";
            }
        }
    }

    /**
     * Same two-step lookup as EventCode.getEventMsgString, but it never throws: on any failure it
     * logs and returns the key itself (e.g. missing key "disk" gives "disk"), or "" when the key
     * is null.
     */
    private String getResourceKeyValue(String key) {
        String baseName = mEventCode.mNameSpace+ "." + EventCode.rbName;

        String resourceKeyValue = ""; // key was null

        ResourceBundle rBundle = null;

        try{
            FileInputStream resourceBundleInputStream = null;
            try
            {
                ResourceBundleLoader rbloader = new ResourceBundleLoader();
                rBundle = rbloader.load(baseName);
            }
            catch(MissingResourceException e)
            {
                PluginResource pluginResource = new PluginResource();
                resourceBundleInputStream = pluginResource.getPropertiesFile(Locale.getDefault().toString(),mEventCode.mNameSpace);
                if (resourceBundleInputStream != null) { //to handle miss configeration
                    rBundle = new PropertyResourceBundle(resourceBundleInputStream);
                }
            }
            resourceKeyValue = rBundle.getString(key);
            if (resourceBundleInputStream !=null) {
                resourceBundleInputStream.close();
            }
        }
        catch(Exception e)
        {
            LOGGER.error("No object can be found for the resource key= " + key);
            if (key != null) {
                resourceKeyValue = key;
            }
        }

        return resourceKeyValue;
    }

    public Object[] getArguments() {
        return mArgumentList;
    }

    public EventCode getEventCode()
    {
        return mEventCode;
    }

    public String getParameterMsg() {
        return ParameterCoder.decodeParameters(mArgumentList);
    }

    public String getDecodedMsg() {
        String result = null;

        // Slots past the argument count stay null, which MessageFormat prints as "null"; when the
        // list is null, placeholders are printed as "{0}" and so on.
        Object[] processedArguments = new Object[100]; // add arbitrarily large parameter array
        if (mArgumentList != null) {
            for (int i=0; i<mArgumentList.length;i++) {
                if (mArgumentList[i] instanceof ResourceKey) {
                    String key = ((ResourceKey)mArgumentList[i]).getValue();
                    processedArguments[i] = getResourceKeyValue(key);
                }
                else if (mArgumentList[i] instanceof Date) {
                    // Local time with milliseconds, prefixed by '@'.
                    Object o = new SimpleDateFormat("@yyyy-MM-dd/HH:mm:ss.SSS").format((Date)mArgumentList[i]);
                    if (o != null) processedArguments[i] = o;
                }
                else if (mArgumentList[i] instanceof Number) {
                    // A Double such as 12.0 takes this branch because its toString holds a dot,
                    // while Integer 12 takes the else branch; Locale.ROOT symbols keep '.' as the
                    // separator so Double.valueOf can parse the result back.
                    if ( mArgumentList[i].toString().contains(".") ) {
                        DecimalFormat df = new DecimalFormat("#.###E0", new DecimalFormatSymbols(Locale.ROOT));
                        df.setGroupingUsed(false);
                        df.applyPattern("#.###E0");
                        processedArguments[i] = Double.valueOf(df.format(mArgumentList[i]));
                    }
                    else {
                        // Formatting without grouping gives plain digits, e.g. 1234567 stays
                        // "1234567", so Long.valueOf can parse it back.
                        NumberFormat nf = NumberFormat.getInstance();
                        nf.setGroupingUsed(false);
                        processedArguments[i] = Long.valueOf(nf.format(mArgumentList[i]));
                    }
                }
                else if (mArgumentList[i] instanceof String) {
                    processedArguments[i] = mArgumentList[i];
                }
            }
        }
        else {
            processedArguments = null;
        }

        try
        {
            // Both a failed message lookup and a pattern that MessageFormat rejects land in the
            // catch.
            result = MessageFormat.format(mEventCode.getEventMsgString(), processedArguments);
        }
        catch (Exception e)
        {
            LOGGER.error("Error in decoding message. So get parameter message instead.");
            result = getParameterMsg();
        }

        return result;
    }

    @Override
    public String toString()
    {
        return (getDecodedMsg());
    }
}

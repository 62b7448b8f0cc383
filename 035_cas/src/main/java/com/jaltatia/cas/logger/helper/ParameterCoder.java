/*
 * Turns an argument list into one space-separated string; EventMsg uses it as its fallback text.
 * Dates and numbers are rendered as in getDecodedMsg, while a ResourceKey shows its raw key and a
 * String is quoted with escaping.
 */
package com.jaltatia.cas.logger.helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ParameterCoder {

    /**
     * A null list gives ""; every element adds a trailing space, so ["a", 5] gives "\"a\" 5 ", and
     * an element of any other type adds only the space.
     */
    public static String decodeParameters(Object[] argumentList) {
        String output = "";
        if (argumentList != null) {
            for (int i=0; i<argumentList.length;i++) {
                if (argumentList[i] instanceof ResourceKey) {
                    output += ((ResourceKey)argumentList[i]).getValue();
                }
                else if (argumentList[i] instanceof Date) {
                    Object o = new SimpleDateFormat("@yyyy-MM-dd/HH:mm:ss.SSS").format((Date)argumentList[i]);
                    output += o;
                }
                else if (argumentList[i] instanceof Number) {
                    if ( argumentList[i].toString().contains(".") ) {
                        DecimalFormat df = new DecimalFormat("#.###E0", DecimalFormatSymbols.getInstance(Locale.ROOT));
                        df.setGroupingUsed(false);
                        df.applyPattern("#.###E0");
                        output += Double.valueOf(df.format(argumentList[i]));
                    }
                    else {
                        NumberFormat nf = NumberFormat.getInstance();
                        nf.setGroupingUsed(false);
                        output += Long.valueOf(nf.format(argumentList[i]));
                    }
                }
                else if (argumentList[i] instanceof String) {
                    String thisArgument = (String) argumentList[i];
                    // Backslashes are doubled before quotes are escaped, so the backslashes added
                    // for quotes are not doubled again: a"b\ becomes "a\"b\\".
                    thisArgument = thisArgument.replace("\\", "\\\\");
                    output += "\"" + thisArgument.replace("\"", "\\\"") + "\"";
                }
                output += " ";
            }

        }
        return(output);
    }

}

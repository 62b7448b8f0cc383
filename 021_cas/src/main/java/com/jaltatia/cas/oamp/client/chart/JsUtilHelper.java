package com.jaltatia.cas.oamp.client.chart;

import com.google.gwt.core.client.JsArrayInteger;
import com.google.gwt.core.client.JsArrayNumber;
import com.google.gwt.core.client.JsArrayString;

/**
 * Use this class to convert java arrays to JavaScript equivalents.
 */
public class JsUtilHelper {

    private JsUtilHelper() {}

    /** Convert a String[] to a JsArrayString. */
    public static JsArrayString getJsArray(String[] arr) {
        // Starts from an empty JavaScript array, so an empty input gives an empty array; a null
        // input throws NullPointerException at arr.length.
        JsArrayString js = JsArrayString.createArray().cast();
        for (int i = 0; i < arr.length; i++) {
            js.push(arr[i]);
        }
        return js;
    }

    /** Convert an int[] to a JsArrayInteger. */
    public static JsArrayInteger getJsArray(int[] arr) {
        JsArrayInteger js = JsArrayInteger.createArray().cast();
        for (int i = 0; i < arr.length; i++) {
            js.push(arr[i]);
        }
        return js;
    }

    /** Convert an Integer[] to a JsArrayInteger. */
    public static JsArrayInteger getJsArray(Integer[] arr) {
        JsArrayInteger js = JsArrayInteger.createArray().cast();
        for (int i = 0; i < arr.length; i++) {
            // Each Integer is unboxed before the push, so a null element throws
            // NullPointerException.
            js.push(arr[i]);
        }
        return js;
    }

    /** Convert a long[] to a JsArrayNumber. */
    public static JsArrayNumber getJsArray(long[] arr) {
        JsArrayNumber js = JsArrayNumber.createArray().cast();
        for (int i = 0; i < arr.length; i++) {
            // Each long widens to a double, so values beyond 2^53 lose precision: 9007199254740993
            // is pushed as 9007199254740992.
            js.push(arr[i]);
        }
        return js;
    }

    /** Convert a double[] to a JsArrayNumber. */
    public static JsArrayNumber getJsArray(double[] arr) {
        JsArrayNumber js = JsArrayNumber.createArray().cast();
        for (int i = 0; i < arr.length; i++) {
            js.push(arr[i]);
        }
        return js;
    }

}

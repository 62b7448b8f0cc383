/*
 * Shared contract: an object that exposes what it produced through getResult.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing;

public interface Handler {
    Object getResult();
}

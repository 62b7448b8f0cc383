package com.jaltatia.dawn.exchangeintegration.webdav.parsing.domhandler;

import com.jaltatia.dawn.exchangeintegration.webdav.parsing.Handler;

import org.w3c.dom.Document;

/**
 * 
 * A DOM handler use the Document to generate a model which include the
 * information user need. And user can get the result by {@link #getResult()}.
 *
 */

public interface DOMHandler extends Handler {
	
	/**
	 * Use the Document to generate a model.
	 * 
	 * @param doc
	 */
    void parse(Document doc);
	
}

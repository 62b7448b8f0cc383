/*
 * Lets a resource hand its request work to RequestProcessor, which calls processRequest on a pool
 * thread.
 */
package com.jaltatia.acs.common;

import com.jaltatia.acs.exceptions.WSException;

/**
 * The work of a GET-style REST request that a RequestProcessor runs off the container thread:
 * produces the response entity, or fails with the WSException to answer.
 */
public interface GetResource {

	Object processRequest() throws WSException;
}

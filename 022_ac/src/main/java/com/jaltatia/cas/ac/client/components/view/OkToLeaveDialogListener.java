package com.jaltatia.cas.ac.client.components.view;

/**
 * Allows the opportunity to check to see if navigating away from the page is
 * allowed by the user.
 */
public interface OkToLeaveDialogListener {

    /**
     * Directs the caller to leave the screen that they are on.
     */
    void leaving();
}

package com.jaltatia.cas.ac.client.presenter;

import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialog;
import com.jaltatia.cas.ac.client.components.view.OkToLeaveDialogListener;
import com.google.gwt.core.client.JavaScriptException;
import com.google.gwt.user.client.History;

import java.util.logging.Logger;

/**
 * Presenter for JavaScript-based views. Before leaving, it asks the JavaScript
 * UI whether the view has unsaved changes and, if so, shows a confirmation
 * dialog.
 *
 */
public abstract class ExternalJavaScriptPresenter extends Presenter {
    private static final Logger LOGGER = Logger.getLogger(ExternalJavaScriptPresenter.class.getName());
    
    private OkToLeaveDialog confirm = null;

    private final String navigationData;
    
    public ExternalJavaScriptPresenter(String navigationData) {
        this.navigationData =  navigationData;
    }
    
    /**
     * Reads logMgmt from the host window. If it is undefined or throws, a JavaScriptException
     * reaches the caller.
     */
    private native static boolean isChanged() /*-{
        return $wnd.logMgmt.isChanged();
    }-*/;

    /**
     * Asks the JavaScript page to refresh its view and drop pending edits.
     */
    private native static void resetView() /*-{
        $wnd.logMgmt.updateView();
    }-*/;
    
    @Override
    public boolean okToleave() {
        try {
            // Without unsaved changes, navigation proceeds with no prompt.
            if (! isChanged()) {
                return true;
            }
            
            // the confirmation dialog provides a listener to reset the JS-based pages
            if (confirm == null) {
                // The dialog is created once and reused for later attempts to leave.
                OkToLeaveDialogListener listener = new OkToLeaveDialogListener() {
                    
                    @Override
                    public void leaving() {
                        // resets / reloads the JS pages
                        resetView();
                    }
                };
                confirm = new OkToLeaveDialog(listener);
            }
            // The current history token is passed so the dialog knows where navigation was headed.
            // Returning false holds navigation until the user answers.
            confirm.show(navigationData, History.getToken());
            return false;
        } catch (JavaScriptException e) {
            LOGGER.severe("Caught exception while leaving page: " + e);
            return true;
        }
    }

}

package com.jaltatia.cas.ac.client.presenter;

import com.google.gwt.event.shared.HandlerManager;

/**
 * Lightweight base class for a presenter, or a view.
 * 
 * In the case of its use as the base class for a view, it is abstraction for
 * any 'type' of UI, and therefore needs to accept a view as an argument during
 * method calls that set this view as a dependency. If a more specific view
 * interface is required it should be handled in the main library code, or a UI
 * specific extension of this class should be used.
 * 
 */
public abstract class Presenter {

    /**
     * Perform any maintenance a presenter needs to do at the start of a
     * transition. If a presenter is "lazy", this is often the method that will
     * do this work. It's comparable to a main method for a presenter.
     */
    public abstract void go();

    /**
     * 
     * This needs to be set, but still needs to have some interface to retrieve
     * the object.
     */
    public abstract void setView(Object view);

    /**
     * 
     * This sets an Event Bus for the view. See {@link HandlerManager} for
     * details.
     */
    public abstract void setEventBus(HandlerManager eventBus);

    /**
     * Set the data model the presenter needs to operate on.
     * 
     * @param model
     *            the model
     */
    public abstract void setModel(Object model);
    
    /**
     * This determines if the presenter allows the tree to move to another
     * transition.  This could be overriden to confirm with a user that it is
     * okay to leave a view or lookup some value.
     */
    public boolean okToleave() {
         // The default lets navigation proceed without asking. Subclasses return false to hold a
         // transition, for example while a confirmation is pending.
         return true;
    }
    
    /////////////////////////////
    // Cleanup resources belonging to a presenter. This ensures that we can
    // release or cleanup any resources a presenter has during a transition
    /////////////////////////////
    public void cleanup() {
        // nothing in the base class
    }
    
    /**
     * Set this to false to allow the presenter to be enabled even if the server
     * is not able to serve data.
     */
    public boolean disableWhenServerDown() {
        // By default the presenter is disabled whenever the server cannot serve data.
        return true;
    }
    
    public boolean okToChangeTabs() {
        // The default never blocks a tab change; override this to veto one.
        return true;
    }
    
}

/*
 * Carries a directory id and name over a GWT event bus to every handler registered under TYPE.
 * Both strings are fixed at construction and kept as given, null included, since the constructor
 * does not check them.
 */
package com.jaltatia.cas.oamp.client.event;

import com.google.gwt.event.shared.GwtEvent;

public class DirectorySelectionEvent extends GwtEvent<DirectorySelectionEventHandler> {

    public static final Type<DirectorySelectionEventHandler> TYPE = new Type<DirectorySelectionEventHandler>();
    private final String dirId;
    private final String dirName;

    /**
     * Constructor.
     * 
     */
    public DirectorySelectionEvent(final String dirId, final String dirName) {
        this.dirId = dirId;
        this.dirName = dirName;
    }

    /**
     * @see com.google.gwt.event.shared.GwtEvent#getAssociatedType()
     */
    @Override
    public GwtEvent.Type<DirectorySelectionEventHandler> getAssociatedType() {
        return TYPE;
    }

    /**
     * Calls an event callback based on the
     * current object's type.
     */
    @Override
    protected void dispatch(final DirectorySelectionEventHandler handler) {
        // The callback name differs from the event name, so a DirectorySelectionEventHandler
        // receives this event in onModifyAttributesButtonClicked.
        handler.onModifyAttributesButtonClicked(this);
    }

    /**
     * @return the dirId
     */
    public String getDirId() {
        return dirId;
    }

    /**
     * @return the dirName
     */
    public String getDirName() {
        return dirName;
    }

}

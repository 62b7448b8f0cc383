/*
 * Immutable holder for one header-bar entry, fixed at construction: a name, an icon widget, a
 * command and a flag for starting a new group.
 */
package com.jaltatia.cas.ac.client.components.entry;

import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.Image;

/**
 * One entry of the shell's header bar: its name, its icon, the command it runs and whether it
 * starts a new group of entries.
 */
public class InfoBarEntry {
    private final String name;
    private final Image image;
    private final Command command;
    private final boolean separator;

    /**
     * References are kept as given, so the Image widget is shared with the caller, not copied.
     */
    public InfoBarEntry(final String name, final Image image, final Command command, final boolean separator) {
        this.name = name;
        this.image = image;
        this.command = command;
        this.separator = separator;
    }

    public String getName() {
        return name;
    }

    public Image getImage() {
        return image;
    }
}

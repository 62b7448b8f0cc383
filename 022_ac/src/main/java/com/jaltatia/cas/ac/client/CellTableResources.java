/*
 * Supplies GWT CellTable resources whose style comes from css/celltable.css rather than the
 * default stylesheet.
 */
package com.jaltatia.cas.ac.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.user.cellview.client.CellTable;

public interface CellTableResources extends CellTable.Resources {
    CellTableResources INSTANCE = GWT.create(CellTableResources.class);

    @ClientBundle.Source("css/celltable.css")
    CellTable.Style cellTableStyle();
}

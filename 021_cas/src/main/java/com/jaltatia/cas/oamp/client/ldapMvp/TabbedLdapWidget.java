/*
 * Tab content that exposes its widget and the presenter LdapView starts on selection.
 */
package com.jaltatia.cas.oamp.client.ldapMvp;

import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.google.gwt.user.client.ui.Widget;

public interface TabbedLdapWidget {

	Widget asWidget();

	Presenter getPresenter();
	
}

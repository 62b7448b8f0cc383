/*
 * RequestFactory value proxy that exposes the presenter, view and model strings of a PresenterData
 * object to client code.
 */
package com.jaltatia.cas.ac.client.proxy;

import com.jaltatia.cas.ac.client.nav.PresenterData;
import com.google.web.bindery.requestfactory.shared.ProxyFor;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

@ProxyFor(PresenterData.class)
public interface PresenterDataProxy extends ValueProxy
{
    String getPresenter();

    String getView();

    String getModel();
}

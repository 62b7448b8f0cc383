/*
 * Holds three strings naming a presenter, its view and its model. They are set once in the
 * constructor and only read afterwards.
 */
package com.jaltatia.cas.ac.client.nav;

public class PresenterData {
    private final String presenter;

    private final String view;

    private final String model;

    public PresenterData(String presenter, String view, String model) {
        this.presenter = presenter;
        this.view = view;
        this.model = model;
    }

    public String getPresenter() {
        return presenter;
    }

    public String getView() {
        return view;
    }

    public String getModel() {
        return model;
    }

}

/*
 * Fetches licensing information from the CAS service and pushes it into a LicensingMainDisplay.
 * setView must run before go(), because go() starts asynchronous requests whose success callbacks
 * write straight into the display. The WebLM server URL is always requested; the full license
 * status and the feature list are requested only when the running application is not AADS. The
 * status reply is kept in licenseStatusDto, and onLicenseStatusChanged compares each
 * LicenseStatusEvent against it, fetching status and features again when the mode differs.
 * setEventBus is what subscribes the presenter to those events.
 */
package com.jaltatia.cas.oamp.client.licensing;

import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.ac.client.event.LicenseStatusEvent;
import com.jaltatia.cas.ac.client.event.LicenseStatusEventHandler;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.client.requests.callback.AdminAsyncCallback;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.ac.common.SharedConstants;
import com.jaltatia.cas.ac.common.dto.FeatureDto;
import com.jaltatia.cas.ac.common.dto.LicenseStatusDto;
import com.jaltatia.cas.oamp.client.requests.CasRequestFactory;
import com.jaltatia.cas.oamp.client.requests.CasService;
import com.jaltatia.cas.oamp.client.requests.CasServiceAsync;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class LicensingMainPresenter extends Presenter implements Reflection,
LicenseStatusEventHandler {

    /**
     * Async CAS service used by all three fetches; it is set once by whichever constructor runs.
     */
    private CasServiceAsync casService;
    private LicensingMainDisplay display;
    private String weblmUrl;
    /**
     * Last full status received. It is null until the first status request succeeds, and it serves
     * both as the data shown and as the baseline mode for change detection.
     */
    private LicenseStatusDto licenseStatusDto;
    private List<FeatureDto> featureList = new ArrayList<FeatureDto>();
    private LicenseStatusDto licenseStatus;
    private HandlerManager eb;

    /**
     * Creates the presenter with the GWT-generated CAS service.
     */
    public LicensingMainPresenter() {
        this.casService = GWT.<CasServiceAsync> create(CasService.class);
    }

    /**
     * Creates the presenter with the CAS service of the given request factory.
     *
     * @param requestFactory
     *            CasRequestFactory
     */
    LicensingMainPresenter(final CasRequestFactory requestFactory) {
        this.casService = requestFactory.getCasService();
    }

    @Override
    public void go() {
        getWeblmServerUrlFromServer();
        // the license status and features are only fetched when the
        // application is not AADS
        if (!Applications.AADS.equals(Applications
                .getByLongName(MainAppController.getApplicationName()))) {
            getLicenseServiceStatus();
            getLicenseFeatures();
        }
    }

    /**
     * Events that arrive before the first status reply find licenseStatusDto null and are ignored.
     * So do all events in AADS, where status is never fetched.
     */
    @Override
    public void onLicenseStatusChanged(final LicenseStatusEvent event) {
        // If the license mode came back different than before then the mode
        // has changed
        if (licenseStatusDto != null && event.getMode() != licenseStatusDto.getLicenseMode()) {
            // Get the full license status
            getLicenseServiceStatus();
            // get the updated license features
            getLicenseFeatures();
        }
    }

    /**
     * Goes to the Server to get the list of Features
     */
    private void getLicenseFeatures() {
        casService.getLicensedFeatures(new AdminAsyncCallback<List<FeatureDto>>(
                new AsyncCallback<List<FeatureDto>>() {

                    @Override
                    public void onFailure(final Throwable caught) {
                    }

                    @Override
                    public void onSuccess(final List<FeatureDto> result) {
                        // Hands the returned list to the view, which replaces all table rows with
                        // it.
                        display.setFeatureStatusData(result);
                    }
                }));

    }

    /**
     * gets the WEBLM Server Url from the server.
     */
    private void getWeblmServerUrlFromServer() {
        casService.getWeblmServerUrl(new AdminAsyncCallback<String>(
                new AsyncCallback<String>() {

                    @Override
                    public void onFailure(final Throwable caught) {
                        // Shows a centered error dialog; the address box keeps whatever text it
                        // already had.
                        new ErrorDialog("Failed to retrieve WebLM server URL.")
                        .center();
                    }

                    @Override
                    public void onSuccess(final String result) {
                        display.setWeblmAddress(result);
                        weblmUrl = result;
                    }
                }));
    }

    /**
     * Requests the full license status. The reply is stored before it is displayed, so
     * displayLicenseStatus and later mode-change checks read the same object.
     */
    private void getLicenseServiceStatus() {
        casService
        .getFullLicenseStatus(new AdminAsyncCallback<LicenseStatusDto>(
                new AsyncCallback<LicenseStatusDto>() {

                    @Override
                    public void onFailure(final Throwable caught) {
                    }

                    @Override
                    public void onSuccess(final LicenseStatusDto result) {
                        licenseStatusDto = result;
                        // now we have the data so lets display it...
                        displayLicenseStatus();
                    }
                }));
    }

    /**
     * Pushes the stored status into the view. The mode and grace expiry are always sent; the DTO's
     * error category and code are sent only outside Normal mode.
     */
    private void displayLicenseStatus() {

        final SharedConstants.LicenseServerMode licenseServerFullStatus = licenseStatusDto
                .getLicenseMode();
        display.setLicenseMode(licenseServerFullStatus,
                licenseStatusDto.getGracePeriodExpiry());
        // Passing null clears both fields, because the view maps a null category to an empty
        // string and a null code to empty text.
        if (licenseServerFullStatus == SharedConstants.LicenseServerMode.Normal) {
            // if we're in NORMAL mode then we don't need to display error info
            display.setLicenseErrorCategory(null);
            display.setLicenseErrorCode(null);
        } else {
            // For Error, Restricted or any other non-Normal mode, the category and code are shown
            // as the DTO gives them. Either may be null, which the view renders as empty text.
            display.setLicenseErrorCategory(licenseStatusDto
                    .getLicenseErrorCategory());
            display.setLicenseErrorCode(licenseStatusDto.getLicenseErrorCode());
        }
    }

    @Override
    public void setView(final Object view) {
        // The cast throws ClassCastException for a view that does not implement
        // LicensingMainDisplay. The presenter is handed over first, and initView then builds the
        // widgets the later setters write to.
        display = (LicensingMainDisplay) view;
        display.setPresenter(this);
        display.initView();
    }

    /**
     * No model is used; all state comes from the CAS service replies.
     */
    @Override
    public void setModel(final Object model) {
    }

    @Override
    public void setEventBus(final HandlerManager eventBus) {
        // Keeps the bus and subscribes this presenter to LicenseStatusEvent, which is what makes
        // onLicenseStatusChanged run.
        eb = eventBus;
        // register the event handler with the eventbus
        eb.addHandler(LicenseStatusEvent.TYPE, this);
    }
}

/*
 * Renders the licensing screen: a read-only WebLM address box, a label with the license mode and
 * grace period, labels for the error category and message, and a table of feature entitlements.
 * initView must run before anything else. It builds the UiBinder layout, supplies the provided
 * caption panel, binds a ListDataProvider to the table and adds six text columns. Each column is a
 * small static TextColumn that turns one FeatureDto into display text. The presenter then calls
 * the setters, which translate enum values, counts and millisecond timestamps into localized
 * messages, and getWeblmAddress is read back when choosing the message for an invalid URL
 * protocol.
 */
package com.jaltatia.cas.oamp.client.licensing;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.ClientUtils;
import com.jaltatia.cas.ac.client.messages.LicenseMessages;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.ac.common.SharedConstants;
import com.jaltatia.cas.ac.common.dto.FeatureDto;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.google.gwt.view.client.ListDataProvider;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class LicensingMainView extends Composite implements
LicensingMainDisplay, Reflection {

    private static final Logger LOGGER = Logger
            .getLogger(LicensingMainView.class.getName());

    /**
     * Status text shown until a license mode arrives. It stays on screen whenever status is never
     * fetched, as in AADS.
     */
    private static final String NOT_REQUIRED = "Not Required";

    /**
     * Created in initView before the binder runs; provided = true makes UiBinder use this instance
     * instead of building its own.
     */
    @UiField(provided = true)
    protected CaptionPanel border;
    @UiField
    protected TextBox weblmServer;
    @UiField
    protected HorizontalPanel serverUrlPanel;
    @UiField
    protected Button editWeblmButton;
    @UiField
    protected Label licenseStatus;
    @UiField
    protected Label errCategory;
    @UiField
    protected Label errMessage;

    @UiField
    protected CellTable<FeatureDto> entitlementTable = new CellTable<FeatureDto>();

    private LicensingMainPresenter presenter;
    /**
     * Holds the feature rows behind the table. initView binds it to the table, and
     * setFeatureStatusData swaps in a new list.
     */
    private final ListDataProvider<FeatureDto> dataProvider = new ListDataProvider<FeatureDto>();

    /**
     * Template UiBinder interface.
     */
    @UiTemplate("LicensingMainView.ui.xml")
    interface LicensingMainViewUiBinder extends
    UiBinder<Widget, LicensingMainView> {
    }

    /**
     * Must be called once before any setter, since the UiField widgets are null until
     * createAndBindUi fills them.
     */
    @Override
    public void initView() {
        // add border
        border = new CaptionPanel(
                LicenseMessages.LICENSING.manageFeatureEntitlement());

        // The caption panel must already exist at this point because it is a provided field that
        // the binder only reads.
        final LicensingMainViewUiBinder uiBinder = GWT
                .<LicensingMainViewUiBinder> create(LicensingMainViewUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));

        // the web license server url is read-only here
        weblmServer.setEnabled(false);

        this.entitlementTable.setHeight("100%");
        this.entitlementTable.setWidth("100%");

        // bind this table and the data providers.
        dataProvider.addDataDisplay(this.entitlementTable);

        // set the license status initially
        licenseStatus.setText(NOT_REQUIRED);

        // init the table columns
        initColumns();

    }

    /**
     * Adds the columns left to right: type, validity, expiry, licensed total, available, acquired.
     * Each header comes from the licensing messages.
     */
    private void initColumns() {

        final EntitlementType typeCol = new EntitlementType();
        final Validity validityCol = new Validity();
        final Expiry expiryCol = new Expiry();
        final TotalLicenses totalCol = new TotalLicenses();
        final Available availableCol = new Available();
        final Acquired acquiredCol = new Acquired();

        entitlementTable.addColumn(typeCol,
                LicenseMessages.LICENSING.entitlementtype());
        entitlementTable.addColumn(validityCol,
                LicenseMessages.LICENSING.validity());
        entitlementTable.addColumn(expiryCol,
                LicenseMessages.LICENSING.expiry());
        entitlementTable.addColumn(totalCol,
                LicenseMessages.LICENSING.licensed());
        entitlementTable.addColumn(availableCol,
                LicenseMessages.LICENSING.available());
        entitlementTable.addColumn(acquiredCol,
                LicenseMessages.LICENSING.acquired());
    }

    /**
     * Shows the feature's display name unchanged.
     */
    private static class EntitlementType extends TextColumn<FeatureDto> {
        @Override
        public String getValue(final FeatureDto feature) {
            return feature.getFeatureDisplayName();
        }
    }

    /**
     * Maps the feature's validity to a message. Any validity outside the six handled values,
     * including null, gives an empty cell.
     */
    private static class Validity extends TextColumn<FeatureDto> {
        @Override
        public String getValue(final FeatureDto feature) {
            String validityString = "";
            if (feature.getValidity() == SharedConstants.FeatureValidity.VALID) {
                validityString = LicenseMessages.LICENSING.valid();
            } else if (feature.getValidity() == SharedConstants.FeatureValidity.EXPIRED) {
                validityString = LicenseMessages.LICENSING.expired();
            } else if (feature.getValidity() == SharedConstants.FeatureValidity.INVALID) {
                validityString = LicenseMessages.LICENSING.invalid();
            } else if (feature.getValidity() == SharedConstants.FeatureValidity.NO_LICENCE) {
                validityString = LicenseMessages.LICENSING.noLicenseFound();
            } else if (feature.getValidity() == SharedConstants.FeatureValidity.SERVER_UNAVAILABLE) {
                validityString = LicenseMessages.LICENSING.noLicenseServer();
            } else if (feature.getValidity() == SharedConstants.FeatureValidity.UNKNOWN) {
                validityString = LicenseMessages.LICENSING.validityUnknown();
            }
            return validityString;
        }
    }

    private static class Expiry extends TextColumn<FeatureDto> {
        @Override
        public String getValue(final FeatureDto feature) {
            final long expiryMs = feature.getExpiry();
            // A negative expiry means it is unknown, zero means the license never expires, and a
            // positive value is milliseconds since the epoch shown as a short date. For example,
            // -1 gives the not-available text and 0 gives the no-expiration text.
            if (expiryMs < 0) {
                return AdminCoreMessages.INSTANCE.notAvailable();
            } else if (expiryMs == 0) {
                return LicenseMessages.LICENSING.noExpiration();
            }
            return ClientUtils.getShortFormatDate(new Date(expiryMs));
        }
    }

    private static class TotalLicenses extends TextColumn<FeatureDto> {
        @Override
        public String getValue(final FeatureDto feature) {
            // A negative total is shown as a dash, so -1 renders as "-" while 0 renders as "0".
            if (feature.getTotalLicenses() >= 0) {
                return String.valueOf(feature.getTotalLicenses());
            }
            return "-";
        }
    }

    private static class Acquired extends TextColumn<FeatureDto> {
        @Override
        public String getValue(final FeatureDto feature) {
            // Same rule as the total column: a negative allocated count shows "-", and anything
            // else shows the number.
            return (feature.getAllocated() >= 0) ? String.valueOf(feature
                    .getAllocated()) : "-";
        }
    }

    private static class Available extends TextColumn<FeatureDto> {
        @Override
        public String getValue(final FeatureDto feature) {
            // Shows available minus allocated, floored at zero, or a dash when available is
            // negative. For example, available 10 with allocated 3 gives "7", available 2 with
            // allocated 5 gives "0", and available -1 gives "-".
            if (feature.getAvailable() >= 0) {
                final int remainInt = feature.getAvailable()
                        - feature.getAllocated();
                return (remainInt > 0) ? String.valueOf(remainInt) : "0";
            }
            return "-";
        }
    }

    @Override
    public void setWeblmAddress(final String text) {
        weblmServer.setText(text);
    }

    @Override
    public String getWeblmAddress() {
        // Trimmed, so an address of only spaces reads back as empty.
        return weblmServer.getText().trim();
    }

    @Override
    public void setPresenter(final LicensingMainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setLicenseMode(final SharedConstants.LicenseServerMode licenseMode, final long graceExpirationDate) {
        // The grace text is built first but appended only in Error and Restricted modes. Normal
        // shows the mode message alone, and any other mode, including null, leaves the label
        // empty.
        String modeString = "";
        String graceExpirationString = "";
        // setup the grace expiry string
        if (graceExpirationDate > 0) {
            // compute the grace expiry date/time diff
            final int daysUntilGraceExpiry = CalendarUtil.getDaysBetween(
                    new Date(System.currentTimeMillis()), new Date(
                            graceExpirationDate));
            LOGGER.info("grace delta; " + daysUntilGraceExpiry);
            // A day count of zero or more, such as an expiry later today, uses the future wording.
            // A negative count, such as yesterday, uses the already-expired wording.
            if (daysUntilGraceExpiry >= 0) {
                graceExpirationString = LicenseMessages.LICENSING
                        .licenseGracePeriodExpiresFuture(ClientUtils
                                .getShortFormatDate(new Date(
                                        graceExpirationDate)));
                LOGGER.info("grace delta; " + daysUntilGraceExpiry);
            } else {
                graceExpirationString = LicenseMessages.LICENSING
                        .licenseGracePeriodExpiredPast(ClientUtils
                                .getShortFormatDate(new Date(graceExpirationDate)));

            }
        } else { // not set
            // A grace expiry of zero or less counts as not set.
            graceExpirationString = LicenseMessages.LICENSING
                    .noGracePeriodSet();
        }
        if (licenseMode == SharedConstants.LicenseServerMode.Normal) {
            modeString = LicenseMessages.LICENSING.licenseNormalMode();
        } else if (licenseMode == SharedConstants.LicenseServerMode.Error) {
            // Produces the error-mode text, then " - ", then the grace sentence built above.
            modeString = LicenseMessages.LICENSING.statuslicenseErrorMode()
                    + " - " + graceExpirationString;
            ClientUtils.getShortFormatDate(new Date(graceExpirationDate));
        } else if (licenseMode == SharedConstants.LicenseServerMode.Restricted) {
            // Restricted mode uses the same mode, dash and grace layout as Error mode.
            modeString = LicenseMessages.LICENSING
                    .statuslicenceRestrictedMode()
                    + " - " + graceExpirationString;
        }
        licenseStatus.setText(modeString);
    }

    /**
     * A null or unmatched category becomes empty text, which is how the presenter clears it in
     * Normal mode.
     */
    @Override
    public void setLicenseErrorCategory(
            final SharedConstants.LicenseServerErrorCategory licenseErrorCategory) {
        errCategory.setText(getLicenseErrorCategory(licenseErrorCategory));
    }

    @Override
    public void setLicenseErrorCode(final SharedConstants.LicenseServerErrorCode errCode) {
        // The null check matters because switching on a null enum in getErrorCodeMessage would
        // throw NullPointerException.
        if (errCode != null) {
            errMessage.setText(getErrorCodeMessage(errCode));
        } else {
            errMessage.setText("");
        }
    }

    /**
     * Maps each error code to its localized message. Codes without a dedicated case fall to
     * default and get the unknown message.
     */
    private String getErrorCodeMessage(final SharedConstants.LicenseServerErrorCode code) {
        String msg = "";
        switch (code) {

        case CONNECTION_REFUSED:
            msg = LicenseMessages.LICENSING.connectionRefused();
            break;
        case FEATURE_NOT_FOUND:
            msg = LicenseMessages.LICENSING.featureNotFound();
            break;
        case INTERNAL_ERROR:
            msg = LicenseMessages.LICENSING.internalError();
            break;
        case INVALID_FEATURE_CAPACITY:
            msg = LicenseMessages.LICENSING.invalidFeatureCapacity();
            break;
        case INVALID_URL:
            msg = LicenseMessages.LICENSING.invalidUrl();
            break;
        case INVALID_URL_PROTOCOL:
            // One code gets two wordings. If the address box is empty or blank, it reports that no
            // license server is provisioned; otherwise it reports a wrong URL protocol. This reads
            // the box as last filled by setWeblmAddress.
            msg =  ClientUtils.isStringNullOrEmpty(getWeblmAddress()) ?
                    LicenseMessages.LICENSING.noLicenseServerProvisioned()
                    : LicenseMessages.LICENSING.invalidUrlProtocol();
            break;
        case LICENSE_EXPIRED:
            msg = LicenseMessages.LICENSING.licenseExpired();
            break;
        case AUTHENTICATION_FAILED:
            msg = LicenseMessages.LICENSING.authenticationFailed();
            break;
        case INCOMPATIBLE_SOFTWARE_VERSION:
            msg = LicenseMessages.LICENSING.incompatibleSwVersion();
            break;
        case INVALID_FEATURE_VALUE:
            msg = LicenseMessages.LICENSING.invalidFeatureValue();
            break;
        case INVALID_PARAMETER:
            msg = LicenseMessages.LICENSING.invalidParameter();
            break;
        case INVALID_REQUEST_TO_SERVER:
            msg = LicenseMessages.LICENSING.invalidRequestToServer();
            break;
        case INVALID_RESPONSE_FROM_SERVER:
            msg = LicenseMessages.LICENSING.invalidResponseFromServer();
            break;
        case MULTI_SITE_INVAILD:
            msg = LicenseMessages.LICENSING.multiSiteInvalid();
            break;
        case NODATA:
            msg = LicenseMessages.LICENSING.noData();
            break;
        case NORECOVERY:
            msg = LicenseMessages.LICENSING.noRecovery();
            break;
        case NOT_A_LICENSE_SERVER:
            msg = LicenseMessages.LICENSING.notALicenseServer();
            break;
        case NO_LICENSES_FOUND:
            msg = LicenseMessages.LICENSING.noLicensesFound();
            break;
        case NO_ROUTE_TO_HOST:
            msg = LicenseMessages.LICENSING.noRouteToHost();
            break;
        case PRODUCT_NOT_FOUND:
            msg = LicenseMessages.LICENSING.productNotFound();
            break;
        case SERVER_CONNECTION_PROBLEM:
            msg = LicenseMessages.LICENSING.serverConnectionProblem();
            break;
        case SERVER_RESTARTING:
            msg = LicenseMessages.LICENSING.serverRestarting();
            break;
        case SSL_CONNECTION_PROBLEM:
            msg = LicenseMessages.LICENSING.sslConnectionProblem();
            break;
        case TIMEOUT:
            msg = LicenseMessages.LICENSING.timeout();
            break;
        case TRYAGAIN:
            msg = LicenseMessages.LICENSING.tryAgain();
            break;
        case UNKNOWN:
            msg = LicenseMessages.LICENSING.unknownErrorCategory();
            break;
        case UNKNOWN_HOST:
            msg = LicenseMessages.LICENSING.unknownHost();
            break;
        default:
            // fall back for codes without a specific message
            msg = LicenseMessages.LICENSING.unknownErrorCategory();
            break;

        }
        return msg;

    }

    /**
     * The == comparisons mean null matches no branch and yields an empty string.
     */
    private String getLicenseErrorCategory(
            final SharedConstants.LicenseServerErrorCategory licenseErrorCategory) {
        String categoryString = "";
        if (licenseErrorCategory == SharedConstants.LicenseServerErrorCategory.CONNECTION) {
            categoryString = LicenseMessages.LICENSING.licenseConnectionError();
        } else if (licenseErrorCategory == SharedConstants.LicenseServerErrorCategory.INTERNAL) {
            categoryString = LicenseMessages.LICENSING.licenseInternalError();

        } else if (licenseErrorCategory == SharedConstants.LicenseServerErrorCategory.LICENSE) {
            categoryString = LicenseMessages.LICENSING.licenseError();
        }
        return categoryString;
    }

    /**
     * Replaces the table's rows with the given list and redraws the table.
     */
    @Override
    public void setFeatureStatusData(final List<FeatureDto> featureList) {
        dataProvider.setList(featureList);
        this.entitlementTable.redraw();
    }

}

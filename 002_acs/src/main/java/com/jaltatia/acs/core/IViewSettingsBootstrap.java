/*
 * Keeps this server's auto-configuration settings and client installer records in step with the
 * iView portal's CSG portal settings. The constructor obtains an iView proxy, registers a listener
 * for setting-update notifications, and schedules a one-off task 60 seconds later that applies
 * only the client selection settings. Each notification and each run of the inherited singleton
 * audit calls getAndUpdateSettings, which is synchronized so these runs never overlap. That method
 * disables photo upload, writes global and per-tenant settings, then compares the portal's
 * installer list with stored appcast items. It downloads new installers, expanding macOS zip
 * archives into one item per entry, deletes stale items and saves the new ones.
 */
package com.jaltatia.acs.core;

import com.jaltatia.acs.datalayer.dao.impl.ClientDeploymentDAOImpl;
import com.jaltatia.acs.datalayer.dao.impl.StaticProviderDAOImpl;
import com.jaltatia.acs.domain.AutoConfigGlobalSettings;
import com.jaltatia.acs.domain.AutoConfigSetting;
import com.jaltatia.acs.enums.AppcastType;
import com.jaltatia.acs.enums.ConfigurationProperty;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.enums.SettingScope;
import com.jaltatia.acs.enums.SparkleOS;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.ivew.service.sync.IViewNotificationListener;
import com.jaltatia.acs.services.autocfg.core.AutoCfgServiceContext;
import com.jaltatia.acs.services.picture.core.PictureService;
import com.jaltatia.acs.services.webdeployment.core.WebDeploymentFileSaverService;
import com.jaltatia.acs.services.webdeployment.core.WebdeploymentBootStrap;
import com.jaltatia.acs.services.webdeployment.rest.ws.messages.TransferMessageDTO;
import com.jaltatia.acs.webdeployment.data.Enclosure;
import com.jaltatia.acs.webdeployment.data.Item;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.CompletableTaskRunner;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.iview.config.IViewNotification;
import com.jaltatia.iview.service.IViewXMLProxyAPI;
import com.jaltatia.iview.service.IViewXMLProxyAPIImpl;
import com.google.common.collect.Ordering;
import com.google.common.collect.ComparisonChain;
import com.radvision.icm.xmlapi.sd.bindings.CSGPortalSettingRequestElement;
import com.radvision.icm.xmlapi.sd.bindings.CSGPortalSettingResponseElement;
import com.radvision.icm.xmlapi.sd.bindings.CSGPortalSettingUpdatedNotificationElement;
import com.radvision.icm.xmlapi.sd.bindings.ClientSelectionSettingsType;
import com.radvision.icm.xmlapi.sd.bindings.InstallerListType;
import com.radvision.icm.xmlapi.sd.bindings.InstallerType;
import com.radvision.icm.xmlapi.sd.bindings.TenantLevelSettingType;
import com.radvision.icm.xmlapi.sd.bindings.TenantLevelSettingsType;
import com.radvision.iview.xmlservice.client.exception.IViewException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * The class listens to changes made within iView portal
 */
public class IViewSettingsBootstrap extends AbstractSingletonAudit {

    /** Logger. */
    private static final Logger LOGGER = LoggerManager.getLogger(IViewSettingsBootstrap.class.getName());
    /**
     * The first two bytes of a zip file's signature. isIViewZipArchive compares a download's
     * opening bytes with these to decide whether to unpack it.
     */
    private static final int ZIP_FIRST_MAGIC_BYTE = 0x50;
    private static final int ZIP_SECOND_MAGIC_BYTE = 0x4B;
    /**
     * Reads, deletes and saves the appcast items for the communicator client; it is passed in or
     * looked up by bean name in the short constructor.
     */
    private final ClientDeploymentDAOImpl clientDeploymentDAO;
    private final PictureService pictureService;
    private final SingletonHolder singletonHolder;
    /**
     * The exact OS strings iView sends. convertIViewToAcsOS matches them after trimming, and the
     * match is case-sensitive.
     */
    private static final String IVIEW_MACOS = "MacOS";
    private static final String IVIEW_WINDOWS = "Windows";
    /**
     * String forms of boolean flags as stored in settings maps and AutoConfigSetting values, for
     * example true becomes "1".
     */
    private static final String DISABLED = "0";
    private static final String ENABLED = "1";

    // modifiable by -Dcom.jaltatia.asc.iview.settings-sync-interval=<<INTERVAL>>
    private static final int AUDIT_INTERVAL = Integer.getInteger(
            "com.jaltatia.asc.iview.settings-sync-interval", 60);

    /**
     * Downloads installer URLs, cleans file names, writes installer files and builds the URL under
     * which a saved file is served.
     */
    private final WebDeploymentFileSaverService fileSaverService;

    /**
     * Null until initIViewSettingsChangedListener fills it when no proxy was passed in. It is
     * volatile so that value is visible to the scheduled task, notification and audit threads that
     * read it.
     */
    private volatile IViewXMLProxyAPI instance;

    /**
     * Initialize iView library, subscribe to SetAutoCfgParms webservice. Has
     * dedicated DAO impl, file saving service
     * 
     * @throws CEException
     */
    public IViewSettingsBootstrap(WebDeploymentFileSaverService fileSaverService,
                                  PictureService pictureService,
                                  SingletonHolder singletonHolder,
                                  AuditManager auditManager) throws CEException {
        // Passes a null proxy so that initIViewSettingsChangedListener takes the iView library's
        // shared instance.
        this(fileSaverService,
                null,
                (ClientDeploymentDAOImpl) WebdeploymentBootStrap.getBean("ClientDeploymentDAOImpl"),
                pictureService,
                singletonHolder,
                auditManager);
    }
    
    /**
     * Constructor for callers that supply every collaborator themselves, including a ready proxy.
     */
    public IViewSettingsBootstrap(WebDeploymentFileSaverService fileSaverService,
                                  IViewXMLProxyAPI instance,
                                  ClientDeploymentDAOImpl clientDeploymentDAO,
                                  PictureService pictureService,
                                  SingletonHolder singletonHolder,
                                  AuditManager auditManager) throws CEException {
        // Registers this object with the base audit under a fixed name, using the singleton holder
        // and audit manager.
        super("iview-settings-bootstrap", singletonHolder, auditManager);
        this.fileSaverService = fileSaverService;
        this.instance = instance;
        this.clientDeploymentDAO = clientDeploymentDAO;
        this.pictureService = pictureService;
        this.singletonHolder = singletonHolder;

        // Must run before the task below is scheduled, because it sets instance when it is null
        // and the task dereferences this.instance.
        initIViewSettingsChangedListener();
        // Runs once, 60 seconds after construction. It returns true on success, and false after
        // logging when iView or the settings store fails. It applies only client selection
        // settings; photo upload and installers are handled by getAndUpdateSettings.
        CompletableTaskRunner.scheduleCompetableTask(() -> {
            try {
                CSGPortalSettingResponseElement csgPortalSettings =
                        this.instance.getCSGPortalSettings(new CSGPortalSettingRequestElement());

                setAutoCfgParms(csgPortalSettings.getClientSelectionSettings());
                return true;
            } catch (IViewException | CEException e) {
                LOGGER.logException(e, "Unable to get portal settings from iView: ", e.getMessage());
                return false;
            }
        }, "iview-settings-bootstrap-setAutoCfgParams", 60L, TimeUnit.SECONDS);
    }

    /**
     * Init subscription for events from iView portal If something changed - all
     * required data will be transfered into the VS database
     */
    public void initIViewSettingsChangedListener() throws CEException {
        try {
            // Lazily takes the library's shared proxy, so a proxy given to the constructor is
            // kept.
            if (instance == null) {
                instance = IViewXMLProxyAPIImpl.getInstance();
            }

            // Each call registers another listener, and each listener gets its own single-thread
            // executor whose thread factory is built from the calling thread.
            instance.addIViewNotificationListener(IViewNotification.CSGPORTAL_SETTING_NOTIFICATION, new IViewNotificationListener(
                    Executors.newSingleThreadExecutor(new IViewNotificationListener.IViewThreadFactory(Thread.currentThread())),
                    notification -> {
                // Other notification types reaching this listener are ignored. A matching one
                // triggers a full pull from iView instead of reading values from the notification
                // itself.
                if (notification instanceof CSGPortalSettingUpdatedNotificationElement) {
                    LOGGER.logBuilderInfo("Received CSGPortalSettingUpdatedNotification", notification);
                    getAndUpdateSettings();
                }
            }));

        } catch (IViewException e) {
            // Wraps the library failure so the constructor fails with a CEException.
            throw new CEException("iVIew library can't be initialized", e);
        }

    }

    /**
     * Disables photo upload and deletes all custom pictures stored in the VS
     * db if photo upload was enabled
     */
    private void disablePhotoUpload() {
        try {
            // Checking first means custom pictures are deleted only when photo upload goes from
            // enabled to disabled. Later pulls while it is already disabled leave storage alone.
            if (pictureService.isPhotoUploadEnabled()) {
                pictureService.savePhotoUploadEnabled(false);
                pictureService.deleteAllCustomPictures();
            }
            // Logged after every successful call, whether or not anything changed.
            LOGGER.info("Received CSGPortalSettingUpdatedNotification handled successfully");
        } catch (CEException ex) {
            // The error is logged and swallowed, so getAndUpdateSettings still goes on to settings
            // and installers.
            LOGGER.logException(ex,
                    "CSGPortalSettingUpdatedNotification handled with an error: ",
                    "unable to store photoUploadEnabled caused because ",
                    ex.getMessage());
        }
    }

    /**
     * Order matters: photo upload is disabled on every pull whatever the portal says, then
     * settings are written, then installers. If setAutoCfgParms throws a CEException, installers
     * are skipped. Only IViewException and CEException are caught here, so runtime exceptions,
     * such as an IllegalArgumentException for an unknown installer OS, leave this method.
     */
    private synchronized void getAndUpdateSettings() {
        try {
            // A fresh, empty request is sent on each pull; the response carries both settings and
            // installers.
            CSGPortalSettingResponseElement csgPortalSettings = instance.getCSGPortalSettings(new CSGPortalSettingRequestElement());

            ClientSelectionSettingsType clientSelectionSettings = csgPortalSettings.getClientSelectionSettings();

            disablePhotoUpload();
            setAutoCfgParms(clientSelectionSettings);
            updateInstallers(csgPortalSettings.getInstallers());
        } catch (IViewException | CEException e) {
            LOGGER.logException(e, "Unable to get portal settings from iView: ", e.getMessage());
        }
    }

    /**
     * Parse xml with settings received from iViewPortal, permutes them into
     * {@code AutoCfgSetting} objects and pass it for merge for DAO layer
     * implementation.
     * 
     * @param clientSelectionSettings
     *            - XML element that contains all settings
     */
    public void setAutoCfgParms(ClientSelectionSettingsType clientSelectionSettings) throws CEException {
        LOGGER.logBuilderFine("invoke SetAutoCfgParms");
        StaticProviderDAOImpl staticProviderDAO = AutoCfgServiceContext.getStaticProviderDAO();
        // Global settings live in one record keyed by this file name. A new record is created the
        // first time, before anything has been stored.
        AutoConfigGlobalSettings settings = staticProviderDAO.getGlobalSettingsByFilename("globalsettings.txt");
        if (settings == null) {
            settings = new AutoConfigGlobalSettings();
            settings.setFilename("globalsettings.txt");
        }

        // Integer settings are stored as decimal strings; for example, an interval of 30 becomes
        // "30".
        String settingsCheckInterval = Integer.toString(clientSelectionSettings.getSettingsCheckInterval());
        settings.addProperty(ConfigurationProperty.SETTINGS_CHECK_INTERVAL, new AutoConfigSetting(settingsCheckInterval));
        LOGGER.logBuilderFine("settingsCheckInterval : ", settingsCheckInterval);

        String appcastCheckInterval = Integer.toString(clientSelectionSettings.getAppcastFeedsCheckIntervalDays());
        settings.addProperty(ConfigurationProperty.APPCAST_CHECK_INTERVAL, new AutoConfigSetting(appcastCheckInterval));
        LOGGER.logBuilderFine("appcastCheckInterval : ", appcastCheckInterval);

        // The boolean becomes "1" when unified login is on and "0" otherwise.
        String portalSso = clientSelectionSettings.isUnifiedPortalUseUnifiedLogin() ? ENABLED : DISABLED;
        settings.addProperty(ConfigurationProperty.UNIFIED_PORTAL_SSO, new AutoConfigSetting(portalSso));
        LOGGER.logBuilderFine("portalSso : ", portalSso);

        String supportEmailFromIview = clientSelectionSettings.getSupportEmailAddress();
        // A null or empty address from iView is stored as a null setting rather than an empty
        // string.
        String supportEmail = StringUtils.isEmpty(supportEmailFromIview) ? null : supportEmailFromIview;
        settings.addProperty(ConfigurationProperty.SUPPORTEMAIL, new AutoConfigSetting(supportEmail));
        LOGGER.logBuilderFine("supportEmail : ", supportEmail);

        // BFCP and RTP port values are added to the same settings object, so they are saved
        // together with the values above.
        setAutoCfgVideoParams(clientSelectionSettings, settings);

        String dscpAud = Integer.toString(clientSelectionSettings.getDscpAud());
        String dscpVid = Integer.toString(clientSelectionSettings.getDscpVid());

        settings.addProperty(ConfigurationProperty.DSCPAUD, new AutoConfigSetting(dscpAud));
        settings.addProperty(ConfigurationProperty.DSCPVID, new AutoConfigSetting(dscpVid));
        LOGGER.logBuilderFine("DSCPAUD : ", dscpAud,"; DSCPVID : ",dscpVid);

        //setting data went to database
        staticProviderDAO.saveNewGlobalSettings(settings, staticProviderDAO.getCustomSettingsFromGlobalTable());
        // The global scope of the settings cache is refreshed only after the save, so cache
        // readers see the newly stored values.
        AutoCfgServiceContext.getSettingsCache().refresh(SettingScope.GLOBAL);

        // Runs after the global save and refresh. Tenant values go into the maps the settings
        // cache returns, and nothing is saved through staticProviderDAO for them here.
        populateAutoCfgSettingsBasedOnTenant(clientSelectionSettings.getTenantLevelSettings());
    }

    private void populateAutoCfgSettingsBasedOnTenant(TenantLevelSettingsType settingsListType) {
        // One pass per tenant entry, keyed by its member id; a tenant that iView does not list is
        // not touched.
        for (TenantLevelSettingType settings : settingsListType.getTenantLevelSettings()) {

            Map<String, String> tenantSettings = AutoCfgServiceContext.getSettingsCache().getTenantSettings(
                    settings.getMemberId());

            // Tenant flags use the same "1"/"0" encoding as the global settings.
            tenantSettings.put(ConfigurationProperty.EWSENABLED.name(), settings.isUseMicrosoftExchangeWebServicesEWS()
                    ? ENABLED
                    : DISABLED);
            tenantSettings.put(ConfigurationProperty.EWSSSO.name(), settings.isUseUnifiedLogin() ? ENABLED : DISABLED);
            // Exchange addresses, domain and add-in URI are put as given, including null.
            tenantSettings.put(ConfigurationProperty.EWSSERVERADDRESS.name(), settings.getExchangeServerAddress());
            tenantSettings.put(ConfigurationProperty.EWSDOMAIN.name(), settings.getExchangeServerDomain());
            tenantSettings.put(ConfigurationProperty.OUTLOOK_ADDON_HOST_URI.name(), settings.getOutlookAddonHostUri());

            // The bandwidth value is boxed; intValue() on a null throws NullPointerException,
            // which ends this loop and setAutoCfgParms, so iView must always send it.
            String videoMaxBandwidthAnyNetwork = Integer.toString(settings.getVideoMaxBandwidthAnyNetwork().intValue());
            tenantSettings.put(ConfigurationProperty.VIDEO_MAX_BANDWIDTH_ANY_NETWORK.name(), videoMaxBandwidthAnyNetwork);

            String videoMaxBandwidthCellularData = Integer.toString(settings.getVideoMaxBandwidthCellularData().intValue());
            tenantSettings.put(ConfigurationProperty.VIDEO_MAX_BANDWIDTH_CELLULAR_DATA.name(), videoMaxBandwidthCellularData);

            LOGGER.logBuilderFine("tenantSettings : ", tenantSettings);
        }

    }

    /**
     * Adds the BFCP transport and port range and the RTP port range to the global settings object;
     * the caller saves it.
     */
    private void setAutoCfgVideoParams(ClientSelectionSettingsType clientSelectionSettings, AutoConfigGlobalSettings settings) {
        String bfcpUdpPortRange = clientSelectionSettings.getBfcpUdpPortRange();
        LOGGER.logBuilderFinest("bfcpUdpPortRange : ", bfcpUdpPortRange);

        String bfcpUdpPortMin = null;
        String bfcpUdpPortMax = null;
        // The range is split only when the element is set. "5000-5100" gives min "5000" and max
        // "5100". A value without exactly two parts, such as "5000", leaves both null. The parts
        // are not checked to be numbers.
        if (clientSelectionSettings.isSetBfcpUdpPortRange()) {
            String[] range = bfcpUdpPortRange.split("-");
            if (range.length == 2) {
                bfcpUdpPortMin = range[0];
                bfcpUdpPortMax = range[1];
            }
        }
        settings.addProperty(ConfigurationProperty.BFCP_UDP_MINIMUM_PORT, new AutoConfigSetting(bfcpUdpPortMin));
        settings.addProperty(ConfigurationProperty.BFCP_UDP_MAXIMUM_PORT, new AutoConfigSetting(bfcpUdpPortMax));

        String bfcpTransport = clientSelectionSettings.isBfcpTransport() ? ENABLED : DISABLED;
        settings.addProperty(ConfigurationProperty.BFCP_TRANSPORT, new AutoConfigSetting(bfcpTransport));
        LOGGER.logBuilderFine("bfcpTransport : ", bfcpTransport,
               "; bfcpUdpPortMin : ", bfcpUdpPortMin,
               "; bfcpUdpPortMax : ", bfcpUdpPortMax);

        String rtpPortRangeAsString = clientSelectionSettings.getRtpPortRange();
        LOGGER.logBuilderFinest("rtpPortRangeAsString : ", rtpPortRangeAsString);

        int rtpPortMin = 0;
        int rtpPortRange = 0;

        // "10000-10099" gives rtpPortMin 10000 and rtpPortRange 10099 - 10000 + 1 = 100. A part
        // that is not a number resets both to 0.
        if (rtpPortRangeAsString != null) {
            String[] range = rtpPortRangeAsString.split("-");
            if (range.length == 2) {
                try{
                    rtpPortMin = Integer.parseInt(range[0]);
                    rtpPortRange = Integer.parseInt(range[1]) - rtpPortMin + 1;
                } catch (NumberFormatException e) {
                    LOGGER.logException(e, "Unable to parse port range value : ",rtpPortRangeAsString,", exception: ", e);
                    rtpPortMin = 0;
                    rtpPortRange = 0;
                }
                
            }
        }

        // Zero means unset and is stored as null. So "0-99" stores a null low port but a range of
        // "100".
        settings.addProperty(ConfigurationProperty.RTP_PORT_LOW, new AutoConfigSetting(rtpPortMin == 0 ? null
                : Integer.toString(rtpPortMin)));
        settings.addProperty(ConfigurationProperty.RTP_PORT_RANGE, new AutoConfigSetting(rtpPortRange == 0 ? null
                : Integer.toString(rtpPortRange)));
        LOGGER.logBuilderFine("rtpPortMin : ",rtpPortMin,"; rtpPortRange : ",rtpPortRange);
    }

    /**
     * Parse xml with new installers, persists them to VS database and save on
     * the file system
     * 
     * @param installers
     *            - XML element that contains info about new installers
     * @throws CEException
     */
    @SuppressWarnings("unchecked")
    public void updateInstallers(InstallerListType installers) throws CEException {
        // Logs the count first; a null installer list fails here, before any change.
        LOGGER.logBuilderFine("Receiving ", installers.getClientInstallers().size(), " installer(s) from iView");
        boolean result = true;
        // A TreeSet with ItemComparator merges stored items that are equal on all five compared
        // fields.
        TreeSet<Item> itemsFromDb = new TreeSet<>(new ItemComparator());
        itemsFromDb.addAll(clientDeploymentDAO.findAllItems(AppcastType.JALTATIA_COMMUNICATOR_CLIENT, false));
        LOGGER.logBuilderFine("Count of existing installers in: DB ", itemsFromDb.size());
        TreeSet<Item> itemsFromIView = transformIViewItems(installers);

        // Items to delete are stored items with no iView item of the same pubDate and version.
        // Items to update are iView items with no such stored item.
        Set<Item> itemsToDelete = getItemsToDelete(itemsFromDb, itemsFromIView);

        Set<Item> itemsToUpdate = getItemsToUpdate(itemsFromDb, itemsFromIView);
        // Items made from zip entries are collected here and added after the loop, because adding
        // to itemsToUpdate while its iterator runs would break that fail-fast HashSet iterator.
        Set<Item> newItems = new HashSet<>();
        for (Iterator<Item> iterator = itemsToUpdate.iterator(); iterator.hasNext();) {
            Item item = iterator.next();

            LOGGER.logBuilderInfo("Trying to download installer: ",item.getTitle(), ", description ",item.getDescription()
                    , ", pub date ", item.getPubDate(), ", OS: ",item.getEnclosure().getOs(),
                    ", url: ", item.getEnclosure().getUrl());
            // Opens a download stream here; isIViewZipArchive opens a second, separate stream to
            // the same URL just to read its first two bytes.
            try (InputStream inputStream = fileSaverService.getStreamForUrl(item.getEnclosure().getUrl())) {

                // The file name is the last URL path segment with restricted symbols replaced; for
                // example, ".../client-2.1.dmg" gives "client-2.1.dmg".
                String[] split = item.getEnclosure().getUrl().split("/");
                String filename = fileSaverService.replaceRestrictedSymbols(split[split.length - 1]);
                // Only macOS downloads that start with the zip signature are unpacked; a Windows
                // zip is saved as a single file.
                if ((isIViewZipArchive(item.getEnclosure().getUrl())) && item.getEnclosure().getOs().equals(SparkleOS.MAC_OS.toString())) {
                    try (final ZipInputStream zipIn = new ZipInputStream(inputStream)) {
                        ZipEntry entry = zipIn.getNextEntry();
                        while (entry != null) {
                            // Each entry gets its own copy of the item. Entries whose names lack
                            // "sparkle" (any case) are retagged MAC_OS_FRESH, while the others
                            // keep MAC_OS.
                            Item newItem = ClientDeploymentDAOImpl.copyItem(item);
                            if (!StringUtils.containsIgnoreCase(entry.getName(), "sparkle")) {
                                newItem.getEnclosure().setOs(SparkleOS.MAC_OS_FRESH.toString());
                            }
                            String entryFilename = fileSaverService.replaceRestrictedSymbols(entry.getName());
                            // saveInstallerFile reads the current entry's bytes from zipIn.
                            Collection<TransferMessageDTO> transferResult = fileSaverService.saveInstallerFile(zipIn, entryFilename,
                                    newItem.getEnclosure());
                            // result stays true only while every transfer of every file so far
                            // reported success.
                            result = result && transferResult.stream().allMatch(TransferMessageDTO::isStatus);
                            // ZipEntry.getSize() returns -1 when the size is not known from the
                            // archive, and that -1 is stored as the length.
                            newItem.getEnclosure().setLength(String.valueOf(entry.getSize()));
                            newItem.setTitle(entry.getName());
                            newItem.getEnclosure().setUrl(
                                    fileSaverService.getFileUrl(entryFilename));
                            newItems.add(newItem);
                            // Closing the entry before getNextEntry moves the stream to the next
                            // entry.
                            zipIn.closeEntry();
                            entry = zipIn.getNextEntry();
                        }
                    } catch (ZipException z) {
                        LOGGER.logException(z, "Unable to save file as zip:", item.getEnclosure().getUrl(), ", execption:", z);
                    }
                    // Runs after every unpack attempt, so the archive item itself is never saved;
                    // only its entries are.
                    iterator.remove();
                } else {

                    // A file that is not unpacked is saved whole, and its item's URL is rewritten
                    // to the locally served URL.
                    Collection<TransferMessageDTO> transferResult = fileSaverService.saveInstallerFile(inputStream, filename,
                            item.getEnclosure());
                    result = result && transferResult.stream().allMatch(TransferMessageDTO::isStatus);
                    item.getEnclosure().setUrl(fileSaverService.getFileUrl(filename));
                }
            } catch (Exception e) {

                // Any failure for one installer aborts the method before any deletion or save.
                // Files already written stay on disk.
                throw new CEException(Error_CE.ERROR_CE_0000000, "Unable to download URL for client installer. Url:" + item.getEnclosure().getUrl(), e);
            }
        }

        itemsToUpdate.addAll(newItems);
        // Stale items are deleted one by one with no check of result.
        for (Item item : itemsToDelete) {
            LOGGER.logBuilderInfo("Trying to delete installer: ", item.getTitle(), ", OS:" ,item.getEnclosure().getOs(), "version: ", item.getEnclosure().getVersion());
            clientDeploymentDAO.deleteAppcastData(item, AppcastType.JALTATIA_COMMUNICATOR_CLIENT);
        }
        // result is false if any saved file failed. Deletions above have
        // already happened whether or not this save runs.
        if (!itemsToUpdate.isEmpty() && result) {
            clientDeploymentDAO.saveAppcastData(itemsToUpdate, AppcastType.JALTATIA_COMMUNICATOR_CLIENT);
        }
    }

    /**
     * Reading at end of stream returns -1, so a download shorter than two bytes is not a zip. An
     * IOException also gives false, so the item is saved unpacked.
     */
    private boolean isIViewZipArchive(String url) {
        try (InputStream inputStream = fileSaverService.getStreamForUrl(url)) {
            int first = inputStream.read();
            int second = inputStream.read();

            return (first == ZIP_FIRST_MAGIC_BYTE) && (second == ZIP_SECOND_MAGIC_BYTE);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Comparing two set and return collection of items that are in to update
     * 
     * @param itemsFromDb
     *            - collection of items that are already exist in the ACS DB
     * @param itemsFromIView
     *            - collection of items that came from iView
     * @return - collection of items that needs to be updated in the ACS DB
     */
    private Set<Item> getItemsToUpdate(TreeSet<Item> itemsFromDb, TreeSet<Item> itemsFromIView) {
        // These are iView items whose pubDate and version match no stored item.
        return difference(itemsFromIView, itemsFromDb);

    }

    /**
     * Comparing two set and return collection of items that are in to delete
     * 
     * @param itemsFromDb
     *            - collection of items that are already exist in the ACS DB
     * @param itemsFromIView
     *            - collection of items that came from iView
     * @return - collection of items that needs to be deleted in the ACS DB
     */
    private Set<Item> getItemsToDelete(TreeSet<Item> itemsFromDb, TreeSet<Item> itemsFromIView) {
        // These are stored items whose pubDate and version match no iView item.
        return difference(itemsFromDb, itemsFromIView);
    }

    /**
     * Calculate set difference between two collections. Comparing items
     * depending on pubDate and version
     * 
     * @param first
     *            - first items collection
     * @param second
     *            - second items collection
     * @return - items of the first collection that have no match in the second
     */
    private Set<Item> difference(TreeSet<Item> first, TreeSet<Item> second) {
        // Compares each pair, so the cost is the product of the two sizes. Only pubDate and
        // version decide a match, and two nulls count as equal. An installer whose title, OS or
        // URL changed but whose pubDate and version did not is neither deleted nor updated.
        Set<Item> result = new HashSet<>();
        for (Item item : first) {
            boolean isSame = false;
            for (Item item2 : second) {
                if (Objects.equals(item.getPubDate(), item2.getPubDate())
                        && Objects.equals(item.getEnclosure().getVersion(), item2.getEnclosure().getVersion())) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Transforms installers received from iView into ACS items
     * 
     * @param installers
     *            - XML element that contains info about installers
     * @return - sorted set of items
     */
    private TreeSet<Item> transformIViewItems(InstallerListType installers) {
        // Installers equal on all five comparator fields merge into one item.
        TreeSet<Item> result = new TreeSet<>(new ItemComparator());

        for (InstallerType installer : installers.getClientInstallers()) {
            Item item = new Item();
            // An empty or null description is replaced by the installer title.
            if (StringUtils.isNotEmpty(installer.getDescription())) {
                item.setDescription(installer.getDescription());
            } else {
                item.setDescription(installer.getTitle());
            }
            // pubDate is the String.valueOf form of the modified time. Matching and ordering
            // compare these strings, not times.
            item.setPubDate(String.valueOf(installer.getModifiedTime()));

            // The prefix is added here, so titles built from iView always start with "Jaltatia
            // Communicator ".
            item.setTitle("Jaltatia Communicator " + installer.getTitle());

            Enclosure enclosure = new Enclosure();

            // An OS other than MacOS or Windows throws, and no items are returned.
            enclosure.setOs(convertIViewToAcsOS(installer.getOs()));
            enclosure.setVersion(installer.getVersion());
            enclosure.setUrl(installer.getUrl());

            item.setEnclosure(enclosure);
            result.add(item);

        }
        return result;

    }

    /**
     * Transforms iView OS values to ACS format
     * 
     * @param os
     *            - iView OS value
     * @return - ACS OS value
     */
    private String convertIViewToAcsOS(String os) {
        // The value is trimmed before matching, so " MacOS " maps to MAC_OS, but "macos" throws.
        if (os == null) {
            throw new IllegalArgumentException("OS can't be null");
        } else {
            switch (os.trim()) {
            case IVIEW_MACOS:
                return SparkleOS.MAC_OS.toString();

            case IVIEW_WINDOWS:
                return SparkleOS.WINDOWS.toString();

            default:
                throw new IllegalArgumentException("Unable to handle OS. Only IOS, MacOS and Windows are supported. Given OS: "
                        + os);
            }
        }
    }

    /**
     * Orders items by pubDate, then description, title, OS and version, with nulls first. It
     * returns 0 only when all five are equal, which is when a TreeSet treats two items as
     * duplicates. Every item must have an enclosure.
     */
    private static class ItemComparator implements Comparator<Item>, Serializable {

        static final long serialVersionUID = 1L;

        @Override
        public int compare(Item o1, Item o2) {
            return ComparisonChain.start()
                    .compare(o1.getPubDate(), o2.getPubDate(), Ordering.natural().nullsFirst())
                    .compare(o1.getDescription(), o2.getDescription(), Ordering.natural().nullsFirst())
                    .compare(o1.getTitle(), o2.getTitle(), Ordering.natural().nullsFirst())
                    .compare(o1.getEnclosure().getOs(), o2.getEnclosure().getOs(), Ordering.natural().nullsFirst())
                    .compare(o1.getEnclosure().getVersion(), o2.getEnclosure().getVersion(), Ordering.natural().nullsFirst())
                    .result();
        }

    }

    /**
     * The first audit delay is a fixed 70, and the date is ignored.
     */
    @Override
    protected long getInitialDelay(final Date date) {
        return 70L;
    }

    /**
     * Each later delay is the system property value, or 60 when the property is not set; the date
     * is ignored.
     */
    @Override
    protected long getNextAuditDelay(final Date date) {
        return AUDIT_INTERVAL;
    }

    /**
     * Each audit run does the same full, synchronized pull as a notification.
     */
    @Override
    protected void runSingletonAudit() {
        getAndUpdateSettings();
    }

}

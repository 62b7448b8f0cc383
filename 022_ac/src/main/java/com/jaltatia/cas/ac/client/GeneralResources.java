package com.jaltatia.cas.ac.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

/**
 * Common GWT ClientBundle resources shared by all clients.
 * 
 * By using a ClientBundle both the images and css will be downloaded
 * as one response instead of one per image/css.
 */
public interface GeneralResources extends ClientBundle {
    /*
     * ClientBundle used at runtime.
     */
    public static final GeneralResources INSTANCE = GWT.create(GeneralResources.class);
    
    
    /**
     * General CSS tags.
     */
    @Source("css/common.css")
    public CommonCssResources commonCss();

    /**
     * CSS used by the main application page.
     */
    @Source("css/main.css")
    public MainCssResources mainCss();
    
    /**
     * A non-strict stylesheet.
     */
    @Source("css/casStyle.css")
    @CssResource.NotStrict
    public CssResource casCss();
    
    
    /**
     * Main application background and logo images.
     */
    @Source("images/mainTopLogoBackground.gif")
    public ImageResource mainTopLogoBackground();
    
    @Source("images/mainJaltatiaLogoHeader.gif")
    public ImageResource mainJaltatiaLogoHeader();

    @Source("images/home.gif")
    public ImageResource iconHome();

    @Source("images/help.gif")
    public ImageResource iconHelp();

    @Source("images/logoff.gif")
    public ImageResource iconLogoff();

    /**
     * Image used for the horizontal and vertical window borders.
     */
    @Source("images/hborder.png")
    @ImageResource.ImageOptions(repeatStyle=ImageResource.RepeatStyle.Horizontal)
    public ImageResource hBorder();

    /**
     * RepeatStyle.Vertical tells the bundle this image is tiled down a vertical border, so
     * neighbouring sprites are not pulled in when it repeats; hBorder uses Horizontal for the same
     * reason.
     */
    @Source("images/vborder.png")
    @ImageResource.ImageOptions(repeatStyle=ImageResource.RepeatStyle.Vertical)
    public ImageResource vBorder();

    /**
     * Fill in the gap where horizontal lies up against vertical.
     */
    @Source("images/corner.png")
    @ImageResource.ImageOptions(repeatStyle=ImageResource.RepeatStyle.None)
    public ImageResource corner();


    /*
     * Images for please wait dialog.
     */
    @Source("images/pleaseWaitLoading.gif")
    public ImageResource pleaseWaitLoading();

    @Source("images/pleaseWaitJaltatiaLogo.gif")
    public ImageResource pleaseWaitJaltatiaLogo();
    
    

    @Source("images/upArrow.gif")
    public ImageResource upArrow();

    @Source("images/downArrow.gif")
    public ImageResource downArrow();


    @Source("images/r1_info.gif")
    public ImageResource infoIcon();

    @Source("images/r1_info_med.gif")
    public ImageResource infoIconMedium();


    @Source("images/green_checkmark.gif")
    public ImageResource greenCheckmark();


    /**
     * Error icons.
     */
    @Source("images/r1_error.gif")
    public ImageResource errorIcon();

    /**
     * Error icons come in three sizes; the accessor suffix (none, Medium, Small) picks the file.
     */
    @Source("images/r1_error_med.gif")
    public ImageResource errorIconMedium();

    @Source("images/r1_error_small.gif")
    public ImageResource errorIconSmall();




    /**
     * Warning icons have only small and large sizes, unlike the info and error icons, which have a
     * medium size.
     */
    @Source("images/warn_small.gif")
    public ImageResource warnIconSmall();

    @Source("images/warn_large.gif")
    public ImageResource warnIconLarge();




    /**
     * Icons for the left and right column tables.
     */
    @Source("images/rightArrow.gif")
    public ImageResource rightArrow();

    @Source("images/leftArrow.gif")
    public ImageResource leftArrow();

    @Source("images/squareDot.gif")
    public ImageResource squareDot();

    @Source("images/downArrow_white.gif")
    public ImageResource downArrowWhite();


    /**
     * The progress tick image.
     */
    @Source("images/progressTick.gif")
    public ImageResource progressTick();
    
    /**
     * The search icon image.
     */
    @Source("images/search.gif")
    public ImageResource search();
    
    /**
     * Edit, add, delete and refresh icons
     */
    @Source("images/edit.png")
    public ImageResource edit();

    @Source("images/add.png")
    public ImageResource add();

    @Source("images/delete.png")
    public ImageResource delete();

    @Source("images/refresh.png")
    public ImageResource refresh();


    /**
     * Accept, Cancel icons
     */
    @Source("images/accept.png")
    public ImageResource accept();

    @Source("images/cancel.png")
    public ImageResource cancel();

    /**
     * The "Off" lightbulb icon.
     */
    @Source("images/lightbulb_off.png")
    public ImageResource lightbulbOff();


}

/*
 * Declares the localized text for an OAuth client settings screen: field names, each paired with a
 * tooltip, captions for add, edit, delete, test and sync controls, and confirmation, success and
 * error messages, including checks for required fields left blank. Every method takes no arguments
 * and returns one fixed string in the active locale.
 */
package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

/**
 * This interface declares quoted strings for OAuth client page
 */
@LocalizableResource.DefaultLocale("en")
public interface OAuthClientMessages extends Messages {
	/**
	 * Shared instance: GWT.create has the toolkit generate the implementation at compile time from
	 * the translations, so callers read text through INSTANCE instead of building their own.
	 */
	OAuthClientMessages INSTANCE = GWT.create(OAuthClientMessages.class);

	String itemName();

	String captionText();

	String confirmMsgDelete();

	String errorMsgGet();

	String errorMsgAdd();

	String errorMsgUpdate();

	String errorMsgDelete();

	/**
	 * These validation messages each map to one required field, so adding a required field means
	 * adding a matching method here.
	 */
	String errorMsgEmptyClientId();
	
	String errorMsgEmptyDiscoveryURL();

	String errorMsgEmptyClientSecret();
	
	String errorMsgEmptyAuthURL();

	String errorMsgEmptyTokenURL();
	
	String errorMsgEmptyMailAttr();

	String clientIdName();

	String clientIdTooltip();

	String discoveryURLName();

	String discoveryURLTooltip();

	String testIdpName();

	String testButton();
	
	String clientSecretName();

	String clientSecretTooltip();

	String issuerName();

	String issuerTooltip();

	String authorizationURLName();

	String authorizationURLTooltip();

	String tokenURLName();

	String tokenURLTooltip();

	String publicKeyName();

	String publicKeyTooltip();
	
	String customCallbackName();

	String customCallbackTooltip();
	
	String emailAttributeName();

	String emailAttributeTooltip();
	
	String authorizeEndpointName();

	String authorizeEndpointTooltip();
	
	String addSettings();

	String editSettings();

	String addBtn();

	String editBtn();

	String deleteBtn();
	
	// DEVICE AUTHORIZATION ADDITION START
	String deviceAuthEnabled();

	String deviceAuthEnabledName();

	String deviceAuthEnabledTooltip();

	String deviceAuthURLName();

	String deviceAuthURLTooltip();	
	// DEVICE AUTHORIZATION ADDITION END

	String syncName();

	String syncButton();

	String successMsgSync();

	String errorMsgSync();
	
	String clientNameName();

	String clientNameTooltip();

	String testDeviceAuthMsg();
	
	//Proxy URL
	String proxyURLName();	

	String proxyURLTooltip();	

	String errorMsgEmptyClientName();
	/**
	 * This one is kept apart from the empty-name message above it and covers a name that is
	 * present but rejected.
	 */
	String errorMsgInvalidClientName();
	
}

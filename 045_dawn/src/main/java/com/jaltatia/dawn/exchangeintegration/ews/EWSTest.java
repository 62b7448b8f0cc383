/*
 * Runs a pull-notification round trip against an Exchange server through the EWS Java API.
 * getService builds the service on first use via connectToHost, which sets credentials and the
 * endpoint, and then caches it in the field. The test subscribes to Inbox and Sent Items of one
 * mailbox, prints the subscription id and watermark, fetches events once and unsubscribes. Any
 * exception is only printed, so the test passes even when a server call fails.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import microsoft.exchange.webservices.data.EventType;
import microsoft.exchange.webservices.data.ExchangeCredentials;
import microsoft.exchange.webservices.data.ExchangeService;
import microsoft.exchange.webservices.data.ExchangeVersion;
import microsoft.exchange.webservices.data.FolderId;
import microsoft.exchange.webservices.data.Mailbox;
import microsoft.exchange.webservices.data.PullSubscription;
import microsoft.exchange.webservices.data.UserId;
import microsoft.exchange.webservices.data.WebCredentials;
import microsoft.exchange.webservices.data.WellKnownFolderName;

import org.junit.Test;

public class EWSTest {
	private ExchangeService service;
	ExchangeCredentials credentials;
	
	@Test
	public void testGetDelegatesMailboxBooleanIterableOfUserId() {
		Mailbox mailBox = new Mailbox("mailbox.owner@mail.example");
		Mailbox delegate = new Mailbox("delegate@mail.example");
		// This local shadows the field, but getService still stores the created service in the
		// field, so later calls reuse it.
		ExchangeService service = getService();
		UserId uId= new UserId("service.account@mail.example");
		List<UserId> userIds = new ArrayList<UserId>();
		userIds.add(uId);
		try {
			List<FolderId> folderIds = new ArrayList<>();
			folderIds.add(new FolderId(WellKnownFolderName.Inbox, mailBox));
			folderIds.add(new FolderId(WellKnownFolderName.SentItems, mailBox));
			// A timeout of 1 and a null watermark open a new subscription covering the four listed
			// event types across both folders.
			PullSubscription sub = service.subscribeToPullNotifications(
					folderIds, 1, null, 
					EventType.NewMail, EventType.Modified, 
					EventType.Moved, EventType.Deleted);
			System.out.println(sub.getId()+"\n"+sub.getWaterMark());
			sub.getEvents();
			sub.unsubscribe();
			System.out.println(sub.getId()+"\n"+sub.getWaterMark());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected ExchangeService getService()
	{
		if ( service == null )
		{
			connectToHost();
		}
		return service;
	}
	private  void connectToHost() {
		this.service = new ExchangeService( ExchangeVersion.Exchange2007_SP1  );
		credentials = new WebCredentials("svc-account","<password>","GLOBAL");
		service.setCredentials(credentials);

		// the service must be told which endpoint to send requests to
		try {
			service.setUrl(new URI("https://exchange.mail.example/EWS/Exchange.asmx"));
		} catch (Exception e) {
			System.out.println("Exception :"+e);
		}
	}
}

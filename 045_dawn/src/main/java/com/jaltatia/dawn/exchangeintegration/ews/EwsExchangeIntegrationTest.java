/*
 * JUnit 4 tests that drive the live EwsExchangeIntegration bean obtained from EwsContext, so they
 * need a reachable server and accounts with mailbox access. Each test gets a fresh instance whose
 * setUp fills folderIds with all four folder codes. The subscription tests subscribe, then inspect
 * or poll, then unsubscribe. The find tests page through one folder over a time window until the
 * fetched count reaches the reported total.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import com.jaltatia.dawn.mailcalendar.common.EmailRaw;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class EwsExchangeIntegrationTest  {
	
	   private static final Logger LOGGER = Logger
	            .getLogger(EwsExchangeIntegrationTest.class);
	
	EwsExchangeIntegration ewsIface = null;
	/**
	 * Starts empty for each test, because JUnit creates a new instance per test method, and setUp
	 * then adds codes 1 to 4.
	 */
	List<Integer> folderIds = new ArrayList<Integer>(4);

	@Before
	public void setUp() throws Exception {
		ewsIface = EwsContext.ewsIface;
		folderIds.add(EwsExchangeIntegration.INBOX);
		folderIds.add(EwsExchangeIntegration.SENTITEMS);
		folderIds.add(EwsExchangeIntegration.CALENDAR);
		folderIds.add(EwsExchangeIntegration.CONTACTS);
	}
	
	@Test
	public void testGetPhoto() {
		List<String> emails = new ArrayList<String>();
		emails.add("user.one@corp.example");
		emails.add("user.two@corp.example");
		// There is no assertion: the test only checks that fetching photos completes without
		// throwing.
		ewsIface.getContactPhotos(emails);
	}
	
	@Test
	public void testCheckPermission() {
		String userEmail = null;
		boolean permission = false;
		
		//Valid Input
		userEmail = "user.three@corp.example";
		permission = ewsIface.checkPermission(userEmail, folderIds);
		// Both accounts are expected to have permission on all four folders.
		Assert.assertEquals(true, permission);
		
		userEmail = "user.four@corp.example";
		permission = ewsIface.checkPermission(userEmail, folderIds);
		Assert.assertEquals(true, permission);
	}
	
	@Test
	public void testSubscribe() {
		String userEmail = "user.five@corp.example";
		SubscriptionInfo sub = null;
		List<Integer>fIds = null;
		// Each folder is subscribed on its own, with a one-minute duration and no starting
		// watermark.
		for (Integer integer : folderIds) {
			int fId = integer;
			System.out.println("Trying subscription for user - "+userEmail+", FolderId - "+fId);
			//Valid
			fIds = new ArrayList<Integer>(1);
			fIds.add(fId);
			try {
				sub = ewsIface.subscribe(userEmail, fIds,1,null);				
			} catch (Exception e) {
				Assert.fail("Exception");
			} finally{
				// Unsubscribing in finally runs even when later assertions would fail, and any
				// error from it is ignored. The returned info is still checked afterwards.
				try {
					ewsIface.unsubscribe(sub.getSubId(),userEmail);
				} catch (Exception e1) {
					
				}
			}
			
			Assert.assertEquals(1, sub.getSubDuration());
			Assert.assertNotNull(sub.getSubId());
			
			Assert.assertNotNull(sub.getSubWatermark());
			Assert.assertNotNull(sub.getSubTime());
		}
	}

	@Test
	public void testUnsubscribe() {
		//Valid Input
		String userEmail = "user.three@corp.example";
		SubscriptionInfo sub = null;
		try {
			sub = ewsIface.subscribe(userEmail, folderIds,1, null);
		} catch (Exception e) {
			Assert.fail("Invalid test input");
		}
		try {
			ewsIface.unsubscribe(sub.getSubId(),userEmail);
		} catch (Exception e) {
			Assert.fail("Exception in unsubscribe: "+e);
		} 
	}
	
	@Test
	public void testGetExchangeUpdates() {
		//Valid Input
		String userEmail = "user.three@corp.example";
		
		SubscriptionInfo sub = null;
		ExchangeUpdateResult updates = null;
		
		int count = 0;
		
		int subDuration = 5; //minutes
		int sleep = 2*1000;
		// Polling stops before the subscription expires: (5*60*1000)/2000 - 1 = 149 runs, each
		// sleeping 2 seconds, uses about 298 of the 300 seconds.
		int maxRunCount = (subDuration*60*1000)/sleep - 1;
		int runCount = 0;
		int balanceSeconds = subDuration*60;
		// Replaces the list filled by setUp, so only sent items and calendar are subscribed.
		folderIds = new ArrayList<Integer>(2);
		folderIds.add(EwsExchangeIntegration.SENTITEMS);
		folderIds.add(EwsExchangeIntegration.CALENDAR);
		try {
			sub = ewsIface.subscribe(userEmail, folderIds, subDuration,  null);	
		} catch (Exception e) {
			Assert.fail("Invalid test input");
		}
		String watermark = sub.getSubWatermark();
		Map<Integer, String> syncStates = new HashMap< Integer, String>(1);
		String syncSt = null;
		try {
			// A calendar sync state, requested with up to 200 changes, seeds the map passed to the
			// first getExchangeUpdates call.
			syncSt = ewsIface.getLastSyncState(userEmail,200,EwsExchangeIntegration.CALENDAR);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		syncStates.put(EwsExchangeIntegration.CALENDAR, syncSt);
		try {
			do{
				updates = ewsIface.getExchangeUpdates(sub.getSubId(),watermark, userEmail,syncStates);
				if(updates!=null){
					// The next poll uses the watermark and sync states returned by this one
					// instead of the originals.
					watermark = updates.getNewWatermark();
					syncStates = updates.getSyncState();
					if(updates.getUpdatedItems()!=null){
						// count is cumulative across runs and folders, adding the sizes of all
						// non-null update lists.
						for(List<Object> l : updates.getUpdatedItems().values()){
							if(l!=null) count = count + l.size();
						}
					}
				}
				System.out.println("Run-"+runCount+": Updates size-"+count+" balanceSeconds-"+balanceSeconds);
				runCount++;
				
				Thread.sleep(sleep);
				// balanceSeconds tracks remaining subscription time for logging only, dropping by
				// 2 from 300 on each run.
				balanceSeconds = balanceSeconds - sleep/1000;
			} while(runCount <maxRunCount );
			System.out.println("maxRunCount - "+maxRunCount);
		} catch (Exception e) {
			LOGGER.error("Exception while receiving updates: ",e);
			Assert.fail("Exception while receiving updates: "+e);
		}
		
		try {
			ewsIface.unsubscribe(sub.getSubId(), userEmail);
			System.out.println("Unsucscribed subId - "+sub.getSubId());
		} catch (Exception e) {
			Assert.fail("Could not unsubscribe: "+e);
		}
	}

	@Test
	public void testFindExchangeInboxItems() {
		testFindExchangeItems("user.three@corp.example", EwsExchangeIntegration.INBOX,1);
	}
	
	@Test
	public void testFindExchangeSentItems() {
		testFindExchangeItems("user.six@corp.example", EwsExchangeIntegration.SENTITEMS,90);
	}	
	
	@Test
	public void testFindExchangeCalendarItems() {
		testFindExchangeItems("user.two@corp.example", EwsExchangeIntegration.CALENDAR,30 );
	}

	@Test
	public void testFindExchangeContactItems() {
		testFindExchangeItems("user.seven@corp.example", EwsExchangeIntegration.CONTACTS,1000);
	}
	
	private void testFindExchangeItems( String userEmail, int folderId,/*in past*/int startTimeOffsetDays){		
		long time1 = Calendar.getInstance().getTimeInMillis();
		
		FindExchangeItemsResults<EmailRaw> findResults = null;
		
		int offset = 0;
		int count = 0;
		int fetchedCount = 0;
		// Each page asks for at most 500 items.
		int maxResults = 500;
		// Converts days back into hours; for example, 90 days gives -2160, which is added to the
		// current time as the window start.
		int startTimeOffsetHrs = (-24*startTimeOffsetDays);

		Calendar startTime = Calendar.getInstance();
		startTime.add(Calendar.HOUR, startTimeOffsetHrs);
		Calendar endTime = Calendar.getInstance();

		try {
			// The loop runs until the items fetched across pages equal the total the server
			// reports. For example, a total of 1200 takes pages of 500, 500 and 200.
			do{
				findResults = (FindExchangeItemsResults<EmailRaw>) ewsIface.findExchangeItems(userEmail, folderId, startTime, endTime,maxResults,offset);
				if(findResults!=null){
					// The next offset comes from the result rather than from adding maxResults
					// locally.
					offset = findResults.getNextPageOffset();
					System.out.print("\n"+(count++)+": offset-"+offset+", total-"+findResults.getTotalCount());
					if(findResults.getFolderItems()!=null) {
						fetchedCount = fetchedCount + findResults.getFolderItems().size();
						System.out.print(":: Current Fetch - "+findResults.getFolderItems().size()+
								", Total Fetched (so far) - "+fetchedCount);
					}
				}
			} while (fetchedCount < findResults.getTotalCount());
			System.out.println("\nDone!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Compares the summed page sizes with the total reported by the last page.
		Assert.assertEquals(fetchedCount, findResults.getTotalCount());
		
		long time2 = Calendar.getInstance().getTimeInMillis();
		// Elapsed time is printed in whole seconds by integer division; for example, 2500 ms
		// prints 2.
		System.out.println("\nTime For Execution (sec) - "+(time2-time1)/1000);
		
	}
	
}

/*
 * Reads the task list of one mailbox and prints the fields of each task. Nothing is asserted.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import com.jaltatia.dawn.mailcalendar.common.DailyCallTask;

import java.util.Iterator;
import java.util.LinkedList;

public class GetTaskListTest extends ExchangeTest {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	
	
    protected void tearDown() throws Exception {
    }	
	
	public void testGettingTaskList() throws Exception {
		LinkedList list=taskIface.getTasksList("user1@corp.example");
		// The raw list must be non-null and hold only DailyCallTask objects, or the loop throws.
		Iterator iter=list.iterator();
		while(iter.hasNext()){
			DailyCallTask element =(DailyCallTask) iter.next();
			// parseSubject runs on each task before any of its getters are printed.
			element.parseSubject();
			System.out.println(element.getSubject());
			System.out.println(element.getDisplayName());
			System.out.println(element.getCallingNumber());
			System.out.println(element.isCompleted());
			System.out.println(element.getEntryID());
			System.out.println(element.getExchangeDisplayName());
			System.out.println(element.getEmailAddress());
			
		}
	}
	
}

/*
 * Checks LockLinkedList's blocking. A take from the empty list built as (1, 50) gives null once
 * its wait ends. An add blocked on a list already holding one item completes after clear, without
 * throwing.
 */
package com.elrinex.postoperative.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LockLinkedListTest {

	@Test
	public void emptyQueueGivesNullWhenTheWaitElapsesAndSizeAfterClearIsZero() throws Exception {
		LockLinkedList<String> list = new LockLinkedList<String>(1, 50);
		assertNull(list.getObject());
		list.addObject("a");
		list.clear();
		assertEquals(0, list.size());
	}

	@Test
	public void producerWaitingOnFullQueueAddsItsItemAfterClear() throws Exception {
		final LockLinkedList<String> list = new LockLinkedList<String>(1);
		list.addObject("a");
		final Throwable[] failed = new Throwable[1];
		Thread producer = new Thread(new Runnable() {
			public void run() {
				try {
					list.addObject("b");
				} catch (Throwable t) {
					failed[0] = t;
				}
			}
		});
		producer.start();
		while (producer.getState() != Thread.State.TIMED_WAITING) Thread.sleep(10);
		list.clear();
		producer.join();
		assertNull(failed[0]);
		assertTrue(list.contains("b"));
	}
}

/*
 * Checks that messages whose times differ by only 8 sort by ascending time through their natural
 * order: 16, 8, 0 becomes 0, 8, 16.
 */
package com.elrinex.postoperative.api;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class QuestionMessageModelTest {

	@Test
	public void messagesAFewUnitsApartSortByTime() {
		List<QuestionMessageModel> messages = new ArrayList<QuestionMessageModel>();
		for (long time : new long[] { 16, 8, 0 }) {
			QuestionMessageModel message = new QuestionMessageModel();
			message.setTime(time);
			messages.add(message);
		}
		Collections.sort(messages);
		assertEquals(0, messages.get(0).getTime());
		assertEquals(8, messages.get(1).getTime());
		assertEquals(16, messages.get(2).getTime());
	}
}

/*
 * Checks that copy takes the other plan's dose string and rebuilds the time map from it, leaving
 * only "2" → "20:00" and no "1" entry.
 */
package com.elrinex.postoperative.entity;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class MedicinePlanTest {

	@Test
	public void copyRebuildsTheDosesFromTheCopiedString() {
		MedicinePlan plan = new MedicinePlan(), other = new MedicinePlan();
		plan.setDoseStr("1 08:00");
		assertEquals("08:00", plan.getMaps().get("1"));
		other.setDoseStr("2 20:00");
		plan.copy(other);
		assertEquals(Collections.singletonMap("2", "20:00"), plan.getMaps());
	}
}

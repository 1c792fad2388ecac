/*
 * Checks that jsonToObject reads the doctor from the e_ keys and the nurse from the s_ keys. Also
 * checks that blood pressure times keep their milliseconds, so readings ten seconds apart sort
 * newest first.
 */
package com.elrinex.postoperative.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;

import com.elrinex.postoperative.data.BloodPressureData;
import com.elrinex.postoperative.utils.TimeUtils;

public class PatientTest {

	@Test
	public void doctorAndNurseComeFromTheirOwnKeys() throws Exception {
		Patient p = new Patient().jsonToObject(new JSONObject("{\"e_id\":5,\"e_name\":\"王医生\",\"s_id\":9,\"s_name\":\"李护士\"}"));
		assertEquals(5, p.getmEid());
		assertEquals("王医生", p.getmEName());
		assertEquals(9, p.getmSid());
		assertEquals("李护士", p.getmSName());
	}

	@Test
	public void readingTimesKeepTheirMillisecondsAndOrderNewestFirst() {
		BloodPressureData early = new BloodPressureData(), late = new BloodPressureData();
		early.setmMeasureTime("2024-05-01 08:30:20 900");
		late.setmMeasureTime("2024-05-01 08:30:30 000");
		// "08:30:20 900" must equal the parsed seconds plus 900, so the last field counts as
		// milliseconds.
		assertEquals(TimeUtils.getTimeByTimeStr("2024-05-01 08:30:20", "yyyy-MM-dd HH:mm:ss") + 900, early.getStartLongTime());
		Patient p = new Patient();
		p.getmBloodPressureDatas().add(early);
		p.getmBloodPressureDatas().add(late);
		p.sortBloodPress();
		assertSame(late, p.getmBloodPressureDatas().get(0));
	}
}

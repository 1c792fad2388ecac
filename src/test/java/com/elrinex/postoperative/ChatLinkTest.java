package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.text.SimpleDateFormat;

import org.junit.Test;

import android.view.View;

import com.elrinex.postoperative.data.HeartData;
import com.elrinex.postoperative.data.ImageData;
import com.elrinex.postoperative.data.MeasurePlanData;
import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.fragment.AmbChartFragment;
import com.elrinex.postoperative.fragment.BaseViewListFragment;
import com.elrinex.postoperative.fragment.BloodPressureFragment;
import com.elrinex.postoperative.fragment.BloodSugarFragment;
import com.elrinex.postoperative.fragment.ECGProgramFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.postoperative.fragment.TKECGProgramFragment;
import com.elrinex.postoperative.utils.Constant.AdviceType;

/** J6: tapping a message with a "to:" link opens the record it names, fetched page by page when not loaded. */
public class ChatLinkTest extends ChatTestBase {

	@SuppressWarnings("unchecked")
	@Test
	public void eachLinkOpensItsRecord() throws Exception {
		openChat(12);
		// the single-lead ECG message is older than the first 30: pull them in
		pullOlder(39);

		// the mark shows on links that lead somewhere
		assertEquals(View.VISIBLE, row("to:bloodpress").findViewById(R.id.item_message_response_content_other_link).getVisibility());
		assertEquals(View.GONE, row("to:addadvice").findViewById(R.id.item_message_response_content_other_link).getVisibility());
		assertEquals(View.GONE, row("to:baseheart").findViewById(R.id.item_message_response_content_other_link).getVisibility());
		tapText("to:addadvice");
		assertSame(QuestionFragment.class, current().getClass());

		// ECG records: found by the time the message begins with, the single-lead one on the stand-in's second page
		HeartData lead = (HeartData) field(tapText("to:heart", TKECGProgramFragment.class), "mData");
		assertEquals(begin("to:heart"), lead.getmBeginTime());
		HeartData single = (HeartData) field(tapText("to:singleheart", ECGProgramFragment.class), "mData");
		assertEquals(begin("to:singleheart"), single.getmBeginTime());
		assertEquals(10 + 2, ((QuestionFragment) current()).getPatient().getmHeartDatas().size()); // both pages fetched

		tapText("to:bloodpress", BloodPressureFragment.class);
		tapText("to:bloodsugar", BloodSugarFragment.class);
		// lab sheets: the pictures of the kind, opened at the one the message carries
		assertSheet("to:bloodlipids", AdviceType.AdviceBloodFat, tapText("to:bloodlipids", BaseViewListFragment.class));
		assertSheet("to:other", AdviceType.AdviceOther, tapText("to:other", BaseViewListFragment.class));
		row("to:kidney").findViewById(R.id.item_message_other_icon_iv).performClick(); // its picture leads there too
		assertSheet("to:kidney", AdviceType.AdviceLiver, opensAndBack(BaseViewListFragment.class));

		// the measure plan lying within the dates the message names
		MeasurePlanData plan = (MeasurePlanData) field(tapText("to:bpplan", AmbChartFragment.class), "plan");
		String said = question("to:bpplan").getMessage();
		assertEquals(said.substring(0, 10), plan.getmBegin().substring(0, 10));
		assertEquals(said.substring(11, 21), plan.getmEnd().substring(0, 10));
	}

	private void assertSheet(String link, AdviceType type, BaseViewListFragment page) throws Exception {
		assertSame(type, field(page, "mType"));
		int shown = ((android.support.v4.view.ViewPager) field(page, "mViewPager")).getCurrentItem();
		ImageData sheet = ((java.util.List<ImageData>) field(page, "mDatas")).get(shown);
		assertEquals(question(link).getAttchmentUri(), sheet.getPath());
	}

	private Question question(String link) {
		return (Question) chatList().getItemAtPosition(positionOf(link));
	}

	private long begin(String link) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(question(link).getMessage().substring(0, 19)).getTime();
	}

	private void tapText(String link) {
		row(link).findViewById(R.id.item_message_response_content_other_tv).performClick();
	}

	/** Taps the message's text, waits for the page, goes back to the chat and returns the page. */
	private <T extends com.elrinex.postoperative.fragment.BaseFragment> T tapText(String link, Class<T> page) {
		tapText(link);
		return opensAndBack(page);
	}
}

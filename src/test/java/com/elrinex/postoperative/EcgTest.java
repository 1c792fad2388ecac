package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrinex.postoperative.api.SettingsHelper;
import com.elrinex.postoperative.cache.FileUtil;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.ECGProgramFragment;
import com.elrinex.postoperative.fragment.LeadHeartFragment;
import com.elrinex.postoperative.fragment.SingleHeartFragment;
import com.elrinex.postoperative.fragment.TKECGProgramFragment;
import com.elrinex.postoperative.utils.Constant.AdviceType;
import com.elrinex.postoperative.widget.LeaderDialog;
import com.elrinex.pulltorefresh.PullToRefreshListView;

/** A phone's screen: on the default 470dp one the single-lead wave gets no height below the analysis. */
@Config(qualifiers = "w360dp-h640dp")
public class EcgTest extends RecordsBase {
	/** Under the external storage of the first test in this JVM (the app takes the path once). */
	private static final String DEVICE_DIR = FileUtil.PROGRAM_ROOT_PATH + "/doc01/voices/";

	/** J13: the 12-lead list pages by its end cursor; a record is downloaded, unzipped and played back with lead picking. */
	@Test
	public void twelveLeadRecordsPageAndPlayBackWithLeadPicking() throws Exception {
		JSONArray held = records(1);
		LeadHeartFragment page = openRecord(AdviceType.AdviceEcg, LeadHeartFragment.class);
		PullToRefreshListView pull = (PullToRefreshListView) page.getView().findViewById(R.id.base_data_list_view);
		final ListView list = pull.getRefreshableView();
		waitFor("first page", () -> title().equals("多导心电（10）"));
		assertEquals(rowText(held.getJSONObject(0)), texts(rowAt(list, 0)));
		pull(pull, false);
		waitFor("second page", () -> title().equals("多导心电（11）"));
		assertEquals(rowText(held.getJSONObject(10)), texts(rowAt(list, 10)));

		// the newest record: it plays back, a drag scrolls it, a long press picks its leads
		clickRow(rowAt(list, 0));
		View wave = openedTwelve(held.getJSONObject(0));
		drawn(((ViewGroup) wave).getChildAt(2)); // as on a screen, the wave has drawn its squares before a finger drags it
		drag(wave, 0.8f, 0.3f);
		SeekBar bar = (SeekBar) find(R.id.tkecg_look_progress);
		assertTrue("half the wave's width is under the 750 samples it shows: " + bar.getProgress(), bar.getProgress() > 0 && bar.getProgress() < 750);
		assertEquals("记录时间：" + clock(bar.getProgress()), text(R.id.tkecg_record_time));
		List<CheckBox> leads = longPressForLeads(wave); // I, II and III at first; none is refused, V1 alone is kept
		assertEquals("[true, true, true, false, false, false, false, false, false, false, false, false]", checked(leads));
		for (int k = 0; k < 3; k++) leads.get(k).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.leader_button_confirm).performClick();
		assertTrue(dialog.isShowing());
		assertEquals("请至少选择一个导联", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString());
		leads.get(6).performClick();
		dialog.findViewById(R.id.leader_button_confirm).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("[false, false, false, false, false, false, true, false, false, false, false, false]", checked(longPressForLeads(wave)));
		ShadowDialog.getLatestDialog().findViewById(R.id.leader_button_cancel).performClick();

		// the oldest, from the second page; the page left lets go of its record's files
		find(R.id.title_back_rl).performClick();
		waitForPage(LeadHeartFragment.class);
		final File record = new File(DEVICE_DIR + "ecg/12/" + base(held.getJSONObject(0)));
		waitFor("the record's files closed", () -> !heldOpen(record));
		clickRow(rowAt(list, 10));
		openedTwelve(held.getJSONObject(10));

		// a record whose file on the device can't be read shows the failure
		find(R.id.title_back_rl).performClick();
		waitForPage(LeadHeartFragment.class);
		openUnreadable(list, 1, "ecg/12/" + base(held.getJSONObject(1)), TKECGProgramFragment.class);
	}

	/** J14: single-lead list with its index dot; a record's analysis, count jumps, beat stepping, diagnosis links, full screen. */
	@Test
	public void singleLeadRecordsAnalysisJumpsAndFullScreen() throws Exception {
		JSONArray held = records(2);
		SingleHeartFragment page = openRecord(AdviceType.AdviceSingleEcg, SingleHeartFragment.class);
		final ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.base_data_list_view)).getRefreshableView();
		waitFor("first page", () -> title().equals("单导心电（10）"));
		for (int i = 0; i < 10; i++) {
			JSONObject r = held.getJSONObject(i);
			View row = rowAt(list, i);
			assertEquals(rowText(r), texts(row));
			int index = r.getInt("ECGIndex");
			int dot = index < 1500 ? R.drawable.shape_circle_red : index <= 1900 ? R.drawable.shape_circle_yellow : R.drawable.shape_circle_green;
			assertEquals("dot of index " + index, dot, shadowOf(row.findViewById(R.id.single_ecg_circle_tv).getBackground()).getCreatedFromResId());
		}

		// record 0: premature beats of both kinds
		JSONObject r = held.getJSONObject(0);
		clickRow(rowAt(list, 0));
		openedSingle(r);
		List<int[]> beats = beats(new File(assertUnzipped("single_ecg/12/", r), base(r) + ".dat"));
		assertEquals("分析结果：" + r.getString("serviceResult"), text(R.id.ecg_look_content));
		assertEquals(r.getInt("pvcCount") + "次", text(R.id.result_other_pvc_count));
		assertEquals(r.getInt("spCount") + "次", text(R.id.result_other_sp_count));
		assertEquals("心搏总数（次）：" + r.getInt("heartCount"), text(R.id.result_other_beats_count));
		assertEquals("平均心率（次/分）：" + r.getInt("avgRate"), text(R.id.result_other_aver_hr));
		int[] max = beats.get(0), min = beats.get(0);
		for (int[] b : beats) {
			if (b[2] > max[2]) max = b;
			if (b[2] < min[2]) min = b;
		}
		assertEquals(max[2] + "bpm", text(R.id.result_other_max_hr_count));
		assertEquals(min[2] + "bpm", text(R.id.result_other_min_hr_count));
		assertEquals("记录总时长：00:00:30", text(R.id.ecg_look_total_time));
		assertEquals(" _ _ bpm", text(R.id.ecg_look_bpm));
		assertEquals("静止", text(R.id.ecg_sport_status));

		// a count jumps to its first beat; the arrows step through the PVC (13) or SP (8) beats
		List<Integer> pvc = peaks(beats, 13), sp = peaks(beats, 8);
		assertTrue(pvc.size() >= 2 && sp.size() >= 2);
		find(R.id.result_other_pvc_count).performClick();
		assertAt(beats, window(pvc.get(0)), View.GONE, View.VISIBLE);
		for (int k = 1; k < pvc.size(); k++) {
			find(R.id.wave_right).performClick();
			assertAt(beats, window(pvc.get(k)), View.VISIBLE, k < pvc.size() - 1 ? View.VISIBLE : View.GONE);
		}
		find(R.id.wave_left).performClick();
		assertAt(beats, window(pvc.get(pvc.size() - 2)), pvc.size() > 2 ? View.VISIBLE : View.GONE, View.VISIBLE);
		find(R.id.result_other_pvc_count).performClick(); // the same count again clears the selection
		assertAt(beats, window(pvc.get(pvc.size() - 2)), View.GONE, View.GONE);
		find(R.id.result_other_sp_count).performClick();
		assertAt(beats, window(sp.get(0)), View.GONE, View.VISIBLE);
		find(R.id.result_other_max_hr_count).performClick(); // the fastest beat starts the window, no stepping
		assertAt(beats, Math.min(max[1], 6750), View.GONE, View.GONE);

		// each diagnosis named in the report is a link that jumps like its count; a tap beside it clears the jump
		final TextView report = (TextView) find(R.id.ecg_look_content);
		ClickableSpan[] links = ((Spanned) report.getText()).getSpans(0, report.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		Spanned s = (Spanned) report.getText();
		assertEquals("室性早搏", s.subSequence(s.getSpanStart(links[1]), s.getSpanEnd(links[1])).toString());
		links[1].onClick(report);
		assertAt(beats, window(pvc.get(0)), View.GONE, View.VISIBLE);
		tap(report, 1, 1);
		assertAt(beats, window(pvc.get(0)), View.GONE, View.GONE);

		// a tap on the wave switches full screen on and off; the trace and the "3s" bar follow the wave's height
		View wave = find(R.id.ecg_look_play_back_view);
		assertFalse(wave.findViewById(R.id.ecg_leader_view).isShown());
		assertDrawnInLowerHalf(wave);
		tap(wave, wave.getWidth() / 2, wave.getHeight() / 2);
		assertEquals(View.GONE, find(R.id.url_top).getVisibility());
		assertEquals(View.GONE, find(R.id.progress_bar_layout).getVisibility());
		assertEquals(View.GONE, find(R.id.ecg_heart_chart).getVisibility());
		assertDrawnInLowerHalf(wave);
		tap(wave, wave.getWidth() / 2, wave.getHeight() / 2);
		assertTrue(find(R.id.url_top).isShown() && find(R.id.progress_bar_layout).isShown() && find(R.id.ecg_heart_chart).isShown());
		assertDrawnInLowerHalf(wave);
		longPress(wave); // one channel: no leads to pick, and no tap
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(find(R.id.url_top).isShown());
	}

	/** J14 rules: a sinus record has no links and its counts of 0 don't jump; a record that can't be read or fetched shows the failure. */
	@Test
	public void singleLeadSinusRecordAndOneThatCannotBeFetched() throws Exception {
		JSONArray held = records(2);
		SingleHeartFragment page = openRecord(AdviceType.AdviceSingleEcg, SingleHeartFragment.class);
		final ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.base_data_list_view)).getRefreshableView();
		waitFor("first page", () -> title().equals("单导心电（10）"));

		// record 7: sinus rhythm only, moving in its second half
		clickRow(rowAt(list, 7));
		openedSingle(held.getJSONObject(7));
		assertEquals("分析结果：正常窦性心律", text(R.id.ecg_look_content));
		assertEquals(0, ((Spanned) ((TextView) find(R.id.ecg_look_content)).getText()).getSpans(0, 99, ClickableSpan.class).length);
		assertEquals("0次", text(R.id.result_other_pvc_count));
		assertEquals("0次", text(R.id.result_other_sp_count));
		find(R.id.result_other_pvc_count).performClick();
		SeekBar bar = (SeekBar) find(R.id.ecg_look_progress);
		assertEquals(0, bar.getProgress());
		assertEquals(View.GONE, find(R.id.wave_right).getVisibility());
		assertEquals("静止", text(R.id.ecg_sport_status));
		View wave = find(R.id.ecg_look_play_back_view);
		for (int k = 0; k < 6 && bar.getProgress() < 3750; k++) drag(wave, 0.9f, 0.1f);
		assertTrue(bar.getProgress() >= 3750);
		assertEquals(clock(bar.getProgress()), text(R.id.ecg_look_time));
		assertEquals("轻微运动", text(R.id.ecg_sport_status));

		// record 8, kept on the device but unreadable
		find(R.id.title_back_rl).performClick();
		waitForPage(SingleHeartFragment.class);
		openUnreadable(list, 8, "single_ecg/12/" + base(held.getJSONObject(8)), ECGProgramFragment.class);

		// record 9 with the server out of reach
		find(R.id.title_back_rl).performClick();
		waitForPage(SingleHeartFragment.class);
		ServerSocket s = new ServerSocket(0);
		s.close();
		SettingsHelper.put(SettingsHelper.BASE_URL, "http://127.0.0.1:" + s.getLocalPort());
		clickRow(rowAt(list, 9));
		final ECGProgramFragment failed = waitForPage(ECGProgramFragment.class);
		waitFor("the failure", () -> viewWithText(failed.getView(), "加载失败") != null);
		assertFalse(find(R.id.ecg_look_content).isShown());
		assertFalse(new File(DEVICE_DIR + "single_ecg/12/" + base(held.getJSONObject(9)) + ".zip").exists());
	}

	// ---------------------------------------------------------------- helpers

	/** The patient's records of the type (1 twelve-lead, 2 single-lead) as the stand-in holds them, newest first. */
	private JSONArray records(int type) throws Exception {
		String base = server != null ? server.baseUrl() : System.getProperty("backend.url");
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/data/expert/login.action?account=doc01&password=123456").openConnection();
		String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		c = (HttpURLConnection) new URL(base + "/data/heart/list.action?type=" + type + "&endTime=-1&uid=12&pagesize=20").openConnection();
		c.setRequestProperty("Cookie", cookie);
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("dataURL");
	}

	/** A row as the lists show it: dot, start, average rate, length, result, save time. */
	private static List<String> rowText(JSONObject r) throws Exception {
		return Arrays.asList("", fmt(r.getLong("begin"), "yyyy/MM/dd HH:mm:ss"), "平均心率：" + r.getInt("avgRate"), "测量时长："
				+ (r.getLong("end") - r.getLong("begin")) / 1000 + "秒", "分析结果：" + r.getString("serviceResult"), "测量时间："
				+ fmt(r.getLong("saveTime"), "yyyy/MM/dd HH:mm:ss"));
	}

	/** Waits for the 12-lead record to be downloaded, read and shown; returns its wave. */
	private View openedTwelve(JSONObject r) throws Exception {
		waitForPage(TKECGProgramFragment.class);
		final View wave = find(R.id.tkecg_look_play_back_view);
		waitFor("playback", () -> wave.isShown() && ((ViewGroup) wave).getChildCount() == 3);
		assertUnzipped("ecg/12/", r);
		assertEquals("开始时间：" + fmt(r.getLong("begin"), "HH:mm"), text(R.id.tkecg_bpm));
		assertEquals("记录时间：00:00:00", text(R.id.tkecg_record_time));
		assertTrue("lead names of its 12 channels", wave.findViewById(R.id.ecg_leader_view).isShown());
		return wave;
	}

	/** Waits for the single-lead record to be downloaded, read and shown. */
	private void openedSingle(JSONObject r) throws Exception {
		waitForPage(ECGProgramFragment.class);
		waitFor("analysis", () -> find(R.id.ecg_look_content).isShown() && text(R.id.result_other_beats_count).length() > 0);
		assertUnzipped("single_ecg/12/", r);
	}

	/** The record's zip and its unzipped .ecg, .dat and .sport in the folder on the device; returns the folder. */
	private static File assertUnzipped(String dir, JSONObject r) throws Exception {
		File d = new File(DEVICE_DIR + dir);
		String b = base(r);
		for (String ext : new String[] {".zip", ".ecg", ".dat", ".sport"}) {
			assertTrue(b + ext + " in " + Arrays.toString(d.list()), new File(d, b + ext).length() > 0);
		}
		return d;
	}

	/** Whether this process holds open a file whose path starts with f's (Linux lists them in /proc/self/fd). */
	private static boolean heldOpen(File f) throws Exception {
		String path = f.getCanonicalPath();
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					if (Files.readSymbolicLink(fd).toString().startsWith(path + ".")) return true;
				} catch (IOException e) {
					// closed meanwhile
				}
			}
		}
		return false;
	}

	/** Leaves a file that can't be read where the record's zip is kept, opens the record and waits for the failure. */
	private void openUnreadable(ListView list, int row, String zip, Class<? extends BaseFragment> page) throws Exception {
		File f = new File(DEVICE_DIR + zip + ".zip");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] {1, 2, 3});
		clickRow(rowAt(list, row));
		final BaseFragment opened = waitForPage(page);
		waitFor("the failure", () -> viewWithText(opened.getView(), "加载失败") != null);
	}

	private static String base(JSONObject r) throws Exception {
		String url = r.getString("url");
		return url.substring(url.lastIndexOf('/') + 1, url.length() - 4);
	}

	/** {rhythm, peak, hr} of each 40-byte beat block of a .dat file. */
	private static List<int[]> beats(File dat) throws Exception {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(dat.toPath()));
		List<int[]> l = new ArrayList<>();
		for (int i = 0; i + 40 <= b.limit(); i += 40) l.add(new int[] {b.getShort(i + 24), b.getInt(i + 30), b.getShort(i + 34)});
		return l;
	}

	private static List<Integer> peaks(List<int[]> beats, int rhythm) {
		List<Integer> l = new ArrayList<>();
		for (int[] b : beats) if (b[0] == rhythm) l.add(b[1]);
		return l;
	}

	/** The 750-sample window a jump to the peak shows, inside the 30 s (7500-sample) record. */
	private static int window(int peak) {
		return Math.max(0, Math.min(peak - 375, 7500 - 750));
	}

	/** The single-lead page shows the window at pos: progress, time, the rate of the beat there, and the arrows. */
	private void assertAt(List<int[]> beats, int pos, int left, int right) {
		assertEquals(pos, ((SeekBar) find(R.id.ecg_look_progress)).getProgress());
		assertEquals(clock(pos), text(R.id.ecg_look_time));
		int i = 0; // the first beat from there on; none is shown for the first two
		while (i < beats.size() - 1 && beats.get(i)[1] < pos) i++;
		assertEquals(i <= 1 ? " _ _ bpm" : String.format("%03d bpm", beats.get(i)[2]), text(R.id.ecg_look_bpm));
		assertEquals("back arrow", left, find(R.id.wave_left).getVisibility());
		assertEquals("next arrow", right, find(R.id.wave_right).getVisibility());
	}

	private String title() {
		return text(R.id.title_name);
	}

	/** Looks in the page shown first: pages below it keep views with the same ids. */
	@Override
	protected View find(int id) {
		View v = current() == null || current().getView() == null ? null : current().getView().findViewById(id);
		return v != null ? v : super.find(id);
	}

	private static String clock(int samples) {
		int s = samples / 250;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static String fmt(long t, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(t));
	}

	/** The list row of the i-th record, scrolled into view. */
	private View rowAt(final ListView list, int i) {
		final int pos = list.getHeaderViewsCount() + i;
		list.setSelection(pos);
		waitFor("row " + i, () -> pos >= list.getFirstVisiblePosition() && pos <= list.getLastVisiblePosition());
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** The trace's lowest point and the "3s" bar lie in the lower half of the wave as it is now (Robolectric records the draw calls). */
	private static void assertDrawnInLowerHalf(View wave) {
		ShadowCanvas grid = drawn(((ViewGroup) wave).getChildAt(1)), trace = drawn(((ViewGroup) wave).getChildAt(2));
		float low = 0, bar = 0;
		for (int k = 0; k < trace.getLinePaintHistoryCount(); k++) low = Math.max(low, Math.max(trace.getDrawnLine(k).startY, trace.getDrawnLine(k).stopY));
		for (int k = 0; k < grid.getTextHistoryCount(); k++) if (grid.getDrawnTextEvent(k).text.equals("3s")) bar = grid.getDrawnTextEvent(k).y;
		int h = wave.getHeight();
		assertTrue("trace down to " + low + ", 3s at " + bar + ", height " + h, low > h / 2 && low < h && bar > h / 2 && bar < h);
	}

	private static ShadowCanvas drawn(View v) {
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(c);
		return shadowOf(c);
	}

	private void drag(View v, float from, float to) {
		float y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		send(v, t, t, MotionEvent.ACTION_DOWN, v.getWidth() * from, y);
		for (int k = 1; k <= 5; k++) send(v, t, t + 10 * k, MotionEvent.ACTION_MOVE, v.getWidth() * (from + (to - from) * k / 5), y);
		send(v, t, t + 60, MotionEvent.ACTION_UP, v.getWidth() * to, y);
		idle(100);
	}

	private void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		send(v, t, t, MotionEvent.ACTION_DOWN, x, y);
		send(v, t, t + 30, MotionEvent.ACTION_UP, x, y);
		idle(400);
	}

	private void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		send(v, t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
		idle(1500);
		send(v, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** Holds a finger on the wave until the lead dialog shows; returns its 12 check boxes. */
	private List<CheckBox> longPressForLeads(View wave) {
		longPress(wave);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof LeaderDialog && d.isShowing());
		List<CheckBox> l = new ArrayList<>();
		collect(d.getWindow().getDecorView(), l);
		return l;
	}

	private static void collect(View v, List<CheckBox> l) {
		if (v instanceof CheckBox) l.add((CheckBox) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), l);
	}

	private static String checked(List<CheckBox> l) {
		boolean[] b = new boolean[l.size()];
		for (int i = 0; i < b.length; i++) b[i] = l.get(i).isChecked();
		return Arrays.toString(b);
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Clicks the nearest clickable view holding v. */
	private static void clickRow(View v) {
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	private static TextView viewWithText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) return (TextView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}
}

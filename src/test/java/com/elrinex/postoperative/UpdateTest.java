/*
 * Walks a forced update's dialog through its states. Back does not close the offer, and an
 * interrupted download turns its ok button into a retry. A finished download fills the bar and
 * brings an install dialog: its ok starts a VIEW intent for the apk, and its cancel quits the app.
 * The UmengUpdateAgent statics decide what is offered and whether the download breaks, so
 * published is set before launch and interrupted is cleared before the second try.
 */
package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

/** The server publishes version 2 and lets no older one run (a forced update); the update service offers version 2.0. */
public class UpdateTest extends AppTestBase {

	@Test
	public void aForcedUpdateCannotBeCancelledAndShowsItsDownload() {
		server.latestVersion = 2;
		server.lowestVersion = 2;
		UmengUpdateAgent.published = new UpdateResponse("2.0", "new records screen");
		launch();
		// Passing null accepts whichever dialog shows first.
		final Dialog offer = waitForDialog(null);
		assertTrue(label(offer, R.id.umeng_update_content).contains("2.0"));
		assertTrue(label(offer, R.id.umeng_update_content).contains("new records screen"));
		// A forced update must survive the back key.
		offer.onBackPressed();
		assertTrue(offer.isShowing());

		// an interrupted download can be started again
		UmengUpdateAgent.interrupted = true;
		final TextView ok = (TextView) offer.findViewById(R.id.umeng_update_id_ok);
		ok.performClick();
		waitFor("the download to end unfinished", () -> ok.getText().toString().equals(activity.getString(R.string.UMDialog_DOWNLOAD_AGAIN)));
		assertEquals(View.VISIBLE, ok.getVisibility());
		UmengUpdateAgent.interrupted = false;

		ok.performClick();
		assertEquals(View.VISIBLE, offer.findViewById(R.id.progress_bar_update_layout).getVisibility());
		final ProgressBar bar = (ProgressBar) offer.findViewById(R.id.progress_bar_update);

		// downloaded: the dialog comes back offering to install, its download shown in full
		Dialog install = waitForDialog(offer);
		// The install dialog differs from the offer, which is why the wait excludes it; the
		// offer's bar and label still read 100%.
		assertEquals(100, bar.getProgress());
		assertEquals("100%", label(offer, R.id.progress_bar_update_content));
		assertEquals(activity.getString(R.string.UMDialog_RIGHT_InstallAPK), label(install, R.id.umeng_update_id_ok));
		install.findViewById(R.id.umeng_update_id_ok).performClick();
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertTrue(installer.getData().getPath().endsWith("update_2.0.apk"));

		// its other button quits the app
		assertEquals(activity.getString(R.string.quit_process), label(install, R.id.umeng_update_id_cancel));
		install.findViewById(R.id.umeng_update_id_cancel).performClick();
		waitFor("the app to quit", () -> activity.isFinishing());
	}

	/**
	 * Polls until the latest dialog differs from other and is showing, since the latest one may
	 * already be dismissed.
	 */
	private Dialog waitForDialog(final Dialog other) {
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != other
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String label(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}

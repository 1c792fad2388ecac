package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

/** The server publishes version 2 while the installed version 1 may still run: the update service's own dialog offers it. */
public class OptionalUpdateTest extends AppTestBase {

	@Test
	public void anOptionalUpdateIsOfferedAndCanBePutOff() {
		server.latestVersion = 2;
		UmengUpdateAgent.published = new UpdateResponse("2.0", "new records screen");
		launch();
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("2.0", shadowOf(offer).getTitle().toString());
		assertEquals("new records screen", shadowOf(offer).getMessage().toString());
		assertNull(offer.findViewById(R.id.umeng_update_content));
		offer.onBackPressed();
		assertFalse(offer.isShowing());

		// opened again in the same process, the app offers it on its new screen
		launch();
		waitFor("the offer on the new screen", () -> ShadowDialog.getLatestDialog().isShowing() && screenOf(ShadowDialog.getLatestDialog()) == activity);
	}

	/** The activity a dialog was made for. */
	private static Context screenOf(Dialog d) {
		Context c = d.getContext();
		while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
		return c;
	}
}

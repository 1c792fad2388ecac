package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;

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
	}
}

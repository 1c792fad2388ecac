package com.elrinex.postoperative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.user.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/** The "me" tab: the doctor's data from info.action, dialing the assistant, and a new head from the camera and the gallery. */
public class DoctorProfileTest extends DoctorAppTest {

	/** Plays Android's media provider: a file handed to the camera is scanned into a content uri for that file. */
	public static class MediaProvider extends ContentProvider {
		static final List<File> files = new ArrayList<File>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			files.add(new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
			return out;
		}

		/** The file behind a scanned uri, which the camera writes. */
		static File file(Uri uri) {
			return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return "image/png"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void profileDialsAssistantAndTakesNewHeads() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		launch();
		logIn("doc01", "123456");
		openProfile("王建国");
		assertEquals("心血管内科", text(R.id.workdivision));
		assertEquals("主任医师", text(R.id.position));
		assertEquals("市第一人民医院", text(R.id.work_units));
		assertEquals("客服小刘", text(R.id.assistantname));
		assertEquals("4008001234", text(R.id.assistant_tel));
		assertEquals("0571-88001007", text(R.id.phone1));
		assertEquals("13810000007", text(R.id.phone2));

		find(R.id.call_assistan).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		// camera: the photo is written where the app asked, then cropped and uploaded
		chooseInPhotoDialog(R.id.user_takephoto);
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(UserUtil.TAKE_PICTURE, camera.requestCode);
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePng(new FileOutputStream(MediaProvider.file(shot)), 640, 480);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		playCrop();
		newHeadShowsAndIsServed(1);

		// gallery: the picked picture comes from a content provider
		chooseInPhotoDialog(R.id.user_storageimage);
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(UserUtil.LOCAL_ICON, gallery.requestCode);
		File picked = File.createTempFile("picked", ".png");
		writePng(new FileOutputStream(picked), 300, 400);
		Uri uri = Uri.parse("content://media/external/images/media/42");
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(picked));
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		playCrop();
		newHeadShowsAndIsServed(2);
	}

	/**
	 * The uploaded head shows from the app's own copy; a refresh of the tab then finds the n-th upload
	 * at the stand-in, and the head shows as the stand-in serves it, the same bytes.
	 */
	private void newHeadShowsAndIsServed(int n) throws Exception {
		final File icon = UserUtil.getIcon();
		waitForHead(ImageDownloader.Scheme.FILE.wrap(icon.getPath()));
		byte[] sent = Files.readAllBytes(icon.toPath());
		final String path = "upload/head/doc7_" + n + ".png";
		find(R.id.bottom_doctor).performClick();
		waitFor("head " + path, new Callable<Boolean>() {
			public Boolean call() {
				return path.equals(UserManager.getUserManager().getDefaultUser().getHeadPath()) && !icon.exists();
			}
		});
		waitForHead(server.baseUrl() + "/" + path);
		InputStream served = new URL(server.baseUrl() + "/" + path).openStream();
		assertArrayEquals(sent, served.readAllBytes());
		served.close();
	}

	/** Waits until the head thumbnail shows the picture the image loader got from this uri. */
	private void waitForHead(final String uri) {
		waitFor("head from " + uri, new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = ((ImageView) find(R.id.thumbnail)).getDrawable();
				return d instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
						ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) d).getBitmap());
			}
		});
	}

	private void chooseInPhotoDialog(int choice) {
		find(R.id.thumbnail).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	/** Plays the crop program: the picture it was given, scaled to the asked size, into the asked file. */
	private void playCrop() throws Exception {
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(UserUtil.ZOOM_PHOTO, crop.requestCode);
		Bitmap source = BitmapFactory.decodeFile(crop.intent.getData().getPath());
		Bitmap out = Bitmap.createScaledBitmap(source, crop.intent.getIntExtra("outputX", 0), crop.intent.getIntExtra("outputY", 0), true);
		FileOutputStream os = new FileOutputStream(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
	}

	private static void writePng(OutputStream os, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF1976D2);
		b.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
	}
}

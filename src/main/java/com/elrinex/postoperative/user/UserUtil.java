/*
 * Validates login and password-change input and drives the profile-photo flow: it launches the
 * camera, gallery picker or crop screen through HomeActivity with a request code and listener,
 * then turns the cropped result into a round PNG. The crop step hands back its image in one of two
 * ways depending on MIUIUtils.isMIUI(), and the two getZoomDonePhoto overloads read those two
 * forms. File helpers build timestamped temp and per-user icon paths, and rewrite a photo at its
 * own path after applying the degree reported by BitmapUtils.
 */
package com.elrinex.postoperative.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.BaseActivity;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.cache.FileUtil;
import com.elrinex.postoperative.utils.BitmapUtils;
import com.elrinex.postoperative.utils.IOUtils;
import com.elrinex.postoperative.utils.MIUIUtils;
import com.elrinex.postoperative.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class UserUtil {

	/**
	 * Request codes handed to startActivityForResult by the launch methods below, so each result
	 * can be told apart when it reaches the listener.
	 */
	public static final int TAKE_PICTURE = 10;
	public static final int LOCAL_ICON = 11;
	public static final int CANCEL = 12;
	public static final int ZOOM_PHOTO = 13;
	/**
	 * Crop output size in pixels: 120 on MIUI, 480 elsewhere; isMIUI() is evaluated once, when the
	 * class loads.
	 */
	public static final int PHOTO_OUT_WIDTH = MIUIUtils.isMIUI() ? 120 : 480; 
	public static final int PHOTO_OUT_HEIGHT = MIUIUtils.isMIUI() ? 120 : 480;
	
	/**
	 * Returns true only when both account and password are non-null and non-empty. Otherwise it
	 * toasts about the first empty field, checking the account first, and returns false.
	 */
	public static boolean isJudgeInputEmpty(Context context, String account, String pwd) {
		boolean flag = false;
		if (account == null || "".equals(account)) {
			Toast.makeText(context, R.string.account_is_null);
		} else if (pwd == null || "".equals(pwd)) {
			Toast.makeText(context, R.string.password_is_null);
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Checks run in a fixed order and only the first failure is toasted: empty fields, new equal
	 * to old, confirmation mismatch, then length. For example, a confirmed new password "abc12"
	 * has length 5 and fails the at-least-6 check; true means a length from 6 to 32.
	 */
	public static boolean isPassWord(Context context, String oldPwd,
			String newPwd, String newPwdConfirm) {
		boolean flag = false;
		User user = new User();
		if (TextUtils.isEmpty(oldPwd)) {
			Toast.makeText(context, R.string.password_old_is_null);
		} else if (TextUtils.isEmpty(newPwd)) {
			Toast.makeText(context, R.string.password_new_is_null);
		} else if (TextUtils.isEmpty(newPwdConfirm)) {
			Toast.makeText(context, R.string.password_confirm_is_null);
		} else if (oldPwd.equals(newPwd)) {
			Toast.makeText(context, R.string.alter_password);
		} else if (!newPwd.equals(newPwdConfirm)) {
			Toast.makeText(context, R.string.alter_password_new_confirm);
		} else if (newPwd.length() < 6) {
			// 新密码长度至少需要6位
			Toast.makeText(context, R.string.alter_password_newlength6);
		} else if (newPwd.length() > 32) {
			// 新密码长度至多32位
			Toast.makeText(context, R.string.alter_password_newlength32);
		} else {
			flag = true;
		}
		return flag;
	}

	public static void takePhoto(HomeActivity context, File file,
			BaseActivity.ActivityResultListener listener) {
		// With EXTRA_OUTPUT set, the camera writes the full image into file, so the caller reads
		// the photo from that file once the TAKE_PICTURE result reaches the listener.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

		// 指定调用相机拍照后照片的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		context.startActivityForResult(intent, TAKE_PICTURE, listener);
	}

	@SuppressLint("InlinedApi")
	public static void select_photo(HomeActivity context,
			BaseActivity.ActivityResultListener listener) {
		// Builds an image picker intent that uses GET_CONTENT below KITKAT (API 19) and
		// OPEN_DOCUMENT from API 19 on; the result returns with request code LOCAL_ICON.
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */

		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}else{
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		}
		context.startActivityForResult(intent, LOCAL_ICON, listener);
	}

	public static void photoZoom(HomeActivity context, Uri uri,
			int outputX, int outputY,BaseActivity.ActivityResultListener listener,File outPutFile) {
		// Asks a crop activity for a square (1:1) crop of uri, scaled to outputX by outputY
		// pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例,这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true); // no face detection

		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		intent.putExtra("setWallpaper", false);
		
		
		// On MIUI the cropped bitmap comes back inside the result intent as the "data" extra,
		// matching getZoomDonePhoto(Intent, File). Elsewhere it is written to outPutFile, matching
		// getZoomDonePhoto(File, File), and no bitmap is returned in the intent.
		if (MIUIUtils.isMIUI()) {
			Log.e("true", "true");
		    intent.putExtra("return-data", true);
		}else{
			 intent.putExtra("return-data", false);
			 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outPutFile));
		}
		context.startActivityForResult(intent, ZOOM_PHOTO, listener);
	}
	
	/**
	 * Reads the bitmap from the "data" extra, makes it round and saves it as PNG to outFile,
	 * returning the round bitmap even if saving fails. A missing intent or missing extras return
	 * null and leave outFile alone; extras without a bitmap delete outFile.
	 */
	public static  Bitmap getZoomDonePhoto(Intent data, File outFile) {
		Bitmap photo = null;
		FileOutputStream fileOutputStream = null;
		if (data != null) {
			if (data.getExtras() != null) { // 将剪切完的图片保存本地
				Bundle bundle = data.getExtras();
				photo = (Bitmap) bundle.get("data");
				if (photo != null) {
					photo = BitmapUtils.toRoundBitmap(photo);// 圆形图
					try {
						fileOutputStream = new FileOutputStream(outFile);
						// PNG is lossless, so compress ignores the quality value 100.
						photo.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						IOUtils.close(fileOutputStream);
					}
				} else {
					outFile.delete();
				}
			}
		}
		return photo;
	}
	
	/**
	 * Decodes the crop written to sourceFile, deletes sourceFile, then saves the round version as
	 * PNG to outFile. If decoding fails, it returns null, deletes outFile and keeps sourceFile.
	 */
	public static  Bitmap getZoomDonePhoto(File sourceFile, File outFile) {
		Bitmap photo = null;
		FileOutputStream fileOutputStream = null;
		photo = BitmapFactory.decodeFile(sourceFile.getAbsolutePath());
		if (photo != null) {
			photo = BitmapUtils.toRoundBitmap(photo);// 圆形图
			try {
				sourceFile.delete();
				fileOutputStream = new FileOutputStream(outFile);
				photo.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				IOUtils.close(fileOutputStream);
			}
		} else {
			outFile.delete();
		}
		return photo;
	}
	
	
	
	/**
	 * Loads sourceFile scaled against the screen size and turned by the degree BitmapUtils reads
	 * from it, then deletes it and writes the result back to the same path as PNG. The bitmap is
	 * recycled in finally, after the stream has been written.
	 */
	public static File getDegreeFile(File sourceFile){
		FileOutputStream fileOutputStream = null;
		Bitmap bitmap = null;
		int degree = BitmapUtils.readPictureDegree(sourceFile.getAbsolutePath());
		try {
			bitmap = BitmapUtils.getBitmap(sourceFile.getAbsolutePath(), PostoperativeApplication.getScreenWidth(), PostoperativeApplication.getScreenHeight(), degree);
			sourceFile.delete();
			sourceFile = new File(sourceFile.getAbsolutePath());
	        fileOutputStream = new FileOutputStream(sourceFile);  
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (bitmap !=null) {
				bitmap.recycle();
			}
			IOUtils.close(fileOutputStream);
		}
		return sourceFile;
	}

	/**
	 * Builds USER_ICON_TMP_PATH/<millis>_icon_temp.png; for example, a current time of 12345 gives
	 * .../12345_icon_temp.png.
	 */
	public static File generateTempFile() {
		StringBuffer sb = new StringBuffer();
		sb.append(FileUtil.USER_ICON_TMP_PATH);
		sb.append("/").append(System.currentTimeMillis()).append("_")
				.append("icon_temp").append(".png");
		File tmpFile = new File(sb.toString());
		FileUtil.checkFile(tmpFile);
		return tmpFile;
	}
	
	/**
	 * Uses the same naming as generateTempFile but in a directory per userid, giving
	 * USER_ICON_PATH/<userid>/<millis>_icon.png.
	 */
	public static File generateLocalFile(int userid) {
		StringBuilder sb = new StringBuilder();
		sb.append(FileUtil.USER_ICON_PATH).append("/").append(userid).append("/");
		sb.append(System.currentTimeMillis()).append("_")
				.append("icon").append(".png");
		File tmpFile = new File(sb.toString());
		FileUtil.checkFile(tmpFile);
		return tmpFile;
	}
	
	/**
	 * Points at the fixed name icon.png in a directory named by the default user's account, not by
	 * the numeric id that generateLocalFile uses. The file is neither created nor checked here.
	 */
	public static File getIcon(){
		User user=UserManager.getUserManager().getDefaultUser();
		StringBuilder sb = new StringBuilder();
		sb.append(FileUtil.USER_ICON_PATH).append("/").append(user.getAccount()).append("/");
		File file = new File(sb.toString(), "icon.png");
		return file;
	}
}

package com.elrinex.postoperative.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.cache.BitmapCache;
import com.elrinex.postoperative.connect.http.HttpUrl;
import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.user.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

public class DisplayUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** Width of text drawn at textSize px. */
	public static float measureTextWidth(String text, float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		return paint.measureText(text);
	}

	/** Baseline y that centres the paint's text vertically in [0, height]. */
	public static float getTextHeight(Paint paint, float height) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return height / 2 - (fm.ascent + fm.descent) / 2;
	}

	/** 隐藏软键盘; view may be null. */
	public static void disappearKeyboard(Activity activity, View view) {
		if (view == null) view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void changeKeyboard(Activity activity, int softInputMode) {
		activity.getWindow().setSoftInputMode(softInputMode);
	}

	/** Server paths without "http" are relative to the base URL (as FileUtil.downloadFile reads them). */
	private static String toUri(String url) {
		if (TextUtils.isEmpty(url) || url.contains("http")) return url;
		return HttpUrl.getBaseURL() + "/" + url;
	}

	public static void displayNetWorkImageHaveCache(ImageView view, String url, int placeholder) {
		ImageLoader.getInstance().displayImage(toUri(url), view, ImageUtils.createDefaultOptions(placeholder));
	}

	/** Uses the loader's default options (PostoperativeApplication). */
	public static void displayNetWorkImageHaveCache(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(toUri(url), view);
	}

	/** Drawable resource through BitmapCache, decoded off the UI thread. */
	public static void displayHaveCacheResImage(ImageView view, int resId) {
		BitmapCache.getCache().loadBitmap(resId, view, PostoperativeApplication.getScreenWidth(),
				PostoperativeApplication.getScreenHeight());
	}

	/** Drawable resource through BitmapCache, decoded on the calling thread. */
	public static void displayHaveCacheResImageSync(ImageView view, int resId) {
		view.setImageBitmap(BitmapCache.getCache().getBitmap(resId, PostoperativeApplication.getScreenWidth(),
				PostoperativeApplication.getScreenHeight()));
	}

	/**
	 * The signed-in doctor's head: the local icon file (UserUtil.getIcon) if present, else the
	 * server's head picture; icon_doctor while loading or when there is none.
	 */
	public static void displayDoctorHead(ImageView view) {
		File icon = UserUtil.getIcon();
		String uri = icon.exists() ? ImageDownloader.Scheme.FILE.wrap(icon.getAbsolutePath())
				: toUri(UserManager.getUserManager().getDefaultUser().getHeadPath());
		ImageLoader.getInstance().displayImage(uri, view, ImageUtils.createDefaultOptions(R.drawable.icon_doctor));
	}

	/** Drops the loader's memory and disk cache for path; type 1: path is a local file, else a url. */
	public static void removeCache(String path, int type) {
		String uri = type == 1 ? ImageDownloader.Scheme.FILE.wrap(path) : toUri(path);
		ImageLoader loader = ImageLoader.getInstance();
		MemoryCacheUtils.removeFromCache(uri, loader.getMemoryCache());
		DiskCacheUtils.removeFromCache(uri, loader.getDiskCache());
	}
}

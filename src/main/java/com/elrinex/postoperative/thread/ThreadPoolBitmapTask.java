/*
 * Decodes one image, from a file path or a raw resource, and puts it in the shared bitmap memory
 * cache keyed by the string form of its source. It then hands the image to an ImageView or to a
 * callback. doInBackground picks the decode route from the resource type, the bitmap usage and the
 * requested width. onPostExecute sets the result as the background or the image when a view is
 * attached; otherwise it calls the callback with no view.
 */
package com.elrinex.postoperative.thread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.cache.BitmapCache;
import com.elrinex.postoperative.utils.IOUtils;

import java.io.InputStream;

public class ThreadPoolBitmapTask extends ThreadPoolTask {

	public interface CallBack {
		void onReady(BitmapCache.BitmapResInfo<?> info, Bitmap result, ImageView view);
	}

	private BitmapCache.BitmapResInfo<?> info;
	private ImageView imageView;
	private CallBack callBack;

	public ThreadPoolBitmapTask(BitmapCache.BitmapResInfo<?> info, ImageView imageView, CallBack callBack) {
		super(info);
		this.info = info;
		this.setImageView(imageView);
		this.callBack = callBack;
	}

	/**
	 * ad:在后台解码bitmap并加入内存缓存
	 */
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		switch (info.resType) {
		case SD_PATH:
			// resContent holds a path string for SD_PATH and a resource id for RESID; any other
			// type leaves bitmap null.
			bitmap = BitmapFactory.decodeFile((String) info.resContent);
			break;
		case RESID://资源文件
			// Background images and a width of 0 both decode the resource at full size; only a
			// non-zero width uses the sampled decode with width and height.
			if (info.bitmapType == BitmapCache.ImageSetBitmapType.SET_BACKGROUND) {
				//该资源文件为大图，且为对应的背景，需要通过流的方式解码。
				InputStream is = PostoperativeApplication.getInstance().getResources().openRawResource((Integer) info.resContent);
				bitmap = BitmapFactory.decodeStream(is);
				IOUtils.close(is);
			}else{
				if(info.width==0){
					InputStream is = PostoperativeApplication.getInstance().getResources().openRawResource((Integer) info.resContent);
					bitmap = BitmapFactory.decodeStream(is);
					IOUtils.close(is);
				}else{
					bitmap = BitmapCache.DecodeSampleBitmapFromResource((Integer) info.resContent, info.width, info.height);
				}
			}
			break;
		default:
			break;
		}
		// The key is String.valueOf(resContent), so resource id 2131 is stored under "2131".
		BitmapCache.getCache().addBitmapToMemoryCache(String.valueOf(info.resContent), bitmap);
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// An attached view takes priority, and the callback runs only when no view is set.
		if (imageView != null) {
			if (info.bitmapType == BitmapCache.ImageSetBitmapType.SET_BACKGROUND) {
				BitmapDrawable drawable = new BitmapDrawable(
						PostoperativeApplication.getInstance().getResources(), bitmap);
				imageView.setBackgroundDrawable(drawable);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		} else if (callBack != null) {
			callBack.onReady(info, bitmap, null);
		}

	}
	
	public ImageView getImageView() {
	      return imageView;
	}

	public void setImageView(ImageView imageView) {
	      this.imageView = imageView;
	}


}

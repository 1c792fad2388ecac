/*
 * Keeps decoded bitmaps in a process-wide LRU memory cache and fills image views or view
 * backgrounds from it, keyed by a resource id or file path turned into a string. On a hit the
 * bitmap is applied at once. On a miss a placeholder is shown and decoding goes to a thread-pool
 * task or to the inner AsyncTask, which shrinks the image with calculateInSampleSize before
 * storing it. init must run before getCache returns anything but null, and each call replaces the
 * instance. Static helpers also measure bitmap bytes and crop a bitmap into a circle.
 */
package com.elrinex.postoperative.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.api.DelayPerformMethod;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.thread.ThreadPoolBitmapTask;
import com.elrinex.postoperative.thread.ThreadPoolManager;
import com.elrinex.postoperative.utils.IOUtils;

import java.io.InputStream;

public class BitmapCache {

    /**
     * The budget is in bytes, because sizeOf reports getByteCount; once the total exceeds it, the
     * least recently used entries are evicted first.
     */
    private LruCache<String, Bitmap> mMemory;
    private static BitmapCache cache;
    final int FACTOR = 4;// 缓存最多占最大内存的 1/FACTOR
    private Resources resources;
    /**
     * Runs the thread-pool bitmap tasks that the load methods queue with addAsyncTask.
     */
    private ThreadPoolManager<ThreadPoolBitmapTask> poolManager = new ThreadPoolManager<ThreadPoolBitmapTask>(0, 8) {

        @Override
        public void sendSyncTask(ThreadPoolBitmapTask task) {

        }

        @Override
        protected void executeTask(ThreadPoolBitmapTask task) {
            // AsyncTask.executeOnExecutor exists only from Honeycomb on, so older platforms fall
            // back to execute(); waitThread is called with the task after it has been dispatched.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                task.execute();
            else
                task.executeOnExecutor(mThreadPool);
            waitThread(task);
        }
    };

    private BitmapCache(HomeActivity activity) {
        resources = activity.getResources();
        // Example: with a 64 MB heap limit the cache may hold 16 MB of pixels.
        int limitsize = (int) (Runtime.getRuntime().maxMemory() / FACTOR);
        mMemory = new LruCache<String, Bitmap>(limitsize) {
            // 每个缓存项的大小
            protected int sizeOf(String key, Bitmap bitmap) {
                return getByteCount(bitmap);// sizeOf返回值一定要大于0
            }
        };
    }

    /**
     * Empties the cache without recycling the bitmaps, and the instance stays usable afterwards.
     */
    public void stop()
    {
        if(mMemory != null)
        {
            mMemory.evictAll();
        }
    }

    public int size() {
        return mMemory != null ? mMemory.size() : 0;
    }

    /**
     * Only a missing key with a non-null bitmap is stored, so the first bitmap for a key wins and
     * a failed decode leaves no entry; the get also marks an existing entry as recently used.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null && bitmap != null) {
            mMemory.put(key, bitmap);
        }
    }

    public void loadBitmap(int resid, ImageView imageView, int width, int height) {
        loadBitmap(resid, imageView, width, height, false);
    }

    /**
     * The key is the resource id as a string, the same key that BitmapTask and getBitmap use.
     * Example: loadBitmap(id, view, 0, 0) puts the placeholder in the background and queues
     * SET_BACKGROUND, while loadBitmap(id, view, 0, 0, true) shows the placeholder as the image
     * and queues SET_IMAGE.
     */
    public void loadBitmap(int resid, ImageView imageView, int width, int height, boolean status) {
        String imageKey = String.valueOf(resid);
        Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            ImageSetBitmapType type = ImageSetBitmapType.SET_IMAGE;
            if(width==0&&!status)
            {
                type = ImageSetBitmapType.SET_BACKGROUND;
                imageView.setBackgroundResource(R.drawable.seting_item_bg);
            }// 宽度为0且未指定status时按背景图处理
            else
            imageView.setImageResource(R.drawable.seting_item_bg);
            BitmapResInfo<Integer> info = new BitmapResInfo<>(BitmapCreateType.RESID, resid,type, width, height);
            ThreadPoolBitmapTask task = new ThreadPoolBitmapTask(info, imageView,null);
            poolManager.addAsyncTask(task);
        }
    }

    /***通过SD_PATH加载图片*/
    public void loadBitmap(String path, final ImageView imageView, int width, int height) {
        // A null or empty path never reaches the cache; the default photo is shown instead.
        if (path == null || "".equals(path)) {
            imageView.setImageResource(R.drawable.photo);//when path==null  image show default
        } else {
            Bitmap bitmap = getBitmapFromMemCache(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.photo);
                // The AsyncTask decodes the file off the main thread, caches it under this path
                // and sets it on this view; if decoding fails the default photo stays.
                BitmapTask task = new BitmapTask(imageView);
                task.execute(path, width, height);

            }
        }
    }

    /***通过SD_PATH加载图片*/
    @SuppressWarnings("deprecation")
    public void loadBitmap(String path, final ImageView imageView,int defaultResId) {
        // String.valueOf turns a null path into the key "null" rather than throwing.
        String imageKey = String.valueOf(path);
        Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap != null) {
            // A hit is applied as the background, while a miss puts the default into the image
            // slot; the queued request carries no size, so its width and height are 0.
            imageView.setBackgroundDrawable(new BitmapDrawable(resources, bitmap));
        } else {
            imageView.setImageResource(defaultResId);
            BitmapResInfo<String> resInfo = new BitmapResInfo<>(BitmapCreateType.SD_PATH, path, ImageSetBitmapType.SET_BACKGROUND);
            ThreadPoolBitmapTask task = new ThreadPoolBitmapTask(resInfo,imageView, null);
            poolManager.addAsyncTask(task);
        }
    }

    @SuppressWarnings("deprecation")
    public void loadViewBackground(final int resId, final View view, int width, int height) {
        String imageKey = String.valueOf(resId);
        Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap != null) {
            view.setBackgroundDrawable(new BitmapDrawable(resources, bitmap));
        } else {
            ImageSetBitmapType type = ImageSetBitmapType.SET_IMAGE;
            view.setBackgroundResource(R.drawable.seting_item_bg);
            BitmapResInfo<Integer> info = new BitmapResInfo<>(BitmapCreateType.RESID, resId,type, width, height);
            ThreadPoolBitmapTask task = new ThreadPoolBitmapTask(info,null, new ThreadPoolBitmapTask.CallBack() {
                @SuppressWarnings("deprecation")
                @Override
                public void onReady(BitmapResInfo<?> info, Bitmap bitmap, ImageView imageView) {
                    view.setBackgroundDrawable(new BitmapDrawable(resources, bitmap));
                }
            });
            poolManager.addAsyncTask(task);
        }
    }

    /**
     * On a miss this decodes synchronously on the calling thread and caches the result; if
     * decoding fails it returns null and caches nothing.
     */
    public Bitmap getBitmap(int resid, int width, int height) {
        String imageKey = String.valueOf(resid);
        Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap == null) {
            bitmap = DecodeSampleBitmapFromResource(resid, width, height);// 加载 不要放到主线程
            addBitmapToMemoryCache(String.valueOf(resid), bitmap);
        }
        return bitmap;
    }

    /**
     * LruCache.get also moves a found entry to most recently used.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return mMemory.get(key);
    }

    /**
     * Takes its Resources from the activity. A second call discards the previous cache and all its
     * entries.
     */
    public static void init(HomeActivity activity) {
        cache = new BitmapCache(activity);
    }

    public static BitmapCache getCache() {
        return cache;
    }

    /**
     * Estimates pixel memory as width × height × bytes per pixel, using 4 bytes when the config is
     * null or unlisted. Example: a 100×50 RGB_565 bitmap counts 100*50*2 = 10000 bytes.
     */
    public int getByteCount(Bitmap bitmap) {
        int size = 0;
        Bitmap.Config config = bitmap.getConfig();

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int n = 4;
        if (config != null) {
            switch (config) {
                case ALPHA_8:
                    n = 1;
                    break;
                case ARGB_4444:
                    n = 2;
                    break;
                case RGB_565:
                    n = 2;
                    break;
                case ARGB_8888:
                    n = 4;
                    break;
                default:
                    n = 4;
                    break;
            }
        }

        size = w * h * n;
        return size;
    }

    /**
     * Rounds each side's ratio and takes the smaller one, so the side that needs less shrinking
     * decides. Example: a 1000×600 source with a 200×200 request gives a height ratio of 3 and a
     * width ratio of 5, so inSampleSize is 3. It stays 1 when both sides already fit.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, // 取得分倍率
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap DecodeSampleBitmapFromResource(int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // The first pass reads only the size into options without allocating pixels, which
        // calculateInSampleSize needs.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(PostoperativeApplication.getInstance().getResources(), resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;

        Bitmap bitmap = null;
        // The second pass decodes a raw stream of the same resource with the sample size. A thrown
        // exception is printed and null is returned, and the stream is closed either way.
        InputStream stream = PostoperativeApplication.getInstance().getResources().openRawResource(resId);
        try {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IOUtils.close(stream);

        return bitmap;
    }

    /**
     * Does the same two-pass decode for a file path and forces ARGB_8888; decodeFile returns null
     * when the file is missing or can't be decoded.
     */
    public Bitmap DecodeSampleBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 只加载属性
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight); // 属性包含了比率

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    public enum BitmapCreateType
    {
        SD_PATH,ASSETS,RESID
    }
    public enum ImageSetBitmapType
    {
        SET_IMAGE,SET_BACKGROUND
    }

    /**
     * Describes a request for a thread-pool task: the source (resType plus an Integer id or String
     * path in resContent), the target size, and whether the result goes to the image or the
     * background. The short constructor leaves width and height at 0.
     */
    public static class BitmapResInfo<T> {
        public BitmapCreateType resType;
        public T resContent;
        public int width;
        public int height;
        public ImageSetBitmapType bitmapType;

        public BitmapResInfo(BitmapCreateType resType, T resContent,ImageSetBitmapType bitmapType) {
           this(resType,resContent,bitmapType,0,0);
        }
        public BitmapResInfo(BitmapCreateType resType, T resContent,ImageSetBitmapType bitmapType,int width, int height) {
            this.resType = resType;
            this.resContent = resContent;
            this.height = height;
            this.width = width;
            this.bitmapType = bitmapType;
        }
    }

    /**
     * Crops the centre square and masks it with a circle into a new ARGB_8888 bitmap, leaving the
     * input unchanged. Example: for 100×60, roundPx is 30 and clip is 20, so src is (20,0,80,60),
     * dst is (0,0,60,60) and the output is a 60×60 circle.
     */
    @SuppressWarnings("unused")
    public static Bitmap toRoundBitmap(Bitmap bitmap) {

        int width = bitmap.getWidth();

        int height = bitmap.getHeight();

        float roundPx;

        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;

        if (width <= height) {

            roundPx = width / 2;

            top = 0;

            bottom = width;

            left = 0;

            right = width;

            height = width;

            dst_left = 0;

            dst_top = 0;

            dst_right = width;

            dst_bottom = width;

        } else {

            roundPx = height / 2;

            float clip = (width - height) / 2;

            left = clip;

            right = width - clip;

            top = 0;

            bottom = height;

            width = height;

            dst_left = 0;

            dst_top = 0;

            dst_right = height;

            dst_bottom = height;

        }

        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();

        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);

        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);

        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);// 设置画笔无锯齿

        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

        final int color = 0xff424242;

        paint.setColor(color);

        // With a radius of half the side on a square rect, the rounded rectangle is a full circle,
        // and it serves as the mask.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆形

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置相交模式

        canvas.drawBitmap(bitmap, src, dst, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的Circle

        return output;

    }

    /**
     * Removes the entry and, if one existed, passes the bitmap to DelayPerformMethod with a 1000
     * ms delay and the method name "recycle" rather than recycling it at once.
     */
    public void removeBitmap(String key) {
        try {
            Bitmap bitmap = mMemory.remove(key);
            if (bitmap != null) {
                DelayPerformMethod.getMethod().performMethodDelayTime(1000L, bitmap, "recycle");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The params are (source, width, height): an Integer source is decoded as a resource and
     * anything else as a file path, and both sizes must be Integers.
     */
    final class BitmapTask extends AsyncTask<Object, Void, Bitmap> {

        private ImageView view;

        public BitmapTask(ImageView view) {
            this.view = view;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap;
            if (params[0] instanceof Integer) {
                bitmap = BitmapCache.DecodeSampleBitmapFromResource((Integer) params[0], (Integer) params[1],
                        (Integer) params[2]);
            } else
                bitmap = DecodeSampleBitmapFromResource((String) params[0], (Integer) params[1],
                        (Integer) params[2]);
            if (bitmap != null) {
                // The key String.valueOf(source) matches the keys that the load methods look up.
                addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null)
                view.setImageBitmap(result);
        }
    }

}

/*
 * Builds storage paths under a per-user folder on external storage and does file copy, delete and
 * HTTP download. The path constants are computed when the class loads, which needs the application
 * instance to exist already, and the static block then creates the root folder. createPathFile
 * maps the data-type codes from Cache to subfolders. copyFile and downloadFile make parent folders
 * as needed and delete a partial target on failure.
 */
package com.elrinex.postoperative.cache;

import android.os.Environment;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.connect.http.HttpUrl;
import com.elrinex.postoperative.user.User;
import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.utils.IOUtils;
import com.elrinex.postoperative.utils.ScreenUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {
    public static final long MB = 1024 * 1024;
    public static final long KB = 1024;
    public static final String HYTECH_DIRECTORY = "/Android/data/com.elrinex.hytechdoctor";
    /**
     * The external root is fixed when the class loads, so a later change in storage state is not
     * reflected here.
     */
    public static final String PROGRAM_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + HYTECH_DIRECTORY;
    public static final String INNER_FILE_PATH = PostoperativeApplication.getInstance().getFilesDir().getAbsolutePath();
    public static final String USER_ICON_PATH = INNER_FILE_PATH + "/doctor_icon";
    public static final String USER_ICON_TMP_PATH = PROGRAM_ROOT_PATH + "/icon";
    public static final String CRASH_PATH = PROGRAM_ROOT_PATH + "/crash";//存储App的崩溃信息


    static {
        // A failure here is only printed; the methods that write under the root make their own
        // parent folders as needed.
        try {
            File root = new File(PROGRAM_ROOT_PATH);
            if (!root.exists()) root.mkdirs();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    //-------------------------------上传下载路径------------------------------------

    /*** 存储离线数据消息记录的路径 ***/
    public static final String MESSAGE_STORE_PATH = "/message";


    /*** 存储离线数据语音消息的路径 ***/
    public static final String VOICE_STORE_PATH = "/voice";


    /*** 存储心电数据的路径 ***/
    public static final String ECG_STORE_PATH = "/voices/ecg";

    /*** 存储离线数据数据图片消息的路径 ***/
    public static final String PICTURE_STORE_PATH = "/picture";


    /*** 存储单心电分析结果  ***/
    public static final String SINGLE_ECG_STORE_PATH = "/voices/single_ecg";

    /**
     * Accepts null, and the result of delete is ignored.
     */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) file.delete();
    }


    /**
     * Removes any existing dst first, and checkFile makes its parent folders. On failure the
     * partly written dst is deleted, and both streams are closed in every case.
     */
    public static void copyFile(File src, File dst) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            if (dst.exists()) dst.delete();
            checkFile(dst);

            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];
            int nread = -1;
            while ((nread = in.read(buffer)) != -1) {
                out.write(buffer, 0, nread);
            }

        } catch (Exception e) {
            e.printStackTrace();
            dst.delete();
        } finally {
            IOUtils.close(in);
            IOUtils.close(out);
        }
    }

    public static void create_file_directory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Copies in 1 KB chunks until end of stream. Neither stream is closed here, so the caller owns
     * both.
     */
    public static void copyFile(InputStream src, OutputStream dst) throws IOException {

        byte[] buffer = new byte[1024];
        int nread = -1;
        while ((nread = src.read(buffer)) != -1) {
            dst.write(buffer, 0, nread);
        }

    }


    /**
     * Creates missing parent folders. The empty file itself is created only in the branch where
     * those folders were just made, and errors are printed.
     */
    public static void checkFile(File file) {
        try {
            if (file != null && file.getParentFile() != null) {
                if (!file.getParentFile().exists()) {
                    if (file.getParentFile().mkdirs()) {
                        file.createNewFile();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 返回缓存文件的存储路径
     */
    public static File createPathFile(int dataType, int fromId, String fileName) {
        User user = UserManager.getUserManager().getDefaultUser();
        // Needs a default user with a non-null account; toLowerCase makes accounts that differ
        // only in case share one folder.
        String path = PROGRAM_ROOT_PATH + File.separator+ user.getAccount().toLowerCase() + File.separator;
        create_file_directory(path);
        switch (dataType) {
            case Cache.CACHE_ECG:
                path += ECG_STORE_PATH + File.separator + fromId + File.separator + fileName;
                break;
            case Cache.CACHE_SINGLE_ECG:
                path += SINGLE_ECG_STORE_PATH + File.separator + fromId + File.separator + fileName;

                break;
            case Cache.CACHE_MESSAGE:
                path += fileName;
                break;
            case Cache.CACHE_VOICE:
                path += VOICE_STORE_PATH + File.separator + fromId + File.separator + fileName;
                break;
            case Cache.CACHE_PICTURE:
                path += PICTURE_STORE_PATH + File.separator + fromId + File.separator + fileName;
                break;
            default:
                path = "";
                break;
        }

        return new File(path);
    }

    /**
     * Creates the parent directories of the path and returns its File; returns null on error.
     */
    public static File createFile(String path) {
        // Parent folders are made only when the file does not exist yet. A path with no parent
        // makes getParentFile null, and the resulting exception is caught, so null is returned.
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            return file;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getCacheFile(){
        String cache = "";
        String type = ScreenUtil.getStringRes(PostoperativeApplication.getInstance(),R.string.version_t);
        if ("2".equals(type)) {
            cache ="_t";
        } else if ("1".equals(type)) {
            cache ="";
        } else if ("3".equals(type)) {
            cache ="_d";
        }
        return cache;
    }

    /**
     * Returns true only after the whole response body has been copied into f. On any error f is
     * deleted and false is returned, and the streams and the connection are closed in every case.
     */
    public static boolean downloadFile(String actionUrl, File f) {
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;
        try {
            URL url;
            // Backslashes become slashes, and a URL without "http" is treated as relative to the
            // base URL. Example: "files\a.jpg" becomes the base URL + "/files/a.jpg".
            actionUrl = actionUrl.replaceAll("\\\\", "/");
            if (!actionUrl.contains("http"))
                url = new URL(HttpUrl.getBaseURL() + "/" + actionUrl);
            else
                url = new URL(actionUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            is = conn.getInputStream();
            // checkFile runs only for a missing file, to create its parent folders before
            // FileOutputStream opens it.
            if (!f.exists())
                checkFile(f);
            os = new FileOutputStream(f);
            copyFile(is, os);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            f.delete();
        } finally {
            IOUtils.close(is);
            IOUtils.close(os);
            if (null != conn)
                conn.disconnect();
        }

        return false;
    }

}

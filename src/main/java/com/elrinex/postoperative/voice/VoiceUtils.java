package com.elrinex.postoperative.voice;

import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.utils.FileUtils;

import java.io.File;

public class VoiceUtils {
    public static int getVoiceLength(long size){
        // Example: 16667 gives 10. The result truncates toward zero.
        return (int) (size / 1666.6666f);
    }


    public static boolean renameVoiceFile(File srcFile, String url) {
        File f = getPathByFile(getFileNameByVoiceUrl(url));
        f.getParentFile().mkdirs();
        return srcFile.renameTo(f);
    }

    /**
     * <p>
     * 直接通过url获取
     * </p>
     *
     * @param str
     * @return
     */
    public static String getFileNameByVoiceUrl(String str) {
        // Returns the text after the last '/'; with no slash the whole string is returned.
        int index = str.lastIndexOf("/");
        return str.substring(index + 1, str.length());
    }

    /**
     * 根据userId获取path
     */
    public static File getPathByFile(String fileName) {
        int userId = UserManager.getUserManager().getDefaultUser().getId();
        // Builds VOICE_STORE_PATH/<default user id>/<fileName>, beside the recordings. renameTo
        // returns false rather than throwing when the rename fails.
        String path = FileUtils.VOICE_STORE_PATH + "/" + userId + "/" + fileName;
        return new File(path);
    }
}

/*
 * Writes byte arrays to files through a lazily created shared instance, and defines the data-type
 * codes that FileUtil.createPathFile turns into storage folders.
 */
package com.elrinex.postoperative.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class Cache implements Serializable {
    private static Cache mCache;

    public final static int CACHE_MESSAGE = 1;
    public final static int CACHE_PICTURE = 2;
    public final static int CACHE_VOICE = 3;
    public final static int CACHE_ECG = 4;
    public final static int CACHE_SINGLE_ECG = 5;

    public static Cache getCache() {
        if (mCache == null) {
            mCache = new Cache();
        }
        return mCache;
    }

    /**
     * FileUtil.createFile makes the parent folders first. An existing file is overwritten, and
     * write errors are printed rather than thrown.
     */
    public void put(String path, byte[] buffer) {
        File file = FileUtil.createFile(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

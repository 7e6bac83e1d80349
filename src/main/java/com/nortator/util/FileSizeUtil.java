/*
 * Reports the size in bytes of one file, or of a folder as the sum over every file beneath it, as
 * a decimal string.
 */
package com.nortator.util;

import java.io.File;
import java.io.FileInputStream;

/***********************************
 * 描述: 获取文件夹的文件大小
 ***********************************/
public class FileSizeUtil {
    /**
     * Takes the size from FileInputStream.available(), which for an unread local file is its
     * length; a file that does not exist counts as 0.
     */
    private static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        }
        return size;
    }

    // 取得文件夹大小
    private static long getFileSizes(File f) throws Exception {
        long size = 0;
        // listFiles returns null for a folder that cannot be listed; the exception that follows
        // reaches getSizeOfFilePath, whose result then stays 0.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * 描述:获取指定文件夹的文件大小
     */
    public static String getSizeOfFilePath(String path) {
        long size = 0;
        try {
            File f = new File(path);
            if (f.isDirectory()) {
                size = getFileSizes(f);
            } else {
                size = getFileSize(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size + "";
    }
}

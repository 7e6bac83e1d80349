/*
 * Gives the app's package name and the MD5 of its signing certificate, both read through the
 * current Cocos2d-x context, from one shared instance created on first use.
 */
package com.nortator.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 系统信息工具类
 */
public class SysUtil {

    private static SysUtil instance = null;

    public static SysUtil getInstance() {
        if (instance == null) {
            instance = new SysUtil();
        }
        return instance;
    }

    public String getPackageName() {
        return Cocos2dxActivity.getContext().getPackageName();
    }

    /**
     * Hex MD5 of the app's signing certificate. An error yields an empty string.
     */
    public String getApkSignatureMd5() {
        try {
            Context context = Cocos2dxActivity.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first certificate in the list is hashed.
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            // BigInteger drops leading zero bytes; the 32-digit zero padding puts them back, so a
            // digest starting 00 1f still reads "001f...".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

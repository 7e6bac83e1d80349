package com.nortator.update;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.nortator.PlatformFunction;
import com.nortator.util.FileSizeUtil;
import com.mob.mobapm.proxy.URLConnectionInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * 应用下载工具类
 */
public class AppDownloadUtil {

    /**
     * The APK is the file apkName in the app's cache. A file already there with the given size and
     * MD5 is not fetched again. The checked file goes to the system installer; a forced update
     * then ends the process, so the old version cannot go on.
     */
    public static void download(final String url, final String md5, final String size, final String apkName, final boolean forceUpdate) {
        final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        final File apk = new File(activity.getCacheDir(), apkName);

        new Thread(new Runnable() {
            public void run() {
                try {
                    if (!(apk.exists() && FileSizeUtil.getSizeOfFilePath(apk.getPath()).equals(size) && md5.equalsIgnoreCase(getFileMd5(apk)))) {
                        fetch(url, apk);
                        if (!md5.equalsIgnoreCase(getFileMd5(apk))) {
                            throw new IOException("md5 mismatch: " + apkName);
                        }
                    }
                    install(activity, apk);
                } catch (Exception e) {
                    e.printStackTrace();
                    apk.delete();
                    onDownloadUpdateFailed(activity);
                    return;
                }
                if (forceUpdate) {
                    PlatformFunction.terminateProcess();
                }
            }
        }).start();
    }

    private static void fetch(String url, File apk) throws Exception {
        HttpURLConnection con = (HttpURLConnection) URLConnectionInstrumentation.openConnection(new URL(url).openConnection());
        con.setConnectTimeout(15000);
        con.setReadTimeout(15000);
        try {
            int responseCode = con.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed: " + responseCode);
            }
            copy(con.getInputStream(), new FileOutputStream(apk));
        } finally {
            con.disconnect();
        }
    }

    private static String getFileMd5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

    /**
     * Hands the APK to the system installer in a session. Android 7 and later refuse file:// Uris
     * in intents, so no install intent is used.
     */
    private static void install(Context context, File apk) throws IOException {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        PackageInstaller.Session session = installer.openSession(sessionId);
        OutputStream out = session.openWrite(apk.getName(), 0, apk.length());
        copy(new FileInputStream(apk), out);
        PendingIntent statusIntent = PendingIntent.getBroadcast(context, sessionId, new Intent(context, InstallStatusReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        session.commit(statusIntent.getIntentSender());
        session.close();
    }

    // Copies to the end and closes both streams, also when the copy fails
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    private static void onDownloadUpdateFailed(Cocos2dxActivity activity) {
        activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.AppUpdate.getInstance().onDownloadUpdateFailed();");
            }
        });
    }

    /**
     * The installer's status. When the system asks the user to confirm, the app starts the
     * confirmation screen that the system hands over.
     */
    public static class InstallStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirm);
            }
        }
    }
}

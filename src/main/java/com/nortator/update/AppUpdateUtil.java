/*
 * Checks a remote server for a newer app version and reports the outcome to the game's script.
 * doCheckUpdate tells the script a check began, then on a background thread posts ROT47-shifted
 * form parameters and hands the reply to onCheckUpdateResult, which reverses the shift with the
 * same transform. A reply whose code is 0 fills the public static fields before the with-update
 * callback fires. Every other outcome fires the without-update callback. Downloads are handed to
 * AppDownloadUtil unchanged.
 */
package com.nortator.update;

import com.nortator.util.SysUtil;
import com.mob.mobapm.proxy.URLConnectionInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用更新工具类
 */
public class AppUpdateUtil {

    /**
     * Set by init and cleared by destroy. Every callback to the game is posted through it, so init
     * must run before doCheckUpdate; a check that ends after destroy tells no one.
     */
    private static Cocos2dxActivity thisActivity;
    /**
     * Only a successful check with code 0 writes these three fields; nothing resets them, so they
     * keep older values after a later check finds no update.
     */
    public static String updateLog = "";
    public static String versionName = "";
    public static String url = "";

    public static void init(Cocos2dxActivity context) {
        thisActivity = context;
    }

    public static void destroy() {
        thisActivity = null;
    }

    public static String getUpdateLog() {
        return updateLog;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getUpdateUrl() {
        return url;
    }

    /**
     * Returns at once. The result reaches the script later, through one of the two result
     * callbacks on the GL thread.
     */
    public static void doCheckUpdate(final int versionCode) {
        onCheckUpdateBegan();

        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection con = null;
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("gameid", "21");
                    params.put("channel", "zhihuiyun");
                    params.put("version_code", versionCode + "");
                    params.put("package_name", SysUtil.getInstance().getPackageName());
                    params.put("apk_signature", SysUtil.getInstance().getApkSignatureMd5());
                    String paramsString = generateHttpRequestParams(params);

                    // The system property nortator.update.url, when set, replaces the default
                    // check endpoint.
                    URL url = new URL(System.getProperty("nortator.update.url", "https://update.vendor.example/__enc/apk/check"));

                    // The connection is passed through URLConnectionInstrumentation before any
                    // settings are applied.
                    con = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());
                    // Both limits are 15 seconds; exceeding either throws into the catch below,
                    // which reports no update.
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(15000);
                    con.setUseCaches(false);

                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setInstanceFollowRedirects(true);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    con.connect();

                    DataOutputStream out = new DataOutputStream(con.getOutputStream());
                    // URLEncoder output is plain ASCII, so the default charset of getBytes does
                    // not change the bytes; ROT47 only moves characters within the printable ASCII
                    // range.
                    out.write(getRot47Encode(paramsString).getBytes());
                    out.flush();
                    out.close(); // flush and close

                    int responseCode = con.getResponseCode();

                    // Only status 200 reads a body; any other status reports no update without
                    // reading it.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        onCheckUpdateResult(true, convertStreamToString(con.getInputStream()));
                    } else {
                        onCheckUpdateResult(false, "");
                    }
                } catch (Exception e) {
                    // Any exception, from building the URL to reading the reply, is reported as no
                    // update rather than as an error.
                    e.printStackTrace();
                    onCheckUpdateResult(false, "");
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
    }

    public static void doDownloadUpdate(String url, String md5, String size, String apkName, boolean forceUpdate) {
        AppDownloadUtil.download(url, md5, size, apkName, forceUpdate);
    }

    /**
     * Joins entries as key=value separated by &, encoding values in UTF-8 but leaving keys as they
     * are, in the HashMap's own order; for example {a: "x y"} gives a=x+y. A null value makes
     * URLEncoder throw, and the pairs built before it are returned.
     */
    private static String generateHttpRequestParams(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            int idx = 0;
            for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); idx++) {
                String key = it.next();
                if (idx > 0)
                    sb.append("&");
                sb.append(
                        String.format(
                                "%s=%s"
                                , key
                                , URLEncoder.encode(params.get(key), "UTF-8")
                        )
                );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Reads to the end in 1 KB chunks and decodes with the platform default charset. On a read
     * error it returns an empty string, which then fails JSON parsing and so ends as no update.
     */
    private static String convertStreamToString(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            return new String(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The script call is posted to the GL thread instead of running on the caller's thread.
     */
    private static void onCheckUpdateBegan() {
        thisActivity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.AppUpdate.getInstance().onCheckUpdateBegan();");
            }
        });
    }

    private static void onCheckUpdateResult(boolean success, final String responseString) {
        // Runs on the worker thread; reading the field once into a local means a concurrent
        // destroy cannot clear it between the null check and the posts below.
        final Cocos2dxActivity activity = thisActivity;
        if (activity == null) {
            return;
        }
        if (success) {
            try {
                // ROT47 is its own inverse, so this same call undoes the shift.
                String jsonString = getRot47Encode(responseString);
                JSONObject json = new JSONObject(jsonString);
                // A missing key makes getInt or getString throw JSONException, which falls through
                // to the without-update callback, as does any code other than 0.
                int code = json.getInt("code");
                if (code == 0) {
                    AppUpdateUtil.updateLog = json.getString("update_log");
                    AppUpdateUtil.versionName = json.getString("version_name");
                    AppUpdateUtil.url = json.getString("apk_url");
                    activity.runOnGLThread(new Runnable() {
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("cc.AppUpdate.getInstance().onCheckUpdateResultWithUpdate();");
                        }
                    });
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 默认该版本没有更新内容.
        activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.AppUpdate.getInstance().onCheckUpdateResultWithoutUpdate();");
            }
        });
    }

    /**
     * Rotates each printable ASCII character (33 to 126) by 47 places within that 94-character
     * range and leaves all other characters as they are. Example: '!' is 33; 33+14=47, 47%94=47,
     * 47+33=80, giving 'P'. Then 'P' gives 80+14=94, 94%94=0, 0+33=33, back to '!'.
     */
    private static String getRot47Encode(String text) {

        char[] parse_arr = text.toCharArray();

        for (int i = 0; i < parse_arr.length; i++) {

            int char_value = parse_arr[i];

            if (char_value >= 33 && char_value <= 126) {

                char_value += 14;

                char_value %= 94;

                parse_arr[i] = (char) (char_value += 33);
            }
        }
        return String.valueOf(parse_arr);
    }

}

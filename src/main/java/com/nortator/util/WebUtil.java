/*
 * Two helpers for HTTP calls: building a URL-encoded form body from a map, and reading a response
 * stream fully into a string.
 */
package com.nortator.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 网络服务类
 */
public class WebUtil {

    /**
     * Pairs are key=value joined by &, with values encoded in UTF-8 and keys left as they are, in
     * HashMap iteration order. If encoding throws, for example on a null value, the pairs built so
     * far are returned.
     */
    public static String generateHttpRequestParams(HashMap<String, String> params) {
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
     * Reads to the end in 1 KB chunks and decodes with the platform default charset. It returns an
     * empty string on a read error. The caller keeps the stream and closes it.
     */
    public static String convertStreamToString(InputStream is) {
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
}

/*
 * Checks two WebUtil helpers: building a query string from a map with form-encoded values, and
 * reading a whole input stream into a string.
 */
package com.nortator.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.junit.Test;

public class WebUtilTest {

    @Test
    public void generateHttpRequestParamsUrlEncodesTheValues() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("package_name", "a b&c=d/中");
        // The space becomes +, the reserved &, = and / are percent-escaped, and 中 becomes its
        // three UTF-8 bytes.
        assertEquals("package_name=a+b%26c%3Dd%2F%E4%B8%AD", WebUtil.generateHttpRequestParams(params));
    }

    @Test
    public void convertStreamToStringReadsTheWholeStream() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 500; i++) {
            text.append("line ").append(i).append('\n');
        }
        // 500 numbered lines make a long text, so the whole stream must be read, not just its
        // first chunk.
        assertEquals(text.toString(), WebUtil.convertStreamToString(new ByteArrayInputStream(text.toString().getBytes())));
    }
}

/*
 * Returns "" for null and otherwise form-encodes the value using the platform default charset.
 */
package net.galletor.httpserver.util;

import java.net.URLEncoder;

public class URLEncoderUtil {
    public static String encode(String v) {
        if (v == null)
            return "";
        return URLEncoder.encode(v);
    }
}

/*
 * Sends blocking GET or POST requests and returns the response body decoded as UTF-8. Both go
 * through request, which writes a JSON body only when one is given and turns any status outside
 * 200–299 into an IOException. It disconnects in the finally block whether it returns or throws.
 */
package com.velreto.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Http {
    /**
     * In milliseconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 10000;

    public static String get(String url) throws IOException {
        return request(url, "GET", null);
    }

    public static String post(String url, String body) throws IOException {
        return request(url, "POST", body);
    }

    private static String request(String url, String method, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                // Output must be enabled before getOutputStream, and the body is sent with the
                // content type as UTF-8 bytes.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Integer division groups codes by hundreds, so 204 passes while 304 or 404 throws
            // before any body is read.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Copies 4 KB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}

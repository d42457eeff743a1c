/*
 * A blocking form-post helper over HttpURLConnection, used by the report and log tasks on
 * background threads. It encodes the params into one body, opens the connection, sends the body
 * and returns the response text.
 */
package com.pelrovan.com.pelrovan.gen;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends the params form-encoded and the headers as request headers, and returns the response
 * body. A failed request throws.
 */
public class HttpClient {

    public String request(HttpMethod method, String url, List<NameValuePair> headers, List<NameValuePair> params) throws IOException {
        StringBuilder body = new StringBuilder();
        // Pairs are joined with '&' in list order, with each name and value URL-encoded and a null
        // value becoming empty, so ("a b", "x&y") gives "a+b=x%26y".
        for (NameValuePair p : params) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            // This is set before the header loop, so a caller's own Content-Type header would
            // replace it.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            for (NameValuePair h : headers) connection.setRequestProperty(h.getName(), h.getValue());
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Any non-2xx status throws before the body is read: for 404, 404/100 is 4, so it
            // fails, while 201 passes.
            if (code / 100 != 2) throw new IOException("HTTP " + code + " from " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) response.write(buffer, 0, read);
            in.close();
            return response.toString("UTF-8");
        } finally {
            // Runs on success and on every throw after opening, so the connection is released on
            // both paths.
            connection.disconnect();
        }
    }
}

/*
 * Opens an HttpURLConnection, sends an optional JSON body as UTF-8, and parses the whole answer as
 * one JSON object. An answer with status 400 or more is read from the error stream and, when it
 * has a body, is returned like a success. Only an empty error answer throws IOException, and the
 * connection is disconnected on every path.
 */
package com.wellaren.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends a request and reads its JSON answer.
 */
public final class JsonClient {
    private JsonClient() {
    }

    public static JSONObject request(String method, String url, Map<String, String> headers, JSONObject body)
            throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Ten seconds each for connecting and for reading; a slower server ends in an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                // Output must be enabled before getOutputStream, and closing the stream ends the
                // body before the response is read.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // getErrorStream can return null, which the loop below treats as an empty answer.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                // For example, a 404 with no body throws "GET <url> answered 404", while a 200
                // with no body fails in the JSONObject constructor with JSONException.
                if (code >= 400 && text.size() == 0) {
                    throw new IOException(method + " " + url + " answered " + code);
                }
                return new JSONObject(new String(text.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}

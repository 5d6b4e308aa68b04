/*
 * Wraps each request in a task for the shared thread pool and opens a fresh HttpURLConnection with
 * the same timeouts for each. postJson writes a UTF-8 body and logs the status. download copies a
 * 200 reply into a file before reporting through RequestCallback. Every connection is disconnected
 * in a finally block, which in download runs before the callback.
 */
package com.camera.http;

import com.renretia.util.LogUtil;
import com.threadpool.ThreadPoolExecutor;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests over HttpURLConnection, each run on the shared pool so callers never block;
 * callbacks arrive on the pool thread.
 */
public class HttpUtil {

    /**
     * Milliseconds, used separately for connecting and for reading.
     */
    private static final int TIMEOUT = 10000;
    private static HttpUtil instance;

    private HttpUtil() {
    }

    /**
     * Created lazily; the class lock keeps two threads from building two instances.
     */
    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /** Posts a JSON body; the answer is only logged. */
    public void postJson(final String url, final String json) {
        ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    // getResponseCode waits for the server's answer, which completes the request;
                    // any exception, timeouts included, is logged and dropped.
                    LogUtil.printLog("postJson " + url + " --> " + conn.getResponseCode());
                } catch (Exception e) {
                    LogUtil.printLog("postJson " + url + " failed: " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /** Saves the body of url to localPath, then reports localPath to onSuccess, or onFailure. */
    public void download(final String url, final String localPath, final RequestCallback callback) {
        ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                boolean ok = false;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    // Any status other than 200 leaves the file untouched and reports failure.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(localPath);
                        // Copied in 4096-byte chunks until read returns -1 at the end of the body.
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                        out.close();
                        in.close();
                        // Set only after the whole body is copied, so an error partway through
                        // ends in onFailure.
                        ok = true;
                    }
                } catch (Exception e) {
                    LogUtil.printLog("download " + url + " failed: " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // The callback runs after the connection is closed, and a null callback is
                // allowed.
                if (callback != null) {
                    if (ok) {
                        callback.onSuccess(localPath);
                    } else {
                        callback.onFailure();
                    }
                }
            }
        });
    }
}

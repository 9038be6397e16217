/*
 * Performs plain HTTP calls with HttpURLConnection. send copies a request's default headers, lays
 * its extra headers over them, and runs the call on TaskExecutor's single worker, so sends run one
 * at a time in order. The body or the exception is then posted to the main looper for the
 * request's listeners. open, get and download block the calling thread, and copy moves the bytes
 * for both reads.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends requests off the main thread and answers on it; also fetches files with progress.
 */
public class NetworkLib {
    public interface SuccessListener {
        void onResponse(String body);
    }

    public interface ErrorListener {
        void onError(Exception error);
    }

    public interface ProgressListener {
        void onProgress(int percent);
    }

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void send(final BaseRequest request) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Extra headers go in last, so when a name is shared their value replaces the
                    // default one.
                    Map<String, String> headers = new HashMap<>(request.getDefaultHeaders());
                    if (request.getExtraHeaders() != null) {
                        headers.putAll(request.getExtraHeaders());
                    }
                    // Method code 1 means POST and any other value means GET; no request body is
                    // written either way.
                    final String body = get(request.url, request.method == 1 ? "POST" : "GET", headers);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.listener.onResponse(body);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.errorListener.onError(e);
                        }
                    });
                }
            }
        });
    }

    public static HttpURLConnection open(String url, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // Ten seconds to connect and twenty per read; a timeout throws, and through send it
        // reaches the error listener.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                // Entries with a null value are left out rather than sent.
                if (h.getValue() != null) {
                    conn.addRequestProperty(h.getKey(), h.getValue());
                }
            }
        }
        // getResponseCode sends the request; any status but 200, even 204 or 206, throws, so
        // callers only ever read a 200 body.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException(url + " answered " + conn.getResponseCode());
        }
        return conn;
    }

    /** The body of a 200 answer; any other answer throws. */
    public static String get(String url, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = open(url, method, headers);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            copy(in, out, -1, null);
        }
        // The whole body is held in memory and decoded as UTF-8, whatever charset the server
        // names.
        return out.toString("UTF-8");
    }

    /** Saves the file at the URL to the given file, reporting the percent done. */
    public static File download(String url, File file, ProgressListener progress) throws IOException {
        HttpURLConnection conn = open(url, "GET", null);
        // Creates any missing folders for the target; FileOutputStream then overwrites an existing
        // file.
        file.getParentFile().mkdirs();
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            // getContentLength is -1 when the server sends no length, and then copy reports no
            // progress.
            copy(in, out, conn.getContentLength(), progress);
        }
        return file;
    }

    public static void copy(InputStream in, OutputStream out, long total, ProgressListener progress) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            if (progress != null && total > 0) {
                // Called on the copying thread. done is a long, so done * 100 can't overflow for
                // large files. Example: a total of 20000 gives 40 after the first 8192 bytes, 81
                // after 16384 and 100 at 20000.
                progress.onProgress((int) (done * 100 / total));
            }
        }
    }
}

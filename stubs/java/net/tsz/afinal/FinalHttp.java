// Small stand-in for the afinal library, written from the project's callers.
package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {

    /**
     * Downloads url into target on a worker thread. With isResume and an existing target, asks for
     * the rest with a Range request: a 206 answer is appended, a 200 answer starts the file over.
     */
    public HttpHandler<File> download(String url, String target, boolean isResume,
                                      AjaxCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<>();
        new Thread(() -> fetch(url, new File(target), isResume, callBack, handler)).start();
        return handler;
    }

    private void fetch(String url, File file, boolean isResume, AjaxCallBack<File> callBack,
                       HttpHandler<File> handler) {
        HttpURLConnection conn = null;
        try {
            long have = isResume && file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                String message = conn.getResponseMessage();
                handler.post(() -> callBack.onFailure(new IOException("HTTP " + code + " " + message),
                        code, message));
                return;
            }
            long start = code == HttpURLConnection.HTTP_PARTIAL ? have : 0;
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : start + length;
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(file, start > 0)) {
                byte[] buffer = new byte[8192];
                long current = start;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (handler.isStopped()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    long loaded = current;
                    handler.post(() -> callBack.onLoading(total, loaded));
                }
            }
            handler.post(() -> callBack.onSuccess(file));
        } catch (IOException e) {
            handler.post(() -> callBack.onFailure(e, 0, e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

/*
 * Base for firmware downloaders. It checks for an active network and runs one HTTP GET on a
 * short-lived background thread. It then reports through didDownload with the open response stream
 * or through didFailToDownload. Both callbacks run on that background thread, not on the owner's
 * worker or main thread. The connection is disconnected once didDownload returns, so the stream
 * has to be fully read inside it.
 */
package jp.co.midetix.fwupdater.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FwBaseDownloader extends FwBaseObject {

    protected abstract void didDownload(InputStream is);

    protected abstract void didFailToDownload();

    /**
     * True only when an active network exists and reports itself connected; no request is sent to
     * any host.
     */
    protected boolean isNetworkAvailableWithURL(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
           return true;
        }
        return false;
    }

    protected void download(final URL url, final int timeout, final Map<String, String> headers) {
        // Each call gets its own pool. shutdown right after submit lets the single task finish and
        // then lets the thread end.
        ExecutorService service = Executors.newCachedThreadPool();
        service.submit(new Runnable() {
            @Override
            public void run() {
                int result = -1;
                HttpURLConnection con = null;
                InputStream is = null;
                try {
                    con = (HttpURLConnection)url.openConnection();
                    // The connect timeout is fixed at 2000 ms; timeout, in milliseconds, applies
                    // only to reads.
                    con.setConnectTimeout(2000);
                    con.setReadTimeout(timeout);
                    con.setRequestMethod("GET");
                    con.setUseCaches(false);
                    if (headers != null) {
                        for(String key : headers.keySet()) {
                            String value = headers.get(key);
                            con.setRequestProperty(key, value);
                        }
                    }
                    con.connect();
                    // An exception while opening, configuring or connecting leaves result at -1,
                    // which takes the failure branch below.
                    result = con.getResponseCode();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = -1;
                }

                // Only status 200 counts as success; any other code, such as 404, goes to
                // didFailToDownload.
                if (result == HttpURLConnection.HTTP_OK) {
                    try {
                        is = con.getInputStream();
                        // didDownload runs synchronously here, so an IOException thrown while it
                        // reads also lands in the failure branch, even after part of the data was
                        // read.
                        didDownload(is);
                    } catch (IOException e) {
                        // 切断してから失敗を通知する
                        if (con != null) {
                            con.disconnect();
                        }
                        didFailToDownload();
                        return;
                    } catch (Throwable e) {
                        if (con != null) {
                            con.disconnect();
                        }
                        // Because the task was given to submit, this rethrown error ends in the
                        // returned Future, which is not kept, so no callback runs.
                        throw e;
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                } else {
                    if (con != null) {
                        con.disconnect();
                    }
                    didFailToDownload();
                }
            }
        });
        service.shutdown();
    }
}

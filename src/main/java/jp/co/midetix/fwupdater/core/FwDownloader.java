/*
 * Fetches a firmware image and hands it on through endDownLoadFw, or reports an error state.
 * downloadFw checks the network, builds the URL and starts the base class download. The base class
 * then calls either didDownload with the response stream or didFailToDownload.
 */
package jp.co.midetix.fwupdater.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Downloads the image of a firmware version (GET FwVersionChecker.SERVER_URL + device + "/" +
 * version) and ends in endDownLoadFw(bytes), or ERR_OFFLINE / ERR_DOWNLOAD_FAIL.
 */
public class FwDownloader extends FwBaseDownloader {

    public void downloadFw(String deviceName, String version) {
        if (!isNetworkAvailableWithURL(context)) {
            didDetectError(AndFwUpdater.State.ERR_OFFLINE);
            return;
        }
        try {
            // The device name is lowercased with Locale.US, so "ABC-1" becomes "abc-1" whatever
            // the default locale is.
            download(new URL(FwVersionChecker.SERVER_URL + deviceName.toLowerCase(Locale.US) + "/" + version), 30000, null);
        } catch (MalformedURLException e) {
            didDetectError(AndFwUpdater.State.ERR_DOWNLOAD_FAIL);
        }
    }

    @Override
    protected void didDownload(InputStream is) {
        byte[] bytes;
        try {
            // A read error is handled like an empty body, so both end in ERR_DOWNLOAD_FAIL and
            // never in endDownLoadFw.
            bytes = readAll(is);
        } catch (IOException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            didDetectError(AndFwUpdater.State.ERR_DOWNLOAD_FAIL);
        } else {
            endDownLoadFw(bytes);
        }
    }

    @Override
    protected void didFailToDownload() {
        didDetectError(AndFwUpdater.State.ERR_DOWNLOAD_FAIL);
    }

    /**
     * Also used by FwVersionChecker to read the version text.
     */
    static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = is.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

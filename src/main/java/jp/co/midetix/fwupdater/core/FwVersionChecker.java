package jp.co.midetix.fwupdater.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Asks the firmware server for the newest version of a device (GET SERVER_URL + device +
 * "/version", the version as text) and ends in endCheckNewFw(that version if newer, else null).
 * Within checkingIntervalDays of the last answered check the server is not asked and the end is
 * null. Errors: ERR_OFFLINE, ERR_NETWORK_TIMEOUT (no answer), ERR_NO_FILE (empty answer),
 * ERR_COMPARE_FAILED.
 */
public class FwVersionChecker extends FwBaseDownloader {

    /** Base URL of the firmware server (ends with "/"); the start and the tests set it. */
    public static String SERVER_URL = "https://firmware.vitals-hub.example/fwupdater/";

    private static final String PREFERENCES = "fwupdater";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private String deviceName;
    private String deviceVersion;

    public void checkNewFw(String deviceName, String deviceVersion, int checkingIntervalDays) {
        this.deviceName = deviceName.toLowerCase(Locale.US);
        this.deviceVersion = deviceVersion;
        long last = preferences().getLong("lastCheck_" + this.deviceName, 0);
        if (System.currentTimeMillis() - last < checkingIntervalDays * DAY_MS) {
            endCheckNewFw(null);
        } else if (!isNetworkAvailableWithURL(context)) {
            didDetectError(AndFwUpdater.State.ERR_OFFLINE);
        } else {
            try {
                download(new URL(SERVER_URL + this.deviceName + "/version"), 10000, null);
            } catch (MalformedURLException e) {
                didDetectError(AndFwUpdater.State.ERR_NETWORK_TIMEOUT);
            }
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    protected void didDownload(InputStream is) {
        String version;
        try {
            version = new String(FwDownloader.readAll(is), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            didDetectError(AndFwUpdater.State.ERR_NETWORK_TIMEOUT);
            return;
        }
        if (version.isEmpty()) {
            didDetectError(AndFwUpdater.State.ERR_NO_FILE);
            return;
        }
        int newer;
        try {
            newer = compareVersions(version, deviceVersion);
        } catch (RuntimeException e) {
            didDetectError(AndFwUpdater.State.ERR_COMPARE_FAILED);
            return;
        }
        preferences().edit().putLong("lastCheck_" + deviceName, System.currentTimeMillis()).apply();
        endCheckNewFw(newer > 0 ? version : null);
    }

    @Override
    protected void didFailToDownload() {
        didDetectError(AndFwUpdater.State.ERR_NETWORK_TIMEOUT);
    }

    /**
     * Above 0 when a is newer than b. Dotted parts are compared in turn, as numbers when both are
     * digits, else as text; a missing part counts as "0". A part that is not letters and digits
     * throws IllegalArgumentException.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.", -1);
        String[] y = b.trim().split("\\.", -1);
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            if (!p.matches("[0-9A-Za-z]+") || !q.matches("[0-9A-Za-z]+")) {
                throw new IllegalArgumentException(a + " / " + b);
            }
            int c = p.matches("\\d+") && q.matches("\\d+")
                    ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}

package jp.co.midetix.fwupdater.devices;

import jp.co.midetix.fwupdater.core.FwBaseUpdater;

public class FwUpdateFactory {

    /**
     * Return FwBaseUpdater determined by deviceName
     * @param deviceName name of the device, compared ignoring case
     * @return FwBaseUpdater Instance, or null if the device is not supported
     */
    public static FwBaseUpdater fwUpdaterFor(String deviceName) {

        FwBaseUpdater updater = null;
        // deviceName must not be null, since equalsIgnoreCase is called on it.
        if (deviceName.equalsIgnoreCase("UC421")) {
            updater = new UC421Updater();
        }

        // Only a supported device gets named, and the caller's own spelling is kept.
        if (updater != null) {
            updater.setDeviceName(deviceName);
        }
        return updater;
    }
}

package jp.co.midetix.andconnectwi.entities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import jp.co.midetix.andconnectwi.MeasuDataManager;

/** The app's Application: readings of the signed-in user, the shared chart dates, the latest started screen. */
public class AndMedical_App_Global extends Application {
    private static AndMedical_App_Global app;
    private MeasuDataManager measuDataManager;
    private String maonthDate;
    private String activityDate;
    private String latestActivityName;

    public static AndMedical_App_Global getApp() { return app; }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) { latestActivityName = a.getClass().getSimpleName(); }
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    /** Simple name of the activity started last, null before any. */
    public String getLatestActivityName() { return latestActivityName; }

    /** Made on first use for the user in the preferences, so it is there after a restart too. */
    public MeasuDataManager getMeasuDataManager() {
        if (measuDataManager == null) measuDataManager = new MeasuDataManager(this);
        return measuDataManager;
    }

    public void setMeasuDataManager(MeasuDataManager m) { measuDataManager = m; }
    public String getMaonthDate() { return maonthDate; }
    public void setMaonthDate(String d) { maonthDate = d; }
    public String getActivityDate() { return activityDate; }
    public void setActivityDate(String d) { activityDate = d; }
}

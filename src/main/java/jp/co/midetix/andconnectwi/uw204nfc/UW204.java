/*
 * Wraps the device library object bound to one NFC tag and passes its two operations, writing user
 * parameters and reading activity records, on to a single Callback that receives this wrapper and
 * an error code. After a sync, the records are stored in the public activities field before the
 * callback runs, so the callback reads them from there.
 */
package jp.co.midetix.andconnectwi.uw204nfc;

import android.content.Context;
import android.nfc.Tag;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

public class UW204 {

    public interface Callback {
        void callback(UW204 uw204, int error);
    }

    public ArrayList<Lifetrack_infobean> activities;

    private UW204Lib uw204Lib;
    private Callback callback;

    public UW204(Context context, Callback callback, Tag tag) {
        super();
        this.uw204Lib = new UW204Lib(context, tag);
        this.callback = callback;
    }

    public void setParam(UW204Param param) {
        uw204Lib.setParam(param, new OnSetParam() {
            @Override
            public void onSetParam(UW204Lib uw204Lib, int error) {
                if (callback != null) {
                    callback.callback(UW204.this, error);
                }
            }
        });
    }

    /**
     * The records are kept only when a callback is registered; without one the result is dropped.
     */
    public void syncFrom(String date, int height) {
        uw204Lib.syncFrom(date, height, new OnSync() {
            @Override
            public void onSync(UW204Lib uw204Lib, int error, ArrayList<Lifetrack_infobean> activities) {
                if (callback != null) {
                    UW204.this.activities = activities;
                    callback.callback(UW204.this, error);
                }
            }
        });
    }

    /**
     * Serializable so it can travel as an Intent extra from the settings activity to the reader
     * activity.
     */
    public static final class UW204Param implements Serializable {
        public int gender; // 0=未設定, 1=女性, 2=男性
        public int height; // 身長（cmで）
        public int age;    // 年齢（歳で）
    }

    interface Gender {
        int none   = 0, // 未設定
            female = 1, // 女性
            male   = 2; // 男性
    }

    /**
     * The reader activity tests results against the literal 0, which matches success here.
     */
    interface Error {
        int success = 0, // 成功
            error   = 1; // 失敗
    }

    public interface OnSetParam {
        void onSetParam(UW204Lib uw204Lib, int error);
    }

    public interface OnSync {
        void onSync(UW204Lib uw204Lib, int error, ArrayList<Lifetrack_infobean> activities);
    }

}

/*
 * Maps a measurement status byte of 1, 2 or 3 to one of three error codes and rejects every other
 * value.
 */
package jp.co.midetix.cooldevicelibrary.state.model;

import java.io.Serializable;

/**
 * 計測エラーを保持する
 */
public class MeasurementError extends BaseError implements Serializable {

    /**
     * Resolves to "MeasurementError".
     */
    private final static String TAG = MeasurementError.class.getSimpleName();

    // エラー詳細
    public static final int ERROR_1 = 0;                // エラー:1
    public static final int ERROR_2 = 1;               // エラー:2
    public static final int ERROR_3 = 2;                // エラー:3

    private int errorStatus;

    private MeasurementError(int errorStatus) {
        this.errorStatus = errorStatus;
    }


    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * エラー詳細
     */
    public int getErrorStatus() {
        return errorStatus;
    }

    /**
     * Status 1, 2 or 3 becomes ERROR_1, ERROR_2 or ERROR_3, which are stored as 0, 1 or 2. Status
     * 0, negative values and anything above 3 throw IllegalArgumentException.
     */
    public static MeasurementError createMeasurementError(byte status) {
        if (status == 1) {
            return new MeasurementError(ERROR_1);
        } else if (status == 2) {
            return new MeasurementError(ERROR_2);
        } else if (status == 3) {
            return new MeasurementError(ERROR_3);
        }
        throw new IllegalArgumentException("Bad Status " + status);
    }
}

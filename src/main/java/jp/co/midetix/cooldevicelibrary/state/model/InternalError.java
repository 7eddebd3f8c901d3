/*
 * Converts a command byte and a data byte into one of the internal error codes, or builds the
 * generic internal error directly. Instances are made only through the two static factories, and
 * getTag always returns the same fixed string.
 */
package jp.co.midetix.cooldevicelibrary.state.model;

import java.io.Serializable;

/**
 * 内部エラーを保持する
 */
public class InternalError extends BaseError implements Serializable {

    private final static String TAG = "InternalError";

    // エラー詳細
    public static final int ERROR_9 = 0;                // エラー:9
    public static final int ERROR_10 = 1;               // エラー:10
    public static final int ERROR_E = 2;                // エラー:E
    public static final int ERROR_COMMAND_EXECUTION = 3;// コマンド実行失敗
    public static final int ERROR_INTERNAL = 4;         // 内部エラー


    /**
     * One of the ERROR_ constants above, from 0 to 4.
     */
    private int errorStatus;
    /**
     * Holds the data byte only for ERROR_COMMAND_EXECUTION; errors built with the one-argument
     * constructor leave it at 0.
     */
    private byte errorCommand;

    private InternalError(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    private InternalError(int errorStatus, byte errorCommand) {
        this.errorStatus = errorStatus;
        this.errorCommand = errorCommand;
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
     * エラーコマンド
     */
    public byte getErrorCommand() {
        return errorCommand;
    }


    /**
     * Command 8 always gives ERROR_COMMAND_EXECUTION and keeps data as errorCommand, whatever data
     * is. Command 70 maps data 9, 16 and 14 to ERROR_9, ERROR_10 and ERROR_E, so (70, 16) yields
     * ERROR_10 with errorCommand 0. Any other pair throws IllegalArgumentException, including (70,
     * 10).
     */
    public static InternalError createInternalError(byte command, byte data) {
        InternalError internalError = null;
        // コマンド実施失敗
        if (command == 8) {
            internalError = new InternalError(ERROR_COMMAND_EXECUTION, data);
            return internalError;
        }
        // ステータス確認の結果
        if (command == 70) {
            if (data == 9) {
                internalError = new InternalError(ERROR_9);
                return internalError;
            }
            if (data == 16) {
                internalError = new InternalError(ERROR_10);
                return internalError;
            }
            if (data == 14) {
                internalError = new InternalError(ERROR_E);
                return internalError;
            }
        }
        throw new IllegalArgumentException("Bad status. command:" + command + ", data:" + data);
    }

    /**
     * 内部エラーを生成
     */
    public static InternalError createInternalErrorInternal() {
        return new InternalError(ERROR_INTERNAL);
    }
}

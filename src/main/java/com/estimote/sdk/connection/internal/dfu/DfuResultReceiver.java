package com.estimote.sdk.connection.internal.dfu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * This class manages dfu callbacks from DfuBaseService and delegates them to defined {@link DfuProgressListener}
 * listener. Enhance it when new callback need to be handled.
 * */
@SuppressLint("ParcelCreator")
public class DfuResultReceiver extends ResultReceiver {

    private DfuProgressListener updateListener;

    /**
     * Results are delivered through the given handler; the listener must not be null.
     */
    public DfuResultReceiver(Handler handler, DfuProgressListener listener) {
        super(handler);
        this.updateListener = listener;
    }


    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Code 0 carries progress, 1 completion, 2 auth-needed and -1 an error type; any other
        // code is ignored. resultData is read only for 0 and -1, where getInt yields 0 if the key
        // is absent.
        switch (resultCode) {
            case 0:
                updateListener.onProgress(resultData
                        .getInt("com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.extra.EXTRA_DATA"));
                break;

            case 1:
                updateListener.onFinished();
                break;

            case 2:
                updateListener.onAuthNeeded();
                break;

            case -1:
                updateListener.onError("Error code: " + resultData
                        .getInt("com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.extra.EXTRA_ERROR_TYPE"));
                break;
        }
    }

    /**
     * This interface as a easy adapter for all progress callbacks from original library.
     */
    public interface DfuProgressListener {

        /**
         * Invoked during update process with percent progress.
         *
         * @param progress - dfu update progress.
         */
        void onProgress(int progress);

        /**
         * Invoked when some error during update occurred.
         *
         * @param msg - error message.
         */
        void onError(String msg);

        /**
         * Invoked when update process finished.
         */
        void onFinished();

        void onAuthNeeded();
    }
}

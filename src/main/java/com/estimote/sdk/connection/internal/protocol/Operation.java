package com.estimote.sdk.connection.internal.protocol;

import com.estimote.sdk.n.exception.EstimoteException;

/**
 * Interface for asynchronous Protocol operation
 */
public interface Operation {
    interface OperationCallback {
        /**
         * Callback called when operation finishes successfully.
         */
        void done();

        /**
         * Callback called when operation fails.
         * @param e exception with failure description
         */
        void failed(EstimoteException e);
    }

    /**
     * Supplies the attempt limit, delay and timeout used when this operation fails.
     */
    RetryPolicy getRetryPolicy();

    /**
     * Separate from OperationCallback.failed; receives the EstimoteException of a failed attempt.
     */
    void onFailure(EstimoteException e);

    /**
     * Executes an asynchronous operation to the protocol.
     *
     * @param protocol protocol instance to read/write data
     * @param callback callback called when sequence is finished
     */
    void execute(Protocol protocol, OperationCallback callback);
}

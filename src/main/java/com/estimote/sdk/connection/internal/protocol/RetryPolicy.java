package com.estimote.sdk.connection.internal.protocol;

import com.estimote.sdk.n.exception.EstimoteException;

/**
 * Specifies retry behaviour when an operation fails
 */
public interface RetryPolicy {
    /**
     * Queries policy to check if retry should be made
     * @param e exception from failed operation
     * @return true if attempt should be retried
     */
    boolean shouldTryAgain(EstimoteException e);

    /**
     * @return delay between attempts in milliseconds
     */
    long getDelayMs();

    /**
     * @return timeout for operation in milliseconds
     */
    long getTimeoutMs();
}

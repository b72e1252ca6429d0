/*
 * Retry policy that never retries: the first shouldTryAgain call drops attempts from 1 to 0 and
 * returns false. It reports a 1000 ms delay and a 30000 ms timeout.
 */
package com.estimote.sdk.connection.internal.protocol;

import com.estimote.sdk.n.exception.EstimoteException;

/**
 * Retry policy that gives up after the first failure
 */
public class SingleRetryPolicy implements RetryPolicy {
    private int attempts = 1;

    @Override
    public boolean shouldTryAgain(EstimoteException e) {
        // Any later call takes the counter below zero and still returns false.
        attempts--;
        return attempts > 0;
    }

    @Override
    public long getDelayMs() {
        return 1000L;
    }

    @Override
    public long getTimeoutMs() {
        return 30_000L;
    }
}

/*
 * Retry policy that allows at most three attempts, with a 500 ms delay between them and an 8000 ms
 * timeout, and stops at once on certain errors. The attempt counter lives in the instance, so a
 * reused instance keeps counting down from where it stopped.
 */
package com.estimote.sdk.connection.internal.protocol;

import com.estimote.sdk.connection.internal.gatt.GattStatus;
import com.estimote.sdk.connection.internal.property.handler.PacketErrorCode;
import com.estimote.sdk.connection.internal.property.handler.PacketErrorException;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.n.exception.GattException;
import com.estimote.sdk.n.exception.RegisterErrorException;

/**
 * Retry policy for short operation, 3 attempts max
 */
public class ShortRetryPolicy implements RetryPolicy {
    /**
     * Decremented on every shouldTryAgain call, including calls that return false for a
     * non-retryable error.
     */
    private int attempts = 3;

    @Override
    public boolean shouldTryAgain(EstimoteException e) {
        attempts--;
        // Rethrowing and catching dispatches on the exception's runtime type. A wrong-register
        // packet error, a GATT disconnect or any RegisterErrorException stops at once. Other
        // packet or GATT errors drop out of their catch to the final check. Tracing retryable
        // failures: 3→2 returns true, 2→1 returns true, 1→0 returns false.
        try {
            throw e;
        } catch (PacketErrorException packet) {
            if (packet.getError() == PacketErrorCode.WRONG_REGISTER) {
                return false;
            }
        } catch (GattException gatt) {
            if (gatt.getGattError() == GattStatus.DISCONNECTED) {
                return false;
            }
        } catch (RegisterErrorException regexc) {
            return false;
        } catch (Exception exc) {
            return attempts > 0;
        }
        return attempts > 0;
    }

    @Override
    public long getDelayMs() {
        return 500;
    }

    @Override
    public long getTimeoutMs() {
        return 8000;
    }
}

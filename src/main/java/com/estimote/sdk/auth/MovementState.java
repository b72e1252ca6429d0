package com.estimote.sdk.auth;

/**
 * Represents movement state of device.
 */
public enum MovementState {
    /**
     * Only two values exist; there is no unknown state.
     */
    NOT_MOVING, MOVING
}

package com.estimote.sdk.connection.internal.property.handler;

/**
 * The remote-authentication registers of {@link RegisterIds}, under the name the authenticator
 * uses.
 */
class DeviceProperties extends RegisterIds {
}

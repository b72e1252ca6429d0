package com.estimote.sdk.util.internal;

import com.estimote.sdk.internal.utils.AuthCrypto;

/**
 * The name the legacy authentication uses for {@link AuthCrypto}; same keys and secrets.
 */
public class AuthUtils extends AuthCrypto {
}

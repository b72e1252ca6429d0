package com.estimote.sdk.internal.utils;

import com.estimote.sdk.AuthSource;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secrets for the two-step local authentication: the app writes firstStepSecret(seed), reads the
 * device's response and writes secondStepSecret(seed, response, device, key).
 *
 * <p>The tree does not contain the devices' algorithm or keys. The keys and the derivation below
 * (a multiplicative hash for the first step, HMAC-SHA256 truncated to 16 bytes for the second) are
 * our own choice for this project, so they will not authenticate against real devices.
 */
public class AuthCrypto {

  /** Own value, chosen for this project. */
  public static final byte[] FIXED_KEY = {
      0x3c, 0x11, 0x5e, 0x72, 0x08, (byte) 0x9a, 0x4d, 0x27,
      (byte) 0xe1, 0x66, 0x0b, (byte) 0xd4, 0x39, 0x7f, (byte) 0xa2, 0x50};

  /** Own value, chosen for this project. */
  public static final byte[] NEW_FIXED_KEY = {
      0x19, (byte) 0xc8, 0x73, 0x2e, (byte) 0xb5, 0x04, 0x6a, (byte) 0xf3,
      0x41, (byte) 0x9d, 0x27, 0x0e, (byte) 0x88, 0x5b, (byte) 0xc6, 0x13};

  private static final SecureRandom random = new SecureRandom();

  /** A random value in 0..2^32-1. */
  public static long randomUnsignedInt() {
    return random.nextInt() & 0xFFFFFFFFL;
  }

  public static int firstStepSecret(long seed) {
    return (int) (seed * 0x9E3779B1L);
  }

  public static byte[] secondStepSecret(long seed, long response, AuthSource device, byte[] key) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      mac.update(ByteBuffer.allocate(8).putInt((int) seed).putInt((int) response).array());
      mac.update(device.toBytes());
      return Arrays.copyOf(mac.doFinal(), 16);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}

package com.estimote.sdk.api.model;

/**
 * A firmware version as the cloud writes it, e.g. "4.13.2".
 */
public class FirmwareVersion {

  public final String version;

  public FirmwareVersion(String version) {
    this.version = version;
  }

  @Override
  public String toString() {
    return version;
  }
}

package com.estimote.sdk.util.version;

/**
 * A dotted version such as "3.2.0". Leading letters (the "A"/"B" of hardware and software strings,
 * e.g. "A2.0") are skipped, a "-suffix" is ignored, and missing parts count as 0, so "2.0" equals
 * "2.0.0".
 */
public class SemanticVersion implements Comparable<SemanticVersion> {

  private final int[] parts;

  public SemanticVersion(String version) {
    String digits = version.trim().replaceFirst("^[A-Za-z]+", "");
    int dash = digits.indexOf('-');
    String[] items = (dash >= 0 ? digits.substring(0, dash) : digits).split("\\.");
    parts = new int[items.length];
    for (int i = 0; i < items.length; i++) {
      parts[i] = Integer.parseInt(items[i]);
    }
  }

  @Override
  public int compareTo(SemanticVersion other) {
    for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
      int a = i < parts.length ? parts[i] : 0;
      int b = i < other.parts.length ? other.parts[i] : 0;
      if (a != b) {
        return a < b ? -1 : 1;
      }
    }
    return 0;
  }
}

/*
 * Holds the user data returned by login and saved to preferences as JSON, with its fields mapped
 * to the "email" and "is_admin" keys.
 */
package com.estimote.sdk.api.adapters;

import com.google.gson.annotations.SerializedName;

public class User2 {

  @SerializedName("email")
  public final String email;

  @SerializedName("is_admin")
  public final boolean isAdmin;

  public User2(String email, boolean isAdmin) {
    this.email = email;
    this.isAdmin = isAdmin;
  }

  @Override
  public String toString() {
    return "User{" +
        "email='" + email + '\'' +
        ", isAdmin=" + isAdmin +
        '}';
  }
}

/*
 * Gson fills errors from the JSON "errors" array with untyped elements.
 */
package com.estimote.sdk.beacon;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorResponse {
    @SerializedName("errors")
    public List<Object> errors;
}

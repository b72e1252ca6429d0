/*
 * Wraps an ErrorResponse whose message is that response serialized to JSON by the shared
 * CloudClient Gson adapter, with the response object kept.
 */
package com.estimote.sdk.n.exception;

import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.ErrorResponse;

public class ValidationException extends SdkException {

    private ErrorResponse errors;

    public ValidationException(ErrorResponse errors) {
        super(CloudClient.createCommonGsonAdapter().toJson(errors));
        this.errors = errors;
    }

    public ErrorResponse getErrors() {
        return errors;
    }
}

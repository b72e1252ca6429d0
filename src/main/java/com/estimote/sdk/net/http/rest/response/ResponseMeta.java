package com.estimote.sdk.net.http.rest.response;

/**
 * Metadata of a cloud response. The cloud callbacks of this tree deliver none, so it carries no
 * fields.
 */
public class ResponseMeta {
}

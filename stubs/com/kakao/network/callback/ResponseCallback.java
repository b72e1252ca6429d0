// Stand-in for the Kakao SDK v1 request callback: a stand-in request answers with a result or an error.
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {
    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}

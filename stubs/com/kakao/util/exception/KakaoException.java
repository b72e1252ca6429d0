// Stand-in for the Kakao SDK v1 exception that a failed Session.open reports.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}

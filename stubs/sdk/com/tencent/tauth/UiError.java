package com.tencent.tauth;

/** Stand-in for the Tencent QQ SDK (a sign-in service): an error of a QQ call. */
public class UiError {
    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}

package com.tencent.tauth;

/** Stand-in for the Tencent QQ SDK (a sign-in service): the outcome of a QQ call. */
public interface IUiListener {
    void onComplete(Object result);

    void onError(UiError error);

    void onCancel();
}

package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK (a sign-in service): a response that WeChat hands to the app. */
public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}

package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK (a sign-in service): the app's receiver of WeChat's responses. */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}

package com.sinata.smarttravelprovider.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import activity.LoginPage;

import config.Config;

/**
 * Started by the WeChat SDK with its response. A granted authorization of LoginPage's WeChat
 * login fills LoginPage.code, which LoginPage sends when it resumes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, Config.WX_API_ID, true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp
                && "wechat_login".equals(((SendAuth.Resp) resp).state)) {
            LoginPage.code = ((SendAuth.Resp) resp).code;
        }
    }
}

package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK (a sign-in service). WeChat counts as installed when the system
 * property wechat.code is set; an authorization request then succeeds with that code: the app's
 * <package>.wxapi.WXEntryActivity is started, and handleIntent hands it the response.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return false;
            }

            public boolean isWXAppInstalled() {
                return System.getProperty("wechat.code") != null;
            }

            public boolean sendReq(SendAuth.Req req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                String entry = context.getPackageName() + ".wxapi.WXEntryActivity";
                context.startActivity(new Intent().setClassName(context.getPackageName(), entry)
                        .putExtra("wechat.code", System.getProperty("wechat.code"))
                        .putExtra("wechat.state", req.state));
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("wechat.code")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = intent.getStringExtra("wechat.code");
                resp.state = intent.getStringExtra("wechat.state");
                handler.onResp(resp);
                return true;
            }
        };
    }
}

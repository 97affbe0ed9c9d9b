package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK (a sign-in service). login completes with
 * {"openid": <system property qq.openid>} when that property is set and reports a cancel
 * otherwise.
 */
public class Tencent {
    private boolean sessionValid;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return sessionValid;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String openId = System.getProperty("qq.openid");
        if (openId == null) {
            listener.onCancel();
            return 0;
        }
        try {
            sessionValid = true;
            listener.onComplete(new JSONObject().put("openid", openId));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
        }
        return 0;
    }

    public void logout(Context context) {
        sessionValid = false;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}

package server;

import org.json.JSONObject;

/**
 * Backend replacement: the merchant's account (login by password and by QQ).
 */
class AccountEndpoints {

    static void register(BackendServer server) {
        server.endpoint("app/shop/users/login", request -> {
            JSONObject user = user(server, "account", request.require("account", "请输入用户名"));
            if (!user.optString("password").equals(request.get("password"))) {
                throw new BackendServer.Refused("用户名或密码错误");
            }
            return BackendServer.ok("登录成功").put("merchantData", publicData(user));
        });
        // QQ login: the code sends it with an empty server path.
        server.endpoint("", request -> {
            JSONObject user = user(server, "qqOpenId", request.require("openId", "QQ登录失败"));
            return BackendServer.ok("登录成功").put("usersData", publicData(user));
        });
    }

    private static JSONObject user(BackendServer server, String field, String value) throws BackendServer.Refused {
        try {
            return server.find("users", field, value);
        } catch (BackendServer.Refused e) {
            throw new BackendServer.Refused("用户不存在");
        }
    }

    /** The user as the app reads it, without the password. */
    static JSONObject publicData(JSONObject user) throws Exception {
        JSONObject data = new JSONObject(user.toString());
        data.remove("password");
        data.remove("qqOpenId");
        return data;
    }
}

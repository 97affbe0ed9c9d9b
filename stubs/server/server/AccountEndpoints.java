package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Backend replacement: the merchant's account (login by password, QQ and WeChat; password, bound
 * phone), its message centre and its finance (income records, settlements, the sums of both).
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
        // QQ login (openId) and WeChat login (the code of WeChat's authorization): the app sends
        // both with an empty server path.
        server.endpoint("", request -> {
            JSONObject user = request.get("code").isEmpty()
                    ? user(server, "qqOpenId", request.require("openId", "QQ登录失败"))
                    : user(server, "wechatCode", request.get("code"));
            return BackendServer.ok("登录成功").put("usersData", publicData(user));
        });
        // Forgot password: account and its bound phone, the code sent to that phone.
        server.endpoint("app/shop/users/backLoginWord", request -> {
            JSONObject user = user(server, "account", request.require("account", "用户名不能为空"));
            String phone = request.require("phone", "手机号不能为空");
            if (!phone.equals(user.optString("contactPhone"))) {
                throw new BackendServer.Refused("手机号与账号不符");
            }
            String password = newPassword(request);
            server.checkSmsCode(phone, request.get("smsCode"));
            user.put("password", password);
            return BackendServer.ok("密码已重置，请用新密码登录");
        });
        // Change password: the old one, and the code sent to the bound phone.
        server.endpoint("app/shop/users/updateLoginWord", request -> {
            JSONObject user = user(server, "id", request.get("usersId"));
            if (!user.optString("password").equals(request.get("password"))) {
                throw new BackendServer.Refused("原密码错误");
            }
            String password = newPassword(request);
            server.checkSmsCode(user.optString("contactPhone"), request.get("smsCode"));
            user.put("password", password);
            return BackendServer.ok("密码修改成功");
        });
        // Change the bound phone: the old phone, and the code sent to the new one.
        server.endpoint("app/shop/users/bindingNewPhone", request -> {
            JSONObject user = user(server, "id", request.get("usersId"));
            if (!request.get("phone").equals(user.optString("contactPhone"))) {
                throw new BackendServer.Refused("原手机号错误");
            }
            String newPhone = request.get("newPhone");
            if (!newPhone.matches("1[3-9]\\d{9}")) {
                throw new BackendServer.Refused("请输入正确的新手机号");
            }
            server.checkSmsCode(newPhone, request.get("smsCode"));
            user.put("contactPhone", newPhone);
            return BackendServer.ok("绑定手机已修改");
        });
        // Message centre: the user's messages, newest first.
        server.endpoint("app/cunstomer/selData", request -> {
            JSONObject user = user(server, "id", request.get("usersId"));
            List<JSONObject> messages = rows(server, "systemMessages", "usersId", user.optString("id"), "addTime", null, null);
            return BackendServer.ok("查询成功").put("dataView", BackendServer.page(newestFirst(messages, "addTime"), request.page()));
        });
        // Finance: the merchant's revenue (its share of every order) and what awaits settlement.
        server.endpoint("app/shop/finance/selStatistics", request -> {
            String merchantId = merchant(server, request.get("merchantId"));
            return sums(rows(server, "financeIncomes", "merchantId", merchantId, "completeTime", null, null));
        });
        // Income records of the date range (yyyy-MM-dd, each end optional), with the range's sums.
        server.endpoint("app/shop/finance/incomeAndBranch", request -> {
            String merchantId = merchant(server, request.get("merchantId"));
            Long[] range = range(request);
            List<JSONObject> incomes = rows(server, "financeIncomes", "merchantId", merchantId, "completeTime", range[0], range[1]);
            return sums(incomes).put("dataView", BackendServer.page(newestFirst(incomes, "completeTime"), request.page()));
        });
        // Settlements of the date range, each with the sum of the incomes it settled.
        server.endpoint("app/shop/finance/selStatisticsLog", request -> {
            String merchantId = user(server, "id", request.get("usersId")).optString("merchantId");
            Long[] range = range(request);
            List<JSONObject> settlements = rows(server, "financeSettlements", "merchantId", merchantId, "statisticsTime", range[0], range[1]);
            JSONArray sorted = newestFirst(settlements, "statisticsTime");
            JSONArray out = new JSONArray();
            for (int i = 0; i < sorted.length(); i++) {
                JSONObject settlement = new JSONObject(sorted.optJSONObject(i).toString());
                BigDecimal sum = BigDecimal.ZERO;
                for (JSONObject income : rows(server, "financeIncomes", "settlementId", settlement.optString("id"), "completeTime", null, null)) {
                    sum = sum.add(new BigDecimal(income.optString("incomeMoney")));
                }
                out.put(settlement.put("sumOperate", money(sum)));
            }
            return BackendServer.ok("查询成功").put("dataView", BackendServer.page(out, request.page()));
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
        data.remove("wechatCode");
        return data;
    }

    private static String newPassword(BackendServer.Request request) throws BackendServer.Refused {
        String password = request.require("newPassword", "新密码不能为空");
        if (password.length() < 6) {
            throw new BackendServer.Refused("新密码过短");
        }
        return password;
    }

    /** The merchant id, refused when no user has it. */
    private static String merchant(BackendServer server, String merchantId) throws BackendServer.Refused {
        try {
            return server.find("users", "merchantId", merchantId).optString("merchantId");
        } catch (BackendServer.Refused e) {
            throw new BackendServer.Refused("商家不存在");
        }
    }

    /** The rows of the table whose field equals the value and whose time lies in [from, to] (null: open). */
    private static List<JSONObject> rows(BackendServer server, String table, String field, String value,
                                         String timeField, Long from, Long to) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = server.table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            long time = row.optLong(timeField);
            if (row.optString(field).equals(value) && (from == null || time >= from) && (to == null || time <= to)) {
                out.add(row);
            }
        }
        return out;
    }

    private static JSONArray newestFirst(List<JSONObject> rows, String timeField) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> Long.compare(b.optLong(timeField), a.optLong(timeField)));
        return new JSONArray(sorted);
    }

    /** totalRevenue: the merchant's income of the records; staySettlement: the part not yet settled. */
    private static JSONObject sums(List<JSONObject> incomes) throws Exception {
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal stay = BigDecimal.ZERO;
        for (JSONObject income : incomes) {
            BigDecimal money = new BigDecimal(income.optString("incomeMoney"));
            total = total.add(money);
            if (income.optString("settlementId").isEmpty()) {
                stay = stay.add(money);
            }
        }
        return BackendServer.ok("查询成功").put("totalRevenue", money(total)).put("staySettlement", money(stay));
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** {first ms of the start day or null, last ms of the end day or null}, refused when unreadable or reversed. */
    private static Long[] range(BackendServer.Request request) throws BackendServer.Refused {
        Long from = day(request.get("startUpdDateStr"));
        Long to = day(request.get("endUpdDateStr"));
        if (to != null) {
            to += 24 * 60 * 60 * 1000L - 1;
        }
        if (from != null && to != null && from > to) {
            throw new BackendServer.Refused("开始时间不能晚于结束时间");
        }
        return new Long[]{from, to};
    }

    private static Long day(String date) throws BackendServer.Refused {
        return date.isEmpty() ? null : BackendServer.day(date);
    }
}

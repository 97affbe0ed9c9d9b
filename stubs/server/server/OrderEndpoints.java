package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend replacement: hotel orders, guest comments and refund rules.
 * Order status: -1 to confirm, 0 to pay, 1 to check in, 2 checked in, 3 left, 4 cancelled.
 */
class OrderEndpoints {

    static void register(BackendServer server) {
        server.endpoint("app/shop/hotel/order/selData", request -> {
            String merchantId = request.require("merchantId", "商家id不能为空");
            String status = request.get("status");
            JSONArray rows = new JSONArray();
            JSONArray orders = server.table("hotelOrders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (order.optString("merchantId").equals(merchantId) && (status.isEmpty() || order.optString("status").equals(status))) {
                    rows.put(order);
                }
            }
            return BackendServer.ok("").put("dataView", BackendServer.page(rows, request.page()));
        });
        // The merchant confirms: an order paid online then waits for payment, one paid at the hotel for check-in.
        server.endpoint("app/shop/hotel/order/confirmOrder", request -> {
            JSONObject order = order(server, request, "-1", "订单不是待确认状态");
            order.put("status", "3".equals(order.optString("payType")) ? "1" : "0");
            return BackendServer.ok("订单已确认");
        });
        // Cancelling before check-in; refusing a pay-at-hotel order for want of rooms is the same call.
        server.endpoint("app/order/cancelOrder", request -> {
            JSONObject order = order(server, request, null, null);
            String status = order.optString("status");
            if (!status.equals("-1") && !status.equals("0") && !status.equals("1")) {
                throw new BackendServer.Refused("订单已入住或已结束，不能取消");
            }
            order.put("status", "4");
            return BackendServer.ok("订单已取消");
        });
        server.endpoint("app/shop/hotel/order/confirmCheckIn", request -> {
            order(server, request, "1", "订单不是待入住状态").put("status", "2");
            return BackendServer.ok("已确认入住");
        });
        server.endpoint("app/shop/hotel/order/confirmLeave", request -> {
            order(server, request, "2", "客人尚未入住").put("status", "3").put("isEvaluate", "0");
            return BackendServer.ok("已确认离店");
        });
        server.endpoint("app/shop/order/delOrder", request -> {
            JSONObject order = order(server, request, null, null);
            if (!order.optString("status").equals("3") && !order.optString("status").equals("4")) {
                throw new BackendServer.Refused("只能删除已完成的订单");
            }
            JSONArray orders = server.table("hotelOrders");
            for (int i = 0; i < orders.length(); i++) {
                if (orders.get(i) == order) {
                    orders.remove(i);
                    break;
                }
            }
            return BackendServer.ok("订单已删除");
        });

        // Comments: score is out of 10; 8 and up is good ("2"), 5 to 7 middle ("1"), below 5 bad ("0").
        server.endpoint("app/shop/evaluation/selData", request -> {
            String merchantId = request.require("merchantId", "商家id不能为空");
            String grade = request.get("scoreGrade");
            JSONArray rows = new JSONArray();
            int[] counts = new int[3];
            JSONArray comments = server.table("evaluations");
            for (int i = 0; i < comments.length(); i++) {
                JSONObject comment = comments.getJSONObject(i);
                if (comment.optString("merchantId").equals(merchantId) && comment.optString("sysLinksId").equals(request.get("sysLinksId"))) {
                    int g = grade(comment.optInt("score"));
                    counts[g]++;
                    if (grade.isEmpty() || grade.equals(String.valueOf(g))) {
                        rows.put(comment);
                    }
                }
            }
            // scoreNumber is the total and generalNumber the middle count, as the comment page shows them.
            return BackendServer.ok("").put("dataView", BackendServer.page(rows, request.page()))
                    .put("scoreNumber", String.valueOf(counts[0] + counts[1] + counts[2])).put("goodNumber", String.valueOf(counts[2]))
                    .put("generalNumber", String.valueOf(counts[1])).put("differenceNumber", String.valueOf(counts[0]));
        });
        server.endpoint("app/shop/evaluation/merchantReply", request -> {
            String content = request.require("evaluationContent", "回复内容不能为空");
            JSONObject comment = server.find("evaluations", "evaluationId", request.get("evaluationId"));
            if (!comment.optString("replyContent").isEmpty()) {
                throw new BackendServer.Refused("该评价已回复");
            }
            comment.put("replyContent", content).put("replyTime", String.valueOf(System.currentTimeMillis()));
            return BackendServer.ok("回复成功");
        });

        server.endpoint("app/shop/rule/getRule", request ->
                BackendServer.ok("").put("dataView", server.find("refundRules", "merchantInfoId", request.get("merchantInfoId"))));
        server.endpoint("app/shop/rule/setRule", request -> {
            JSONObject rule = server.find("refundRules", "id", request.get("id"));
            if (!rule.optString("merchantInfoId").equals(request.get("merchantInfoId"))) {
                throw new BackendServer.Refused("数据不存在");
            }
            String[] names = {"One", "Two", "Three"};
            String[] values = new String[3];
            for (int i = 0; i < 3; i++) {
                values[i] = request.require("chechanRule" + names[i], "请输入比例");
                String[] range = rule.optString("rule" + names[i]).split("-");
                double value;
                try {
                    value = Double.parseDouble(values[i]);
                } catch (NumberFormatException e) {
                    throw new BackendServer.Refused("扣款比例格式错误");
                }
                if (value < Double.parseDouble(range[0]) || value > Double.parseDouble(range[1])) {
                    throw new BackendServer.Refused(rule.optString("rule" + names[i] + "Name") + "的扣款比例超出范围");
                }
            }
            for (int i = 0; i < 3; i++) {
                rule.put("chechanRule" + names[i], values[i]);
            }
            return BackendServer.ok("设置成功");
        });
    }

    private static int grade(int score) {
        return score >= 8 ? 2 : score >= 5 ? 1 : 0;
    }

    /** The merchant's order named by tradeNo, refused unless it is in the status wanted (when one is given). */
    private static JSONObject order(BackendServer server, BackendServer.Request request, String status, String refusal) throws Exception {
        JSONObject order = server.find("hotelOrders", "tradeNo", request.require("tradeNo", "订单号不能为空"));
        if (!order.optString("merchantId").equals(request.get("merchantId"))) {
            throw new BackendServer.Refused("数据不存在");
        }
        if (status != null && !order.optString("status").equals(status)) {
            throw new BackendServer.Refused(refusal);
        }
        return order;
    }
}

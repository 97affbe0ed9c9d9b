/*
 * Registers merchant endpoints on a BackendServer, each a lambda that reads or changes the
 * in-memory JSON tables goods, goodsPromotions, goodsOrders and afterSales, and all of them run
 * one at a time under the server's lock. List endpoints require merchantId, check the status, lock
 * or type field against a fixed pattern, keep the merchant's matching rows and cut them with
 * BackendServer.page. Changing endpoints first resolve their rows through own, goods or
 * server.find, which refuse an unknown id or another merchant's row. Batch changes check every
 * named row before changing any, so a single refusal leaves all the rows as they were.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Backend replacement: the merchant's goods, goods promotions, goods orders and after-sale requests.
 * Tables: goods (status 0 on sale, 1 not on shelf, 2 sold out), goodsPromotions (type 0
 * discount, 1 special price; isLock "1" locked, "0" unlocked), goodsOrders (state 0 to pay,
 * 1 to ship, 2 to receive, 3 to comment, 4 done, 5 cancelled) and afterSales (state 0-2 refund,
 * 3-7 return, 8-14 exchange, as in AfterServiceEntity).
 */
class GoodsEndpoints {

    static void register(BackendServer server) {
        // 商品列表：按商家和状态过滤，分页
        server.endpoint("app/shop/goods/selData", request -> {
            String merchantId = request.require("merchantId", "商家不存在");
            int status = status(request.get("type"));
            JSONArray rows = new JSONArray();
            JSONArray goods = server.table("goods");
            for (int i = 0; i < goods.length(); i++) {
                JSONObject g = goods.getJSONObject(i);
                if (g.optString("merchantId").equals(merchantId) && g.optInt("status") == status) {
                    rows.put(listRow(g));
                }
            }
            return BackendServer.ok("获取成功").put("dataView", BackendServer.page(rows, request.page()));
        });
        server.endpoint("app/shop/goods/del", request -> {
            for (JSONObject g : goods(server, request)) {
                remove(server.table("goods"), g);
            }
            return BackendServer.ok("删除成功");
        });
        server.endpoint("app/shop/goods/unShelf", request -> {
            List<JSONObject> goods = goods(server, request);
            for (JSONObject g : goods) {
                if (g.optInt("status") != 0) {
                    throw new BackendServer.Refused("只有销售中的商品可以下架");
                }
            }
            for (JSONObject g : goods) {
                g.put("status", 1);
            }
            return BackendServer.ok("下架成功");
        });
        server.endpoint("app/shop/goods/onShelf", request -> {
            List<JSONObject> goods = goods(server, request);
            for (JSONObject g : goods) {
                if (g.optInt("status") != 1) {
                    throw new BackendServer.Refused("只有未上架的商品可以上架");
                }
            }
            for (JSONObject g : goods) {
                g.put("status", 0);
            }
            return BackendServer.ok("上架成功");
        });
        // 商品详情：goodsData、activityData、evaluationData、merchantData
        server.endpoint("app/shop/goods/byId", request -> {
            JSONObject g = find(server, request.require("goodsId", "商品不存在"));
            JSONObject goodsData = new JSONObject()
                    .put("goodsId", g.getString("id"))
                    .put("goodsName", g.getString("name"))
                    .put("goodsShopsMoney", g.getString("price"))
                    .put("goodsStoreMoney", g.getString("oldPrice"))
                    .put("postage", g.getString("postage"))
                    .put("goodsSalesVolume", g.getString("sold"))
                    .put("goodsCommentNum", g.optString("commentNum", "0"))
                    .put("stockNum", g.getString("stock"))
                    .put("goodsDetailsUrl", g.getString("detailsUrl"))
                    .put("imgData", g.getJSONArray("imgs"));
            JSONObject reply = BackendServer.ok("获取成功")
                    .put("goodsData", goodsData)
                    .put("activityData", g.optJSONArray("activities") == null ? new JSONArray() : g.getJSONArray("activities"))
                    .put("merchantData", new JSONObject().put("merchantId", g.getString("merchantId")));
            if (g.optJSONObject("comment") != null) {
                reply.put("evaluationData", g.getJSONObject("comment"));
            }
            return reply;
        });
        // 商品规格：attrValueData 按规格类别排列，goodsInfoData 每种组合的库存和价格
        server.endpoint("app/shop/goods/attribute", request -> {
            JSONObject g = find(server, request.require("goodsId", "商品不存在"));
            return BackendServer.ok("获取成功")
                    .put("goodsData", new JSONObject()
                            .put("goodsId", g.getString("id"))
                            .put("goodsShopsMoney", g.getString("price"))
                            .put("stockNum", g.getString("stock"))
                            .put("imgUrl", g.getString("imgUrl")))
                    .put("attrValueData", g.optJSONArray("attrs") == null ? new JSONArray() : g.getJSONArray("attrs"))
                    .put("goodsInfoData", g.optJSONArray("skus") == null ? new JSONArray() : g.getJSONArray("skus"));
        });

        // 商品促销列表：按商家和锁定状态过滤，分页
        server.endpoint("app/shop/goods/promotion/selData", request -> {
            String merchantId = request.require("merchantId", "商家不存在");
            String isLock = lock(request.get("isLock"));
            JSONArray rows = new JSONArray();
            JSONArray promotions = server.table("goodsPromotions");
            for (int i = 0; i < promotions.length(); i++) {
                JSONObject p = promotions.getJSONObject(i);
                if (p.optString("merchantId").equals(merchantId) && p.optString("isLock").equals(isLock)) {
                    rows.put(promotionRow(server, p));
                }
            }
            return BackendServer.ok("获取成功").put("dataView", BackendServer.page(rows, request.page()));
        });
        server.endpoint("app/shop/goods/promotion/updateLock", request -> {
            String merchantId = request.require("merchantId", "商家不存在");
            String isLock = lock(request.get("isLock"));
            List<JSONObject> promotions = new ArrayList<>();
            for (String id : ids(request)) {
                JSONObject p = server.find("goodsPromotions", "id", id);
                if (!p.optString("merchantId").equals(merchantId)) {
                    throw new BackendServer.Refused("数据不存在");
                }
                promotions.add(p);
            }
            for (JSONObject p : promotions) {
                p.put("isLock", isLock);
                p.put("updateTime", String.valueOf(System.currentTimeMillis()));
            }
            return BackendServer.ok("1".equals(isLock) ? "锁定成功" : "解锁成功");
        });

        // 商品订单列表：state为空时是全部订单
        server.endpoint("app/shop/goods/order/selData", request -> {
            String merchantId = request.require("merchantId", "商家不存在");
            String state = request.get("state");
            if (!state.matches("[0-5]?")) {
                throw new BackendServer.Refused("订单状态错误");
            }
            JSONArray rows = new JSONArray();
            JSONArray orders = server.table("goodsOrders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if (o.optString("merchantId").equals(merchantId)
                        && (state.isEmpty() || o.optInt("state") == Integer.parseInt(state))) {
                    rows.put(o);
                }
            }
            return BackendServer.ok("获取成功").put("dataView", BackendServer.page(rows, request.page()));
        });
        // 只有待评价、已完成、已取消的订单可以删除
        server.endpoint("app/shop/goods/order/del", request -> {
            JSONObject order = own(server, "goodsOrders", request, "订单不存在");
            if (order.optInt("state") < 3) {
                throw new BackendServer.Refused("订单未完成，不能删除");
            }
            remove(server.table("goodsOrders"), order);
            return BackendServer.ok("删除成功");
        });
        // 发货：只有待发货的订单可以发货，发货后为待收货
        server.endpoint("app/shop/goods/order/delivery", request -> {
            JSONObject order = own(server, "goodsOrders", request, "订单不存在");
            if (order.optInt("state") != 1) {
                throw new BackendServer.Refused("订单不是待发货状态，不能发货");
            }
            order.put("expressName", request.require("expressName", "请选择快递公司"));
            order.put("expressNo", request.require("expressNo", "请输入快递单号"));
            order.put("state", 2);
            return BackendServer.ok("发货成功");
        });

        // 售后申请列表：type 0退款（状态0-2），1退货（3-7），2换货（8-14）
        server.endpoint("app/shop/afterSale/selData", request -> {
            String merchantId = request.require("merchantId", "商家不存在");
            String type = request.get("type");
            if (!type.matches("[012]")) {
                throw new BackendServer.Refused("售后类型错误");
            }
            JSONArray rows = new JSONArray();
            JSONArray requests = server.table("afterSales");
            for (int i = 0; i < requests.length(); i++) {
                JSONObject a = requests.getJSONObject(i);
                int state = a.optInt("state");
                int kind = state <= 2 ? 0 : state <= 7 ? 1 : 2;
                if (a.optString("merchantId").equals(merchantId) && kind == Integer.parseInt(type)) {
                    rows.put(a);
                }
            }
            return BackendServer.ok("获取成功").put("dataView", BackendServer.page(rows, request.page()));
        });
        // 只有已受理、已拒绝的申请可以删除
        server.endpoint("app/shop/afterSale/del", request -> {
            JSONObject a = own(server, "afterSales", request, "售后申请不存在");
            if (!String.valueOf(a.optInt("state")).matches("1|2|6|7|13|14")) {
                throw new BackendServer.Refused("售后申请未结束，不能删除");
            }
            remove(server.table("afterSales"), a);
            return BackendServer.ok("删除成功");
        });
        // 收到买家寄回的商品：退货转为已受理，换货转为待卖家发货
        server.endpoint("app/shop/afterSale/confirmReceipt", request -> {
            JSONObject a = own(server, "afterSales", request, "售后申请不存在");
            int state = a.optInt("state");
            if (state != 5 && state != 10) {
                throw new BackendServer.Refused("当前状态不能确认收货");
            }
            a.put("state", state == 5 ? 6 : 11);
            return BackendServer.ok("确认收货成功");
        });
    }

    /** The row of the table with the request's id, refused unless it is the merchant's. */
    private static JSONObject own(BackendServer server, String table, BackendServer.Request request, String unknown)
            throws BackendServer.Refused {
        String merchantId = request.require("merchantId", "商家不存在");
        JSONObject row;
        try {
            row = server.find(table, "id", request.require("id", unknown));
        } catch (BackendServer.Refused e) {
            throw new BackendServer.Refused(unknown);
        }
        if (!row.optString("merchantId").equals(merchantId)) {
            throw new BackendServer.Refused(unknown);
        }
        return row;
    }

    private static void remove(JSONArray table, JSONObject row) {
        for (int i = 0; i < table.length(); i++) {
            if (table.opt(i) == row) {
                table.remove(i);
                return;
            }
        }
    }

    private static int status(String type) throws BackendServer.Refused {
        if (!type.matches("[012]")) {
            throw new BackendServer.Refused("商品状态错误");
        }
        return Integer.parseInt(type);
    }

    private static String lock(String isLock) throws BackendServer.Refused {
        if (!isLock.matches("[01]")) {
            throw new BackendServer.Refused("锁定状态错误");
        }
        return isLock;
    }

    /** The ids of the request ("1,2," or "1"), refused when there is none. */
    private static List<String> ids(BackendServer.Request request) throws BackendServer.Refused {
        List<String> ids = new ArrayList<>();
        for (String id : request.get("ids").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        if (ids.isEmpty()) {
            throw new BackendServer.Refused("请选择商品");
        }
        return ids;
    }

    /** The merchant's goods named by the request's ids; any unknown id refuses the whole request. */
    private static List<JSONObject> goods(BackendServer server, BackendServer.Request request) throws Exception {
        String merchantId = request.require("merchantId", "商家不存在");
        List<JSONObject> goods = new ArrayList<>();
        for (String id : ids(request)) {
            JSONObject g = find(server, id);
            if (!g.optString("merchantId").equals(merchantId)) {
                throw new BackendServer.Refused("商品不存在");
            }
            goods.add(g);
        }
        return goods;
    }

    private static JSONObject find(BackendServer server, String id) throws BackendServer.Refused {
        try {
            return server.find("goods", "id", id);
        } catch (BackendServer.Refused e) {
            throw new BackendServer.Refused("商品不存在");
        }
    }

    /** A goods row as the lists read it (GoodsMangeItemEntity, GoodsEntity). */
    private static JSONObject listRow(JSONObject g) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"id", "name", "price", "volume", "sold", "stock", "score", "time", "imgUrl"}) {
            row.put(key, g.optString(key));
        }
        return row;
    }

    /** A promotion row: the names of its goods and its state by the current time. */
    private static JSONObject promotionRow(BackendServer server, JSONObject p) throws Exception {
        StringBuilder names = new StringBuilder();
        for (String id : p.optString("goodsIds").split(",")) {
            JSONArray goods = server.table("goods");
            for (int i = 0; i < goods.length(); i++) {
                if (goods.getJSONObject(i).optString("id").equals(id)) {
                    names.append(names.length() > 0 ? "、" : "").append(goods.getJSONObject(i).optString("name"));
                }
            }
        }
        long now = System.currentTimeMillis();
        String state = now < p.getLong("startTime") ? "未开始" : now > p.getLong("endTime") ? "已结束" : "进行中";
        return new JSONObject(p.toString()).put("goodsNames", names.toString()).put("state", state);
    }
}

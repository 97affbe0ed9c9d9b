package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Backend replacement: the merchant's goods and goods promotions.
 * Tables: goods (status 0 on sale, 1 not on shelf, 2 sold out) and goodsPromotions (type 0
 * discount, 1 special price; isLock "1" locked, "0" unlocked).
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
            List<JSONObject> goods = goods(server, request);
            JSONArray table = server.table("goods");
            for (JSONObject g : goods) {
                for (int i = 0; i < table.length(); i++) {
                    if (table.getJSONObject(i) == g) {
                        table.remove(i);
                        break;
                    }
                }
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

package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Backend replacement: the hotel's details, address, facilities and photos, and its four room
 * promotions (tables "hotels", "hotelImages", "hotelActivities"; the promotions offer the merchant's
 * unlocked room types of the rooms' table "roomTypes").
 */
class HotelEndpoints {
    static final String ROOM_TYPES = "roomTypes";
    private static final List<String> FACILITIES =
            Arrays.asList("isWifi", "carPark", "luggageDeposit", "swimmingPool", "gym", "pickUpService");

    static void register(BackendServer server) {
        server.endpoint("app/shop/hotel/selData", request -> {
            String merchantId = request.require("merchantId", "商户id不能为空");
            JSONObject view = new JSONObject(hotel(server, merchantId).toString());
            view.put("merchantName", server.find("users", "merchantId", merchantId).optString("merchantName"));
            int facilities = 0;
            for (String f : FACILITIES) {
                facilities += "1".equals(view.optString(f)) ? 1 : 0;
            }
            view.put("facilitiesNumber", String.valueOf(facilities));
            view.put("imgNumber", String.valueOf(images(server, "11", merchantId).length()));
            return BackendServer.ok("获取成功").put("dataView", view);
        });
        server.endpoint("app/shop/hotel/setUpLogo", request -> {
            JSONObject hotel = hotel(server, request.require("merchantId", "商户id不能为空"));
            BackendServer.Upload logo = request.files.get("logoFile");
            if (logo == null) {
                throw new BackendServer.Refused("请选择Logo图片");
            }
            hotel.put("merchantLogo", server.store(logo));
            return BackendServer.ok("Logo修改成功");
        });
        server.endpoint("app/shop/hotel/setUpIntroduction", request -> {
            JSONObject hotel = hotel(server, request.require("merchantId", "商户id不能为空"));
            String introduction = request.require("introduction", "请输入酒店介绍");
            hotel.put("introduction", introduction);
            return BackendServer.ok("酒店介绍修改成功");
        });
        server.endpoint("app/shop/hotel/setUpAddress", request -> {
            JSONObject hotel = hotel(server, request.require("merchantId", "商户id不能为空"));
            hotel.put("merchantAddress", request.require("address", "请输入酒店地址").trim());
            return BackendServer.ok("地址修改成功");
        });
        server.endpoint("app/shop/hotel/setUpFacilities", request -> {
            JSONObject hotel = hotel(server, request.require("merchantId", "商户id不能为空"));
            for (String f : FACILITIES) {
                if (!request.get(f).matches("[01]")) {
                    throw new BackendServer.Refused("设施参数错误");
                }
            }
            for (String f : FACILITIES) {
                hotel.put(f, request.get(f));
            }
            return BackendServer.ok("设施修改成功");
        });

        server.endpoint("app/img/selData", request -> BackendServer.ok("获取成功").put("dataView",
                images(server, request.require("type", "图片类型不能为空"), request.require("pid", "缺少图片所属id"))));
        server.endpoint("app/img/add", request -> {
            String type = request.require("type", "图片类型不能为空");
            String pid = request.require("pid", "缺少图片所属id");
            BackendServer.Upload img = request.files.get("imgFile");
            if (img == null) {
                throw new BackendServer.Refused("请选择图片");
            }
            server.table("hotelImages").put(new JSONObject().put("id", server.nextId("hotelImages"))
                    .put("type", type).put("pid", pid).put("imgUrl", server.store(img)));
            return BackendServer.ok("图片添加成功");
        });
        server.endpoint("app/img/del", request -> {
            String id = request.require("imgId", "请选择要删除的图片");
            JSONArray rows = server.table("hotelImages");
            for (int i = 0; i < rows.length(); i++) {
                if (rows.optJSONObject(i).optString("id").equals(id)) {
                    rows.remove(i);
                    return BackendServer.ok("删除成功");
                }
            }
            throw new BackendServer.Refused("图片不存在");
        });

        activity(server, "app/shop/activity/selMarkdownSale", "app/shop/activity/setUpMarkdownSale", "markdown");
        activity(server, "app/shop/activity/selBook", "app/shop/activity/setUpBook", "book");
        activity(server, "app/shop/activity/selContinuity", "app/shop/activity/setUpContinuity", "continuity");
        activity(server, "app/shop/activity/selTimeLimit", "app/shop/activity/setUpTimeLimit", "timeLimit");

        // The merchant's room types, those of the activity marked with idOptional "1".
        server.endpoint("app/shop/activity/selOptionalApartment", request -> {
            String merchantId = request.require("merchantId", "商户id不能为空");
            String activityId = request.get("activityId");
            List<String> chosen = activityId.isEmpty() ? Arrays.<String>asList()
                    : Arrays.asList(server.find("hotelActivities", "activityId", activityId).optString("apalayoutIds").split(","));
            JSONArray out = new JSONArray();
            for (JSONObject type : roomTypes(server, merchantId)) {
                JSONArray imgs = type.optJSONArray("imgList");
                out.put(new JSONObject().put("apaLayoutId", type.optString("id"))
                        .put("apaLayoutName", type.optString("apaLayoutName")).put("number", type.optString("number"))
                        .put("plane", type.optString("plane")).put("isBed", type.optString("isBed"))
                        .put("imgUrl", imgs != null && imgs.length() > 0 ? imgs.optJSONObject(0).optString("url") : "")
                        .put("idOptional", chosen.contains(type.optString("id")) ? "1" : "0"));
            }
            return BackendServer.ok("获取成功").put("dataView", out);
        });
    }

    private static JSONObject hotel(BackendServer server, String merchantId) throws BackendServer.Refused {
        try {
            return server.find("hotels", "merchantId", merchantId);
        } catch (BackendServer.Refused e) {
            throw new BackendServer.Refused("酒店不存在");
        }
    }

    private static List<JSONObject> roomTypes(BackendServer server, String merchantId) {
        JSONArray rows = server.table(ROOM_TYPES);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString("merchantInfoId").equals(merchantId)
                    && !"0".equals(rows.optJSONObject(i).optString("visible"))) {
                out.add(rows.optJSONObject(i));
            }
        }
        return out;
    }

    private static JSONArray images(BackendServer server, String type, String pid) {
        JSONArray rows = server.table("hotelImages");
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row.optString("type").equals(type) && row.optString("pid").equals(pid)) {
                out.put(row);
            }
        }
        return out;
    }

    /** The merchant's promotion of that kind, or null. */
    private static JSONObject promotion(BackendServer server, String merchantId, String kind) {
        JSONArray rows = server.table("hotelActivities");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row.optString("merchantId").equals(merchantId) && row.optString("kind").equals(kind)) {
                return row;
            }
        }
        return null;
    }

    /** One promotion kind: its query (an empty object when there is none) and its setting. */
    private static void activity(BackendServer server, String sel, String setUp, String kind) {
        server.endpoint(sel, request -> {
            JSONObject row = promotion(server, request.require("merchantId", "商户id不能为空"), kind);
            JSONObject view = row == null ? new JSONObject() : new JSONObject(row.toString());
            view.remove("kind");
            return BackendServer.ok("获取成功").put("dataView", view);
        });
        server.endpoint(setUp, request -> {
            String merchantId = request.require("merchantId", "商户id不能为空");
            hotel(server, merchantId);
            JSONObject row = promotion(server, merchantId, kind);
            String activityId = request.get("activityId");
            if (!activityId.isEmpty() && (row == null || !row.optString("activityId").equals(activityId))) {
                throw new BackendServer.Refused("活动不存在");
            }
            long begin = BackendServer.day(request.require("startUpdDateStr", "请选择活动的开始和结束时间"));
            long end = BackendServer.day(request.require("endUpdDateStr", "请选择活动的开始和结束时间"));
            if (begin >= end) {
                throw new BackendServer.Refused("开始时间不能晚于结束时间");
            }
            String ids = request.require("ids", "请选择需要参加促销的房型");
            List<String> known = new ArrayList<>();
            for (JSONObject type : roomTypes(server, merchantId)) {
                known.add(type.optString("id"));
            }
            if (!known.containsAll(Arrays.asList(ids.split(",")))) {
                throw new BackendServer.Refused("房型不存在");
            }
            String rule = request.require("activityRule", "请选择星期限制");
            if (!rule.matches("[1-7](,[1-7])*")) {
                throw new BackendServer.Refused("星期限制有误");
            }
            String discountType = request.get("discountType");
            String value;
            if ("0".equals(discountType)) {
                value = request.require("benefitRate", "请输入优惠百分比");
                if (!(number(value) > 0 && number(value) < 100)) {
                    throw new BackendServer.Refused("优惠比例须大于0且小于100");
                }
            } else if ("1".equals(discountType)) {
                value = request.require("activityAmount", "请输入优惠固定值");
                if (!(number(value) > 0)) {
                    throw new BackendServer.Refused("优惠价格须大于0");
                }
            } else {
                throw new BackendServer.Refused("折扣类型有误");
            }
            String days = null, from = null, to = null;
            if (kind.equals("book") || kind.equals("continuity")) {
                days = request.require("matchingDay", "book".equals(kind) ? "请选择预定提前天数" : "请选择连续预定天数");
                if (!days.matches("\\d{1,3}") || Integer.parseInt(days) < 1 || Integer.parseInt(days) > 365) {
                    throw new BackendServer.Refused("天数须在1到365之间");
                }
            }
            if (kind.equals("timeLimit")) {
                from = request.get("allowBeginTime");
                to = request.get("allowEndTime");
                if (!from.matches("\\d{1,2}") || !to.matches("\\d{1,2}") || Integer.parseInt(to) > 23
                        || Integer.parseInt(from) > Integer.parseInt(to)) {
                    throw new BackendServer.Refused("请选择预定时段");
                }
            }
            if (row == null) {
                row = new JSONObject().put("kind", kind).put("merchantId", merchantId)
                        .put("activityId", nextActivityId(server)).put("addTime", String.valueOf(System.currentTimeMillis()));
                server.table("hotelActivities").put(row);
            }
            row.putOpt("matchingDay", days).putOpt("allowBeginTime", from).putOpt("allowEndTime", to);
            row.put("activityBeginTime", String.valueOf(begin)).put("activityEndTime", String.valueOf(end))
                    .put("apalayoutIds", ids).put("activityRule", rule).put("discountType", discountType)
                    .put("benefitRate", "0".equals(discountType) ? value : "")
                    .put("activityAmount", "1".equals(discountType) ? value : "").put("discountAmount", value);
            return BackendServer.ok("设置成功");
        });
    }

    private static String nextActivityId(BackendServer server) {
        JSONArray rows = server.table("hotelActivities");
        long max = 0;
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.optJSONObject(i).optLong("activityId"));
        }
        return String.valueOf(max + 1);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}

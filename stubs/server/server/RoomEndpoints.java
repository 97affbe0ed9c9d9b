package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Backend replacement: rooms and their states for a date range, reservations, taking rooms off
 * sale and back, floors, room types and packages (lists, lock/unlock, add and edit).
 * Tables: floors, roomTypes, roomPackages, rooms, roomReservations. visible "1" = unlocked,
 * "0" = locked; a room's status "0" = on sale, "3" = off sale.
 */
class RoomEndpoints {

    static void register(BackendServer server) {
        server.endpoint("app/shop/room/list", request -> {
            String merchant = merchant(server, request);
            long from = BackendServer.day(request.require("timeFrom", "请选择开始时间"));
            long to = BackendServer.day(request.require("timeTo", "请选择结束时间"));
            String status = request.get("status");
            String roomNo = request.get("roomNo");
            String type = request.get("apartmentLayoutId");
            String floor = request.get("hoteFloorId");
            JSONArray found = new JSONArray();
            for (JSONObject room : rows(server, "rooms", merchant)) {
                int state = state(server, room, from, to);
                if ((status.isEmpty() || status.equals(String.valueOf(state)))
                        && room.optString("roomNo").contains(roomNo)
                        && (type.isEmpty() || type.equals(room.optString("apartmentLayoutId")))
                        && (floor.isEmpty() || floor.equals(room.optString("hotelFloorId")))) {
                    found.put(new JSONObject()
                            .put("id", room.optString("id"))
                            .put("state", state)
                            .put("roomNo", room.optString("roomNo"))
                            .put("roomType", server.find("roomTypes", "id", room.optString("apartmentLayoutId")).optString("apaLayoutName"))
                            .put("stairs", server.find("floors", "id", room.optString("hotelFloorId")).optString("floorNumber")));
                }
            }
            return BackendServer.ok("查询成功").put("dataView", BackendServer.page(found, request.page()));
        });
        server.endpoint("app/shop/room/updateStatus", request -> {
            String merchant = merchant(server, request);
            String status = request.get("status");
            if (!status.equals("0") && !status.equals("3")) {
                throw new BackendServer.Refused("房间状态错误");
            }
            for (JSONObject room : byIds(server, "rooms", merchant, request)) {
                room.put("status", status);
            }
            return BackendServer.ok(status.equals("0") ? "上架成功" : "下架成功");
        });
        server.endpoint("app/shop/room/roomReservationLogAdd", request -> {
            String merchant = merchant(server, request);
            long begin = BackendServer.day(request.require("beginTime", "请选择开始时间"));
            long end = BackendServer.day(request.require("endTime", "请选择结束时间"));
            if (begin >= end) {
                throw new BackendServer.Refused("开始时间必须早于结束时间");
            }
            List<JSONObject> rooms = byIds(server, "rooms", merchant, request);
            for (JSONObject room : rooms) {
                int state = state(server, room, begin, end);
                if (state != 1) {
                    throw new BackendServer.Refused("房间" + room.optString("roomNo") + (state == 3 ? "已下架" : "在该时段已被预定"));
                }
            }
            for (JSONObject room : rooms) {
                server.table("roomReservations").put(new JSONObject()
                        .put("id", server.nextId("roomReservations"))
                        .put("roomId", room.optString("id"))
                        .put("beginTime", String.valueOf(begin))
                        .put("endTime", String.valueOf(end)));
            }
            return BackendServer.ok("预定成功");
        });

        // Room types and floors for the filter of the room overview and the package editor.
        server.endpoint("app/shop/floor/allList", request -> {
            String merchant = merchant(server, request);
            JSONArray floors = new JSONArray();
            for (JSONObject floor : rows(server, "floors", merchant)) {
                floors.put(new JSONObject().put("id", floor.optString("id")).put("floorNumber", floor.optString("floorNumber")));
            }
            JSONArray types = new JSONArray();
            for (JSONObject type : rows(server, "roomTypes", merchant)) {
                types.put(type);
            }
            return BackendServer.ok("查询成功").put("apartmentLayoutList", types).put("hotelFloorList", floors);
        });

        server.endpoint("app/shop/floor/list", request -> {
            String merchant = merchant(server, request);
            String visible = request.get("visible");
            JSONArray found = new JSONArray();
            for (JSONObject floor : rows(server, "floors", merchant)) {
                if (floor.optString("visible").equals(visible) && floor.optString("floorName").contains(request.get("floorName"))) {
                    found.put(new JSONObject()
                            .put("id", floor.optString("id"))
                            .put("stairs", floor.optString("floorNumber"))
                            .put("name", floor.optString("floorName"))
                            .put("imgUrl", floor.optString("imgUrl")));
                }
            }
            return BackendServer.ok("查询成功").put("dataView", BackendServer.page(found, request.page()));
        });
        server.endpoint("app/shop/floor/updateVisible", request -> updateVisible(server, "floors", request));
        server.endpoint("app/shop/floor/update", request -> {
            String merchant = merchant(server, request);
            JSONObject floor = editedRow(server, "floors", merchant, request);
            floor.put("floorNumber", request.require("floorNumber", "楼层数不能为空"))
                    .put("floorName", request.require("floorName", "楼层别名不能为空"));
            if (request.files.containsKey("floorImg")) {
                floor.put("imgUrl", server.store(request.files.get("floorImg")));
            }
            return saved(server, "floors", floor);
        });

        server.endpoint("app/shop/apartmentLayout/list", request -> {
            String merchant = merchant(server, request);
            String visible = request.get("visible");
            JSONArray found = new JSONArray();
            for (JSONObject type : rows(server, "roomTypes", merchant)) {
                if (type.optString("visible").equals(visible) && type.optString("apaLayoutName").contains(request.get("apaLayoutName"))) {
                    found.put(type);
                }
            }
            return BackendServer.ok("查询成功").put("dataView", BackendServer.page(found, request.page()));
        });
        server.endpoint("app/shop/apartmentLayout/updateVisible", request -> updateVisible(server, "roomTypes", request));
        server.endpoint("app/shop/apartmentLayout/update", request -> {
            String merchant = merchant(server, request);
            JSONObject type = editedRow(server, "roomTypes", merchant, request);
            type.put("apaLayoutName", request.require("apaLayoutName", "房型名不能为空"))
                    .put("plane", number(request, "plane", "面积不能为空"))
                    .put("number", oneOf(request, "number", "请选择入住人数", "1", "2", "3", "4", "5", "6", "7", "8"))
                    .put("isBed", oneOf(request, "isBed", "请选择床型", "0", "1"))
                    .put("isWifi", oneOf(request, "isWifi", "请选择是否含wifi", "0", "1"));
            for (String text : new String[]{"showerRoom", "facilities", "media", "restaurant", "scenery", "otherService"}) {
                type.put(text, request.get(text));
            }
            if (!type.has("imgList")) {
                type.put("imgList", new JSONArray());
            }
            if (request.files.containsKey("apaLayoutImg")) {
                type.put("imgList", new JSONArray().put(new JSONObject().put("url", server.store(request.files.get("apaLayoutImg")))));
            }
            return saved(server, "roomTypes", type);
        });

        server.endpoint("app/shop/hotelPackage/list", request -> {
            String merchant = merchant(server, request);
            String visible = request.get("visible");
            JSONArray found = new JSONArray();
            for (JSONObject pack : rows(server, "roomPackages", merchant)) {
                String typeName = server.find("roomTypes", "id", pack.optString("apartmentLayoutId")).optString("apaLayoutName");
                if (pack.optString("visible").equals(visible) && typeName.contains(request.get("apaLayoutName"))) {
                    found.put(new JSONObject(pack.toString()).put("apaLayoutName", typeName));
                }
            }
            return BackendServer.ok("查询成功").put("dataView", BackendServer.page(found, request.page()));
        });
        server.endpoint("app/shop/hotelPackage/updateVisible", request -> updateVisible(server, "roomPackages", request));
        server.endpoint("app/shop/hotelPackage/update", request -> {
            String merchant = merchant(server, request);
            JSONObject pack = editedRow(server, "roomPackages", merchant, request);
            String type = request.require("apartmentLayoutId", "请选择关联房型");
            if (!server.find("roomTypes", "id", type).optString("merchantInfoId").equals(merchant)) {
                throw new BackendServer.Refused("数据不存在");
            }
            pack.put("packageName", request.require("packageName", "套餐名不能为空"))
                    .put("apartmentLayoutId", type)
                    .put("actualPrice", number(request, "actualPrice", "套餐价格不能为空"))
                    .put("returnMoney", number(request, "returnMoney", "套餐返现不能为空"))
                    .put("isBreakfast", oneOf(request, "isBreakfast", "请选择早餐类型", "0", "1", "2"));
            if (!pack.has("guidePrice")) {
                pack.put("guidePrice", pack.optString("actualPrice"));
            }
            return saved(server, "roomPackages", pack);
        });
    }

    /** The merchant asked about, refused when no user has it. */
    private static String merchant(BackendServer server, BackendServer.Request request) throws BackendServer.Refused {
        String merchant = request.require("merchantInfoId", "商家不存在");
        try {
            server.find("users", "merchantId", merchant);
        } catch (BackendServer.Refused e) {
            throw new BackendServer.Refused("商家不存在");
        }
        return merchant;
    }

    /** The merchant's rows of the table, in table order. */
    private static List<JSONObject> rows(BackendServer server, String table, String merchant) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = server.table(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("merchantInfoId").equals(merchant)) {
                rows.add(all.optJSONObject(i));
            }
        }
        return rows;
    }

    /** The merchant's rows named by the "id" field ("3" or "3,7,"); any unknown id refuses all. */
    private static List<JSONObject> byIds(BackendServer server, String table, String merchant, BackendServer.Request request) throws BackendServer.Refused {
        List<JSONObject> rows = new ArrayList<>();
        for (String id : request.require("id", "请选择要操作的数据").split(",")) {
            if (!id.trim().isEmpty()) {
                JSONObject row = server.find(table, "id", id.trim());
                if (!row.optString("merchantInfoId").equals(merchant)) {
                    throw new BackendServer.Refused("数据不存在");
                }
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            throw new BackendServer.Refused("请选择要操作的数据");
        }
        return rows;
    }

    private static JSONObject updateVisible(BackendServer server, String table, BackendServer.Request request) throws Exception {
        String merchant = merchant(server, request);
        String visible = request.get("visible");
        if (!visible.equals("0") && !visible.equals("1")) {
            throw new BackendServer.Refused("锁定状态错误");
        }
        for (JSONObject row : byIds(server, table, merchant, request)) {
            row.put("visible", visible);
        }
        return BackendServer.ok(visible.equals("0") ? "锁定成功" : "解除锁定成功");
    }

    /** The row to edit (id given) or a new unlocked row (id empty), not yet in the table. */
    private static JSONObject editedRow(BackendServer server, String table, String merchant, BackendServer.Request request) throws Exception {
        if (request.get("id").isEmpty()) {
            return new JSONObject().put("merchantInfoId", merchant).put("visible", "1");
        }
        return byIds(server, table, merchant, request).get(0);
    }

    private static JSONObject saved(BackendServer server, String table, JSONObject row) throws Exception {
        if (!row.has("id")) {
            row.put("id", server.nextId(table));
            server.table(table).put(row);
            return BackendServer.ok("添加成功");
        }
        return BackendServer.ok("修改成功");
    }

    private static String number(BackendServer.Request request, String field, String emptyMessage) throws BackendServer.Refused {
        String value = request.require(field, emptyMessage);
        if (!value.matches("\\d+(\\.\\d+)?")) {
            throw new BackendServer.Refused(emptyMessage.replace("不能为空", "格式错误"));
        }
        return value;
    }

    private static String oneOf(BackendServer.Request request, String field, String message, String... values) throws BackendServer.Refused {
        String value = request.get(field);
        for (String v : values) {
            if (v.equals(value)) {
                return value;
            }
        }
        throw new BackendServer.Refused(message);
    }

    /** 1 idle, 2 booked (a reservation overlaps [from, to)), 3 off sale. */
    private static int state(BackendServer server, JSONObject room, long from, long to) {
        if ("3".equals(room.optString("status"))) {
            return 3;
        }
        JSONArray reservations = server.table("roomReservations");
        for (int i = 0; i < reservations.length(); i++) {
            JSONObject r = reservations.optJSONObject(i);
            if (r.optString("roomId").equals(room.optString("id"))
                    && r.optLong("beginTime") < to && r.optLong("endTime") > from) {
                return 2;
            }
        }
        return 1;
    }
}

package server;

import cn.sinata.util.DES;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement of the app's backend server, which can't be had: a small working server on a
 * loopback port. The app reaches it through the JVM's proxy settings (see {@link #useAsProxy()}),
 * so it answers any host. A request is a POST whose form field "key" is DES.encryptDES of
 * {"server": "<endpoint path>", ...}; the reply is {"result_code":0,"result_data":DES(<JSON>)},
 * the inner JSON holding code (0 done, 1 refused), message and the keys the app reads.
 * State is in memory, loaded from seed.json at start. Uploaded files are served back under
 * /upload/<name>. The SMS gateway is a stand-in inside it: codes are kept and printed.
 */
public class BackendServer {
    public static final String UPLOAD_URL = "http://www.hotel-server.example/upload/";
    static final int PAGE_SIZE = 10;

    /** An endpoint: answers the request's fields with the reply's keys, or throws Refused. */
    public interface Endpoint {
        JSONObject handle(Request request) throws Exception;
    }

    /** A refusal: code 1 with its message. */
    public static class Refused extends Exception {
        public Refused(String message) {
            super(message);
        }
    }

    /** One decoded request: its JSON fields and its uploaded files. */
    public static class Request {
        public final JSONObject fields;
        public final Map<String, Upload> files;

        Request(JSONObject fields, Map<String, Upload> files) {
            this.fields = fields;
            this.files = files;
        }

        public String get(String name) {
            return fields.optString(name);
        }

        /** The field, refused with the message when it is empty. */
        public String require(String name, String message) throws Refused {
            String value = get(name);
            if (value.isEmpty()) {
                throw new Refused(message);
            }
            return value;
        }

        /** The page asked for (from 1), or 0 when the request sends no currentpage. */
        public int page() {
            String page = get("currentpage");
            return page.isEmpty() ? 0 : Integer.parseInt(page);
        }
    }

    /** An uploaded file part. */
    public static class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final JSONObject state;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private HttpServer http;

    public BackendServer() throws IOException, JSONException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            state = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        endpoint("app/sms/sendMsgLogD", request -> {
            String phone = request.require("phone", "手机号不能为空");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            System.out.println("SMS " + phone + ": " + code);
            return ok("验证码已发送");
        });
        AccountEndpoints.register(this);
        OrderEndpoints.register(this);
        RoomEndpoints.register(this);
        HotelEndpoints.register(this);
        GoodsEndpoints.register(this);
    }

    public void endpoint(String server, Endpoint endpoint) {
        endpoints.put(server, endpoint);
    }

    /** The last SMS code sent to the phone, or null. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Refuses a code that is not the last one sent to the phone; a right code is used up. */
    public void checkSmsCode(String phone, String code) throws Refused {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw new Refused("验证码错误");
        }
        smsCodes.remove(phone);
    }

    /** Keeps an uploaded file and gives the URL it is served under. */
    public String store(Upload upload) {
        String name = System.nanoTime() + "_" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "");
        uploads.put(name, upload.bytes);
        return UPLOAD_URL + name;
    }

    public BackendServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Points the JVM's standard proxy settings at this server. */
    public BackendServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        byte[] reply;
        int status = 200;
        if (path.startsWith("/upload/")) {
            reply = uploads.get(path.substring("/upload/".length()));
            if (reply == null) {
                status = 404;
                reply = new byte[0];
            }
        } else {
            reply = answer(exchange.getRequestHeaders().getFirst("Content-Type"), body).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String answer(String contentType, byte[] body) {
        JSONObject inner;
        try {
            Map<String, Upload> files = new HashMap<>();
            String key = contentType != null && contentType.startsWith("multipart/")
                    ? parseMultipart(contentType, body, files) : formField(new String(body, StandardCharsets.UTF_8), "key");
            JSONObject fields = new JSONObject(DES.decryptDES(key));
            Endpoint endpoint = endpoints.get(fields.optString("server"));
            if (endpoint == null) {
                throw new Refused("未知的接口: " + fields.optString("server"));
            }
            synchronized (this) {
                inner = endpoint.handle(new Request(fields, files));
            }
        } catch (Refused e) {
            inner = reply(1, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            inner = reply(1, "请求错误");
        }
        try {
            return new JSONObject().put("result_code", 0).put("result_data", DES.encryptDES(inner.toString())).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String formField(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        throw new IOException("no field " + name);
    }

    /** Splits a multipart body: files go into the map, and the "key" field is returned. */
    private static String parseMultipart(String contentType, byte[] body, Map<String, Upload> files) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String key = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                files.put(name, new Upload(fileName, content.getBytes(StandardCharsets.ISO_8859_1)));
            } else if ("key".equals(name)) {
                key = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        if (key == null) {
            throw new IOException("no field key");
        }
        return key;
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- helpers for the endpoints ----

    public static JSONObject reply(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject ok(String message) {
        return reply(0, message);
    }

    /** The table of the state with that name. */
    public JSONArray table(String name) {
        return state.optJSONArray(name);
    }

    /** The row of the table whose field equals the value, refused as unknown otherwise. */
    public JSONObject find(String table, String field, String value) throws Refused {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString(field).equals(value)) {
                return rows.optJSONObject(i);
            }
        }
        throw new Refused("数据不存在");
    }

    /** A new id for the table: one more than the largest numeric "id". */
    public String nextId(String table) {
        JSONArray rows = table(table);
        long max = 0;
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.optJSONObject(i).optLong("id"));
        }
        return String.valueOf(max + 1);
    }

    /** A day "yyyy-MM-dd" (or a millisecond string) in milliseconds, refused when malformed. */
    public static long day(String value) throws Refused {
        if (value.matches("\\d+")) {
            return Long.parseLong(value);
        }
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return format.parse(value).getTime();
        } catch (java.text.ParseException e) {
            throw new Refused("日期格式错误");
        }
    }

    /** Page (from 1) of the rows, PAGE_SIZE to a page; page 0: every row. */
    public static JSONArray page(JSONArray rows, int page) {
        if (page == 0) {
            return rows;
        }
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < rows.length() && i < page * PAGE_SIZE; i++) {
            out.put(rows.opt(i));
        }
        return out;
    }
}

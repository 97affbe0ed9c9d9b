/*
 * Wraps a parsed server reply as a code, a message and a JSON result. The two static parsers
 * differ only in whether result_data is DES-decrypted before parsing. Either returns null when the
 * outer result_code is missing or nonzero, or when parsing or decryption throws, so callers must
 * null-check.
 */
package base;

import cn.sinata.util.DES;

import org.json.JSONObject;

public class Data {
    private String msg; // 请求结果信息
    private int code =1; // 请求码
    private JSONObject result;

    public Data(int code, JSONObject result, String msg) {
        super();
        this.code = code;
        this.result = result;
        this.msg = msg;
    }


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JSONObject getResult() {
        return result;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }


    /**
     * 拼装json数据为一个Data对象
     */
    public static Data preprocessWithoutEncryption(String json) {

        Data data = null;

        try {
            JSONObject obj = new JSONObject(json);
            // A missing result_code falls back to 1, which the check below treats as failure.
            int code = obj.optInt("result_code", 1);
            // An absent result_data yields an empty string, which JSONObject rejects, ending in
            // the catch and a null return.
            JSONObject result = new JSONObject(obj.optString("result_data"));

            if (code == 0&&result != null) {
                // The inner code also defaults to 1, and the whole inner object is kept as the
                // result.
                data = new Data(result.optInt("code", 1), result,
                        result.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 先DES解密result_data，再拼装为一个Data对象
     */
    public static Data preprocess(String json) {

        Data data = null;

        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.optInt("result_code", 1);
            JSONObject result = new JSONObject(DES.decryptDES(obj.optString("result_data")));

            System.err.println("-------code"+code+"|msg:"+obj.optString("message"));
            if (code == 0&&result != null) {
                data = new Data(result.optInt("code", 1), result,
                        result.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }



}

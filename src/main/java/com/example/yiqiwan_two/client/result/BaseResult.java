/*
 * Parses a raw reply string into either a JSONObject or a JSONArray root and keeps the reply's
 * apicode for subclasses and callers. Subclasses call the String constructor first, then read
 * mJsonRootObject or mJsonRootArray to fill their own fields. Any parse failure leaves both roots
 * null and mJson and mApiCode empty, and isEffective and the requestIs checks report on that
 * state.
 */
package com.example.yiqiwan_two.client.result;

import com.scliang.libs.util.SclTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 查询结果基类
 */
public abstract class BaseResult {
    public static final String DEBUG_TAG = "BaseResult";
    public static final String API_CODE_10000 = "10000";
    public static final String API_CODE_10001 = "10001";
    public static final String API_CODE_10006 = "10006";
    public static final String API_CODE_11000 = "11000";
    public static final String API_CODE_12000 = "12000";
    public static final String API_CODE_20000 = "20000";
    public static final String API_CODE_30000 = "30000";
    protected String mJson;
    protected JSONObject mJsonRootObject;
    protected JSONArray mJsonRootArray;
    /**
     * Taken from the root object's apicode member; a missing member or an array root gives an
     * empty string.
     */
    protected String mApiCode;

    /**
     * Leaves every field null; nothing is parsed.
     */
    public BaseResult() {
    }

    public BaseResult(String jString) {
        String string = SclTools.checkJsonForFirstChar(jString);
        if (SclTools.isJsonString(string)) {
            mJson = string;
            try {
                // 获取 Json 根结点
                if (mJson.charAt(0) == '{') {
                    JSONTokener tokener = new JSONTokener(mJson);
                    mJsonRootObject = (JSONObject) tokener.nextValue();
                    mJsonRootArray = null;
                    mApiCode = mJsonRootObject.optString("apicode");
                } else {
                    mJsonRootObject = null;
                    JSONTokener tokener = new JSONTokener(mJson);
                    // Any root not starting with '{' is read as an array, and an array root
                    // carries no apicode.
                    mJsonRootArray = (JSONArray) tokener.nextValue();
                    mApiCode = "";
                }
            } catch (JSONException e) {
                // A parse error resets every field to the same state as input that fails
                // isJsonString.
                e.printStackTrace();
                mJson = "";
                mJsonRootObject = null;
                mJsonRootArray = null;
                mApiCode = "";
            }
        } else {
            mJson = "";
            mJsonRootObject = null;
            mJsonRootArray = null;
            mApiCode = "";
        }
    }

    /**
     * 该 Result 对象解析是否正常
     */
    public boolean isEffective() {
        return !SclTools.isEmpty(mJson);
    }

    /**
     * 请求是否成功
     */
    public boolean requestIs10000() {
        return !SclTools.isEmpty(mApiCode) && API_CODE_10000.equals(mApiCode);
    }

    /**
     * 是否有操作返回
     */
    public boolean requestIs20000() {
        return !SclTools.isEmpty(mApiCode) && API_CODE_20000.equals(mApiCode);
    }

    /**
     * 获取ApiCode
     */
    public String getApiCode() {
        return mApiCode;
    }
}

/*
 * Gathers profile edits for a request: getJSONObj writes three string values under the NAME,
 * XUANYAN and MUDIDI keys. The imagePath is kept separately and is never put into that JSON.
 */
package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息API Params扩展类
 */
public class UserModifyInfoParams extends BaseParams {
    public static final String NAME = "username";
    public static final String XUANYAN = "aboutme";
    public static final String MUDIDI = "familiarplaces";
    private String imagePath;
    private String name;
    private String xuanyan;
    private String mudidi;

    public UserModifyInfoParams(TheApplication application) {
        super(application);
    }

    public JSONObject getJSONObj() {
        // org.json's put drops a key whose value is null, so only fields that were set appear;
        // e.g. with only setName("abc") the result is {"username":"abc"}.
        JSONObject obj = new JSONObject();
        try {
            obj.put(NAME, getName());
            obj.put(XUANYAN, getXuanyan());
            obj.put(MUDIDI, getMudidi());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getXuanyan() {
        return xuanyan;
    }

    public void setXuanyan(String xuanyan) {
        this.xuanyan = xuanyan;
    }

    public String getMudidi() {
        return mudidi;
    }

    public void setMudidi(String mudidi) {
        this.mudidi = mudidi;
    }
}

/*
 * Pulls the token, id, username and avatar from the data object of a reply, and also keeps data as
 * text in error. Each of the three resolve steps reads the root on its own, so their order does
 * not matter. A null root leaves every field null.
 */
package com.example.yiqiwan_two.client.result;

import org.json.JSONObject;

/**
 * 登录API Result扩展类
 */
public class LoginResult extends BaseResult {
    private String id;
    private String name;
    private String iconUrl;
    private String userToken;
    private String error;

    public LoginResult(String jString) {
        super(jString);
        resolveUserToken();
        resolveAuthorInfos();
        resolveErrorInfo();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getError(){
        return error;
    }

    /**
     * 解析 UserToken
     */
    private void resolveUserToken() {
        if (mJsonRootObject != null) {
            try {
                JSONObject obj = mJsonRootObject.optJSONObject("data");
                if (obj != null) {
                    userToken = obj.optString("token");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析 AuthorInfos
     */
    private void resolveAuthorInfos() {
        if (mJsonRootObject != null) {
            try {
                JSONObject obj = mJsonRootObject.optJSONObject("data");
                if (obj != null) {
                    id = obj.optString("id");
                    name = obj.optString("username");
                    iconUrl = obj.optString("avatar");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析 Error
     */
    private void resolveErrorInfo() {
        if (mJsonRootObject != null) {
            try {
                // optString turns any data value into text: a message string stays as it is, while
                // a data object yields its JSON text, so error is filled on success too. When data
                // is a string, optJSONObject above returns null, and the token and user fields
                // stay null.
                error = mJsonRootObject.optString("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Adds a uid string to BaseParams; it stays null until setUid is called, and construction only
 * forwards the TheApplication.
 */
package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 个人攻略列表API Params扩展类
 */
public class UserGongLuoListParams extends BaseParams {
    private String uid;

    public UserGongLuoListParams(TheApplication application) {
        super(application);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}

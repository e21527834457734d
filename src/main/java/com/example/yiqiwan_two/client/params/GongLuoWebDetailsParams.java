/*
 * Adds one gongLuoId string to BaseParams and passes the TheApplication to the parent constructor.
 */
package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 攻略WEB详细API Params扩展类
 */
public class GongLuoWebDetailsParams extends BaseParams {
    /**
     * Begins as an empty string instead of null, so getGongLuoId is non-null until null is
     * explicitly set.
     */
    private String gongLuoId = "";

    public GongLuoWebDetailsParams(TheApplication application) {
        super(application);
    }

    public String getGongLuoId() {
        return gongLuoId;
    }

    public void setGongLuoId(String gongLuoId) {
        this.gongLuoId = gongLuoId;
    }
}

/*
 * Adds one gongLuoId string to BaseParams and forwards the TheApplication to the parent
 * constructor.
 */
package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 攻略Mobile详细API Params扩展类
 */
public class GongLuoMobileDetailsParams extends BaseParams {
    /**
     * Starts as an empty string rather than null, so the getter returns non-null until a caller
     * sets null.
     */
    private String gongLuoId = "";

    public GongLuoMobileDetailsParams(TheApplication application) {
        super(application);
    }

    public String getGongLuoId() {
        return gongLuoId;
    }

    public void setGongLuoId(String gongLuoId) {
        this.gongLuoId = gongLuoId;
    }
}

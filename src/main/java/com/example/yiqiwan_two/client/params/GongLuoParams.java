/*
 * Adds a single type string to BaseParams; it is null until setType is called, and the constructor
 * only forwards the TheApplication.
 */
package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 攻略API Params扩展类
 */
public class GongLuoParams extends BaseParams {
    private String type;

    public GongLuoParams(TheApplication application) {
        super(application);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

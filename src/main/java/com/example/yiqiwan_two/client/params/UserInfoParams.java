/*
 * Carries one uid string on top of BaseParams; uid is null until set, and the constructor only
 * forwards the TheApplication.
 */
package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 用户信息API Params扩展类
 */
public class UserInfoParams extends BaseParams {
    private String uid;

    public UserInfoParams(TheApplication application) {
        super(application);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}

/*
 * Adds a single uid string to BaseParams; uid stays null until setUid runs, and the constructor
 * only forwards the TheApplication upward.
 */
package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 收藏列表API Params扩展类
 */
public class CollectionListParams extends BaseParams {
    private String uid;

    public CollectionListParams(TheApplication application) {
        super(application);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}

/*
 * Reads a single int, follow, from the data object of the parsed root; it stays 0 when data or
 * follow is absent.
 */
package com.example.yiqiwan_two.client.result;

import org.json.JSONObject;

/**
 * 是否关注 或 取关API Result扩展类
 */
public class GuanZhuAndCancelResult extends BaseResult {
    private int fellow;

    public GuanZhuAndCancelResult(String jString) {
        super(jString);
        getData();
    }

    private void getData() {
        JSONObject obj = mJsonRootObject.optJSONObject("data");
        if (obj != null) {
            // optInt gives 0 for a missing or non-numeric value.
            fellow = obj.optInt("follow");
        }
    }

    public int getFellow() {
        return fellow;
    }

    public void setFellow(int fellow) {
        this.fellow = fellow;
    }
}

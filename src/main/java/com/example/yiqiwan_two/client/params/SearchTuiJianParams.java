/*
 * Holds nothing beyond BaseParams; its constructor only forwards the TheApplication upward.
 */
package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 搜索推荐API Params扩展类
 */
public class SearchTuiJianParams extends BaseParams {
    public SearchTuiJianParams(TheApplication application) {
        super(application);
    }
}

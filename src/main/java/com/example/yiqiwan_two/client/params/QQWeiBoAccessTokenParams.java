/*
 * Defines no fields of its own; construction simply passes the TheApplication up to BaseParams.
 */
package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * Qq微博获取新AccessToken Params 扩展类
 */
public class QQWeiBoAccessTokenParams extends BaseParams {
    public QQWeiBoAccessTokenParams(TheApplication application) {
        super(application);
    }
}

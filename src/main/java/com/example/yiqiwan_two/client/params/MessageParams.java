/*
 * Adds no fields; the constructor hands the TheApplication straight to BaseParams.
 */
package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 消息通知API Params扩展类
 */
public class MessageParams extends BaseParams {
    public MessageParams(TheApplication application) {
        super(application);
    }
}

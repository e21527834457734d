/*
 * Adds nothing to BaseParams; its constructor only passes the TheApplication on to the parent
 * constructor.
 */
package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 消息通知-评论列表API Params扩展类
 */
public class MessageCommentParams extends BaseParams {
    public MessageCommentParams(TheApplication application) {
        super(application);
    }
}

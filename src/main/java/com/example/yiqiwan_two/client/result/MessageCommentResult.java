/*
 * Turns the data array of an object root into MessageCommentListBean entries and records the
 * reply's length member; a null root leaves the list empty and length at 0.
 */
package com.example.yiqiwan_two.client.result;

import com.example.yiqiwan_two.bean.MessageCommentListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 消息通知-评论列表API Result扩展类
 */
public class MessageCommentResult extends BaseResult {
    private List<MessageCommentListBean> commentItems = new ArrayList<MessageCommentListBean>();
    private int length;

    public MessageCommentResult(String jString) {
        super(jString);
        getData();
    }

    private void getData() {
        if (mJsonRootObject != null) {
            // Taken from the reply, not from the list, so it may not equal commentItems.size().
            length = mJsonRootObject.optInt("length");
            JSONArray arrayComment = mJsonRootObject.optJSONArray("data");
            if (arrayComment != null) {
                for (int i = 0; i < arrayComment.length(); i++) {
                    // Every slot is added; a non-object element is passed to the bean as null.
                    commentItems.add(new MessageCommentListBean(arrayComment.optJSONObject(i)));
                }
            }
        }
    }

    public List<MessageCommentListBean> getCommentItems() {
        return commentItems;
    }

    public void setCommentItems(List<MessageCommentListBean> commentItems) {
        this.commentItems = commentItems;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}

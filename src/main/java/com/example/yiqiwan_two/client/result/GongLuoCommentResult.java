/*
 * Builds a list of GongLuoCommentListBean from the data array of an object root and keeps the
 * reply's length member alongside it.
 */
package com.example.yiqiwan_two.client.result;

import com.example.yiqiwan_two.bean.GongLuoCommentListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 攻略评论列表API Result扩展类
 */
public class GongLuoCommentResult extends BaseResult {
    private List<GongLuoCommentListBean> commentItems = new ArrayList<GongLuoCommentListBean>();
    private int length;

    public GongLuoCommentResult(String jString) {
        super(jString);
        getData();
    }

    private void getData() {
        if (mJsonRootObject != null) {
            // Read straight from the reply rather than counted from data, so it can differ from
            // commentItems.size(); a missing member gives 0.
            length = mJsonRootObject.optInt("length");
            JSONArray arrayComment = mJsonRootObject.optJSONArray("data");
            if (arrayComment != null) {
                for (int i = 0; i < arrayComment.length(); i++) {
                    // An element that is not an object reaches the bean constructor as null, so
                    // the list keeps one entry per array slot.
                    commentItems.add(new GongLuoCommentListBean(arrayComment.optJSONObject(i)));
                }
            }
        }
    }

    public List<GongLuoCommentListBean> getCommentItems() {
        return commentItems;
    }

    public void setCommentItems(List<GongLuoCommentListBean> commentItems) {
        this.commentItems = commentItems;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}

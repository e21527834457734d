/*
 * Reads three parts from the data object of the parsed root: the follow int, a system array turned
 * into Item objects and a comment array turned into MessageCommentListBean entries. A missing
 * array leaves its list empty, and a missing data object leaves follow at 0. Item maps one system
 * entry's title, content and date both from JSON and back to it.
 */
package com.example.yiqiwan_two.client.result;

import com.example.yiqiwan_two.bean.JSONBean;
import com.example.yiqiwan_two.bean.MessageCommentListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知API Result扩展类
 */
public class MessageResult extends BaseResult {
    private int fellow;
    private List<Item> sysItems = new ArrayList<Item>();
    private List<MessageCommentListBean> commentItems = new ArrayList<MessageCommentListBean>();

    public MessageResult(String jString) {
        super(jString);
        getData();
    }

    private void getData() {
        JSONObject obj = mJsonRootObject.optJSONObject("data");
        if (obj != null) {
            // optInt gives 0 when follow is missing or not a number.
            fellow = obj.optInt("follow");
            JSONArray arraySys = obj.optJSONArray("system");
            if (arraySys != null) {
                for (int i = 0; i < arraySys.length(); i++) {
                    // A non-object slot reaches Item as null and yields an Item with empty title
                    // and content and date 0.
                    sysItems.add(new Item(arraySys.optJSONObject(i)));
                }
            }
            JSONArray arrayComment = obj.optJSONArray("comment");
            if (arrayComment != null) {
                for (int i = 0; i < arrayComment.length(); i++) {
                    commentItems.add(new MessageCommentListBean(arrayComment.optJSONObject(i)));
                }
            }
        }
    }

    public int getFellow() {
        return fellow;
    }

    public void setFellow(int fellow) {
        this.fellow = fellow;
    }

    public List<Item> getSysItems() {
        return sysItems;
    }

    public void setSysItems(List<Item> sysItems) {
        this.sysItems = sysItems;
    }

    public List<MessageCommentListBean> getCommentItems() {
        return commentItems;
    }

    public void setCommentItems(List<MessageCommentListBean> commentItems) {
        this.commentItems = commentItems;
    }

    /**
     * Round-trips one entry through JSONBean: setJSONObject reads title, content and date, and
     * getJSONObject writes them back under the same keys.
     */
    public static class Item implements JSONBean {
        private String title = "";
        private String content = "";
        private long date = 0;

        public Item(JSONObject obj) {
            setJSONObject(obj);
        }

        @Override
        public void setJSONObject(JSONObject obj) {
            // A null object keeps the defaults; optString and optLong also fall back to "" and 0
            // for missing members.
            if (obj != null) {
                setTitle(obj.optString("title"));
                setContent(obj.optString("content"));
                setDate(obj.optLong("date"));
            }
        }

        @Override
        public JSONObject getJSONObject() {
            JSONObject obj = new JSONObject();
            // A failing put is only logged and the partly filled object is returned; a null field
            // is left out, since put drops null values.
            try {
                obj.put("title", getTitle());
                obj.put("content", getContent());
                obj.put("date", getDate());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }
    }
}

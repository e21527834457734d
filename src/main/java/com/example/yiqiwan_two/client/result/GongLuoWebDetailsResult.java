/*
 * Parses a reply whose data object carries header fields and a nested data object keyed by day
 * number, with one object per day. The constructor fills the header via getData, then turns each
 * day's object into a GongLuoWebDetailsBean tagged with that day, keeping items sorted by day.
 * Both steps go through mObj, so a missing root or data object leaves defaults and an empty list.
 */
package com.example.yiqiwan_two.client.result;

import com.example.yiqiwan_two.bean.Author;
import com.example.yiqiwan_two.bean.GongLuoWebDetailsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 攻略WEB详细API Result扩展类
 */
public class GongLuoWebDetailsResult extends BaseResult {
    /**
     * Never null after construction unless replaced; getData only sets its id, name and icon URL.
     */
    private Author author = new Author();
    private long date;
    private String gongLuoName;
    private String gongXuYan;
    private String location;
    private List<GongLuoWebDetailsBean> items = new ArrayList<GongLuoWebDetailsBean>();
    /**
     * Evaluated during field initialization, after the BaseResult constructor has already parsed
     * the root.
     */
    private JSONObject mObj = mJsonRootObject != null ? mJsonRootObject.optJSONObject("data") : null;

    public GongLuoWebDetailsResult(String jString) {
        super(jString);
        getData();
        getGongLuoDetailsItems();
    }

    private void getData() {
        if (mObj != null) {
            author.setId(mObj.optString("author_id"));
            author.setName(mObj.optString("author_name"));
            author.setIconUrl(mObj.optString("author_image"));
            date = mObj.optLong("date");
            gongLuoName = mObj.optString("guide_name");
            gongXuYan = mObj.optString("preface");
            location = mObj.optString("location");
        }
    }

    private void getGongLuoDetailsItems() {
        JSONObject jsonObj = null;
        if (mObj != null) {
            jsonObj = mObj.optJSONObject("data");
        }
        if (jsonObj != null) {
            Iterator<String> iterator = jsonObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each day maps to a single object, not an array; a value that is not an object is
                // skipped, though sort still runs.
                JSONObject objs = jsonObj.optJSONObject(key);
                if (objs != null) {
                    GongLuoWebDetailsBean web = new GongLuoWebDetailsBean(objs);
                    // parseInt throws NumberFormatException on a non-numeric key, and it is not
                    // caught here, so construction fails.
                    web.setDay(Integer.parseInt(key));
                    items.add(web);
                }
                // Re-sorting after every key leaves items ascending by day at the end; e.g. keys
                // "3" then "1" give days 1, 3.
                sort();
            }
        }
    }

    private void sort() {
        if (items != null) {
            Collections.sort(items, new Comparator<GongLuoWebDetailsBean>() {
                @Override
                public int compare(GongLuoWebDetailsBean day, GongLuoWebDetailsBean day2) {
                    return day.getDay() - day2.getDay();
                }
            });
        }
    }

    public List<GongLuoWebDetailsBean> getItems() {
        return items;
    }

    public void setItems(List<GongLuoWebDetailsBean> items) {
        this.items = items;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public String getGongLuoName() {
        return gongLuoName;
    }

    public void setGongLuoName(String gongLuoName) {
        this.gongLuoName = gongLuoName;
    }

    public String getGongXuYan() {
        return gongXuYan;
    }

    public void setGongXuYan(String gongXuYan) {
        this.gongXuYan = gongXuYan;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}

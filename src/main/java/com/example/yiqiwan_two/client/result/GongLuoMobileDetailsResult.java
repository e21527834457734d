/*
 * Parses a reply whose data object holds header fields and a nested data object that maps day
 * numbers to arrays of entries. The constructor fills the header through getData, then flattens
 * the nested map into items. Each entry is tagged with its day and with whether it opened that
 * day's array, and the list is kept sorted by day. Both steps read mObj, so a missing root or data
 * object leaves defaults and an empty list.
 */
package com.example.yiqiwan_two.client.result;

import com.example.yiqiwan_two.bean.Author;
import com.example.yiqiwan_two.bean.GongLuoMobileDetailsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 攻略Mobile详细API Result扩展类
 */
public class GongLuoMobileDetailsResult extends BaseResult {
    /**
     * Created up front so getAuthor returns an empty Author when data is missing; getData only
     * fills its id, name and icon URL.
     */
    private Author author = new Author();
    private long date;
    private String gongLuoName;
    private String gongXuYan;
    private String type;
    private List<GongLuoMobileDetailsBean> items = new ArrayList<GongLuoMobileDetailsBean>();
    /**
     * Field initializers run after super(jString) returns, so mJsonRootObject is already parsed
     * here; this data object feeds both getData and getGongLuoItems. A null root or a reply
     * without a data object (an error reply) leaves mObj null, so every field keeps its default
     * and the item list stays empty.
     */
    private JSONObject mObj = mJsonRootObject != null ? mJsonRootObject.optJSONObject("data") : null;

    public GongLuoMobileDetailsResult(String jString) {
        super(jString);
        getData();
        getGongLuoItems();
    }

    private void getData() {
        if (mObj != null) {
            author.setId(mObj.optString("author_id"));
            author.setName(mObj.optString("author_name"));
            author.setIconUrl(mObj.optString("author_image"));
            date = mObj.optLong("date");
            gongLuoName = mObj.optString("guide_name");
            gongXuYan = mObj.optString("preface");
            type = mObj.optString("type");
        }
    }

    private void getGongLuoItems() {
        // The entries sit one level deeper, in data.data; each key is a day number and each value
        // is an array of entries.
        JSONObject jsonObj = mObj != null ? mObj.optJSONObject("data") : null;
        if (jsonObj != null) {
            Iterator<String> iterator = jsonObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray array = jsonObj.optJSONArray(key);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objs = array.optJSONObject(i);
                        if (objs != null) {
                            GongLuoMobileDetailsBean mobile = new GongLuoMobileDetailsBean(objs);
                            // A key that is not a decimal integer makes parseInt throw
                            // NumberFormatException, which nothing here catches, so the
                            // constructor fails.
                            mobile.setDay(Integer.parseInt(key));
                            // Only the entry at index 0 of a day's array is marked first; if that
                            // slot is not an object, the day has no first entry.
                            if (i == 0) {
                                mobile.setFirst(true);
                            } else {
                                mobile.setFirst(false);
                            }
                            items.add(mobile);
                        }
                    }
                    // Sorting after each key's array keeps items ordered by day. Collections.sort
                    // is stable, so entries of one day keep their array order; e.g.
                    // {"2":[a,b],"1":[c]} ends as c, a, b.
                    sort();
                }
            }
        }
    }

    private void sort() {
        if (items != null) {
            Collections.sort(items, new Comparator<GongLuoMobileDetailsBean>() {
                @Override
                public int compare(GongLuoMobileDetailsBean day, GongLuoMobileDetailsBean day2) {
                    return day.getDay() - day2.getDay();
                }
            });
        }
    }

    public List<GongLuoMobileDetailsBean> getItems() {
        return items;
    }

    public void setItems(List<GongLuoMobileDetailsBean> items) {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}

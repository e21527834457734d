package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布攻略API Params扩展类。getPostJSONObject是上传的内容，getJSONObject另带图片路径和
 * isFromeJieSheng，用于草稿箱存储，再由JSONObject构造函数读回
 */
public class FaBuGongLuoParams extends BaseParams {
	public static final String JSON_ID = "guide_id";
	public static final String JSON_DATE = "date";
	public static final String JSON_TYPE = "type";
	public static final String JSON_CONTENT = "content";
	public static final String JSON_REMARK = "remark";
	public static final String JSON_COST = "cost";
	public static final String JSON_LAT = "lat";
	public static final String JSON_LNG = "lng";
	public static final String JSON_LOCATION = "location";
	public static final String JSON_IMAGE_PATH = "image_path";
	public static final String JSON_JIESHENG = "is_jiesheng";

	/** true: 节省流量/无网络时存入草稿箱（未发送），false: 发送失败 */
	public boolean isFromeJieSheng = false;
	private String id;
	private String imagePath;
	private long date;
	private String type;
	private String content;
	private String remark;
	private String cost;
	private double lat;
	private double lng;
	private String location;

	public FaBuGongLuoParams(TheApplication application) {
		super(application);
	}

	public FaBuGongLuoParams(JSONObject obj) {
		super(null);
		if (obj != null) {
			id = obj.optString(JSON_ID);
			imagePath = obj.optString(JSON_IMAGE_PATH);
			date = obj.optLong(JSON_DATE);
			type = obj.optString(JSON_TYPE);
			content = obj.optString(JSON_CONTENT);
			remark = obj.optString(JSON_REMARK);
			cost = obj.optString(JSON_COST);
			lat = obj.optDouble(JSON_LAT, 0);
			lng = obj.optDouble(JSON_LNG, 0);
			location = obj.optString(JSON_LOCATION);
			isFromeJieSheng = obj.optBoolean(JSON_JIESHENG);
		}
	}

	/**
	 * 上传给服务器的内容
	 */
	public JSONObject getPostJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(JSON_ID, id);
			obj.put(JSON_DATE, date);
			obj.put(JSON_TYPE, type);
			obj.put(JSON_CONTENT, content);
			obj.put(JSON_REMARK, remark);
			obj.put(JSON_COST, cost);
			obj.put(JSON_LAT, lat);
			obj.put(JSON_LNG, lng);
			obj.put(JSON_LOCATION, location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 草稿箱存储用的内容
	 */
	public JSONObject getJSONObject() {
		JSONObject obj = getPostJSONObject();
		try {
			obj.put(JSON_IMAGE_PATH, imagePath);
			obj.put(JSON_JIESHENG, isFromeJieSheng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}

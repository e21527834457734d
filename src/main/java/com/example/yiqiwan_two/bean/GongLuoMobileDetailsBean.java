package com.example.yiqiwan_two.bean;

import android.graphics.Bitmap;
import android.util.Log;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.util.Tools;
import com.scliang.libs.image.SclDownloadImageModel;
import com.scliang.libs.util.SclTools;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 攻略Mobile详细中的一条记录：标题、文字、标签类型、花费、地点、时间和一张图片。
 * day和first由GongLuoMobileDetailsResult按所在的天设置。
 */
public class GongLuoMobileDetailsBean implements JSONBean {
	public static final String DEBUG_TAG = "GongLuoMobileDetailsBean";
	public static final String JSON_KEY_TITLE = "title";
	public static final String JSON_KEY_TEXT = "text";
	public static final String JSON_KEY_TYPE = "type";
	public static final String JSON_KEY_COST = "cost";
	public static final String JSON_KEY_LOCATION = "location";
	public static final String JSON_KEY_DATE = "date";
	public static final String JSON_KEY_IMAGE = "image";
	public static final String JSON_KEY_IMAGE_LARGE = "large_image";

	private byte[] sync = {0};

	private int day;
	private boolean first;
	private String title = "";
	private String text = "";
	private String type = "";
	private String cost = "";
	private String location = "";
	private long date;
	private String imageUrl = "";
	private String imageUrlLarge = "";
	private Bitmap bitmap;

	public GongLuoMobileDetailsBean(JSONObject json) {
		setJSONObject(json);
	}

	@Override
	public void setJSONObject(JSONObject json) {
		if (json != null) {
			title = json.optString(JSON_KEY_TITLE);
			text = json.optString(JSON_KEY_TEXT);
			type = json.optString(JSON_KEY_TYPE);
			cost = json.optString(JSON_KEY_COST);
			location = json.optString(JSON_KEY_LOCATION);
			date = json.optLong(JSON_KEY_DATE);
			imageUrl = json.optString(JSON_KEY_IMAGE);
			imageUrlLarge = json.optString(JSON_KEY_IMAGE_LARGE);
		}
	}

	@Override
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(JSON_KEY_TITLE, title);
			obj.put(JSON_KEY_TEXT, text);
			obj.put(JSON_KEY_TYPE, type);
			obj.put(JSON_KEY_COST, cost);
			obj.put(JSON_KEY_LOCATION, location);
			obj.put(JSON_KEY_DATE, date);
			obj.put(JSON_KEY_IMAGE, imageUrl);
			obj.put(JSON_KEY_IMAGE_LARGE, imageUrlLarge);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 从攻略详情图片目录读取图片（文件名为图片URL的MD5），不存在时加入下载队列。
	 * 只有图片已在内存或解码成功时返回true；loadEntire为false时下载请求不带URL。
	 */
	public boolean loadImageFromStorage(TheApplication ta, String loadFlag, boolean loadEntire) {
		synchronized (sync) {
			if (bitmap == null) {
				if (ta == null) {
					if (Tools.DEBUG) Log.i(DEBUG_TAG, "LoadImageFromStorage Params Error!");
					return false;
				}
				String path = ta.getGongLuoDetails();
				if (SclTools.isEmpty(path)) {
					if (Tools.DEBUG) Log.i(DEBUG_TAG, "LoadImageFromStorage GongLuoDetailsPath not exists!");
					return false;
				}
				String name = SclTools.MD5(imageUrl);
				File file = new File(path + "/" + name);
				if (file.exists()) {
					bitmap = Tools.loadImage(file.getAbsolutePath());
					if (bitmap == null) {
						if (Tools.DEBUG) Log.i(DEBUG_TAG, "LoadImageFromStorage is no decodeStream!");
						file.delete();
						return false;
					}
				} else {
					SclDownloadImageModel.Image image = new SclDownloadImageModel.Image();
					image.mFlag = loadFlag;
					image.mName = name;
					image.mPath = path;
					if (loadEntire) {
						image.mUrl = imageUrl;
					}
					image.mObj = null;
					ta.getDownloadImageModel().appendImage(image);
					if (Tools.DEBUG) Log.i(DEBUG_TAG, "LoadImageFromStorage File not exists!");
					return false;
				}
			}
		}
		return true;
	}

	public void recycleIcon() {
		synchronized (sync) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}

	/**
	 * 列表滑出屏幕的项释放图片，与recycleIcon相同
	 */
	public void recyleImage() {
		recycleIcon();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public String getCost() {
		return cost;
	}

	public String getLocation() {
		return location;
	}

	public long getDate() {
		return date;
	}

	public String getImageUrlLarge() {
		return imageUrlLarge;
	}
}

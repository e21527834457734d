/*
 * Represents one cover entry: title, link, image URL, type code and a nested guide object, read
 * from and written to JSON under the same keys. loadImageFromStorage fills the bitmap from the
 * folder given by ta.getImagePath(), or queues a download. recycleIcon releases the bitmap. Both
 * lock on the same per-instance monitor, so a bitmap is not recycled while a load is under way.
 * Strings default to empty and type to 0 until parsed.
 */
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

public class PageCoverBean implements JSONBean {
	static public final String DEBUG_TAG = "CoverBean";
	static public final String JSON_TITLE = "title";
	static public final String JSON_LINK = "link";
	static public final String JSON_IMAGE_URL = "image";
	static public final String JSON_TYPE = "type";
	static public final String JSON_GONGLUO = "guide";
	private byte[] sync = new byte[1];
	private String title = "";
	private String link = "";
	private String imageUrl = "";
	private int type = 0;
	private Bitmap bitmap = null;
	private GongLuoBean gongluo = null;

	/**
	 * The no-arg constructor gives gongluo an empty GongLuoBean. The JSON constructor clears it
	 * and relies on setJSONObject, so a null json leaves it null.
	 */
	public PageCoverBean() {
		super();
		gongluo = new GongLuoBean();
	}

	public PageCoverBean(JSONObject json) {
		gongluo = null;
		setJSONObject(json);
	}

	public void copyFromOther(PageCoverBean other) {
	}

	@Override
	public void setJSONObject(JSONObject json) {
		// Absent keys yield empty strings and a type of 0. gongluo is replaced by a new
		// GongLuoBean even when the guide key is missing.
		if (json != null) {
			setTitle(json.optString(JSON_TITLE));
			setLink(json.optString(JSON_LINK));
			setImageUrl(json.optString(JSON_IMAGE_URL));
			setType(json.optInt(JSON_TYPE));
			setGongluo(new GongLuoBean(json.optJSONObject(JSON_GONGLUO)));
		}
	}

	@Override
	public JSONObject getJSONObject() {
		// A JSONException is printed, and the partly filled object is returned rather than null.
		JSONObject obj = new JSONObject();
		try {
			obj.put(JSON_TITLE, getTitle());
			obj.put(JSON_LINK, getLink());
			obj.put(JSON_IMAGE_URL, getImageUrl());
			obj.put(JSON_TYPE, getType());
			// Requires gongluo to be non-null, as both constructors leave it.
			obj.put(JSON_GONGLUO, getGongluo().getJSONObject());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;

	}

	public boolean loadImageFromStorage(TheApplication ta, String loadFlag,
			boolean loadEntire) {
		// Starts true, so an already loaded bitmap counts as success without touching storage.
		// Every path that leaves bitmap null sets it to false.
		boolean res = true;
		synchronized (sync) {
			if (bitmap == null) {
				if (ta != null) {
					SclDownloadImageModel sdism = ta.getDownloadImageModel();
					String pp = ta.getImagePath();
					if (SclTools.isEmpty(pp) == false) {
						// The cache file is named by the SclTools.MD5 of the image URL. The same
						// name and folder go into the queued download request.
						String pn = SclTools.MD5(getImageUrl());
						File f = new File(pp + "/" + pn);
						if (f != null && f.exists()) {
							bitmap = Tools.loadImage(f.getAbsolutePath());
							if (bitmap != null) {
								if (Tools.DEBUG) Log.i(
										DEBUG_TAG,
										"LoadImageFromStorage  is loaded!");
							} else {
								if (Tools.DEBUG) Log.i(
										DEBUG_TAG,
										"LoadImageFromStorage  is no decodeStream!");
								bitmap = null;
								// Deleting an undecodable file makes the next call queue a new
								// download instead of failing on the same file again.
								f.delete();
								res = false;
							}
						} else {
							SclDownloadImageModel.Image image = new SclDownloadImageModel.Image();
							image.mFlag = loadFlag;
							image.mName = pn;
							image.mPath = pp;
							// Without loadEntire, the request has no URL, only the flag, name and
							// path.
							if (loadEntire) {
								image.mUrl = getImageUrl();
							}
							image.mObj = null;
							sdism.appendImage(image);
							if (Tools.DEBUG)
								Log.i(DEBUG_TAG,
										"LoadImageFromStorage PageCoverFile not exists!");
							bitmap = null;
							res = false;
						}
					} else {
						if (Tools.DEBUG)
							Log.i(DEBUG_TAG,
									"LoadImageFromStorage PageCoverImagesPath not exists!");
						bitmap = null;
						res = false;
					}
				} else {
					if (Tools.DEBUG)
						Log.i(DEBUG_TAG,
								"LoadImageFromStorage Params Error!");
					bitmap = null;
					res = false;
				}
			}
		}
		return res;
	}

	/**
	 * Recycles the bitmap unless it is already recycled, then clears the field so the next
	 * loadImageFromStorage reads it from disk again. Uses the same lock as loading.
	 */
	public void recycleIcon() {
		synchronized (sync) {
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmap = null;
		}
	}

	/**
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * [title]
	 * 
	 * @param title
	 *            要设置的title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * [link]
	 * 
	 * @param link
	 *            要设置的link
	 */
	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * @return imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * [imageUrl]
	 * 
	 * @param imageUrl
	 *            要设置的imageUrl
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @return type
	 */
	public int getType() {
		return type;
	}

	/**
	 * [type]
	 * 
	 * @param type
	 *            要设置的type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * [bitmap]
	 * 
	 * @param bitmap
	 *            要设置的bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @return gongluo
	 */
	public GongLuoBean getGongluo() {
		return gongluo;
	}

	/**
	 * [gongluo]
	 * 
	 * @param gongluo
	 *            要设置的gongluo
	 */
	public void setGongluo(GongLuoBean gongluo) {
		this.gongluo = gongluo;
	}
}

/*
 * Parses a block holding a title and an images array whose entries become Item objects, and writes
 * it back in the same shape. Each Item holds a type, a URL, and a keyword that is either a nested
 * object wrapped in GongLuoBean or a plain string. Item.loadImageFromStorage fills the item's
 * bitmap from the folder given by ta.getSearchTuiJianImagePath(), or queues a download. Each Item
 * locks on its own monitor. The outer bean only builds and serializes the list.
 */
package com.example.yiqiwan_two.bean;

import android.graphics.Bitmap;
import android.util.Log;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.util.Tools;
import com.scliang.libs.image.SclDownloadImageModel;
import com.scliang.libs.util.SclTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTuiJianBean implements JSONBean {
	static public final String DEBUG_TAG = "SearchTuiJianBean";
	static public final String JSON_KEY_TITLE = "title";
	static public final String JSON_KEY_IMAGES = "images";

	static public class Item {
		public static final String JSON_KEY_TYPE = "type";
		public static final String JSON_KEY_URL = "url";
		public static final String JSON_KEY_KEYWORD = "keyword";
		/**
		 * Per-item lock that guards bit during loadImageFromStorage.
		 */
		private byte[] sync = new byte[1];
		/**
		 * Set only when the keyword value is a JSON object; in that case keyWord_other keeps its
		 * empty default.
		 */
		private GongLuoBean keyWord = null;
		private String type = "";
		private String url = "";
		private Bitmap bit = null;
		private String keyWord_other = "";

		public Item() {

		}

		public Item(JSONObject json) {
			setJSONObjectItem(json);
		}

		/**
		 * The keyword key is tried as an object first. A string, a number or an absent key falls
		 * through to keyWord_other via optString, which gives an empty string when the key is
		 * absent. For example, a keyword of "abc" leaves keyWord null and sets keyWord_other to
		 * "abc". A null json leaves all defaults.
		 */
		private void setJSONObjectItem(JSONObject json) {
			if (null != json) {
				if (json.optJSONObject(JSON_KEY_KEYWORD) != null) {
					setKeyWord(new GongLuoBean(
							json.optJSONObject(JSON_KEY_KEYWORD)));
				} else {
					setKeyWord_other(json.optString(JSON_KEY_KEYWORD));
				}
				setType(json.optString(JSON_KEY_TYPE));
				setUrl(json.optString(JSON_KEY_URL));
			}
		}

		/**
		 * Mirrors the parsing: a non-null keyWord is written as its JSON object, otherwise
		 * keyWord_other is written as a string, so the keyword keeps its form on a round trip. A
		 * JSONException is printed, and the partial object is returned.
		 */
		private JSONObject getJSONObjectItem() {
			JSONObject json = new JSONObject();
			try {
				json.put(JSON_KEY_TYPE, getType());
				json.put(JSON_KEY_URL, getUrl());

				if (getKeyWord() != null) {
					json.put(JSON_KEY_KEYWORD,  getKeyWord().getJSONObject());
				} else {
					json.put(JSON_KEY_KEYWORD, getKeyWord_other());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		public boolean loadImageFromStorage(TheApplication ta, String loadFlag,
				boolean loadEntire) {
			// True when bit is already set or decodes from the cached file. False for a null ta,
			// an empty folder path, a missing file (after queuing a download) or an undecodable
			// file (after deleting it, so the next call queues a download).
			boolean res = true;
			synchronized (sync) {
				if (bit == null) {
					if (ta != null) {
						SclDownloadImageModel sdism = ta
								.getDownloadImageModel();
						String pp = ta.getSearchTuiJianImagePath();
						if (SclTools.isEmpty(pp) == false) {
							// The cache file name is the SclTools.MD5 of the item URL. The same
							// name and folder go into the download request.
							String pn = SclTools.MD5(getUrl());
							File f = new File(pp + "/" + pn);
							if (f != null && f.exists()) {
								bit = Tools.loadImage(f.getAbsolutePath());
								if (bit != null) {
									if (Tools.DEBUG) Log.i(DEBUG_TAG,
											"LoadImageFromStorage  is loaded!");
								} else {
									if (Tools.DEBUG) Log.i(
											DEBUG_TAG,
											"LoadImageFromStorage  is no decodeStream!");
									bit = null;
									f.delete();
									res = false;
								}
							} else {

								SclDownloadImageModel.Image image = new SclDownloadImageModel.Image();
								image.mFlag = loadFlag;
								image.mName = pn;
								image.mPath = pp;
								// Without loadEntire, the request carries no URL, only the flag,
								// name and path.
								if (loadEntire) {
									image.mUrl = getUrl();
								}
								image.mObj = null;
								sdism.appendImage(image);
								if (Tools.DEBUG) Log.i(
										DEBUG_TAG,
										"LoadImageFromStorage SearchTuiJian not exists!");
								bit = null;
								res = false;
							}
						} else {
							if (Tools.DEBUG) Log.i(
									DEBUG_TAG,
									"LoadImageFromStorage SearchTuiJianImagesPath not exists!");
							bit = null;
							res = false;
						}
					} else {
						if (Tools.DEBUG) Log.i(DEBUG_TAG,
								"LoadImageFromStorage Params Error!");
						bit = null;
						res = false;
					}
				}
				return res;
			}
		}

		/** @return keyWord */
		public GongLuoBean getKeyWord() {
			return keyWord;
		}

		/**
		 * [keyWord]
		 * 
		 * @param keyWord
		 *            要设置的keyWord
		 */
		public void setKeyWord(GongLuoBean keyWord) {
			this.keyWord = keyWord;
		}

		/** @return type */
		public String getType() {
			return type;
		}

		/**
		 * [type]
		 * 
		 * @param type
		 *            要设置的type
		 */
		public void setType(String type) {
			this.type = type;
		}

		/** @return url */
		public String getUrl() {
			return url;
		}

		/**
		 * [url]
		 * 
		 * @param url
		 *            要设置的url
		 */
		public void setUrl(String url) {
			this.url = url;
		}

		/** @return bit */
		public Bitmap getBit() {
			return bit;
		}

		/**
		 * [bit]
		 * 
		 * @param bit
		 *            要设置的bit
		 */
		public void setBit(Bitmap bit) {
			this.bit = bit;
		}
		
		public String getKeyWord_other() {
			return keyWord_other;
		}
		public void setKeyWord_other(String keyWord_other) {
			this.keyWord_other = keyWord_other;
		}

	}

	private String title = "";
	/**
	 * setJSONObject appends to this list without clearing it, so parsing twice into one bean
	 * duplicates the items.
	 */
	private List<Item> items = new ArrayList<Item>();

	public SearchTuiJianBean() {
	}

	public SearchTuiJianBean(JSONObject json) {
		setJSONObject(json);
	}

	@Override
	public void setJSONObject(JSONObject json) {
		if (null != json) {
			setTitle(json.optString(JSON_KEY_TITLE));
			JSONArray array = json.optJSONArray(JSON_KEY_IMAGES);
			if (null != array) {
				// optJSONObject gives null for a non-object entry, and the Item constructor then
				// keeps its defaults. The list therefore gets one Item per array slot; an array of
				// three entries yields three Items.
				for (int i = 0; i < array.length(); i++) {
					items.add(new Item(array.optJSONObject(i)));
				}
			}
		}
	}

	@Override
	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put(JSON_KEY_TITLE, getTitle());
			JSONArray array = new JSONArray();
			// Each Item is written through its private getJSONObjectItem, which is reachable here
			// because Item is a nested class.
			for (int i = 0; i < items.size(); ++i) {
				array.put(items.get(i).getJSONObjectItem());
			}
			json.put(JSON_KEY_IMAGES,  array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** @return items */
	public List<Item> getItems() {
		return items;
	}

	/**
	 * [items]
	 * 
	 * @param items
	 *            要设置的items
	 */
	public void setItems(List<Item> items) {
		this.items = items;
	}

	/** @return title */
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

}

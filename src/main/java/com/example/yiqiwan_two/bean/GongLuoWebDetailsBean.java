/*
 * Holds one detail entry parsed from JSON: its text, two parallel URL lists (regular and large
 * images), and a list of decoded bitmaps filled from local storage. setJSONObject fills the URL
 * lists, and getJSONObject writes back only the text and the regular image URLs.
 * loadImagesFromStorage turns the first regular URL into a bitmap from the folder given by
 * ta.getGongLuoDetails(), or queues that URL with the download model. The sync array guards the
 * bitmap list while it is being loaded.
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

public class GongLuoWebDetailsBean implements JSONBean {
	
	static public final String DEBUG_TAG = "GongLuoWebDetailsBean";
	public boolean show = false;
	
	/**
	 * Never read from or written to JSON; it can only be set through setDay.
	 */
	private int day;
	private String text;
	
	/**
	 * Per-instance lock object for loadImagesFromStorage; the one-byte array serves only as a
	 * monitor.
	 */
	private byte[] sync = new byte[1];
	/**
	 * Filled only by loadImagesFromStorage, never by JSON parsing. It stays empty until a cached
	 * file for the first URL decodes.
	 */
	private List<Bitmap> images = new ArrayList<Bitmap>();
	private List<String> imagesUrl = new ArrayList<String>();
	private List<String> imagesUrlLarge = new ArrayList<String>();

	public GongLuoWebDetailsBean(JSONObject json) {
		setJSONObject(json);
	}

	@Override
	public void setJSONObject(JSONObject json) {
		// A null argument leaves the bean unchanged. URLs are appended without clearing, so
		// parsing twice into one instance lists each URL twice. A missing array adds nothing.
		if (null != json) {
			JSONArray jarrayImages = json.optJSONArray("images");
			JSONArray jarrayImagesLarge = json.optJSONArray("large_images");
			if (null != jarrayImages) {
				for (int i = 0; i < jarrayImages.length(); i++) {
					imagesUrl.add(jarrayImages.optString(i));
				}
			}
			if (null != jarrayImagesLarge) {
				for (int i = 0; i < jarrayImagesLarge.length(); i++) {
					imagesUrlLarge.add(jarrayImagesLarge.optString(i));
				}
			}
			// optString gives an empty string when the text key is absent.
			text = json.optString("text");
		}
	}

	@Override
	public JSONObject getJSONObject() {
		// Only text and images are written; large_images and day are left out. Any JSONException
		// discards the partial object, and the method then returns null.
		JSONObject jobj = new JSONObject();
		JSONArray jarray = new JSONArray();
		try {
			jobj.put("text", getText());
			for (int i = 0; i < getImagesUrl().size(); i++) {
				jarray.put(getImagesUrl().get(i));
			}
			jobj.put("images", jarray);
		} catch (JSONException e) {
			e.printStackTrace();
			jobj = null;
		}
		return jobj;
	}

	/** @return imagesUrl */
	public List<String> getImagesUrl() {
		return imagesUrl;
	}

	/**
	 * [imagesUrl]
	 * @param imagesUrl
	 *            要设置的imagesUrl
	 */
	public void setImagesUrl(List<String> imagesUrl) {
		this.imagesUrl = imagesUrl;
	}

	/** @return day */
	public int getDay() {
		return day;
	}

	/**
	 * [day]
	 * @param day
	 *            要设置的day
	 */
	public void setDay(int day) {
		this.day = day;
	}

	/** @return text */
	public String getText() {
		return text;
	}

	/**
	 * [text]
	 * @param text
	 *            要设置的text
	 */
	public void setText(String text) {
		this.text = text;
	}

	/** @return images */
	public List<Bitmap> getImages() {
		return images;
	}

	/** @return imagesUrlLarge */
	public List<String> getImagesUrlLarge() {
		return imagesUrlLarge;
	}

	/**
	 * [imagesUrlLarge]
	 * @param imagesUrlLarge
	 *            要设置的imagesUrlLarge
	 */
	public void setImagesUrlLarge(List<String> imagesUrlLarge) {
		this.imagesUrlLarge = imagesUrlLarge;
	}

	/**
	 * [images]
	 * @param images
	 *            要设置的images
	 */
	public void setImages(List<Bitmap> images) {
		this.images = images;
	}
	
	public boolean loadImagesFromStorage(TheApplication ta, String loadFlag, boolean loadEntire) {
		boolean res = false;
		// Returns true when images is null, or when the storage path is non-empty, whether or not
		// a bitmap was actually loaded. It returns false only for a null ta or an empty path.
		synchronized (sync) {
			if (images != null) {
				if (ta != null) {
					SclDownloadImageModel sdism = ta.getDownloadImageModel();
					String pp = ta.getGongLuoDetails();
					if (!SclTools.isEmpty(pp)) {
						if(imagesUrl != null){
						// Clearing first keeps repeated calls from stacking bitmaps. If the file
						// is missing, the list stays empty until a later call finds the file.
						images.clear();
						if (imagesUrl.size() > 0) {
							// only the first image is loaded
							int imageNum = 1;
							for (int i = 0; i < imageNum; ++i) {
								if (Tools.DEBUG)
									Log.i(DEBUG_TAG, "imagesUrl.get(i) = " + imagesUrl.get(i));
								// The cached file name is the SclTools.MD5 of the URL. For
								// example, with imagesUrl holding u1 and u2, only pp + "/" +
								// MD5(u1) is checked. The same name and folder go into the
								// download request.
								String pn = SclTools.MD5(imagesUrl.get(i));
								File f = new File(pp + "/" + pn);
								if (f != null && f.exists()) {
									Bitmap adBitmap = Tools.loadImage(f.getAbsolutePath());
									if (adBitmap != null) {
										if (Tools.DEBUG) Log.i(DEBUG_TAG, "LoadImageFromStorage "
												+ imagesUrl.get(i) + " is loaded!");
										images.add(i, adBitmap);
										if (Tools.DEBUG) Log.i("test", "images.size= " + images.size() + "imagesUrl.size= " + imagesUrl.size());
									} else {
										if (Tools.DEBUG) Log.i(DEBUG_TAG, "LoadImageFromStorage "
												+ imagesUrl.get(i) + " is no decodeStream!");
										// Deleting an undecodable file sends the next call down
										// the missing-file branch, which queues a fresh download.
										f.delete();
									}
								} else {
									SclDownloadImageModel.Image image = new SclDownloadImageModel.Image();
									image.mFlag = loadFlag;
									image.mName = pn;
									image.mPath = pp;
									// Without loadEntire, the request carries no URL, only the
									// flag, name and path.
									if (loadEntire) {
										image.mUrl = imagesUrl.get(i);
									}
									image.mObj = null;
									sdism.appendImage(image);
									if (Tools.DEBUG) Log.i(DEBUG_TAG, "LoadImageFromStorage File not exists!");
								}
							}
						}}
						res = true;
					} else {
						if (Tools.DEBUG) Log.i(DEBUG_TAG, "LoadImageFromStorage GongLuoImagesPath not exists!");
					}
				} else {
					if (Tools.DEBUG) Log.i(DEBUG_TAG, "LoadImageFromStorage Params Error!");
				}
			} else {
				res = true;
			}
		}
		return res;
	}
}

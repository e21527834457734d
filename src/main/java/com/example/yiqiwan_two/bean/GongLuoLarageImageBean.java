/*
 * Holds one large guide image URL and its decoded bitmap, read from and written to JSON under the
 * key "image". loadImageFromStorage decodes the bitmap from a file named by the MD5 of the URL in
 * the application's guide image directory, or queues a download job under that name when the file
 * is missing. recycleIcon frees the bitmap, and both methods lock on the same private array, so on
 * one instance they do not interleave.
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

public class GongLuoLarageImageBean implements JSONBean {

	public static final String DEBUG_TAG = "GongLuoLarageImageBean";
	public static final String JSON_KEY_IMAGE = "image";

	private byte[] sync = {0};

	private String imageUrl ;
	private Bitmap bit;

	public GongLuoLarageImageBean() {
		imageUrl = "";
		bit = null;
	}
	
	/**
	 * Takes the URL directly; bit keeps its default null until loadImageFromStorage or setBit sets
	 * it.
	 */
	public GongLuoLarageImageBean(String iurl) {
		imageUrl = iurl;
	}

	public GongLuoLarageImageBean(JSONObject obj) {
		imageUrl = "";
		bit = null;
		setJSONObject(obj);
	}

	@Override
	public void setJSONObject(JSONObject obj) {
		if (obj != null) {
			setImageUrl(obj.optString(JSON_KEY_IMAGE));
		}
	}

	/**
	 * Clearing bit after recycling makes the next loadImageFromStorage decode the file again.
	 */
	public void recycleIcon() {
		synchronized (sync) {
			if (bit != null && !bit.isRecycled()) {
				bit.recycle();
			}
			bit = null;
		}
	}

	@Override
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(JSON_KEY_IMAGE, getImageUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Bitmap getBit() {
		return bit;
	}

	public void setBit(Bitmap bit) {
		this.bit = bit;
	}

	/**
	 * Returns true when bit was already set or has just been decoded, and false otherwise.
	 * Example: the file exists but cannot be decoded, so it is deleted and false is returned. The
	 * next call then finds no file and queues a download, with the URL set only when isWIFI is
	 * true.
	 */
	public boolean loadImageFromStorage(TheApplication application,
			String loadFlag,
			boolean isWIFI) {
		synchronized (sync) {
			if (bit == null) {
				if (application == null) {
					if (Tools.DEBUG) {
						Log.i(DEBUG_TAG, "GongLuoLarageImagesPath Params Error!");
					}
					bit = null;
					return false;
				}

				SclDownloadImageModel downloadModel = application.getDownloadImageModel();
				String path = application.getGongLuoImagePath();
				if (!SclTools.isEmpty(path)) {
					
					// Same MD5 naming and directory as the gallery images in GongLuoBean, so a URL
					// loaded either way uses one file.
					String pathName = SclTools.MD5(getImageUrl());
					File file = new File(path + "/" + pathName);
					if (file != null && 
							file.exists()) {
						bit = Tools.loadImage(file.getAbsolutePath());
						if(bit != null){
							if (Tools.DEBUG) {
								Log.i(DEBUG_TAG, "LoadImageFromStorage " + " is loaded!");
							}
						}else{
							if (Tools.DEBUG) {
								Log.i(DEBUG_TAG, "LoadImageFromStorage " + " is no decodeStream!");
							}
							bit = null;
							file.delete();
							return false;
						}
					} else {
						SclDownloadImageModel.Image downloadImage = new SclDownloadImageModel.Image();
						downloadImage.mFlag = loadFlag;
						downloadImage.mName = pathName;
						downloadImage.mPath = path;
						if (isWIFI) {
							downloadImage.mUrl = getImageUrl();
						}
						downloadImage.mObj = null;
						downloadModel.appendImage(downloadImage);
						if (Tools.DEBUG) {
							Log.i(DEBUG_TAG, "LoadImageFromStorage SearchTuiJian not exists!");
						}
						bit = null;
						return false;
					}
				} else {
					if (Tools.DEBUG) {
						Log.i(DEBUG_TAG, "LoadImageFromStorage GongLuoLarageImagesPath not exists!");
					}
					bit = null;
					return false;
				}
			}
		}

		return true;
	}
}

/*
 * Holds one author's profile fields and an avatar bitmap that is loaded on demand, and converts
 * them to and from JSON and Android parcels. setJSONObject and the JSON constructor read the same
 * keys that getJSONObject and putToJSONObject write, so a profile survives a JSON round trip.
 * loadIconFromStorage decodes the avatar from a file named after the id in the application's
 * author icon directory, and queues a download of iconUrl through the shared download model.
 * recycleIcon frees the bitmap, and both methods lock on the same private array, so on one
 * instance a load and a recycle do not interleave.
 */
package com.example.yiqiwan_two.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.util.Tools;
import com.scliang.libs.image.SclDownloadImageModel;
import com.scliang.libs.util.SclTools;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Author implements JSONBean, Parcelable {

	public static final String DEBUG_TAG = "Author";

	public static final String JSON_KEY_ID = "author_id";
	public static final String JSON_KEY_NAME = "author_name";
	public static final String JSON_KEY_LEVER = "levelname";
	public static final String JSON_KEY_LOCATION = "location";
	public static final String JSON_KEY_ICON_URL = "author_image";
	public static final String JSON_KEY_GUANZHU = "follow";

	/**
	 * Lock object for the icon methods; a private array keeps the lock out of reach of other code.
	 */
	private byte[] sync = {0};

	private String id = "";
	private String name = "";
	private String iconUrl = "";
	private String location="";
	private String lever="";
	/**
	 * Follow count read with optInt, so a missing or non-numeric "follow" value becomes 0.
	 */
	private int guanZhu=0;
	private Bitmap icon = null;

	public Author() {
	}

	public Author(Parcel in) {
		readFromParcel(in);
	}

	public Author(JSONObject obj) {
		setJSONObject(obj);
	}

	/**
	 * Copies id, name and icon URL, and shares the other author's bitmap reference without copying
	 * the pixels, so recycleIcon on either author recycles the bitmap the other still holds.
	 * Location, level and follow count keep their current values, and a null argument changes
	 * nothing.
	 */
	public void copyFromOther(Author other) {
		if (other != null) {
			setId(other.getId());
			setName(other.getName());
			setIconUrl(other.getIconUrl());
			icon = other.icon;
		}
	}

	@Override
	public void setJSONObject(JSONObject obj) {
		if (obj != null) {
			setId(obj.optString(JSON_KEY_ID));
			setName(obj.optString(JSON_KEY_NAME));
			setIconUrl(obj.optString(JSON_KEY_ICON_URL));
			setLocation(obj.optString(JSON_KEY_LOCATION));
			setLever(obj.optString(JSON_KEY_LEVER));
			setGuanZhu(obj.optInt(JSON_KEY_GUANZHU));
		}
	}

	@Override
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(JSON_KEY_ID, getId());
			obj.put(JSON_KEY_NAME, getName());
			obj.put(JSON_KEY_ICON_URL, getIconUrl());
			obj.put(JSON_KEY_LOCATION, getLocation());
			obj.put(JSON_KEY_LEVER, getLever());
			obj.put(JSON_KEY_GUANZHU, getGuanZhu());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Writes the same six keys as getJSONObject into an object the caller supplies, overwriting
	 * any values already stored under them; a null object is ignored.
	 */
	public void putToJSONObject(JSONObject obj) {
		if (obj != null) {
			try {
				obj.put(JSON_KEY_ID, getId());
				obj.put(JSON_KEY_NAME, getName());
				obj.put(JSON_KEY_ICON_URL, getIconUrl());
				obj.put(JSON_KEY_LOCATION, getLocation());
				obj.put(JSON_KEY_LEVER, getLever());
				obj.put(JSON_KEY_GUANZHU, getGuanZhu());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queues one download job whose file name is the author id and whose target directory is path,
	 * so a finished download lands where loadIconFromStorage looks on a later call.
	 */
	private void makeDownloadImageModel(TheApplication application, String loadFlag, String path, long timeout) {
		SclDownloadImageModel downloadModel = application.getDownloadImageModel();
		SclDownloadImageModel.Image downloadImage = new SclDownloadImageModel.Image();
		downloadImage.mFlag = loadFlag;
		downloadImage.mName = id;
		downloadImage.mPath = path;
		downloadImage.mUrl = iconUrl;
		downloadImage.mObj = null;
		downloadModel.appendImage(downloadImage);
	}

	/**
	 * Returns true when a bitmap is already held or has just been decoded, and false otherwise.
	 * Once the directory is known and id is non-empty, every branch queues a download of iconUrl,
	 * even after a successful decode. Example: the file exists but cannot be decoded, so it is
	 * deleted, a download is queued and false is returned.
	 */
	public boolean loadIconFromStorage(TheApplication application, String loadFlag) {
		synchronized(sync) {
			if (icon == null) {
				if (application != null && !SclTools.isEmpty(id)) {
					String path = application.getAuthorIconsPath();
					if (!SclTools.isEmpty(path)) {
						File file = new File(path + "/" + id);
						if (file != null && 
								file.exists()) {
							icon = Tools.loadImage(file.getAbsolutePath());
							if(icon != null){
								makeDownloadImageModel(application,
										loadFlag,
										path,
										ICON_TIMEOUT);
								if (Tools.DEBUG) {
									Log.i(DEBUG_TAG, "loadIconFromStorage " + id + " is loaded!");
								}
								return true;
							}else{
								makeDownloadImageModel(application,
										loadFlag,
										path,
										1L);
								if (Tools.DEBUG) {
									Log.i(DEBUG_TAG, "loadIconFromStorage " + id + " is no decodeStream!");
								}
								// Removing the unreadable file makes the next call take the
								// missing-file branch instead of failing to decode the same bytes
								// again.
								file.delete();
								icon = null;
								return false ;
							}
						} else {
							// 没有文件，重新下载
							makeDownloadImageModel(application,
									loadFlag,
									path,
									1L);
							if (Tools.DEBUG) {
								Log.i(DEBUG_TAG, "loadIconFromStorage File not exists!");
							}
							icon = null;
							return false;
						}
					} else {
						if (Tools.DEBUG) {
							Log.i(DEBUG_TAG, "loadIconFromStorage AuthorIconsPath not exists!");
						}
						icon = null;
						return false;
					}
				} else {
					if (Tools.DEBUG) {
						Log.i(DEBUG_TAG, "LoadImageFromStorage Params Error!");
					}
					icon = null;
					return false;
				}
			}
		}

		// Reached only when icon was already non-null on entry; the stored bitmap is kept and the
		// disk is not touched.
		return true;
	}

	/**
	 * Clearing the field after recycling lets the next loadIconFromStorage call decode the file
	 * again instead of returning a recycled bitmap.
	 */
	public void recycleIcon() {
		synchronized (sync) {
			if (icon != null && !icon.isRecycled()) {
				icon.recycle();
			}
			icon = null;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getLever() {
		return lever;
	}

	public void setLever(String lever) {
		this.lever = lever;
	}
	
	public int getGuanZhu() {
		return guanZhu;
	}

	public void setGuanZhu(int guanZhu) {
		this.guanZhu = guanZhu;
	}

	public Bitmap getIcon() {
		return icon;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes five strings. guanZhu and the bitmap are not written, so an author rebuilt from a
	 * parcel has follow count 0 and no icon.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getId());
		dest.writeString(getName());
		dest.writeString(getIconUrl());
		dest.writeString(getLocation());
		dest.writeString(getLever());
	}

	/**
	 * Reads in the same order writeToParcel writes; changing one order without the other shifts
	 * every field.
	 */
	public void readFromParcel(Parcel src) {
		setId(src.readString());
		setName(src.readString());
		setIconUrl(src.readString());
		setLocation(src.readString());
		setLever(src.readString());
	}

	public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
		public Author createFromParcel(Parcel in) {
			return new Author(in);
		}

		public Author[] newArray(int size) {
			return new Author[size];
		}
	};

	public static final long ICON_TIMEOUT = 14400000L;
}

/*
 * Holds one guide entry: its identifiers, title, cover URL, gallery URLs, share links, a selection
 * flag and an Author, plus the decoded cover and gallery bitmaps. setJSONObject reads the keys
 * that getJSONObject writes, so an entry can be stored as JSON and rebuilt, with the author's
 * fields stored flat in the same object. loadImageFromStorage decodes the cover from a file named
 * by the guide id. loadImagesFromStorage rebuilds the gallery from files named by the MD5 of each
 * URL. A missing file becomes a job on the application's shared download model, and the job
 * carries a URL only when isWIFI is true.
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
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GongLuoBean implements JSONBean{

	public static final String DEBUG_TAG = "GongLuo";
	
	public static final String JSON_GONGLUO_UUID = "uuid";
	public static final String JSON_GONGLUO_ID = "guide_id";
	public static final String JSON_GONGLUO_CREATE_TIME = "date"; 
	
	public static final String JSON_GONGLUO_NAME = "guide_name";
	public static final String JSON_GONGLUO_IMAGEURL = "cover";
	public static final String JSON_GONGLUO_IMAGEURLS = "images";
	public static final String JSON_GONGLUO_TYPE = "type";
	public static final String JSON_GONGLUO_SHARE_IMAGE_URL = "share_img";
	public static final String JSON_GONGLUO_SHARE_GONGLUO_URL = "share_url";
	
	/**
	 * These key strings equal Author's id, name and image keys, and level, location and follow
	 * reuse Author's constants, so the flat guide object and an Author's own JSON share key names.
	 */
	public static final String JSON_AUTHOR_ID = "author_id";
	public static final String JSON_AUTHOR_NAME = "author_name";
	public static final String JSON_AUTHOR_IMAGE = "author_image";
	
	private byte[] sync = {0};
	
	/**
	 * Serialized under the key "selectMe"; setJSONObject reads it last with getBoolean, which
	 * throws when the key is missing.
	 */
	public boolean SelectMe = false;
	
	private String uuid;
	private String gongluo_id;
	private String gongluo_name;
	private String gongluo_image;
	private long gongluo_create_date;
	private String gongluo_type;
	
	private List<String> gongluo_images;
	private String gongluo_share_image_url;
	private String gongluo_share_gongluo_url;
	private Bitmap image;
	private List<Bitmap> images;
	private Author author;

	/**
	 * For new entries: a fresh random UUID, type "2", empty lists and an empty Author, so the list
	 * and author getters return non-null values before any JSON is read.
	 */
	public GongLuoBean(){
		uuid = UUID.randomUUID().toString();
		gongluo_id = "";
		gongluo_name = "";
		gongluo_image = "";
		gongluo_create_date = 0;
		gongluo_type = "2";
		
		gongluo_images = new ArrayList<String>();
		image = null;
		images = new ArrayList<Bitmap>();
		
		author = new Author();
	}
	
	/**
	 * The uuid starts empty here instead of random, because setJSONObject overwrites it with the
	 * stored "uuid" value, or with "" when that key is absent.
	 */
	public GongLuoBean(JSONObject obj) {
		uuid = "";
		gongluo_id = "";
		gongluo_name = "";
		gongluo_image = "";
		gongluo_type = "2";
		author = new Author();
		gongluo_images = new ArrayList<String>();
		image = null;
		images = new ArrayList<Bitmap>();
		setJSONObject(obj);
	}
	
	/**
	 * Recycles the cover and the list bitmaps, whether or not the cover was loaded, and empties
	 * the list so that no recycled bitmap is drawn later.
	 */
	public void recyleImage(){
		if(image != null && !image.isRecycled()){
			image.recycle();
			image = null;
		}
		for(int i=0;i<images.size();i++){
			if(images.get(i) != null && !images.get(i).isRecycled()){
				images.get(i).recycle();
			}
		}
		images.clear();
	}
	
	@Override
	public void setJSONObject(JSONObject obj) {
		if (obj != null) {
			try {
				setGongluo_name(obj.optString(JSON_GONGLUO_NAME));
				setGongluo_id(obj.optString(JSON_GONGLUO_ID));
				setGongluo_image(obj.optString(JSON_GONGLUO_IMAGEURL));
				setGongluo_create_date(obj.optLong(JSON_GONGLUO_CREATE_TIME));
				setGongluo_type(obj.optString(JSON_GONGLUO_TYPE));
				setUuid(obj.optString(JSON_GONGLUO_UUID));
				setGongluo_share_image_url(obj.optString(JSON_GONGLUO_SHARE_IMAGE_URL));
				setGongluo_share_gongluo_url(obj.optString(JSON_GONGLUO_SHARE_GONGLUO_URL));
				
				// This local list of URLs shadows the bitmap field images and replaces
				// gongluo_images as a whole.
				List<String> images = new ArrayList<String>();
				JSONArray arrayImages = obj.optJSONArray(JSON_GONGLUO_IMAGEURLS);
				if (arrayImages != null) {
					for (int i = 0; i < arrayImages.length(); i++) {
						images.add(arrayImages.getString(i));
					}
				}
				setGongluo_images(images);
				// A new Author object replaces the current one, so the previous author, with any
				// icon it held, is no longer referenced by this entry.
				Author author = new Author();
				author.setId(obj.optString(JSON_AUTHOR_ID));
				author.setName(obj.optString(JSON_AUTHOR_NAME));
				author.setIconUrl(obj.optString(JSON_AUTHOR_IMAGE));
				author.setLever(obj.optString(Author.JSON_KEY_LEVER));
				author.setLocation(obj.optString(Author.JSON_KEY_LOCATION));
				author.setGuanZhu(obj.optInt(Author.JSON_KEY_GUANZHU));
				setAuthor(author);
				SelectMe = obj.getBoolean("selectMe");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(JSON_GONGLUO_ID, getGongluo_id());
			obj.put(JSON_GONGLUO_NAME, getGongluo_name());
			obj.put(JSON_GONGLUO_CREATE_TIME, getGongluo_create_date());
			obj.put(JSON_GONGLUO_IMAGEURL, getGongluo_image());
			obj.put(JSON_GONGLUO_SHARE_IMAGE_URL, getGongluo_share_image_url());
			obj.put(JSON_GONGLUO_SHARE_GONGLUO_URL, getGongluo_share_gongluo_url());
			
			// URLs are copied in list order, so setJSONObject rebuilds the same order.
			JSONArray array = new JSONArray();
			for (int i = 0; i < getGongluo_images().size(); ++i) {
				array.put(getGongluo_images().get(i));
			}
			obj.put(JSON_GONGLUO_IMAGEURLS, array);
			obj.put(JSON_GONGLUO_TYPE, getGongluo_type());
			obj.put(JSON_GONGLUO_UUID, getUuid());
			obj.put(JSON_AUTHOR_ID,   getAuthor().getId());
			obj.put(JSON_AUTHOR_NAME, getAuthor().getName());
			obj.put(JSON_AUTHOR_IMAGE,getAuthor().getIconUrl());
			obj.put("selectMe",SelectMe);
			obj.put(Author.JSON_KEY_LEVER,getAuthor().getLever());
			obj.put(Author.JSON_KEY_LOCATION,getAuthor().getLocation());
			obj.put(Author.JSON_KEY_GUANZHU,getAuthor().getGuanZhu());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public String getGongluo_type() {
		return gongluo_type;
	}

	public void setGongluo_type(String gongluo_type) {
		this.gongluo_type = gongluo_type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getGongluo_id() {
		return gongluo_id;
	}

	public void setGongluo_id(String gongluo_id) {
		this.gongluo_id = gongluo_id;
	}

	public String getGongluo_name() {
		return gongluo_name;
	}

	public void setGongluo_name(String gongluo_name) {
		this.gongluo_name = gongluo_name;
	}

	public String getGongluo_image() {
		return gongluo_image;
	}

	public void setGongluo_image(String gongluo_image) {
		this.gongluo_image = gongluo_image;
	}

	public List<String> getGongluo_images() {
		return gongluo_images;
	}

	public void setGongluo_images(List<String> gongluo_images) {
		this.gongluo_images = gongluo_images;
	}

	public String getGongluo_share_gongluo_url() {
		return gongluo_share_gongluo_url;
	}

	public void setGongluo_share_gongluo_url(String gongluo_share_gongluo_url) {
		this.gongluo_share_gongluo_url = gongluo_share_gongluo_url;
	}

	public String getGongluo_share_image_url() {
		return gongluo_share_image_url;
	}

	public void setGongluo_share_image_url(String gongluo_share_image_url) {
		this.gongluo_share_image_url = gongluo_share_image_url;
	}

	public long getGongluo_create_date() {
		return gongluo_create_date;
	}

	public void setGongluo_create_date(long gongluo_create_date) {
		this.gongluo_create_date = gongluo_create_date;
	}

	public Author getAuthor() {
		return author;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public List<Bitmap> getImages() {
		return images;
	}

	public void setImages(List<Bitmap> images) {
		this.images = images;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	/**
	 * Returns true when the cover is already held or has just been decoded. It returns false for a
	 * null application, an empty image directory, an undecodable file (deleted) or a missing file
	 * (download queued). Example: isWIFI is false and the file is missing, so a job named by the
	 * guide id is queued with no URL and false is returned.
	 */
	public boolean loadImageFromStorage(TheApplication application, 
			String loadFlag,
			boolean isWIFI) {
		synchronized (sync) {
			if (image == null) {
				if (application == null) {
					if (Tools.DEBUG) {
						Log.i(DEBUG_TAG, "LoadImageFromStorage Params Error!");
					}
					image = null;
					return false;
				}
				SclDownloadImageModel downloadModel = application.getDownloadImageModel();

				String path = application.getGongLuoImagePath();
				if (!SclTools.isEmpty(path)) {
					// The cover file is named by the guide id, not by its URL, so a new cover URL
					// under the same id still reads the old file.
					File file = new File(path + "/" + getGongluo_id());
					if(Tools.DEBUG){
						Log.i(DEBUG_TAG, "url" + getGongluo_image());
					}
					
					if (file != null && 
							file.exists()) {
						image = Tools.loadImage(file.getAbsolutePath());
						if(image != null){
							if (Tools.DEBUG) {
								Log.i(DEBUG_TAG, "LoadImageFromStorage " + getUuid() + " is loaded!");
							}
						}else{
							if (Tools.DEBUG) {
								Log.i(DEBUG_TAG, "LoadImageFromStorage " + getUuid() + " is no decodeStream!");
							}
							// image is already null here. Deleting the file lets the next call
							// reach the missing-file branch and queue a download.
							file.delete();
							return false;
						}
					} else {
						SclDownloadImageModel.Image downloadImage = new SclDownloadImageModel.Image();
						downloadImage.mFlag = loadFlag;
						downloadImage.mName = getGongluo_id();
						downloadImage.mPath = path;
						if (isWIFI) {
							downloadImage.mUrl = getGongluo_image();
						}
						downloadImage.mObj = null;
						downloadModel.appendImage(downloadImage);
						if (Tools.DEBUG) {
							Log.i(DEBUG_TAG, "LoadImageFromStorage File not exists!");
						}
						image = null;
						return false;
					}
				} else {
					if (Tools.DEBUG) {
						Log.i(DEBUG_TAG, "LoadImageFromStorage GongLuoImagesPath not exists!");
					}
					image = null;
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Unlike the cover loader, this has no early exit for bitmaps already loaded: whenever the
	 * directory is set, images is cleared and refilled from disk on each call. Returns true even
	 * when some files were missing or undecodable, and false only for a null application or an
	 * empty directory. A null images list returns true with nothing loaded.
	 */
	public boolean loadImagesFromStorage(TheApplication application, 
			String loadFlag,
			boolean isWIFI){
		synchronized (sync) {
			if (images == null) {
				return true;
			} else {
				if (application == null) {
					if (Tools.DEBUG) {
						Log.i(DEBUG_TAG, "LoadImageFromStorage Params Error!");
					}
					return false;
				}
				SclDownloadImageModel downloadModel = application.getDownloadImageModel();
				String path = application.getGongLuoImagePath();
				if (!SclTools.isEmpty(path)) {
					if (gongluo_images != null) {
						images.clear();
						for (int i = 0; i < gongluo_images.size(); ++i) {
							if (Tools.DEBUG) {
				        		Log.i(DEBUG_TAG, "gongluo_images.get(i) = " + gongluo_images.get(i));
				        	}
							// Files are named by the MD5 of the URL, and the queued download uses
							// the same name, so a finished download is found by this lookup on a
							// later call.
							String pathName = SclTools.MD5(gongluo_images.get(i));
							File file = new File(path + "/" + pathName);
							if (file != null && 
									file.exists()) {
								Bitmap bitmap = Tools.loadImage(file.getAbsolutePath());
								if(bitmap != null){
									if (Tools.DEBUG) {
										Log.i(DEBUG_TAG, "LoadImageFromStorage " + gongluo_images.get(i) + " is loaded!");
									}
									// Appended in URL order, so a missing image moves the later
									// ones up. Example: with URLs 0, 1 and 2 and file 1 missing,
									// bitmap 0 goes to index 0 and bitmap 2 to index 1.
									images.add(bitmap);
								}else{
									if (Tools.DEBUG) {
										Log.i(DEBUG_TAG, "LoadImageFromStorage " + gongluo_images.get(i) + " is no decodeStream!");
									}
									// An undecodable file is removed and nothing is appended; no
									// download is queued on this call, only on a later call that
									// finds the file missing.
									file.delete();
								}
							} else {
								SclDownloadImageModel.Image downloadImage = new SclDownloadImageModel.Image();
								downloadImage.mFlag = loadFlag;
								downloadImage.mName = pathName;
								downloadImage.mPath = path;
								// Without WIFI the job is still queued, but mUrl is not set.
								if (isWIFI) {
									downloadImage.mUrl = gongluo_images.get(i);
								}
								downloadImage.mObj = null;
								downloadModel.appendImage(downloadImage);
								if (Tools.DEBUG) {
									Log.i(DEBUG_TAG, "LoadImageFromStorage File not exists!");
								}
							}
						}
					}
				} else {
					if (Tools.DEBUG) {
						Log.i(DEBUG_TAG, "LoadImageFromStorage GongLuoImagesPath not exists!");
					}
					return false;
				}
			}
		}
		return true;
	}
}

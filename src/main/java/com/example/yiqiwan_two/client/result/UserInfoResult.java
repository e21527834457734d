/*
 * Builds a user profile from a server reply and manages its avatar bitmap. The String constructor
 * passes the reply to BaseResult. It then reads the "data" object of mJsonRootObject into the
 * profile fields, or keeps "data" as a message when it is not an object. getJSONObj and setJSONObj
 * write and read the same eleven keys, so a profile can be saved and rebuilt through the
 * no-argument constructor. loadImageFromStorage decodes the avatar from a file named after the MD5
 * of its URL or else queues it for download, and recycleIcon frees it; both hold the sync lock
 * while touching the bitmap.
 */
package com.example.yiqiwan_two.client.result;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.util.Tools;
import com.scliang.libs.image.SclDownloadImageModel;
import com.scliang.libs.util.SclTools;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoResult extends BaseResult
{
	/**
	 * 个人介绍
	 */
	private String aboutMe;
	
	/**
	 * 头像
	 */
	private String imageUrl;
	
	/**
	 * 目的地
	 */
	private String mudidi;
	
	/**
	 * 被关注（粉丝数）
	 */
	private int fenSiCount;
	
	/**
	 * 收藏数目
	 */
	private int collectionCount;
	
	/**
	 * 我关注的人
	 */
	private int guanZhuCount;
	
	/**
	 * 发布的攻略数目
	 */
	private int gongLuoCount;
	
	/**
	 * 是否关注
	 */
	private int guanZhu;
	
	/**
	 * 用户id
	 */
	private String id;
	
	/**
	 * 称号
	 */
	private String lever;
	
	/**
	 * 昵称
	 */
	private String name;
	
	/**
	 * data不是对象时返回的信息
	 */
	private String message;
	
	/**
	 * Used only as the monitor for loadImageFromStorage and recycleIcon.
	 */
	private byte[] sync = {0};
	
	/**
	 * Null until loadImageFromStorage decodes the avatar file or setBitmap assigns one;
	 * recycleIcon sets it back to null.
	 */
	private Bitmap bitmap;

	public UserInfoResult()
	{
	}
	
	/**
	 * @param field
	 */
	public UserInfoResult(String field) 
	{
		super(field);
		bitmap = null;
		getDdata();
	}
	
	private void getDdata() 
	{
		  // When "data" is an object, missing text keys become empty strings and missing counts 0,
		  // so every profile field is set.
		  JSONObject objItem = mJsonRootObject.optJSONObject("data");
	       
		  if(objItem!=null)
	      {
			  setAboutMe(objItem.optString("about_me"));
			  setImageUrl(objItem.optString("avatar"));
			  setMudidi(objItem.optString("familiar_places"));
			  setFenSiCount(objItem.optInt("fan_count"));
			  setCollectionCount(objItem.optInt("favorite_count"));
			  setGuanZhuCount(objItem.optInt("follow_count"));
			  setGongLuoCount(objItem.optInt("guide_count"));
			  setGuanZhu(objItem.optInt("follow"));
			  setId(objItem.optString("id"));
			  setLever(objItem.optString("levelname"));
			  setName(objItem.optString("username"));
	      }
		  else
		  {
			  // Here "data" is a plain value such as a string, which optString turns into text;
			  // when "data" is absent the message is an empty string and all profile fields stay
			  // null or 0.
			  setMessage(mJsonRootObject.optString("data"));
		  }
	}
	
	/**
	 * @return 用户信息的JSON对象
	 */
	public JSONObject getJSONObj()
	{
		// Uses the same keys as getDdata, so the result can be fed back to setJSONObj; message and
		// bitmap are not included, and null text fields drop their keys.
		JSONObject  jsonObject = new JSONObject();
		try
		{
			jsonObject.put("about_me", getAboutMe());
			jsonObject.put("avatar", getImageUrl());
			jsonObject.put("familiar_places", getMudidi());
			jsonObject.put("fan_count", getFenSiCount());
			jsonObject.put("favorite_count", getCollectionCount());
			jsonObject.put("follow_count", getGuanZhuCount());
			jsonObject.put("guide_count", getGongLuoCount());
			jsonObject.put("follow", getGuanZhu());
			jsonObject.put("id", getId());
			jsonObject.put("levelname", getLever());
			jsonObject.put("username", getName());
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	
	/**
	 * @param jsonObject 用户信息的JSON对象
	 */
	public void setJSONObj(JSONObject jsonObject)
	{
		 // A null object leaves every field untouched; otherwise all eleven fields are
		 // overwritten, with defaults for absent keys.
		 if (jsonObject != null) 
		 {
			 setAboutMe(jsonObject.optString("about_me"));
			 setImageUrl(jsonObject.optString("avatar"));
			 setMudidi(jsonObject.optString("familiar_places"));
			 setFenSiCount(jsonObject.optInt("fan_count"));
			 setCollectionCount(jsonObject.optInt("favorite_count"));
			 setGuanZhuCount(jsonObject.optInt("follow_count"));
			 setGongLuoCount(jsonObject.optInt("guide_count"));
			 setGuanZhu(jsonObject.optInt("follow"));
			 setId(jsonObject.optString("id"));
			 setLever(jsonObject.optString("levelname"));
			 setName(jsonObject.optString("username"));
			 
			 if(Tools.DEBUG)Log.i("aboutme","about_me = " + jsonObject.toString());
		 }
	}

	/**
	 * @param fileDicName 所在目录
	 * @param fileName 文件名
	 */
    public void deleteFile(String fileDicName,String fileName)  
    {
         // Does nothing unless SclTools.isEmpty rejects neither name; the file is fileName inside
         // fileDicName, and a missing file or a failed delete is passed over without notice.
         if(!SclTools.isEmpty(fileDicName)&&!SclTools.isEmpty(fileName))
         {
        	 File file = new File(fileDicName,fileName);
     		
     		if(file!=null&&file.exists())
     		{
     			file.delete(); 
     			if(Tools.DEBUG)Log.i("test","deletefile");
     		}
         }
     }
    
    /**
     * 从本地加载头像，不存在时加入下载队列
     */
	public boolean loadImageFromStorage(TheApplication application,String imageFlag,boolean loadImage)
	{
		// Returns true whenever a bitmap is already held or was just decoded, and false on every
		// path that leaves bitmap null.
		boolean result = true;
		synchronized (sync) 
		{
			// An existing bitmap is reused without touching disk, so recycleIcon has to run before
			// a changed avatar URL can be loaded again.
			if(bitmap == null)
			{
				if(application != null)
				{
					SclDownloadImageModel sdim = application.getDownloadImageModel();
					String pathName = application.getGongLuoImagePath();
					
					if(!SclTools.isEmpty(pathName))
					{
						// The cache file name is the MD5 of the avatar URL, so each URL maps to
						// one file directly under the application's image path.
						String fileName = SclTools.MD5(this.getImageUrl());
						File file = new File(pathName + "/" + fileName);
						if(file != null && file.exists())
						{
							bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
							if(bitmap != null)
							{
								if(Tools.DEBUG)Log.i("BaseResult", "LoadImageFromStorage  is loaded!");
							}
							else
							{
								// A file that exists but fails to decode is not queued again; the
								// call returns false and leaves bitmap null.
								if(Tools.DEBUG)Log.i("BaseResult", "LoadImageFromStorage  is no decodeStream!");
								result = false;
								bitmap = null;
							}
						}
						else
						{
							// Each call that finds no file appends a new entry; imageFlag is
							// stored in mFlag, and with loadImage false mUrl is not set.
							SclDownloadImageModel.Image image = new SclDownloadImageModel.Image();
							image.mFlag = imageFlag;
							image.mName = fileName;
							image.mPath = pathName;
							if(loadImage == true)image.mUrl = this.getImageUrl();
							image.mObj = null;
							sdim.appendImage(image);
							if(Tools.DEBUG)Log.i("BaseResult", "LoadImageFromStorage GongLuoDetailsFile not exists!");
							result = false;
							bitmap = null;
						}
					}
					else
					{
						if(Tools.DEBUG)Log.i("BaseResult", "LoadImageFromStorage GongLuoDetailsImagesPath not exists!");
						result = false;
						bitmap = null;
					}
				}
				else
				{
					if(Tools.DEBUG)Log.i("BaseResult", "LoadImageFromStorage Params Error!");
					result = false;
					bitmap = null;
				}
			}
			
			return result;
				
		}
	}
	
	public void recycleIcon()
	{
		synchronized (sync)
		{
			// The isRecycled check skips a bitmap already freed elsewhere; bitmap is cleared
			// either way, so the next loadImageFromStorage reads the file again.
			if (bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
			}
			
			bitmap = null;
		}
	}
	
	/**
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * @param bitmap the bitmap to set
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the aboutMe
	 */
	public String getAboutMe() {
		return aboutMe;
	}

	/**
	 * @param aboutMe the aboutMe to set
	 */
	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @return the mudidi
	 */
	public String getMudidi() {
		return mudidi;
	}

	/**
	 * @param mudidi the mudidi to set
	 */
	public void setMudidi(String mudidi) {
		this.mudidi = mudidi;
	}

	/**
	 * @return the fenSiCount
	 */
	public int getFenSiCount() {
		return fenSiCount;
	}

	/**
	 * @param feiSiCount the fenSiCount to set
	 */
	public void setFenSiCount(int feiSiCount) {
		this.fenSiCount = feiSiCount;
	}

	/**
	 * @return the collectionCount
	 */
	public int getCollectionCount() {
		return collectionCount;
	}

	/**
	 * @param collectionCount the collectionCount to set
	 */
	public void setCollectionCount(int collectionCount) {
		this.collectionCount = collectionCount;
	}

	/**
	 * @return the guanZhuCount
	 */
	public int getGuanZhuCount() {
		return guanZhuCount;
	}

	/**
	 * @param guanZhuCount the guanZhuCount to set
	 */
	public void setGuanZhuCount(int guanZhuCount) {
		this.guanZhuCount = guanZhuCount;
	}

	/**
	 * @return the gongLuoCount
	 */
	public int getGongLuoCount() {
		return gongLuoCount;
	}

	/**
	 * @param gongLuoCount the gongLuoCount to set
	 */
	public void setGongLuoCount(int gongLuoCount) {
		this.gongLuoCount = gongLuoCount;
	}

	/**
	 * @return the guanZhu
	 */
	public int getGuanZhu() {
		return guanZhu;
	}

	/**
	 * @param guanZhu the guanZhu to set
	 */
	public void setGuanZhu(int guanZhu) {
		this.guanZhu = guanZhu;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the lever
	 */
	public String getLever() {
		return lever;
	}

	/**
	 * @param lever the lever to set
	 */
	public void setLever(String lever) {
		this.lever = lever;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

}

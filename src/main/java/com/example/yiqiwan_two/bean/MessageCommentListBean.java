/*
 * Models one comment message parsed from JSON. Flat author id, name and image keys are folded into
 * an Author object, alongside the comment text, a numeric date, a type code, and a nested guide
 * object wrapped in GongLuoBean. setJSONObject reads these keys and getJSONObject writes the same
 * keys back, so a parsed bean round-trips through them. The guide_id and guide_name keys are
 * declared, but neither method uses them; gongluoId and gongluoName change only through their
 * setters.
 */
package com.example.yiqiwan_two.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCommentListBean implements JSONBean {
	static public final String DEBUG_TAG = "MessageCommentListBean";
	static public final String JSON_KEY_AUTHOR_NAME = "author_name";
	static public final String JSON_KEY_AUTHOR_IMAGE = "author_image";
	static public final String JSON_KEY_AUTHOR_ID = "author_id";
	static public final String JSON_KEY_COMMENT_TEXT = "comment_text";
	static public final String JSON_KEY_DATE = "date";
	static public final String JSON_KEY_GONGLUO_ID = "guide_id";
	static public final String JSON_KEY_GONGLUO_NAME = "guide_name";
	static public final String JSON_KEY_GONGLUO = "guide";
	static public final String JSON_KEY_TYPE = "type";

	private Author author;
	private String comment_text;
	private long date;
	private String gongluoId;
	private String gongluoName;
	private int type;
	private GongLuoBean gongLuo;

	public MessageCommentListBean() {
		super();
	}

	/**
	 * Defaults are set before parsing, so a null json still leaves the text empty and the date and
	 * type at zero. In that case author and gongLuo stay null.
	 */
	public MessageCommentListBean(JSONObject json) {
		comment_text = "";
		date = 0;
		type = 0;
		author = null;
		gongLuo = null;
		setJSONObject(json);
	}

	@Override
	public void setJSONObject(JSONObject json) {
		// Missing keys come through as empty strings for the author fields and text, and as 0 for
		// date and type. For a non-null json a GongLuoBean is always built; when the guide key is
		// absent it receives null.
		if (json != null) {
			Author author = new Author();
			author.setId(json.optString(JSON_KEY_AUTHOR_ID));
			author.setName(json.optString(JSON_KEY_AUTHOR_NAME));
			author.setIconUrl(json.optString(JSON_KEY_AUTHOR_IMAGE));
			setAuthor(author);
			setComment_text(json.optString(JSON_KEY_COMMENT_TEXT));
			setDate(json.optLong(JSON_KEY_DATE));
			setType(json.optInt(JSON_KEY_TYPE));
			setGongLuo(new GongLuoBean(json.optJSONObject(JSON_KEY_GONGLUO)));
		}  
	}
	@Override
	public JSONObject getJSONObject() {
		// Requires author and gongLuo to be non-null; the no-arg constructor and a null json leave
		// both null. A JSONException is only printed, and the object built so far is returned.
		JSONObject obj = new JSONObject();
		try {
			obj.put(JSON_KEY_AUTHOR_ID,  getAuthor().getId());
			obj.put(JSON_KEY_AUTHOR_NAME,  getAuthor().getName());
			obj.put(JSON_KEY_AUTHOR_IMAGE,  getAuthor().getIconUrl());
			obj.put(JSON_KEY_COMMENT_TEXT,  getComment_text());
			obj.put(JSON_KEY_DATE, getDate());
			obj.put(JSON_KEY_TYPE,  getType());
			obj.put(JSON_KEY_GONGLUO,  getGongLuo().getJSONObject());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;

	}
	
	/** @return author */
	public Author getAuthor() {
		return author;
	}
	/**
	 * [author]
	 * @param author 要设置的author
	 */
	public void setAuthor(Author author) {
		this.author = author;
	}
	/** @return comment_text */
	public String getComment_text() {
		return comment_text;
	}
	/**
	 * [comment_text]
	 * @param comment_text 要设置的comment_text
	 */
	public void setComment_text(String comment_text) {
		this.comment_text = comment_text;
	}

	/** @return date */
	public long getDate() {
		return date;
	}

	/**
	 * [date]
	 * @param date 要设置的date
	 */
	public void setDate(long date) {
		this.date = date;
	}

	/** @return gongluoId */
	public String getGongluoId() {
		return gongluoId;
	}

	/**
	 * [gongluoId]
	 * @param gongluoId 要设置的gongluoId
	 */
	public void setGongluoId(String gongluoId) {
		this.gongluoId = gongluoId;
	}

	/** @return gongluoName */
	public String getGongluoName() {
		return gongluoName;
	}

	/**
	 * [gongluoName]
	 * @param gongluoName 要设置的gongluoName
	 */
	public void setGongluoName(String gongluoName) {
		this.gongluoName = gongluoName;
	}

	/** @return type */
	public int getType() {
		return type;
	}

	/**
	 * [type]
	 * @param type 要设置的type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/** @return gongLuo */
	public GongLuoBean getGongLuo() {
		return gongLuo;
	}

	/**
	 * [gongLuo]
	 * @param gongLuo 要设置的gongLuo
	 */
	public void setGongLuo(GongLuoBean gongLuo) {
		this.gongLuo = gongLuo;
	}

}

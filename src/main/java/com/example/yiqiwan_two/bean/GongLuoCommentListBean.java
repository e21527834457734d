package com.example.yiqiwan_two.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment (or reply) of a guide: its own id, the id of the comment it belongs to, the guide
 * id, the text, the date in seconds and the author (flat author_* keys).
 */
public class GongLuoCommentListBean implements JSONBean {
	static public final String JSON_KEY_ID = "id";
	static public final String JSON_KEY_COMMENT_ID = "comment_id";
	static public final String JSON_KEY_GONGLUO_ID = "guide_id";
	static public final String JSON_KEY_CONTENT = "comment_text";
	static public final String JSON_KEY_DATE = "date";

	private String id = "";
	private String commentId = "";
	private String gongluoId = "";
	private String content = "";
	private long date;
	private Author author = new Author();

	public GongLuoCommentListBean(JSONObject obj) {
		setJSONObject(obj);
	}

	@Override
	public void setJSONObject(JSONObject obj) {
		if (obj != null) {
			id = obj.optString(JSON_KEY_ID);
			commentId = obj.optString(JSON_KEY_COMMENT_ID);
			gongluoId = obj.optString(JSON_KEY_GONGLUO_ID);
			content = obj.optString(JSON_KEY_CONTENT);
			date = obj.optLong(JSON_KEY_DATE);
			author = new Author(obj);
		}
	}
	
	@Override
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(JSON_KEY_ID, id);
			obj.put(JSON_KEY_COMMENT_ID, commentId);
			obj.put(JSON_KEY_GONGLUO_ID, gongluoId);
			obj.put(JSON_KEY_CONTENT, content);
			obj.put(JSON_KEY_DATE, date);
			author.putToJSONObject(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public String getId() {
		return id;
	}

	public String getCommentId() {
		return commentId;
	}

	public String getGongluoId() {
		return gongluoId;
	}

	public String getContent() {
		return content;
	}

	public long getDate() {
		return date;
	}

	public Author getAuthor() {
		return author;
	}
}

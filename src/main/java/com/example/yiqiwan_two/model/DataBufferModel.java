/*
 * Caches each list the app shows as JSON text under a fixed key so it can be read back later. Each
 * put method turns a list into a JSONArray by calling getJSONObject on every element, then hands
 * its toString to Sp.putString, replacing whatever that key held before. The matching get reads
 * the text back, parses it with JSONTokener and rebuilds one object per element through that
 * type's JSONObject constructor. User info is the one entry stored as a single JSONObject rather
 * than an array. A put and a get only pair up when they use the same key constant.
 */
package com.example.yiqiwan_two.model;

import android.util.Log;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.bean.GongLuoLarageImageBean;
import com.example.yiqiwan_two.bean.MessageCommentListBean;
import com.example.yiqiwan_two.bean.PageCoverBean;
import com.example.yiqiwan_two.client.params.FaBuGongLuoParams;
import com.example.yiqiwan_two.client.result.MessageResult;
import com.example.yiqiwan_two.client.result.UserInfoResult;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.scliang.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataBufferModel {
	/**
	 * Tag for the Log calls, which run only when Tools.DEBUG is set.
	 */
	public static final String DEBUG_TAG = "DataBufferModel";

	/**
	 * Keys under which each cache's JSON text is stored; changing a value leaves data written
	 * under the old value unreachable by the getters.
	 */
	public static final String GONGLUO_ZUIXIN = "gongluo_zuixin";
	public static final String GONGLUO_ZUIRE = "gongluo_zuire";
	public static final String GONGLUO_GUANZHU = "my_gongluo_guanzhu";
	public static final String PAGECOVERLIST = "pageCovers";
	public static final String CREATEGONGLUO = "crategongluo";
	public static final String FABUFAILDWEIGONGLUO = "fabufaildgongluo";
	public static final String USERINFO = "userinfo";
	public static final String SYSTEMNOTIFY = "sysnotify";
	public static final String SYSTEMNOTIFYNEW = "sysnotifynew";
	public static final String MESSAGECOMMENTLIAT_NEW = "messagecommentlist_new";
	public static final String MESSAGECOMMENTLIAT = "messagecommentlist";
	public static final String GONGLUOLARGEIMAGE = "gongluolargeimage";

	/**
	 * The application argument is not kept; construction only logs in debug builds.
	 */
	public DataBufferModel(TheApplication application) {
		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG, "DataBufferModel is inited !");
		}
	}

	// 攻略数据最新缓存
	public void putGongLuoZuiXin(List<GongLuoBean> list) {
		// A null list stores "[]", the same as an empty list, so the next get returns an empty
		// list rather than older data; two beans give "[{...},{...}]".
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				jsonArray.put(list.get(i).getJSONObject());
			}
		}

		// The whole previous cache under this key is overwritten; nothing is merged with what was
		// stored before.
		Sp.putString(GONGLUO_ZUIXIN, jsonArray.toString());
	}

	public List<GongLuoBean> getGongLuoZuiXin() {
		String items = Sp.getString(GONGLUO_ZUIXIN);
		// Missing or empty text is replaced by "[]", so parsing yields an empty array and the
		// method returns an empty list rather than null.
		if (SclTools.isEmpty(items)) {
			items = new JSONArray().toString();
		}

		JSONArray jsonArray = null;
		// The stored text is expected to be a JSON array as written by putGongLuoZuiXin; a
		// JSONException is only printed, leaving jsonArray null so the loop below is skipped.
		try {
			jsonArray = (JSONArray) new JSONTokener(items).nextValue();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<GongLuoBean> list = new ArrayList<GongLuoBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// optJSONObject gives null for an element that is not an object, and that null
				// goes straight into the GongLuoBean constructor.
				list.add(new GongLuoBean(jsonArray.optJSONObject(i)));
			}
		}

		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG, "最新" + jsonArray.toString());
		}
		// A new ArrayList is built on each call, so editing it changes nothing stored until it is
		// passed back to putGongLuoZuiXin.
		return list;
	}

	// 攻略数据最热缓存
	public void putGongLuoZuiRe(List<GongLuoBean> list) {
		// Same conversion as the newest list, but under GONGLUO_ZUIRE, so the two lists are stored
		// and overwritten independently.
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				jsonArray.put(list.get(i).getJSONObject());
			}
		}

		Sp.putString(GONGLUO_ZUIRE, jsonArray.toString());
	}

	public List<GongLuoBean> getGongLuoZuiRe() {
		// Reads only what putGongLuoZuiRe wrote; an empty or missing value becomes an empty list,
		// as with the newest list.
		String items = Sp.getString(GONGLUO_ZUIRE);
		if (SclTools.isEmpty(items)) {
			items = new JSONArray().toString();
		}

		JSONArray jsonArray = null;
		try {
			jsonArray = (JSONArray) new JSONTokener(items).nextValue();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<GongLuoBean> list = new ArrayList<GongLuoBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new GongLuoBean(jsonArray.optJSONObject(i)));
			}
		}

		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG, "最热" + jsonArray.toString());
		}
		return list;
	}

	// 我的攻略关注数据缓存
	public void putGongLuoGuanZhu(List<GongLuoBean> list) {
		// Stored under GONGLUO_GUANZHU, separate from the newest and hottest lists even though the
		// element type is the same.
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				jsonArray.put(list.get(i).getJSONObject());
			}
		}

		Sp.putString(GONGLUO_GUANZHU, jsonArray.toString());
	}

	public List<GongLuoBean> getGongLuoGuanZhu() {
		String items = Sp.getString(GONGLUO_GUANZHU);
		if (SclTools.isEmpty(items)) {
			items = new JSONArray().toString();
		}

		JSONArray jsonArray = null;
		try {
			jsonArray = (JSONArray) new JSONTokener(items).nextValue();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<GongLuoBean> list = new ArrayList<GongLuoBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new GongLuoBean(jsonArray.optJSONObject(i)));
			}
		}

		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG, "我的关注" + jsonArray.toString());
		}
		return list;
	}

	// 攻略首页封面数据缓存
	public void putPageCovers(List<PageCoverBean> list) {
		// Elements are PageCoverBean rather than GongLuoBean; each is written through its own
		// getJSONObject.
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				jsonArray.put(list.get(i).getJSONObject());
			}
		}

		Sp.putString(PAGECOVERLIST, jsonArray.toString());
	}

	public List<PageCoverBean> getPageCoverList() {
		// Pairs with putPageCovers despite the different method name: both use PAGECOVERLIST.
		String items = Sp.getString(PAGECOVERLIST);
		if (SclTools.isEmpty(items)) {
			items = new JSONArray().toString();
		}

		JSONArray jsonArray = null;
		try {
			jsonArray = (JSONArray) new JSONTokener(items).nextValue();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<PageCoverBean> list = new ArrayList<PageCoverBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new PageCoverBean(jsonArray.optJSONObject(i)));
			}
		}

		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG, "首页封面" + jsonArray.toString());
		}
		return list;
	}

	// 创建攻略数据列表缓存
	public void putCreateGongLuo(List<GongLuoBean> list) {
		// Replaces the whole created list; to add one entry, callers must read it with
		// getCreatGongLuo, add to it and put the full list back.
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				jsonArray.put(list.get(i).getJSONObject());
			}
		}

		Sp.putString(CREATEGONGLUO, jsonArray.toString());
	}

	// 获取我创建的攻略的缓存
	public List<GongLuoBean> getCreatGongLuo() {
		String items = Sp.getString(CREATEGONGLUO);
		if (SclTools.isEmpty(items)) {
			items = new JSONArray().toString();
		}

		JSONArray jsonArray = null;
		try {
			jsonArray = (JSONArray) new JSONTokener(items).nextValue();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<GongLuoBean> list = new ArrayList<GongLuoBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new GongLuoBean(jsonArray.optJSONObject(i)));
			}
		}

		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG, "创建攻略" + jsonArray.toString());
		}
		return list;
	}

	// 发布失败的微攻略列表存储
	public void putFaBuFaildGongLuo(List<FaBuGongLuoParams> list) {
		// Stores request parameter objects rather than beans, so each must survive the round trip
		// through getJSONObject and the FaBuGongLuoParams(JSONObject) constructor.
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				jsonArray.put(list.get(i).getJSONObject());
			}
		}

		Sp.putString(FABUFAILDWEIGONGLUO, jsonArray.toString());
	}

	// 获取发布失败的微攻略列表
	public List<FaBuGongLuoParams> getFaBuFaildGongLuo() {
		String items = Sp.getString(FABUFAILDWEIGONGLUO);
		if (SclTools.isEmpty(items)) {
			items = new JSONArray().toString();
		}

		JSONArray jsonArray = null;
		try {
			jsonArray = (JSONArray) new JSONTokener(items).nextValue();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<FaBuGongLuoParams> list = new ArrayList<FaBuGongLuoParams>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each stored element becomes a new FaBuGongLuoParams instance, so objects read
				// here are not the instances that were put.
				list.add(new FaBuGongLuoParams(jsonArray.optJSONObject(i)));
			}
		}

		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG, "发布失败的微攻略" + jsonArray.toString());
		}
		return list;
	}

	// 用户个人缓存
	public void putUserInfo(UserInfoResult result) {
		// A null result leaves earlier user info untouched, unlike the list puts, which store an
		// empty array for null.
		if (result != null) {
			Sp.putString(USERINFO, result.getJSONObj().toString());
		}
	}

	// 获取个人缓存的数据
	public UserInfoResult getUserInfo() {
		String items = Sp.getString(USERINFO);
		if (SclTools.isEmpty(items)) {
			// With nothing stored, the text becomes "{}" and the result gets an empty JSONObject.
			items = new JSONObject().toString();
		}

		JSONObject jsonObj = null;
		try {
			jsonObj = (JSONObject) new JSONTokener(items).nextValue();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// A UserInfoResult is always returned; setJSONObj is skipped only when parsing throws,
		// leaving the result as constructed.
		UserInfoResult result = new UserInfoResult();
		if (jsonObj != null) {
			result.setJSONObj(jsonObj);
		}

		return result;
	}

	// 系统推送消息存储
	public void putSysNotify(List<MessageResult.Item> list) {
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				jsonArray.put(list.get(i).getJSONObject());
			}
		}

		Sp.putString(SYSTEMNOTIFY, jsonArray.toString());
	}

	// 获取系统推送消息
	public List<MessageResult.Item> getSysNotify() {
		String items = Sp.getString(SYSTEMNOTIFY);
		if (SclTools.isEmpty(items)) {
			items = new JSONArray().toString();
		}

		JSONArray jsonArray = null;
		try {
			jsonArray = (JSONArray) new JSONTokener(items).nextValue();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<MessageResult.Item> list = new ArrayList<MessageResult.Item>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new MessageResult.Item(jsonArray.optJSONObject(i)));
			}
		}

		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG, "系统通知" + jsonArray.toString());
		}
		return list;
	}

	public void putSysNotifyNew(List<MessageResult.Item> list) {
		// Uses SYSTEMNOTIFYNEW, separate from putSysNotify, so writing one notification list never
		// changes the other.
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				jsonArray.put(list.get(i).getJSONObject());
			}
		}

		Sp.putString(SYSTEMNOTIFYNEW, jsonArray.toString());
	}

	public List<MessageResult.Item> getSysNotifyNew() {
		// Reads only the SYSTEMNOTIFYNEW list; getSysNotify does not see these items.
		String items = Sp.getString(SYSTEMNOTIFYNEW);
		if (SclTools.isEmpty(items)) {
			items = new JSONArray().toString();
		}

		JSONArray jsonArray = null;
		try {
			jsonArray = (JSONArray) new JSONTokener(items).nextValue();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<MessageResult.Item> list = new ArrayList<MessageResult.Item>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new MessageResult.Item(jsonArray.optJSONObject(i)));
			}
		}

		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG, "系统通知新" + jsonArray.toString());
		}
		return list;
	}

	// 系统消息评论新存储
	public void putMessageCommentListNew(List<MessageCommentListBean> list) {
		// Stored under MESSAGECOMMENTLIAT_NEW, kept apart from the list written by
		// putMessageCommentList.
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				jsonArray.put(list.get(i).getJSONObject());
			}
		}

		Sp.putString(MESSAGECOMMENTLIAT_NEW, jsonArray.toString());
	}

	public List<MessageCommentListBean> getMessageCommentListNew() {
		String items = Sp.getString(MESSAGECOMMENTLIAT_NEW);
		if (SclTools.isEmpty(items)) {
			items = new JSONArray().toString();
		}

		JSONArray jsonArray = null;
		try {
			jsonArray = (JSONArray) new JSONTokener(items).nextValue();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<MessageCommentListBean> list = new ArrayList<MessageCommentListBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new MessageCommentListBean(jsonArray.optJSONObject(i)));
			}
		}

		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG, "消息评论列表新" + jsonArray.toString());
		}
		return list;
	}

	// 系统消息评论列表缓存
	public void putMessageCommentList(List<MessageCommentListBean> list) {
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				jsonArray.put(list.get(i).getJSONObject());
			}
		}

		Sp.putString(MESSAGECOMMENTLIAT, jsonArray.toString());
	}

	public List<MessageCommentListBean> getMessageCommentList() {
		// Returns only what putMessageCommentList stored, never the entries under
		// MESSAGECOMMENTLIAT_NEW.
		String items = Sp.getString(MESSAGECOMMENTLIAT);
		if (SclTools.isEmpty(items)) {
			items = new JSONArray().toString();
		}

		JSONArray jsonArray = null;
		try {
			jsonArray = (JSONArray) new JSONTokener(items).nextValue();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<MessageCommentListBean> list = new ArrayList<MessageCommentListBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new MessageCommentListBean(jsonArray.optJSONObject(i)));
			}
		}

		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG, "消息评论列表" + jsonArray.toString());
		}
		return list;
	}

	// 微攻略大图列表存储
	public void putGongLuoLargeImageList(List<GongLuoLarageImageBean> list) {
		// Replaces the stored image list as a whole; a null list clears it to "[]".
		JSONArray jsonArray = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				jsonArray.put(list.get(i).getJSONObject());
			}
		}

		Sp.putString(GONGLUOLARGEIMAGE, jsonArray.toString());
	}

	public List<GongLuoLarageImageBean> getGongLuoLargeImageList() {
		// Rebuilds each GongLuoLarageImageBean from its stored object; an empty or unreadable
		// value gives an empty list.
		String items = Sp.getString(GONGLUOLARGEIMAGE);
		if (SclTools.isEmpty(items)) {
			items = new JSONArray().toString();
		}

		JSONArray jsonArray = null;
		try {
			jsonArray = (JSONArray) new JSONTokener(items).nextValue();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<GongLuoLarageImageBean> list = new ArrayList<GongLuoLarageImageBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new GongLuoLarageImageBean(jsonArray.optJSONObject(i)));
			}
		}

		if (Tools.DEBUG) {
			Log.i(DEBUG_TAG, "临时存储大图列表" + jsonArray.toString());
		}
		return list;
	}
}

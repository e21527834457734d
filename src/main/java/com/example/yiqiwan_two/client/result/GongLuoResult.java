package com.example.yiqiwan_two.client.result;

import com.example.yiqiwan_two.bean.GongLuoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 攻略列表API Result扩展类（也用于收藏、用户攻略、搜索、关注/粉丝列表和创建攻略的返回）
 */
public class GongLuoResult extends BaseResult {
	private List<GongLuoBean> items = new ArrayList<GongLuoBean>();
	private String offect = "";
	private boolean more;

	public GongLuoResult(String jString) {
		super(jString);
		getData();
	}

	private void getData() {
		if (mJsonRootObject != null) {
			// offset为下一页请求用的偏移量，more为1时还有下一页
			offect = mJsonRootObject.optString("offset");
			more = mJsonRootObject.optInt("more") == 1;
			JSONArray array = mJsonRootObject.optJSONArray("data");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					items.add(new GongLuoBean(array.optJSONObject(i)));
				}
			}
		}
	}

	public List<GongLuoBean> getItems() {
		return items;
	}

	public String getOffect() {
		return offect;
	}

	public boolean isMore() {
		return more;
	}
}

package com.example.yiqiwan_two.client.result;

import com.example.yiqiwan_two.bean.SearchTuiJianBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 搜索推荐API Result扩展类，每一项是一组推荐
 */
public class SearchTuiJianResult extends BaseResult {
	private List<SearchTuiJianBean> items = new ArrayList<SearchTuiJianBean>();

	public SearchTuiJianResult(String jString) {
		super(jString);
		if (mJsonRootObject != null) {
			JSONArray array = mJsonRootObject.optJSONArray("data");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					items.add(new SearchTuiJianBean(array.optJSONObject(i)));
				}
			}
		}
	}

	public List<SearchTuiJianBean> getItems() {
		return items;
	}
}

package com.example.yiqiwan_two.client.result;

import com.example.yiqiwan_two.bean.PageCoverBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * APP封面API Result扩展类
 */
public class PageCoverResult extends BaseResult {
	private List<PageCoverBean> pageCoverList = new ArrayList<PageCoverBean>();

	public PageCoverResult(String jString) {
		super(jString);
		if (mJsonRootObject != null) {
			JSONArray array = mJsonRootObject.optJSONArray("data");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					pageCoverList.add(new PageCoverBean(array.optJSONObject(i)));
				}
			}
		}
	}

	public List<PageCoverBean> getPageCoverList() {
		return pageCoverList;
	}
}

/*
 * Parses a trip-plan reply. From its "data" object it collects the "cost" strings, the person
 * count and the location. The nested per-day "data" array is flattened into one list of
 * XingChengBean entries, each tagged with its day.
 */
package com.example.yiqiwan_two.client.result;

import com.example.yiqiwan_two.bean.XingChengBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XingChengResult  extends BaseResult
{
	private String personCount;
	
	private String location;
	
	/**
	 * Both lists start empty, so when the reply has no "data" object the getters return empty
	 * lists while personCount and location stay null.
	 */
	private List<String> costItems = new ArrayList<String>();
	
	private List<XingChengBean> items = new ArrayList<XingChengBean>();
	
	public XingChengResult(String field) 
	{
		super(field);
		getData();
	}
	
	private void getData() 
	{
		 JSONObject objItem = mJsonRootObject.optJSONObject("data");
		 
		 if(objItem!=null)
		 {
			 JSONArray arrayCost = objItem.optJSONArray("cost"); 
			 
			 if(arrayCost!=null)
			 {
				 for(int i=0;i<arrayCost.length();i++)
				 {
					 costItems.add(arrayCost.optString(i));
				 }
			 }
			 
			 // 每个子数组是一天的行程，天数从1开始
			 JSONArray arrayXingCheng = objItem.optJSONArray("data");
			 JSONArray arrayXCchild = new JSONArray();
			 
			 if(arrayXingCheng!=null)
			 {
				 for(int i=0;i<arrayXingCheng.length();i++)
				 {
					 // Day numbers follow the outer index, so a non-array element is skipped but
					 // still uses up its day; for example, [[a,b],x,[c]] gives a and b on day 1
					 // and c on day 3.
					 arrayXCchild = arrayXingCheng.optJSONArray(i);
					 
					 if(arrayXCchild!=null)
					 {
						 for(int j=0;j<arrayXCchild.length();j++)
						 {
							 XingChengBean item = new XingChengBean(arrayXCchild.optJSONObject(j));
							 item.day = i+1;
							 // Only the first entry of each day is marked; the others keep
							 // whatever XingChengBean's constructor set.
							 if(j==0)item.isFisrt = true;
							 items.add(item);
						 }
					 }
				 }
			 }
			 
			 // Missing keys give empty strings here, not null.
			 personCount = objItem.optString("person_count");
			 location = objItem.optString("location");
		 }
		 
	}

	/**
	 * @return the personCount
	 */
	public String getPersonCount() {
		return personCount;
	}

	/**
	 * @param personCount the personCount to set
	 */
	public void setPersonCount(String personCount) {
		this.personCount = personCount;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @return the costItems
	 */
	public List<String> getCostItems() {
		return costItems;
	}

	/**
	 * @param costItems the costItems to set
	 */
	public void setCostItems(List<String> costItems) {
		this.costItems = costItems;
	}

	/**
	 * @return the items
	 */
	public List<XingChengBean> getItems() {
		return items;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(List<XingChengBean> items) {
		this.items = items;
	}

}

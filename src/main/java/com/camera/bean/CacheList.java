/*
 * Collects CacheBean entries in one ArrayList behind the ListEntity interface, adding one or many
 * at a time.
 */
package com.camera.bean;

import java.util.ArrayList;
import java.util.List;

public class CacheList extends Entity implements ListEntity<CacheBean> {
	private static final long serialVersionUID = 1L;
	private List<CacheBean> listData = new ArrayList<CacheBean>();
	
	@Override
	public List<CacheBean> getList() {
		// Returns the backing list itself, so changes made by the caller show here.
		return listData;
	}

	public void add(CacheBean cache) {
		listData.add(cache);
	}
	
	public void addAll(List<CacheBean> list)
	{
		listData.addAll(list);
	}
	@Override
	public String toString() {
		return "CacheList [listData=" + listData + "]";
	}
}

/*
 * Plain data holder for one saved search entry: the searched text, a save time, a search kind and
 * the owning user's id. It has getters and setters and no logic.
 */
package com.priteno.core.db.po;

/**
 * <p>Description: [搜索记录; type 区分搜索类别(见Constants.SEARCH_TYPE)] </p>
 */
public class SearchItem {

	private String id;
	private String searchTitle;
	/**
	 * Held as a long; nothing in this class converts or checks its unit.
	 */
	private long saveTime;
	private int type;
	private String userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSearchTitle() {
		return searchTitle;
	}

	public void setSearchTitle(String searchTitle) {
		this.searchTitle = searchTitle;
	}

	public long getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

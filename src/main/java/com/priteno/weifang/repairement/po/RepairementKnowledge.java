/*
 * Data holder for one repair-knowledge entry: id, part, title, add time and path, all strings,
 * with plain getters and setters and no logic.
 */
package com.priteno.weifang.repairement.po;

/**
 * <p>Description: [维修知识] </p>
 */
public class RepairementKnowledge {

	private String id;
	private String part;
	private String title;
	/**
	 * Kept as text; nothing here parses it.
	 */
	private String addTime;
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

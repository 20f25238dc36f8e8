/*
 * Data holder for one repair shop: id, name, service, tel, path and add time, all held as strings
 * with plain getters and setters and no logic.
 */
package com.priteno.weifang.repairement.po;

/**
 * <p>Description: [维修商家] </p>
 */
public class RepairementShop {

	private String id;
	private String name;
	private String service;
	/**
	 * Held as a String, so leading zeros and symbols in the number are kept.
	 */
	private String tel;
	private String path;
	private String addTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}

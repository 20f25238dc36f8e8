/*
 * Plain string bean for a property listing, with its address parts, layout fields, emptyCount,
 * owning userId and addTime. It holds no logic, only getter and setter pairs that follow bean
 * naming, so a mapper working by field name can fill it.
 */
package com.priteno.weifang.roomSource.po;

/**
 * <p>Description: [房源; 由服务器列表行按字段名填充并缓存到本地数据库] </p>
 */
public class RoomSourceItem {

	private String id;
	private String name;
	private String building;
	private String unit;
	private String no;
	private String room;
	private String hall;
	private String toilet;
	/**
	 * A count held as text; it must be parsed before any arithmetic or numeric comparison.
	 */
	private String emptyCount;
	/**
	 * The owning account's id, kept as text, which lets cached rows be selected per user.
	 */
	private String userId;
	/**
	 * Kept as the text it was given; nothing here parses or checks it.
	 */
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

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getHall() {
		return hall;
	}

	public void setHall(String hall) {
		this.hall = hall;
	}

	public String getToilet() {
		return toilet;
	}

	public void setToilet(String toilet) {
		this.toilet = toilet;
	}

	public String getEmptyCount() {
		return emptyCount;
	}

	public void setEmptyCount(String emptyCount) {
		this.emptyCount = emptyCount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}

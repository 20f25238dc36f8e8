/*
 * Data holder for one property a tenant rents: name, building, unit and no, the room, hall and
 * toilet values, the room name, the tenant and owner ids and an add time, all held as strings.
 */
package com.priteno.weifang.myroom.po;

/**
 * <p>Description: [房客租住的房源; id 为房源id, userId 为房东] </p>
 */
public class GuestRoomSourceItem {

	private String id;
	private String name;
	private String building;
	private String unit;
	private String no;
	/**
	 * room, hall and toilet are kept as text; nothing here converts or checks them.
	 */
	private String room;
	private String hall;
	private String toilet;
	private String roomName;
	private String guestId;
	private String userId;
	/**
	 * Kept as text; nothing here parses it.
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

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getGuestId() {
		return guestId;
	}

	public void setGuestId(String guestId) {
		this.guestId = guestId;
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

/*
 * Holds one record as a mutable bean: the same String fields as RoomClientItem in the same order,
 * plus ownerName after roomName, with a public getter and setter for each. The two classes share
 * no supertype and neither converts to the other. Copying between them means calling each getter
 * and setter by hand, and a field added to one has to be added to the other to keep them matching.
 * Setters store what they are given, null and empty strings included, and nothing is parsed.
 */
package com.priteno.weifang.roomClient.po;

/**
 * Relies on the implicit no-argument constructor, so every field is null on a new instance until
 * its setter runs.
 */
public class RoomClientWithOwner {
	private String id;
	private String srcId;
	/**
	 * srcNo, srcUnit and srcBuilding are declared in that order, but their accessors appear in
	 * reverse near the end of the class; member order has no effect on behaviour.
	 */
	private String srcNo;
	private String srcUnit;
	private String srcBuilding;
	private String srcRoom;
	private String srcHall;
	private String srcToilet;
	private String srcName;
	private String roomName;
	/**
	 * ownerName stays null unless setOwnerName is called, and it has no tie to the roomName or
	 * roomId fields beside it.
	 */
	private String ownerName;
	private String roomId;
	private String userId;
	private String property;
	private String broadband;
	private String tv;
	private String car;
	private String rubbish;
	/**
	 * Prices and their Ave pairs are kept as text, so comparing them without parsing compares
	 * strings: "10" sorts before "9".
	 */
	private String elecPrice;
	private String elecAve;
	private String waterPrice;
	private String waterAve;
	private String gasPrice;
	private String gasAve;
	private String otherFix;
	/**
	 * endData is the field name and its accessors follow it, so any tool that reads getters and
	 * setters sees the property name endData.
	 */
	private String startDate;
	private String endData;
	/**
	 * rentMoney and deposit are Strings too, so "1500" and "1500.00" are stored as different
	 * values.
	 */
	private String rentMoney;
	private String payType;
	private String deposit;
	private String name;
	private String passport;
	private String phone;
	private String telephone;
	/**
	 * path, frontPath and backPath are independent; setting one leaves the others unchanged.
	 */
	private String path;
	private String frontPath;
	private String backPath;
	/**
	 * updateTime and addTime are never set by this class; they hold whatever text the caller
	 * supplies.
	 */
	private String updateTime;
	private String addTime;


	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public String getBackPath() {
		return backPath;
	}
	public void setBackPath(String backPath) {
		this.backPath = backPath;
	}
	public String getBroadband() {
		return broadband;
	}
	public void setBroadband(String broadband) {
		this.broadband = broadband;
	}
	public String getCar() {
		return car;
	}
	public void setCar(String car) {
		this.car = car;
	}
	public String getDeposit() {
		return deposit;
	}
	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}
	public String getElecAve() {
		return elecAve;
	}
	public void setElecAve(String elecAve) {
		this.elecAve = elecAve;
	}
	public String getElecPrice() {
		return elecPrice;
	}
	public void setElecPrice(String elecPrice) {
		this.elecPrice = elecPrice;
	}
	public String getEndData() {
		return endData;
	}
	public void setEndData(String endData) {
		this.endData = endData;
	}
	public String getFrontPath() {
		return frontPath;
	}
	public void setFrontPath(String frontPath) {
		this.frontPath = frontPath;
	}
	public String getGasAve() {
		return gasAve;
	}
	public void setGasAve(String gasAve) {
		this.gasAve = gasAve;
	}
	public String getGasPrice() {
		return gasPrice;
	}
	public void setGasPrice(String gasPrice) {
		this.gasPrice = gasPrice;
	}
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
	public String getOtherFix() {
		return otherFix;
	}
	public void setOtherFix(String otherFix) {
		this.otherFix = otherFix;
	}
	public String getPassport() {
		return passport;
	}
	public void setPassport(String passport) {
		this.passport = passport;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getRentMoney() {
		return rentMoney;
	}
	public void setRentMoney(String rentMoney) {
		this.rentMoney = rentMoney;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getRubbish() {
		return rubbish;
	}
	public void setRubbish(String rubbish) {
		this.rubbish = rubbish;
	}
	public String getSrcId() {
		return srcId;
	}
	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}
	public String getSrcName() {
		return srcName;
	}
	public void setSrcName(String srcName) {
		this.srcName = srcName;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getTv() {
		return tv;
	}
	public void setTv(String tv) {
		this.tv = tv;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getWaterAve() {
		return waterAve;
	}
	public void setWaterAve(String waterAve) {
		this.waterAve = waterAve;
	}
	public String getWaterPrice() {
		return waterPrice;
	}
	public void setWaterPrice(String waterPrice) {
		this.waterPrice = waterPrice;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getSrcBuilding() {
		return srcBuilding;
	}
	public void setSrcBuilding(String srcBuilding) {
		this.srcBuilding = srcBuilding;
	}
	public String getSrcUnit() {
		return srcUnit;
	}
	public void setSrcUnit(String srcUnit) {
		this.srcUnit = srcUnit;
	}
	public String getSrcNo() {
		return srcNo;
	}
	public void setSrcNo(String srcNo) {
		this.srcNo = srcNo;
	}
	public String getSrcRoom() {
		return srcRoom;
	}
	public void setSrcRoom(String srcRoom) {
		this.srcRoom = srcRoom;
	}
	public String getSrcHall() {
		return srcHall;
	}
	public void setSrcHall(String srcHall) {
		this.srcHall = srcHall;
	}
	public String getSrcToilet() {
		return srcToilet;
	}
	public void setSrcToilet(String srcToilet) {
		this.srcToilet = srcToilet;
	}
	/**
	 * The ownerName accessors come last, after the src accessors, and like the rest they do no
	 * checks.
	 */
	public String getOwnerName() {
		return ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
}

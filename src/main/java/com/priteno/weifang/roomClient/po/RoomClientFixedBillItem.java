/*
 * Holds one fixed-fee bill row: ownName, srcName, building, unit and no for the location, then the
 * charge, period and id fields of FixedFeeMsgItem without its guestName. All twenty-five values
 * are strings passed through unchanged by their getter and setter, so any field never set reads as
 * null. No total, date order or id link is computed or enforced.
 */
package com.priteno.weifang.roomClient.po;

/**
 * No constructor takes arguments, so a fully populated item needs one setter call per field, and
 * any fields skipped stay null.
 */
public class RoomClientFixedBillItem {
    /**
     * ownName sits beside ownerId but is set on its own; changing one never updates the other.
     */
    private String ownName;
    private String srcName;
    private String building;
    private String unit;
    private String no;
    private String actualPay;
    private String addTime;
    /**
     * broadband, car, property, rent, rubbish, telephone, tv and otherFix are separate text
     * amounts; "30" + "20" yields "3020", so callers parse before summing.
     */
    private String broadband;
    private String car;
    /**
     * endTime is not checked against startTime; an end earlier than the start is stored as given.
     */
    private String endTime;
    private String guestId;
    private String id;
    private String lastest;
    private String needPay;
    private String otherFix;
    private String ownerId;
    private String property;
    private String rent;
    private String rubbish;
    /**
     * shouldPay, needPay and actualPay are set independently; changing actualPay leaves needPay as
     * it was, so keeping them in step is the caller's job.
     */
    private String shouldPay;
    private String srcId;
    private String startTime;
    private String telephone;
    private String tv;
    private String updateTime;

    public String getOwnName() {
        return ownName;
    }

    public void setOwnName(String ownName) {
        this.ownName = ownName;
    }

    public String getSrcName() {
        return srcName;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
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

    public String getActualPay() {
        return actualPay;
    }

    public void setActualPay(String actualPay) {
        this.actualPay = actualPay;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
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

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getGuestId() {
        return guestId;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastest() {
        return lastest;
    }

    public void setLastest(String lastest) {
        this.lastest = lastest;
    }

    public String getNeedPay() {
        return needPay;
    }

    public void setNeedPay(String needPay) {
        this.needPay = needPay;
    }

    public String getOtherFix() {
        return otherFix;
    }

    public void setOtherFix(String otherFix) {
        this.otherFix = otherFix;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getRent() {
        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;
    }

    public String getRubbish() {
        return rubbish;
    }

    public void setRubbish(String rubbish) {
        this.rubbish = rubbish;
    }

    public String getShouldPay() {
        return shouldPay;
    }

    public void setShouldPay(String shouldPay) {
        this.shouldPay = shouldPay;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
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

    /**
     * Returns the stored text or null; the other setters never touch updateTime, so it changes
     * only through setUpdateTime.
     */
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}

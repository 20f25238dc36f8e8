/*
 * Holds one rent record in twenty-one private string fields, exposed through matching getter and
 * setter pairs that store and return values unchanged. The field set is the same as
 * FixedFeeMsgItem's, but the two classes are separate types, so neither can stand in for the other
 * where a parameter names one of them. With no constructor arguments, all values start as null and
 * are filled in one setter at a time.
 */
package com.priteno.weifang.roomClient.po;

/**
 * Describe rent item data information
 *
 */
public class RentMsgItem {
    /**
     * id, srcId, ownerId and guestId are independent strings; nothing here checks that they refer
     * to anything or that they differ.
     */
    private String id;
    private String actualPay;
    private String addTime;
    private String broadband;
    private String car;
    private String endTime;
    private String guestId;
    private String guestName;
    /**
     * Kept as text like every other field; its setter does no conversion, so callers interpret the
     * value themselves.
     */
    private String lastest;
    private String needPay;
    private String otherFix;
    private String ownerId;
    private String property;
    /**
     * rent is stored as text and not tied to shouldPay or needPay, so setting it leaves those
     * amounts unchanged.
     */
    private String rent;
    private String rubbish;
    private String shouldPay;
    private String srcId;
    /**
     * startTime and endTime are unparsed strings, and compareTo follows characters, so "2:00"
     * sorts after "10:00" unless every writer pads to a fixed width.
     */
    private String startTime;
    private String telephone;
    private String tv;
    private String updateTime;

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

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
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

    /**
     * Takes null without complaint, after which getNeedPay returns null; code that parses the
     * amount must handle that case.
     */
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

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}

/*
 * Carries one fixed-fee record as twenty-one string fields, each with a plain getter and setter
 * and no logic between them. Rent, property, broadband, tv, telephone, car, rubbish and otherFix
 * sit beside needPay, shouldPay and actualPay, but no sum or check ties them together. startTime
 * and endTime are likewise separate strings with no ordering rule, and every field stays null
 * until its setter runs.
 */
package com.priteno.weifang.roomClient.po;

/**
 * Shares every field name with RentMsgItem yet has no common supertype with it, so moving data
 * between the two needs one get and set call per field.
 */
public class FixedFeeMsgItem {
    private String id;
    private String actualPay;
    private String addTime;
    private String broadband;
    private String car;
    /**
     * No check keeps endTime after startTime; a record whose end precedes its start is stored as
     * given.
     */
    private String endTime;
    private String guestId;
    private String guestName;
    private String lastest;
    private String needPay;
    private String otherFix;
    private String ownerId;
    private String property;
    /**
     * rent, property and the other charge fields are plain strings, so "100" + "50" concatenates
     * to "10050"; callers parse each one before adding them up.
     */
    private String rent;
    private String rubbish;
    private String shouldPay;
    private String srcId;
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
        // Changing shouldPay does not touch needPay or actualPay, so a caller that keeps them
        // consistent must set each one.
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
        // Keeps whatever text it is given; updateTime is never refreshed by the other setters, so
        // a caller that changes a field sets it too.
        this.updateTime = updateTime;
    }
}

/*
 * Represents one averaged bill row with its location spelled out as ownName, srcName, building,
 * unit and no. These are followed by the same twenty-three fee, reading and id fields as
 * RoomClientAverageBillAndInfoItem, without that class's naming fields. All twenty-eight fields
 * are strings behind plain getter and setter pairs, so nothing is parsed, summed or validated, and
 * an unset field reads as null. building, unit and no are separate values with no combined
 * address, so any display label is assembled by the caller.
 */
package com.priteno.weifang.roomClient.po;

public class RoomClientAverageBillItem {
    /**
     * ownName is stored apart from ownerId; setting one leaves the other as it was, so the two can
     * disagree.
     */
    private String ownName;
    private String srcName;
    /**
     * building, unit and no are kept as text, so a numeric-looking no such as "012" keeps its
     * leading zero, which parsing to an int would lose.
     */
    private String building;
    private String unit;
    private String no;
    private String actualPay;
    private String addTime;
    private String aveTotal;
    private String elecAve;
    private String elecFee;
    private String elecLast;
    private String elecMy;
    private String elecMyFee;
    private String elecMyLast;
    private String gasAve;
    private String gasFee;
    private String gasLast;
    private String guestId;
    private String id;
    private String lastest;
    private String needPay;
    private String ownerId;
    /**
     * shouldPay is not derived from elecFee, waterFee and gasFee; with fees "40", "15" and "5" it
     * still holds whatever a setter last stored, not "60".
     */
    private String shouldPay;
    private String srcId;
    private String updateTime;
    private String waterAve;
    private String waterFee;
    private String waterLast;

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

    /**
     * Returns the text as set; sorting by it with compareTo puts "10" before "9", so numeric
     * ordering needs Integer.parseInt first.
     */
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

    public String getAveTotal() {
        return aveTotal;
    }

    public void setAveTotal(String aveTotal) {
        this.aveTotal = aveTotal;
    }

    public String getElecAve() {
        return elecAve;
    }

    public void setElecAve(String elecAve) {
        this.elecAve = elecAve;
    }

    public String getElecFee() {
        return elecFee;
    }

    public void setElecFee(String elecFee) {
        this.elecFee = elecFee;
    }

    public String getElecLast() {
        return elecLast;
    }

    public void setElecLast(String elecLast) {
        this.elecLast = elecLast;
    }

    public String getElecMy() {
        return elecMy;
    }

    public void setElecMy(String elecMy) {
        this.elecMy = elecMy;
    }

    public String getElecMyFee() {
        return elecMyFee;
    }

    public void setElecMyFee(String elecMyFee) {
        this.elecMyFee = elecMyFee;
    }

    public String getElecMyLast() {
        return elecMyLast;
    }

    public void setElecMyLast(String elecMyLast) {
        this.elecMyLast = elecMyLast;
    }

    public String getGasAve() {
        return gasAve;
    }

    public void setGasAve(String gasAve) {
        this.gasAve = gasAve;
    }

    public String getGasFee() {
        return gasFee;
    }

    public void setGasFee(String gasFee) {
        this.gasFee = gasFee;
    }

    public String getGasLast() {
        return gasLast;
    }

    public void setGasLast(String gasLast) {
        this.gasLast = gasLast;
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

    /**
     * Stores the value unchanged like every setter here; no other field is updated as a side
     * effect.
     */
    public void setLastest(String lastest) {
        this.lastest = lastest;
    }

    public String getNeedPay() {
        return needPay;
    }

    public void setNeedPay(String needPay) {
        this.needPay = needPay;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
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

    /**
     * Unset until setUpdateTime runs; no setter here fills it in automatically.
     */
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getWaterAve() {
        return waterAve;
    }

    public void setWaterAve(String waterAve) {
        this.waterAve = waterAve;
    }

    public String getWaterFee() {
        return waterFee;
    }

    public void setWaterFee(String waterFee) {
        this.waterFee = waterFee;
    }

    public String getWaterLast() {
        return waterLast;
    }

    /**
     * Replaces any earlier waterLast; the item keeps one reading per utility, so earlier values
     * survive only where the caller stores them.
     */
    public void setWaterLast(String waterLast) {
        this.waterLast = waterLast;
    }
}

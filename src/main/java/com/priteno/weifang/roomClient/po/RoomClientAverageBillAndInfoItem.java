/*
 * Combines an averaged bill with naming details (name, srcBuilding, srcName) in twenty-six string
 * fields, each reached through a getter and setter that pass the value through unchanged. Next to
 * AverageFeeMsgItem it lacks aveMy and guestName and adds those three naming fields. Copying
 * between the two therefore drops some fields or leaves them null in the target. No value is
 * computed or validated, and any field read before its setter runs returns null.
 */
package com.priteno.weifang.roomClient.po;

/**
 * Without equals or hashCode, lists of these items are searched and deduplicated by object
 * identity, not by id.
 */
public class RoomClientAverageBillAndInfoItem {
    /**
     * name, srcBuilding and srcName are set independently of srcId; changing srcId does not
     * refresh them, so a caller that points the bill at another source also resets them.
     */
    private String name;
    private String srcBuilding;
    private String srcName;
    private String actualPay;
    private String addTime;
    /**
     * aveTotal is stored, not computed from elecAve, waterAve and gasAve; with elecAve "30" and
     * waterAve "20" it still holds whatever was last set, not "50".
     */
    private String aveTotal;
    private String elecAve;
    private String elecFee;
    private String elecLast;
    /**
     * elecMy, elecMyFee and elecMyLast are kept apart from elecAve, elecFee and elecLast; setting
     * one group never changes the other.
     */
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
    private String shouldPay;
    private String srcId;
    private String updateTime;
    private String waterAve;
    private String waterFee;
    private String waterLast;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSrcName() {
        return srcName;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    public String getSrcBuilding() {
        return srcBuilding;
    }

    public void setSrcBuilding(String srcBuilding) {
        this.srcBuilding = srcBuilding;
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
     * Returns the raw time text; ordering bills by it as strings only matches time order when all
     * values share one fixed-width format.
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
     * Overwrites the previous waterLast outright; no history of earlier readings is kept on the
     * item.
     */
    public void setWaterLast(String waterLast) {
        this.waterLast = waterLast;
    }
}

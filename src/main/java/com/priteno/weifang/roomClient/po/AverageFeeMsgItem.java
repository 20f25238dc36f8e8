/*
 * Holds one averaged fee record as twenty-five text values, each in a private field reached only
 * through its own getter and setter pair. Nothing is computed, checked or converted: a setter
 * stores the given reference and the matching getter hands it back. A field read before any set
 * returns null. Amounts, meter readings and times all stay strings, so callers parse them before
 * any sum or comparison.
 */
package com.priteno.weifang.roomClient.po;

/**
 * Has only the implicit no-argument constructor and no equals or hashCode, so two instances with
 * the same id are still distinct keys in a HashSet or HashMap.
 */
public class AverageFeeMsgItem {
    private String id;
    private String actualPay;
    private String addTime;
    private String aveMy;
    /**
     * aveTotal is not derived from the per-utility fields below; changing elecFee or waterFee
     * leaves it as it was, so a caller that wants them to agree sets both.
     */
    private String aveTotal;
    private String elecAve;
    private String elecLast;
    private String elecFee;
    private String elecMyLast;
    private String elecMy;
    private String elecMyFee;
    private String gasAve;
    private String gasFee;
    private String gasLast;
    private String guestId;
    private String guestName;
    private String lastest;
    /**
     * needPay, shouldPay and actualPay are three independent strings; nothing here compares them,
     * so a record may hold an actualPay larger than shouldPay without complaint.
     */
    private String needPay;
    private String ownerId;
    private String shouldPay;
    private String srcId;
    private String updateTime;
    private String waterAve;
    private String waterFee;
    private String waterLast;

    public String getActualPay() {
        // Returns the text as stored. String.compareTo is lexical, so "9" sorts after "10", and
        // numeric order needs parsing first, e.g. new BigDecimal(getActualPay()), which throws
        // NullPointerException while the field is unset and NumberFormatException on non-numeric
        // text.
        return actualPay;
    }

    public void setActualPay(String actualPay) {
        this.actualPay = actualPay;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        // Stores the time text unparsed with no format enforced, so sorting records by addTime as
        // strings only matches time order if every writer uses one fixed-width format.
        this.addTime = addTime;
    }

    public String getAveMy() {
        return aveMy;
    }

    public void setAveMy(String aveMy) {
        this.aveMy = aveMy;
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
        // Overwrites any earlier id; no uniqueness is checked, so several items can carry the same
        // id.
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

    public void setWaterLast(String waterLast) {
        this.waterLast = waterLast;
    }
}

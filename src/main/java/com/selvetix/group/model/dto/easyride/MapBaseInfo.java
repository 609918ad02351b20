/*
 * Aggregates the map screen's state for one order: progress fetch and cancel requests, base car
 * info, site coordinates, wait-reply details, cancel tip, prior authorization and several flags.
 * It only stores and exposes these values; nested objects are held by reference, not copied. A few
 * fields start with non-default values, and two order-number fields differ only in letter case, so
 * maintainers must pick the accessor pair that matches the field they mean.
 */
package com.selvetix.group.model.dto.easyride;

import java.util.HashMap;

public class MapBaseInfo {

    /**
     * Starts at 1 rather than 0 and keeps that value until setMapFrame replaces it.
     */
    private int mapFrame = 1;
    private ProgressFetchBean progressFetch;
    private ProgressCancelBean progressCancel;
    private String progressOut;
    /**
     * Held as the text "4000", not a number, so readers of getDeltaHB must parse it before any
     * numeric use.
     */
    private String deltaHB = "4000";
    private boolean reverse;
    private MultipleThreadInfo multipleThread;
    /**
     * Starts true, unlike the other booleans here, which start false.
     */
    private boolean backToRoot = true;
    /**
     * The accessors for this field are isFromCRN and setFromCRN. The setter assigns it directly,
     * since its parameter name fromCRN differs from the field name.
     */
    private boolean isFromCRN;
    /**
     * OrderNumber and orderNumber are separate fields: getOrderNumber and setOrderNumber use this
     * one, and getoderNumber and setorderNumber use the lower-case one.
     */
    private String OrderNumber;
    private String orderNumber;
    private CancelTipInfo  Cancel;
    /**
     * Starts at 1 until setStatus is called.
     */
    private int  Status = 1;
    private CarBaseInfo BaseInfo;
    private SiteInfo SiteInfo;
    private WaitReplyInfo WaitReply;
    /**
     * A raw HashMap with no type parameters, so keys and values come back as Object and need
     * casts, and the compiler cannot check them.
     */
    private HashMap CarList;
    private boolean IsRedraw;
    private PriorAuthInfo priorAuth;
    private boolean Security;

    public CarBaseInfo getBaseInfo() {
        return BaseInfo;
    }

    public CancelTipInfo getCancel() {
        return Cancel;
    }

    public HashMap getCarList() {
        return CarList;
    }

    public String getDeltaHB() {
        return deltaHB;
    }

    public int getMapFrame() {
        return mapFrame;
    }

    public MultipleThreadInfo getMultipleThread() {
        return multipleThread;
    }

    /**
     * Returns the capitalized OrderNumber, not the lower-case field below.
     */
    public String getOrderNumber() {
        return OrderNumber;
    }

    public PriorAuthInfo getPriorAuth() {
        return priorAuth;
    }

    public ProgressCancelBean getProgressCancel() {
        return progressCancel;
    }

    public ProgressFetchBean getProgressFetch() {
        return progressFetch;
    }

    public String getProgressOut() {
        return progressOut;
    }

    public SiteInfo getSiteInfo() {
        return SiteInfo;
    }

    public int getStatus() {
        return Status;
    }

    public WaitReplyInfo getWaitReply() {
        return WaitReply;
    }

    /**
     * Returns the lower-case orderNumber; the getter name is spelled differently from the field.
     */
    public String getoderNumber() {
        return orderNumber;
    }

    public boolean isBackToRoot() {
        return backToRoot;
    }
    public boolean isFromCRN() {
        return isFromCRN;
    }

    public boolean isRedraw() {
        return IsRedraw;
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isSecurity() {
        return Security;
    }

    public void setBackToRoot(boolean backToRoot) {
        this.backToRoot = backToRoot;
    }

    public void setBaseInfo(CarBaseInfo baseInfo) {
        BaseInfo = baseInfo;
    }

    public void setCancel(CancelTipInfo cancel) {
        Cancel = cancel;
    }

    public void setCarList(HashMap carList) {
        CarList = carList;
    }

    public void setDeltaHB(String deltaHB) {
        this.deltaHB = deltaHB;
    }

    public void setFromCRN(boolean fromCRN) {
        isFromCRN = fromCRN;
    }

    public void setMapFrame(int mapFrame) {
        this.mapFrame = mapFrame;
    }

    public void setMultipleThread(MultipleThreadInfo multipleThread) {
        this.multipleThread = multipleThread;
    }

    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public void setPriorAuth(PriorAuthInfo priorAuth) {
        this.priorAuth = priorAuth;
    }

    public void setProgressCancel(ProgressCancelBean progressCancel) {
        this.progressCancel = progressCancel;
    }

    public void setProgressFetch(ProgressFetchBean progressFetch) {
        this.progressFetch = progressFetch;
    }

    public void setProgressOut(String progressOut) {
        this.progressOut = progressOut;
    }

    public void setRedraw(boolean redraw) {
        IsRedraw = redraw;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setSecurity(boolean security) {
        Security = security;
    }

    public void setSiteInfo(SiteInfo siteInfo) {
        SiteInfo = siteInfo;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setWaitReply(WaitReplyInfo waitReply) {
        WaitReply = waitReply;
    }

    /**
     * Writes the lower-case orderNumber; setOrderNumber writes the other field.
     */
    public void setorderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, so the output contains their full
        // contents; CarList prints as HashMap's key=value listing.
        return "MapBaseInfo{" +
                "mapFrame=" + mapFrame +
                ", progressFetch=" + progressFetch +
                ", progressCancel=" + progressCancel +
                ", progressOut='" + progressOut + '\'' +
                ", deltaHB='" + deltaHB + '\'' +
                ", reverse=" + reverse +
                ", multipleThread=" + multipleThread +
                ", backToRoot=" + backToRoot +
                ", isFromCRN=" + isFromCRN +
                ", OrderNumber='" + OrderNumber + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", Cancel=" + Cancel +
                ", Status=" + Status +
                ", BaseInfo=" + BaseInfo +
                ", SiteInfo=" + SiteInfo +
                ", WaitReply=" + WaitReply +
                ", CarList=" + CarList +
                ", IsRedraw=" + IsRedraw +
                ", priorAuth=" + priorAuth +
                ", Security=" + Security +
                '}';
    }
}

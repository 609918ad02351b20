/*
 * Holds the values sent with a progress request: order number, map type, pay type, language, site,
 * token, cache version and the two short codes pu and GE. It only stores them and prints all nine
 * in toString.
 */
package com.selvetix.group.model.dto.easyride;

public class ProgressData {

    /**
     * Capitalized fields here (OrderNumber, MapType, CorpPayType, Site) are set without this,
     * because the setters' lower-case parameter names do not shadow them.
     */
    private String OrderNumber;
    /**
     * MapType and Site are ints and read 0 until set, so 0 cannot be told apart from a value that
     * was never supplied.
     */
    private int MapType;
    private String CorpPayType;
    private String pu;
    private String language;
    private String GE;
    private int Site;
    private String token;
    /**
     * Kept as a String, so version comparisons need parsing rather than plain string ordering.
     */
    private String cacheVersion;

    public String getCacheVersion() {
        return cacheVersion;
    }

    public String getCorpPayType() {
        return CorpPayType;
    }

    public String getGE() {
        return GE;
    }

    public String getLanguage() {
        return language;
    }

    public int getMapType() {
        return MapType;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public String getPu() {
        return pu;
    }

    public int getSite() {
        return Site;
    }

    public String getToken() {
        return token;
    }

    public void setCacheVersion(String cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public void setCorpPayType(String corpPayType) {
        CorpPayType = corpPayType;
    }

    /**
     * The parameter has the same name as the field, so the this qualifier is required here;
     * without it the value would be assigned to itself.
     */
    public void setGE(String GE) {
        this.GE = GE;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMapType(int mapType) {
        MapType = mapType;
    }

    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public void setPu(String pu) {
        this.pu = pu;
    }

    public void setSite(int site) {
        Site = site;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "ProgressData{" +
                "OrderNumber='" + OrderNumber + '\'' +
                ", MapType=" + MapType +
                ", CorpPayType='" + CorpPayType + '\'' +
                ", pu='" + pu + '\'' +
                ", language='" + language + '\'' +
                ", GE='" + GE + '\'' +
                ", Site=" + Site +
                ", token='" + token + '\'' +
                ", cacheVersion='" + cacheVersion + '\'' +
                '}';
    }
}

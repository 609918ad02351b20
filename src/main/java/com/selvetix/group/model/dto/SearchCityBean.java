/*
 * Carries one city search entry (type, name, zone) across Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * is what the framework calls to rebuild instances.
 */
package com.selvetix.group.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchCityBean implements Parcelable {

    private int cityType;
    private String city;
    private int zone;

    public String getCity() {
        return city;
    }

    public int getCityType() {
        return cityType;
    }

    public int getZone() {
        return zone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityType(int cityType) {
        this.cityType = cityType;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Order is int, string, int; the reading constructor relies on exactly this sequence, and
        // any field added here must be read back at the same position.
        dest.writeInt(cityType);
        dest.writeString(city);
        dest.writeInt(zone);

    }

    public SearchCityBean() {
    }

    protected SearchCityBean(Parcel in) {

        // Reads in the order writeToParcel wrote; reordering either side silently mixes up
        // cityType and zone.
        this.cityType = in.readInt();
        this.city = in.readString();
        this.zone = in.readInt();

    }

    /**
     * newArray only allocates; its slots stay null until createFromParcel fills them.
     */
    public static final Creator<SearchCityBean> CREATOR = new Creator<SearchCityBean>() {
        public SearchCityBean createFromParcel(Parcel source) {
            return new SearchCityBean(source);
        }

        public SearchCityBean[] newArray(int size) {
            return new SearchCityBean[size];
        }
    };

}

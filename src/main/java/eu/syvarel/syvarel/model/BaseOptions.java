package eu.syvarel.syvarel.model;

import android.os.Parcelable;

/**
 * Common part of every calculator's options: the place the results are computed for. Subclasses
 * write their own parcels (or use @Parcelize) and may convert themselves with getOptionsToSend.
 */
public abstract class BaseOptions implements Parcelable {

    private String location;

    private Double latitude;

    private Double longitude;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * The form sent with a quotation request; options without a conversion send themselves.
     */
    public BaseOptions getOptionsToSend() {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Announcement record that travels two ways. As JSON, the LoganSquare mapper builds it with the
 * no-argument constructor and fills it through setters. Between Android components it travels as a
 * Parcelable: writeToParcel writes it, and CREATOR rebuilds it through the Parcel constructor. The
 * Parcel form relies only on the fixed field order shared by writeToParcel and that constructor.
 */
package com.obbedex.store.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Lets LoganSquare pick up the package-private fields and the accessors without per-field
 * annotations.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Announcements implements Parcelable {
    int announcementId;
    String mobileUrl;
    int browserLocation;
    int displayOrder;
    String title;
    String url;
    int articleId;

    /**
     * Required by the JSON mapper, which creates an instance with new Announcements() before
     * setting fields.
     */
    public Announcements() {
    }

    public int getArticleId() {
        return articleId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }


    public int getAnnouncementId() {
        return announcementId;
    }

    public int getBrowserLocation() {
        return browserLocation;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * True only when browserLocation is exactly 3; any other value, including the default 0, gives
     * false.
     */
    public boolean isInternalBrowser() {
        return browserLocation == 3;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setAnnouncementId(int announcementId) {
        this.announcementId = announcementId;
    }

    public void setBrowserLocation(int browserLocation) {
        this.browserLocation = browserLocation;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ints first and then the strings. The Parcel constructor must read them in
        // exactly this order, since a Parcel stores values by position and a mismatch would swap
        // fields.
        dest.writeInt(this.announcementId);
        dest.writeInt(this.browserLocation);
        dest.writeInt(this.displayOrder);
        dest.writeInt(this.articleId);
        dest.writeString(this.mobileUrl);
        dest.writeString(this.title);
        dest.writeString(this.url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads back in writeToParcel's order: announcementId, browserLocation, displayOrder,
     * articleId, then mobileUrl, title and url.
     */
    protected Announcements(Parcel in) {
        this.announcementId = in.readInt();
        this.browserLocation = in.readInt();
        this.displayOrder = in.readInt();
        this.articleId = in.readInt();
        this.mobileUrl = in.readString();
        this.title = in.readString();
        this.url = in.readString();
    }

    /**
     * Used by Android to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<Announcements> CREATOR = new Creator<Announcements>() {
        public Announcements createFromParcel(Parcel source) {
            return new Announcements(source);
        }

        public Announcements[] newArray(int size) {
            return new Announcements[size];
        }
    };
}

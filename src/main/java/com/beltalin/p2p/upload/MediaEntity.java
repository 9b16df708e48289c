/*
 * Holds a media file's path, name and type along with its selection, upload and timing details,
 * and can pass between Android components as a Parcel. compareTo orders items newest first by
 * creation time, while equals and hashCode depend on the tag alone. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order, because a Parcel is read back strictly
 * in sequence.
 */
package com.beltalin.p2p.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaEntity implements Parcelable, Comparable<MediaEntity> {
    /**
     * The no-argument constructor keeps these defaults, because createFromParcel overwrites every
     * field afterwards.
     */
    private String mId = "";
    private String mPath = null;
    private String mName = null;
    private int mType = 0;
    private boolean mChecked = false;
    private String mUploaded = "0";
    private String mTag = "";
    private long mCreateTime = 0;
    private String mAudioLength = "00:00";
    private int mClueId = 0;

    public MediaEntity(String name, String path, int type) {
        mPath = path;
        mName = name;
        mType = type;
        mChecked = false;
        mUploaded = "0";
        mTag = "";
        mCreateTime = 0;
        mAudioLength = "00:00";
        mClueId = 0;
    }

    public MediaEntity() {

    }

    @Override
    public int compareTo(MediaEntity mediaEntity) {
        // A larger creation time sorts first. With times 200 and 100, the item at 200 returns -1
        // against the other, so a sort puts it ahead.
        if (mCreateTime < mediaEntity.mCreateTime)
            return 1;
        else if (mCreateTime > mediaEntity.mCreateTime)
            return -1;
        return 0;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setChecked(boolean checked) {
        this.mChecked = checked;
    }

    public void setUploaded(String uploaded) {
        this.mUploaded = uploaded;
    }

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public boolean getChecked() {
        return mChecked;
    }

    public String getUploaded() {
        return mUploaded;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    public String getAudioLength() {
        return mAudioLength;
    }

    public void setAudioLength(String audioLength) {
        this.mAudioLength = audioLength;
    }

    public int getClueId() {
        return mClueId;
    }

    public void setClueId(int clueId) {
        this.mClueId = clueId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mPath);
        dest.writeString(mName);
        dest.writeInt(mType);
        // The checked flag travels as the string "1" or "0" and is decoded in createFromParcel by
        // comparing it with "1".
        dest.writeString(mChecked ? "1" : "0");
        dest.writeString(mUploaded);
        dest.writeString(mTag);
        dest.writeLong(mCreateTime);
        dest.writeString(mAudioLength);
        dest.writeInt(mClueId);
    }

    @Override
    public int hashCode() {
        // Hash and equality follow the tag only, so two items with the same tag but different
        // paths count as equal in sets and lists. If either method changes, keep the two in step.
        return mTag.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MediaEntity) {
            MediaEntity en = (MediaEntity) o;
            return en.getTag().equals(mTag);
        } else {
            return false;
        }
    }

    public static final Parcelable.Creator<MediaEntity> CREATOR = new Parcelable.Creator<MediaEntity>() {

        @Override
        public MediaEntity createFromParcel(Parcel in) {
            // Fields are read in exactly the order writeToParcel writes them. A new field must go
            // at the same position in both methods.
            MediaEntity media = new MediaEntity();
            media.mId = in.readString();
            media.mPath = in.readString();
            media.mName = in.readString();
            media.mType = in.readInt();
            String checkedString = in.readString();
            // Any string other than "1" reads back as unchecked.
            if (checkedString.equals("1")) {
                media.mChecked = true;
            } else {
                media.mChecked = false;
            }
            media.mUploaded = in.readString();
            media.mTag = in.readString();
            media.mCreateTime = in.readLong();
            media.mAudioLength = in.readString();
            media.mClueId = in.readInt();
            return media;
        }

        @Override
        public MediaEntity[] newArray(int size) {
            // A negative size is clamped to zero, which gives an empty array instead of an
            // exception.
            return new MediaEntity[Math.max(size, 0)];
        }
    };

}

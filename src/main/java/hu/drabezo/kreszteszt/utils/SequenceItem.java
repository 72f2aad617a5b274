/*
 * Pairs a position with a layoutId; this is the unit RandomSequence stores and searches by
 * position. It carries Jackson property names for JSON, and a Parcel form that writes position and
 * then layoutId as two ints, which the Parcel constructor reads back in the same order.
 */
package hu.drabezo.kreszteszt.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SequenceItem implements Parcelable {

    @JsonProperty("position")
    private int position;

    @JsonProperty("layoutId")
    private int layoutId;

    /**
     * Left empty so Jackson can create the object before it sets the fields.
     */
    public SequenceItem(){

    }

    public SequenceItem(int position, int layoutId) {
        this.position = position;
        this.layoutId = layoutId;
    }

    public SequenceItem(Parcel in) {
        this.position = in.readInt();
        this.layoutId = in.readInt();
    }
    public static final Creator<SequenceItem> CREATOR = new Creator<SequenceItem>() {
        @Override
        public SequenceItem createFromParcel(Parcel in) {
            return new SequenceItem(in);
        }

        @Override
        public SequenceItem[] newArray(int size) {
            return new SequenceItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. Both values are plain ints, so swapping
        // them would go unnoticed.
        dest.writeInt(this.position);
        dest.writeInt(this.layoutId);
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }
}

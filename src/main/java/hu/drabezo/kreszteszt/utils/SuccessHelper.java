/*
 * Holds a result of maximum points, points reached and a success flag, carried as Jackson JSON or
 * as an Android Parcel. isSuccess is stored as the constructor receives it; nothing here works it
 * out from the two point values.
 */
package hu.drabezo.kreszteszt.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SuccessHelper implements Parcelable {

    @JsonProperty("maxPoint")
    private int maxPoint;

    @JsonProperty("reachedPoint")
    private int reachedPoint;

    @JsonProperty("isSuccess")
    private boolean isSuccess;

    /**
     * Jackson needs this constructor: it builds the object empty, then fills the fields by their
     * JsonProperty names.
     */
    public SuccessHelper() {

    }

    public SuccessHelper(int maxPoint, int reachedPoint, boolean isSuccess) {
        this.maxPoint = maxPoint;
        this.reachedPoint = reachedPoint;
        this.isSuccess = isSuccess;
    }

    /**
     * Reads maxPoint, reachedPoint and the success byte in the order writeToParcel writes them,
     * and any non-zero byte reads as true.
     */
    protected SuccessHelper(Parcel in) {
        maxPoint = in.readInt();
        reachedPoint = in.readInt();
        isSuccess = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxPoint);
        dest.writeInt(reachedPoint);
        dest.writeByte((byte) (isSuccess ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SuccessHelper> CREATOR = new Creator<SuccessHelper>() {
        @Override
        public SuccessHelper createFromParcel(Parcel in) {
            return new SuccessHelper(in);
        }

        @Override
        public SuccessHelper[] newArray(int size) {
            return new SuccessHelper[size];
        }
    };

    public int getMaxPoint() {
        return maxPoint;
    }

    public int getReachedPoint() {
        return reachedPoint;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

}

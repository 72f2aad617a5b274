/*
 * Holds one awards entry. Jackson fills it from JSON using the annotated names, and the Parcelable
 * methods write and read the same five fields in one fixed order so an entry can pass between
 * Android components.
 */
package hu.drabezo.kreszteszt.model.awards;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON keys are skipped instead of failing the parse. On output, null strings are left out
 * while both ints are always written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AwardsItem implements Parcelable {
    @JsonProperty("amountOfTimeInSeconds")
    private int amountOfTimeInSeconds;
    @JsonProperty("date")
    private String date;
    @JsonProperty("reachedPoints")
    private int reachedPoints;
    @JsonProperty("userDisplayName")
    private String userDisplayName;
    @JsonProperty("userId")
    private String userId;

    /**
     * Jackson calls this constructor and then sets each annotated field, so a key missing from the
     * JSON leaves 0 or null.
     */
    public AwardsItem() {
    }

    public AwardsItem(int amountOfTimeInSeconds, String date, int reachedPoints, String userDisplayName, String userId) {
        this.amountOfTimeInSeconds = amountOfTimeInSeconds;
        this.date = date;
        this.reachedPoints = reachedPoints;
        this.userDisplayName = userDisplayName;
        this.userId = userId;
    }

    /**
     * The order must match writeToParcel exactly: int, string, int, string, string. Changing one
     * side alone shifts every later value.
     */
    protected AwardsItem(Parcel in) {
        amountOfTimeInSeconds = in.readInt();
        date = in.readString();
        reachedPoints = in.readInt();
        userDisplayName = in.readString();
        userId = in.readString();
    }

    /**
     * AwardsResponse passes this CREATOR to createTypedArrayList to rebuild each entry of its
     * list.
     */
    public static final Creator<AwardsItem> CREATOR = new Creator<AwardsItem>() {
        @Override
        public AwardsItem createFromParcel(Parcel in) {
            return new AwardsItem(in);
        }

        @Override
        public AwardsItem[] newArray(int size) {
            return new AwardsItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amountOfTimeInSeconds);
        dest.writeString(date);
        dest.writeInt(reachedPoints);
        dest.writeString(userDisplayName);
        dest.writeString(userId);
    }

    public int getAmountOfTimeInSeconds() {
        return amountOfTimeInSeconds;
    }

    public String getDate() {
        return date;
    }

    public int getReachedPoints() {
        return reachedPoints;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public String getUserId() {
        return userId;
    }
}

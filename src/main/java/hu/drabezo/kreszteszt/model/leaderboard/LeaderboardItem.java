/*
 * Models one leaderboard row with the same shape as an awards entry, except that its timestamp key
 * is "createdAt". Jackson fills it from JSON, and the Parcelable methods copy the five fields in a
 * fixed order.
 */
package hu.drabezo.kreszteszt.model.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * With ignoreUnknown, extra keys in the JSON do not break parsing. NON_NULL drops null strings
 * when serializing, but never the int fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LeaderboardItem implements Parcelable {
    @JsonProperty("amountOfTimeInSeconds")
    private int amountOfTimeInSeconds;
    @JsonProperty("createdAt")
    private String createdAt;
    @JsonProperty("reachedPoints")
    private int reachedPoints;
    @JsonProperty("userDisplayName")
    private String userDisplayName;
    @JsonProperty("userId")
    private String userId;

    /**
     * Required by Jackson, which creates the object with no arguments and then assigns the
     * annotated private fields directly.
     */
    public LeaderboardItem() {
    }

    public LeaderboardItem(int amountOfTimeInSeconds, String createdAt, int reachedPoints, String userDisplayName, String userId) {
        this.amountOfTimeInSeconds = amountOfTimeInSeconds;
        this.createdAt = createdAt;
        this.reachedPoints = reachedPoints;
        this.userDisplayName = userDisplayName;
        this.userId = userId;
    }

    /**
     * The field order mirrors writeToParcel: time, createdAt, points, display name, user id.
     * Reordering only one side silently mixes up values of the same type.
     */
    protected LeaderboardItem(Parcel in) {
        amountOfTimeInSeconds = in.readInt();
        createdAt = in.readString();
        reachedPoints = in.readInt();
        userDisplayName = in.readString();
        userId = in.readString();
    }

    /**
     * LeaderboardResponse hands this CREATOR to createTypedArrayList, so every row in its list is
     * rebuilt through the protected Parcel constructor.
     */
    public static final Creator<LeaderboardItem> CREATOR = new Creator<LeaderboardItem>() {
        @Override
        public LeaderboardItem createFromParcel(Parcel in) {
            return new LeaderboardItem(in);
        }

        @Override
        public LeaderboardItem[] newArray(int size) {
            return new LeaderboardItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amountOfTimeInSeconds);
        dest.writeString(createdAt);
        dest.writeInt(reachedPoints);
        dest.writeString(userDisplayName);
        dest.writeString(userId);
    }

    public int getAmountOfTimeInSeconds() {
        return amountOfTimeInSeconds;
    }

    public String getCreatedAt() {
        return createdAt;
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

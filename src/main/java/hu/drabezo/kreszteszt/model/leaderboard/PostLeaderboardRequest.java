/*
 * Bundles a checksum, a quiz type, reached points and elapsed seconds for Jackson to write as
 * JSON, and copies the same four fields through a Parcel in the order they are declared.
 */
package hu.drabezo.kreszteszt.model.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PostLeaderboardRequest implements Parcelable {
    @JsonProperty("checksum")
    private String checksum;
    @JsonProperty("quizType")
    private String quizType;
    @JsonProperty("reachedPoints")
    private int reachedPoints;
    /**
     * This is a long here, while the leaderboard and awards entries hold the time as an int.
     */
    @JsonProperty("amountOfTimeInSeconds")
    private long amountOfTimeInSeconds;

    public PostLeaderboardRequest() {
    }

    public PostLeaderboardRequest(String checksum, String quizType, int reachedPoints, long amountOfTimeInSeconds) {
        this.checksum = checksum;
        this.quizType = quizType;
        this.reachedPoints = reachedPoints;
        this.amountOfTimeInSeconds = amountOfTimeInSeconds;
    }

    protected PostLeaderboardRequest(Parcel in) {
        checksum = in.readString();
        quizType = in.readString();
        reachedPoints = in.readInt();
        // This must stay readLong to match writeLong. Reading it as an int would consume only half
        // of the written value.
        amountOfTimeInSeconds = in.readLong();
    }

    public static final Creator<PostLeaderboardRequest> CREATOR = new Creator<PostLeaderboardRequest>() {
        @Override
        public PostLeaderboardRequest createFromParcel(Parcel in) {
            return new PostLeaderboardRequest(in);
        }

        @Override
        public PostLeaderboardRequest[] newArray(int size) {
            return new PostLeaderboardRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checksum);
        dest.writeString(quizType);
        dest.writeInt(reachedPoints);
        dest.writeLong(amountOfTimeInSeconds);
    }
}

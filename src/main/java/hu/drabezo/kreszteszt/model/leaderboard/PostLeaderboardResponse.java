/*
 * Parses a single "onBoard" flag from JSON and parcels it as one byte.
 */
package hu.drabezo.kreszteszt.model.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PostLeaderboardResponse implements Parcelable {
    /**
     * If the key is missing from the JSON, this keeps the primitive default of false.
     */
    @JsonProperty("onBoard")
    private boolean onBoard;

    public PostLeaderboardResponse() {
    }

    protected PostLeaderboardResponse(Parcel in) {
        // Any nonzero byte reads back as true. writeToParcel writes only 1 or 0, so the value
        // round-trips unchanged.
        onBoard = in.readByte() != 0;
    }

    public static final Creator<PostLeaderboardResponse> CREATOR = new Creator<PostLeaderboardResponse>() {
        @Override
        public PostLeaderboardResponse createFromParcel(Parcel in) {
            return new PostLeaderboardResponse(in);
        }

        @Override
        public PostLeaderboardResponse[] newArray(int size) {
            return new PostLeaderboardResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (onBoard ? 1 : 0));
    }

    public boolean isOnBoard() {
        return onBoard;
    }
}

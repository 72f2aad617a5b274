/*
 * Carries the leaderboard rows and a creation stamp from a JSON response, and parcels both in a
 * fixed order so the whole board can be passed as one object.
 */
package hu.drabezo.kreszteszt.model.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LeaderboardResponse implements Parcelable {
    @JsonProperty("createdAt")
    private String createdAt;
    /**
     * Mapped from the JSON key "reports". The annotation, not the field name, sets the wire name.
     */
    @JsonProperty("reports")
    private List<LeaderboardItem> results;


    public LeaderboardResponse() {
    }


    protected LeaderboardResponse(Parcel in) {
        createdAt = in.readString();
        results = in.createTypedArrayList(LeaderboardItem.CREATOR);
    }

    public static final Creator<LeaderboardResponse> CREATOR = new Creator<LeaderboardResponse>() {
        @Override
        public LeaderboardResponse createFromParcel(Parcel in) {
            return new LeaderboardResponse(in);
        }

        @Override
        public LeaderboardResponse[] newArray(int size) {
            return new LeaderboardResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createdAt goes first and the list second, matching the Parcel constructor. A null list
        // is written as a -1 length and read back as null.
        dest.writeString(createdAt);
        dest.writeTypedList(results);
    }

    public List<LeaderboardItem> getResults() {
        return results;
    }
}

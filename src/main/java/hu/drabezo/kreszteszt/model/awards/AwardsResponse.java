/*
 * Wraps a list of awards entries and a creation stamp parsed from JSON, and parcels both so the
 * list can be handed between components as one object.
 */
package hu.drabezo.kreszteszt.model.awards;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AwardsResponse implements Parcelable {
    @JsonProperty("createdAt")
    private String createdAt;
    /**
     * The JSON key is "awards", even though the field and its getter use the name results.
     */
    @JsonProperty("awards")
    private List<AwardsItem> results;

    public AwardsResponse() {
    }

    protected AwardsResponse(Parcel in) {
        createdAt = in.readString();
        // Each element is rebuilt through AwardsItem.CREATOR. A list written as null by
        // writeTypedList comes back as null, not as an empty list.
        results = in.createTypedArrayList(AwardsItem.CREATOR);
    }

    public static final Creator<AwardsResponse> CREATOR = new Creator<AwardsResponse>() {
        @Override
        public AwardsResponse createFromParcel(Parcel in) {
            return new AwardsResponse(in);
        }

        @Override
        public AwardsResponse[] newArray(int size) {
            return new AwardsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createdAt);
        dest.writeTypedList(results);
    }

    public List<AwardsItem> getResults() {
        return results;
    }
}

/*
 * Represents one subscription record with an id, an availability value and a purchased value. All
 * three are kept as raw strings from JSON and copied through a Parcel in a fixed order.
 */
package hu.drabezo.kreszteszt.model.subscription;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown keys in a subscription object are ignored, so extra fields in the JSON do not break
 * parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SubscriptionItem implements Parcelable {
    @JsonProperty("id")
    private String id;
    @JsonProperty("availability")
    private String availability;
    /**
     * Stored as a String. No parsing happens in this class, so any interpretation of availability
     * and purchased is left to callers.
     */
    @JsonProperty("purchased")
    private String purchased;

    public SubscriptionItem() {
    }

    public SubscriptionItem(String id, String availability, String purchased) {
        this.id = id;
        this.availability = availability;
        this.purchased = purchased;
    }

    /**
     * The order id, availability, purchased matches writeToParcel below. SubscriptionsResponse
     * uses CREATOR to rebuild both of its lists from these.
     */
    protected SubscriptionItem(Parcel in) {
        id = in.readString();
        availability = in.readString();
        purchased = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(availability);
        dest.writeString(purchased);
    }

    public static final Creator<SubscriptionItem> CREATOR = new Creator<SubscriptionItem>() {
        @Override
        public SubscriptionItem createFromParcel(Parcel in) {
            return new SubscriptionItem(in);
        }

        @Override
        public SubscriptionItem[] newArray(int size) {
            return new SubscriptionItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getAvailability() {
        return availability;
    }

    public String getPurchased() {
        return purchased;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Parses a user record with an id, an email and two subscription lists, current and expired. All
 * four fields are parceled in a fixed order.
 */
package hu.drabezo.kreszteszt.model.subscription;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SubscriptionsResponse implements Parcelable {
    @JsonProperty("id")
    private String id;
    @JsonProperty("email")
    private String email;
    @JsonProperty("subscriptions")
    private List<SubscriptionItem> subscriptions;
    /**
     * Mapped from "expiredSubscriptions". If the key is absent, the list stays null, and the
     * getter then returns null.
     */
    @JsonProperty("expiredSubscriptions")
    private List<SubscriptionItem> expiredSubscriptions;

    public SubscriptionsResponse() {
    }

    /**
     * Both lists are rebuilt with SubscriptionItem.CREATOR in the order they are written. Swapping
     * the two writes would swap current and expired subscriptions on the receiving side.
     */
    protected SubscriptionsResponse(Parcel in) {
        id = in.readString();
        email = in.readString();
        subscriptions = in.createTypedArrayList(SubscriptionItem.CREATOR);
        expiredSubscriptions = in.createTypedArrayList(SubscriptionItem.CREATOR);
    }

    public static final Creator<SubscriptionsResponse> CREATOR = new Creator<SubscriptionsResponse>() {
        @Override
        public SubscriptionsResponse createFromParcel(Parcel in) {
            return new SubscriptionsResponse(in);
        }

        @Override
        public SubscriptionsResponse[] newArray(int size) {
            return new SubscriptionsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(email);
        dest.writeTypedList(subscriptions);
        dest.writeTypedList(expiredSubscriptions);
    }

    public List<SubscriptionItem> getSubscriptions() {
        return subscriptions;
    }

    public List<SubscriptionItem> getExpiredSubscriptions() {
        return expiredSubscriptions;
    }

    /**
     * The only setter in this class. It stores the given list reference as is, so later changes
     * made to that list show up here.
     */
    public void setExpiredSubscriptions(List<SubscriptionItem> expiredSubscriptions) {
        this.expiredSubscriptions = expiredSubscriptions;
    }
}

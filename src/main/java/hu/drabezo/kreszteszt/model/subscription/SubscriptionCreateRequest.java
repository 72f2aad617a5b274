/*
 * Carries a subscription id, an optional device id and a checksum. Jackson serializes them to
 * JSON, and they are copied through a Parcel in that same three-field order.
 */
package hu.drabezo.kreszteszt.model.subscription;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Because of NON_NULL, any field left null is left out of the JSON rather than sent as null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SubscriptionCreateRequest implements Parcelable {
    @JsonProperty("subscriptionId")
    private String subscriptionId;
    @JsonProperty("deviceId")
    private String deviceId;
    @JsonProperty("checksum")
    private String checksum;

    public SubscriptionCreateRequest() {
    }

    public SubscriptionCreateRequest(String subscriptionId, String deviceId, String checksum) {
        this.subscriptionId = subscriptionId;
        this.deviceId = deviceId;
        this.checksum = checksum;
    }

    /**
     * Leaves deviceId null, so JSON built from an object made this way has no deviceId key at all.
     */
    public SubscriptionCreateRequest(String subscriptionId, String checksum) {
        this.subscriptionId = subscriptionId;
        this.checksum = checksum;
    }

    /**
     * Reads the three strings in the order writeToParcel writes them. A null deviceId is written
     * and read back as null, so objects from either constructor round-trip.
     */
    protected SubscriptionCreateRequest(Parcel in) {
        subscriptionId = in.readString();
        deviceId = in.readString();
        checksum = in.readString();
    }

    /**
     * The framework looks up this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<SubscriptionCreateRequest> CREATOR = new Creator<SubscriptionCreateRequest>() {
        @Override
        public SubscriptionCreateRequest createFromParcel(Parcel in) {
            return new SubscriptionCreateRequest(in);
        }

        @Override
        public SubscriptionCreateRequest[] newArray(int size) {
            return new SubscriptionCreateRequest[size];
        }
    };

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getChecksum() {
        return checksum;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subscriptionId);
        dest.writeString(deviceId);
        dest.writeString(checksum);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

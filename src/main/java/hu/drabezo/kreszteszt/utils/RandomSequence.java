/*
 * Keeps an ordered list of SequenceItem entries that can be looked up by their position value, and
 * moves it between Jackson JSON under the key list and Android Parcels. add, getItemByPosition and
 * size each create the list on demand, so an instance built without a list key still acts as
 * empty.
 */
package hu.drabezo.kreszteszt.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RandomSequence implements Parcelable {

    @JsonProperty("list")
    private List<SequenceItem> list;

    public RandomSequence() {

    }

    /**
     * Always starts from a new empty list, so a restored sequence is never null. readList uses the
     * class loader to rebuild the SequenceItem entries.
     */
    public RandomSequence(Parcel in) {
        list = new ArrayList<SequenceItem>();
        in.readList(list, getClass().getClassLoader());
    }

    public static final Creator<RandomSequence> CREATOR = new Creator<RandomSequence>() {
        @Override
        public RandomSequence createFromParcel(Parcel in) {
            return new RandomSequence(in);
        }

        @Override
        public RandomSequence[] newArray(int size) {
            return new RandomSequence[size];
        }
    };

    public void add(SequenceItem item) {
        if (list == null) {
            list = new ArrayList<SequenceItem>();
        }
        list.add(item);
    }

    /**
     * Searches in order and returns the first item whose position equals pos, or null if none
     * does. For items at positions 0 and 2, asking for 1 gives null.
     */
    public SequenceItem getItemByPosition(int pos) {
        if (list == null) {
            list = new ArrayList<SequenceItem>();
        }
        for (int i = 0; i < list.size(); i++) {
            SequenceItem tmp = list.get(i);
            if (tmp.getPosition() == pos) {
                return tmp;
            }
        }
        return null;
    }


    public int size() {
        if (list == null) {
            list = new ArrayList<SequenceItem>();
        }
        return list.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list);
    }

}

/*
 * Holds one answer option: its text, whether it is correct and an integer id. Jackson reads it
 * from JSON, and it moves between Android components as a Parcelable. Unknown JSON properties are
 * ignored, and null fields are left out when it is written.
 */
package hu.drabezo.kreszteszt.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Answer implements Parcelable {
    @JsonProperty("answer")
    private String answer;
    @JsonProperty("isGood")
    private boolean isGood;
    @JsonProperty("valaszId")
    private int valaszId;

    public Answer() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; isGood travels as a byte, and
     * any nonzero value means true.
     */
    public Answer(Parcel in) {
        answer = in.readString();
        isGood = in.readByte() != 0;
        valaszId = in.readInt();
    }

    public Answer(String answer, boolean isGood, int valaszId) {
        this.answer = answer;
        this.isGood = isGood;
        this.valaszId = valaszId;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isGood() {
        return isGood;
    }

    public int getValaszId() {
        return valaszId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answer);
        dest.writeByte((byte) (isGood ? 1 : 0));
        dest.writeInt(valaszId);
    }

    /**
     * Required by Parcelable; Question.readList finds it through the Answer class name when it
     * rebuilds answer lists.
     */
    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}

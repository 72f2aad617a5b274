/*
 * Holds one answered question's result and carries it either as Jackson JSON or as an Android
 * Parcel: the points, whether it was right, the picked Answer, the RandomSequence used and a time
 * value. Jackson builds it through the no-argument constructor and fills the private fields by
 * their JsonProperty names. It skips unknown keys and leaves null objects out of the output. The
 * Parcel path uses the protected constructor and writeToParcel, which must agree on field order.
 */
package hu.drabezo.kreszteszt.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import hu.drabezo.kreszteszt.model.Answer;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class QuestionHelper implements Parcelable {

    @JsonProperty("point")
    private int point;

    @JsonProperty("isGood")
    private boolean isGood;

    @JsonProperty("pickedAnswer")
    private Answer pickedAnswer;

    @JsonProperty("randomSequence")
    private RandomSequence randomSequence;

    @JsonProperty("time")
    private long time;

    public QuestionHelper() {

    }

    public QuestionHelper(int point, boolean isGood, Answer pickedAnswer, RandomSequence questionSequence, long time) {
        this.point = point;
        this.isGood = isGood;
        this.pickedAnswer = pickedAnswer;
        this.randomSequence = questionSequence;
        this.time = time;
    }

    /**
     * Reads in the exact order writeToParcel writes: an int, a byte for the boolean, two
     * parcelables, then a long. Changing one side alone shifts every later field.
     */
    protected QuestionHelper(Parcel in) {
        point = in.readInt();
        isGood = in.readByte() != 0;
        pickedAnswer = in.readParcelable(Answer.class.getClassLoader());
        randomSequence = in.readParcelable(RandomSequence.class.getClassLoader());
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(point);
        // The boolean travels as a byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (isGood ? 1 : 0));
        dest.writeParcelable(pickedAnswer, flags);
        dest.writeParcelable(randomSequence, flags);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuestionHelper> CREATOR = new Creator<QuestionHelper>() {
        @Override
        public QuestionHelper createFromParcel(Parcel in) {
            return new QuestionHelper(in);
        }

        @Override
        public QuestionHelper[] newArray(int size) {
            return new QuestionHelper[size];
        }
    };

    public Answer getPickedAnswer() {
        return pickedAnswer;
    }


    public int getPoint() {
        return point;
    }

    public boolean isGood() {
        return isGood;
    }


    public RandomSequence getRandomSequence() {
        return randomSequence;
    }

    public long getTime() {
        return time;
    }
}

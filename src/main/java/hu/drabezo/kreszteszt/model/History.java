/*
 * Records one quiz run: vehicle TYPE, category, time, the questions asked, the SuccessHelper
 * result, the QuestionHelper points and two flags. Jackson stores everything except the question
 * list, which setQuestions must restore after JSON is read. As a Parcelable it writes the type
 * first as a small integer code. The Parcel constructor reads that code to pick the matching
 * question subclass CREATOR before it reads the list.
 */
package hu.drabezo.kreszteszt.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import hu.drabezo.kreszteszt.utils.QuestionHelper;
import hu.drabezo.kreszteszt.utils.SuccessHelper;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class History implements Parcelable {
    @JsonProperty("type")
    private Question.TYPE type;
    @JsonProperty("category")
    private int category;
    @JsonProperty("time")
    private Long time;
    /**
     * Excluded from JSON, so it is null after Jackson reads a History until setQuestions supplies
     * it.
     */
    @JsonIgnore
    private ArrayList<Question> questions;
    @JsonProperty("result")
    private SuccessHelper result;
    @JsonProperty("points")
    private QuestionHelper[] points;
    @JsonProperty("internetLogic")
    private boolean internetLogic;
    @JsonProperty("isExam")
    private boolean isExam;

    /**
     * Parcel codes for Question.TYPE, kept apart from enum ordinals; the reader and the writer
     * must agree on them.
     */
    private static final int BIKE = 0;
    private static final int AUTO = 1;
    private static final int MOTOR = 2;

    public History() {
    }

    /**
     * Keeps the given list and array references as they are; nothing is copied.
     */
    public History(Question.TYPE type, int category, long time, ArrayList<Question> questions, SuccessHelper result, QuestionHelper[] points, boolean internetLogic, boolean isExam) {
        this.type = type;
        this.category = category;
        this.time = time;
        this.questions = questions;
        this.result = result;
        this.points = points;
        this.internetLogic = internetLogic;
        this.isExam = isExam;
    }

    /**
     * Reads in writeToParcel order. For example, code 1 selects AUTO, so the list is read with
     * AutoQuestion.CREATOR and copied into an ArrayList of Question.
     */
    protected History(Parcel in) {
        switch(in.readInt()) {
            case BIKE: { type = Question.TYPE.BIKE; break; }
            case AUTO: { type = Question.TYPE.AUTO; break; }
            case MOTOR: { type = Question.TYPE.MOTOR; break; }
        }
        category = in.readInt();
        time = in.readLong();
        // writeTypedList stores no class names, so the element class must come from the type read
        // first.
        if(type == Question.TYPE.BIKE) {
            ArrayList<BicycleQuestion> q = in.createTypedArrayList(BicycleQuestion.CREATOR);
            questions = new ArrayList<>();
            questions.addAll(q);
        } else if(type == Question.TYPE.AUTO) {
            ArrayList<AutoQuestion> q = in.createTypedArrayList(AutoQuestion.CREATOR);
            questions = new ArrayList<>();
            questions.addAll(q);
        } else if(type == Question.TYPE.MOTOR) {
            ArrayList<MotorQuestion> q = in.createTypedArrayList(MotorQuestion.CREATOR);
            questions = new ArrayList<>();
            questions.addAll(q);
        }
        result = in.readParcelable(SuccessHelper.class.getClassLoader());
        // A null points array written by writeTypedArray comes back as null here.
        points = in.createTypedArray(QuestionHelper.CREATOR);
        internetLogic = in.readByte() != 0;
        isExam = in.readByte() != 0;
    }

    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };

    public Question.TYPE getType() {
        return type;
    }

    public Long getTime() {
        return time;
    }

    public void setQuestions(ArrayList<Question> questions) {
        this.questions = questions;
    }

    public boolean isInternetLogic() {
        return internetLogic;
    }

    /**
     * May be null when the History came from JSON and setQuestions has not run.
     */
    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public SuccessHelper getResult() {
        return result;
    }

    public QuestionHelper[] getPoints() {
        return points;
    }

    public boolean isExam() {
        return isExam;
    }

    public int getCategory() { return category; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any type other than BIKE or AUTO is written as MOTOR's code 2.
        dest.writeInt(type == Question.TYPE.BIKE ? BIKE : (type == Question.TYPE.AUTO ? AUTO : MOTOR));
        dest.writeInt(category);
        // time must be non-null here, because writeLong unboxes it.
        dest.writeLong(time);
        // The field order here must match the Parcel constructor one for one. A null list is
        // written empty, because the constructor adds all of the list it reads back.
        dest.writeTypedList(questions != null ? questions : new ArrayList<Question>());
        dest.writeParcelable(result,flags);
        dest.writeTypedArray(points,flags);
        dest.writeByte((byte) (internetLogic ? 1 : 0));
        dest.writeByte((byte) (isExam ? 1 : 0));
    }
}

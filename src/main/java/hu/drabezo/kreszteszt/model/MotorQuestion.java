/*
 * Concrete Question of TYPE MOTOR; it adds no state, always passes an empty valaszId, and History
 * uses its CREATOR to rebuild parcelled MOTOR question lists.
 */
package hu.drabezo.kreszteszt.model;

import android.os.Parcel;

import java.util.List;

public class MotorQuestion extends Question {
    public MotorQuestion() {
    }

    /**
     * Delegates to Question, which reads the fields in writeToParcel order; History chooses the
     * concrete class, not the parcel.
     */
    public MotorQuestion(Parcel in) {
        super(in);
    }

    public MotorQuestion(int id, String kerdes, String kep, int ido, int pontszam, String magyarazat, boolean aktiv, List<Answer> answers, int kerdescsoport_id, boolean imageFromSource) {
        super(id, kerdes, kep, ido, pontszam, magyarazat, aktiv, answers, kerdescsoport_id, imageFromSource, "");
    }

    @Override
    public TYPE getType() {
        return TYPE.MOTOR;
    }

    public static final Creator<MotorQuestion> CREATOR = new Creator<MotorQuestion>() {
        @Override
        public MotorQuestion createFromParcel(Parcel in) {
            return new MotorQuestion(in);
        }

        @Override
        public MotorQuestion[] newArray(int size) {
            return new MotorQuestion[size];
        }
    };
}

/*
 * Concrete Question of TYPE BIKE; it adds no state, always passes an empty valaszId, and History
 * uses its CREATOR to rebuild parcelled BIKE question lists.
 */
package hu.drabezo.kreszteszt.model;

import android.os.Parcel;

import java.util.List;

public class BicycleQuestion extends Question {
    public BicycleQuestion() {
    }

    /**
     * Delegates to Question, which reads the fields in writeToParcel order; History chooses the
     * concrete class, not the parcel.
     */
    public BicycleQuestion(Parcel in) {
        super(in);
    }

    public BicycleQuestion(int id, String kerdes, String kep, int ido, int pontszam, String magyarazat, boolean aktiv, List<Answer> answers, int kerdescsoport_id, boolean imageFromSource) {
        super(id,kerdes,kep,ido,pontszam,magyarazat,aktiv,answers,kerdescsoport_id,imageFromSource, "");
    }

    @Override
    public TYPE getType() {
        return TYPE.BIKE;
    }

    public static final Creator<BicycleQuestion> CREATOR = new Creator<BicycleQuestion>() {
        @Override
        public BicycleQuestion createFromParcel(Parcel in) {
            return new BicycleQuestion(in);
        }

        @Override
        public BicycleQuestion[] newArray(int size) {
            return new BicycleQuestion[size];
        }
    };
}

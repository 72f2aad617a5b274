/*
 * Concrete Question of TYPE AUTO, and unlike BicycleQuestion and MotorQuestion its full
 * constructor passes a caller-supplied valaszId through; Parcel and JSON handling stay in
 * Question.
 */
package hu.drabezo.kreszteszt.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class AutoQuestion extends Question {
    public AutoQuestion() {
    }

    public AutoQuestion(Parcel in) {
        super(in);
    }

    /**
     * Placeholder carrying only an id: empty strings, zero numbers, active, a new empty answer
     * list, not from source and an empty valaszId.
     */
    public AutoQuestion(int id) {
        super(id,"","",0, 0,"",true, new ArrayList<Answer>(),0,false, "");
    }

    public AutoQuestion(int id, String kerdes, String kep, int ido, int pontszam, String magyarazat, boolean aktiv, List<Answer> answers, int kerdescsoport_id, boolean imageFromSource, String valaszId) {
        super(id,kerdes,kep,ido,pontszam,magyarazat,aktiv,answers,kerdescsoport_id, imageFromSource, valaszId);
    }

    @Override
    public TYPE getType() {
        return TYPE.AUTO;
    }

    public static final Creator<AutoQuestion> CREATOR = new Creator<AutoQuestion>() {
        @Override
        public AutoQuestion createFromParcel(Parcel in) {
            return new AutoQuestion(in);
        }

        @Override
        public AutoQuestion[] newArray(int size) {
            return new AutoQuestion[size];
        }
    };
}

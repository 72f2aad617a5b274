/*
 * Abstract base for a quiz question of one vehicle TYPE, holding its text, image name, numeric
 * fields, answers and answer-related strings. Subclasses only supply getType and a CREATOR.
 * Jackson reads fields by their JSON names, and the Parcel constructor and writeToParcel must list
 * fields in the same order. getImageLink derives the image location from the stored name each time
 * it is called.
 */
package hu.drabezo.kreszteszt.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Being abstract, it cannot be read from JSON directly; Jackson needs a concrete subclass as the
 * target type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class Question implements Parcelable {
    @JsonProperty("id")
    private int id;
    @JsonProperty("kerdes")
    private String kerdes;
    @JsonProperty("kep")
    private String kep;
    @JsonProperty("ido")
    private int ido;
    @JsonProperty("pontszam")
    private int pontszam;
    @JsonProperty("magyarazat")
    private String magyarazat;
    @JsonProperty("aktiv")
    private boolean aktiv;
    @JsonProperty("answers")
    private List<Answer> answers;
    @JsonProperty("kerdescsoport_id")
    private int kerdescsoport_id;
    @JsonProperty("imageFromSource")
    private boolean imageFromSource;
    /**
     * valasz and helyes come only from JSON; they are not parcelled, so they are null after a
     * Parcel round trip.
     */
    @JsonProperty("valasz")
    private String valasz;
    @JsonProperty("helyes")
    private String helyes;
    @JsonProperty("valasz_id")
    private String valaszId;

    /**
     * History maps these to its own integer parcel codes, so reordering the constants does not
     * change parcels.
     */
    public enum TYPE {
        AUTO, MOTOR, BIKE;
    }

    public Question() {
    }

    public Question(Parcel in) {
        id = in.readInt();
        kerdes = in.readString();
        kep = in.readString();
        ido = in.readInt();
        pontszam = in.readInt();
        magyarazat = in.readString();
        aktiv = in.readByte() != 0;
        answers = new ArrayList<>();
        // Each Answer is read back through its class name with this class loader, matching
        // writeList.
        in.readList(answers, getClass().getClassLoader());
        kerdescsoport_id = in.readInt();
        imageFromSource = in.readByte() != 0;
        valaszId = in.readString();
    }

    public Question(int id, String kerdes, String kep, int ido, int pontszam, String magyarazat, boolean aktiv, List<Answer> answers, int kerdescsoport_id, boolean imageFromSource, String valaszId) {
        this.id = id;
        this.kerdes = kerdes;
        this.kep = kep;
        this.ido = ido;
        this.pontszam = pontszam;
        this.magyarazat = magyarazat;
        this.aktiv = aktiv;
        this.answers = answers;
        this.kerdescsoport_id = kerdescsoport_id;
        this.imageFromSource = imageFromSource;
        this.valaszId = valaszId;
    }

    public int getQuestionId() {
        return id;
    }

    public String getQuestion() {
        return kerdes;
    }

    /**
     * Null or empty names are returned unchanged. From source, "a.png" becomes "source_a.png", and
     * one file name is mapped to a fixed name; otherwise the name is appended to a fixed web
     * address prefix.
     */
    public String getImageLink() {
        if(kep != null && !kep.equals("")) {
            if(imageFromSource) {
                if(kep.equals("utbjel_nyikersav.png")) {
                    return "source_utbjel_nyikersav_png.png";
                } else {
                    return "source_" + kep;
                }
            } else {
                return "https://images.example/teszt/kepek/" + kep;
            }
        } else {
            return kep;
        }
    }

    public int getTime() {
        return ido;
    }

    public int getPoint() {
        return pontszam;
    }

    public String getExplanation() {
        return magyarazat;
    }

    public boolean isActive() {
        return aktiv;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public int getGroupId() {
        return kerdescsoport_id;
    }

    /**
     * Stores the raw name; getImageLink prefixes it again, so passing in a getImageLink result
     * would prefix it twice.
     */
    public void setImageLink(String newImageLink) {
        this.kep = newImageLink;
    }

    public boolean isImageFromSource() {
        return imageFromSource;
    }

    public String getAllAnswer() {
        return valasz;
    }

    public String getAllGoods() {
        return helyes;
    }

    public String getValaszId() {
        return valaszId;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public void setExplanation(String explanation) {
        this.magyarazat = explanation;
    }

    public void setQuestion(String question) {
        this.kerdes = question;
    }

    /**
     * Returns the same field as getExplanation.
     */
    public String getMagyarazat() {
        return magyarazat;
    }

    public abstract TYPE getType();

    /**
     * Prints only the id, so two questions with the same id look alike in logs.
     */
    @Override
    public String toString() {
        return "Question{" +
                "id=" + id +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor; answers are written with writeList, which
     * records each element's class name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(kerdes);
        dest.writeString(kep);
        dest.writeInt(ido);
        dest.writeInt(pontszam);
        dest.writeString(magyarazat);
        dest.writeByte((byte) (aktiv ? 1 : 0));
        dest.writeList(answers);
        dest.writeInt(kerdescsoport_id);
        dest.writeByte((byte) (imageFromSource ? 1 : 0));
        dest.writeString(valaszId);
    }
}

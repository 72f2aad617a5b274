/*
 * Loads every row of the kerekpar table into BicycleQuestion objects and keeps them in one list of
 * all rows, plus four lists filtered by kerdescsoport_id 15, 16, 17 and 22. A single lazily
 * created instance owns the lists. Creating it runs init, which makes the category lists and then
 * does the first load, so the first getInstance call reads the database. refreshBikeQuestions can
 * run again later to reload, and the getters hand out the live lists, so callers see a reload
 * clear and refill them.
 */
package hu.drabezo.kreszteszt.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import hu.drabezo.kreszteszt.database.DatabaseManager;
import hu.drabezo.kreszteszt.model.Answer;
import hu.drabezo.kreszteszt.model.BicycleQuestion;
import hu.drabezo.kreszteszt.model.Question;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class QuestionContainer {

    private static QuestionContainer instance;
    private ArrayList<Question> bicycleQuestionList;
    private ArrayList<Question> questions15;
    private ArrayList<Question> questions16;
    private ArrayList<Question> questions17;
    private ArrayList<Question> questions22;

    /**
     * Builds the instance on the first call, which also runs the first database load; later calls
     * return the same object.
     */
    public static QuestionContainer getInstance() {
        if (instance == null) {
            instance = new QuestionContainer();
        }
        return instance;
    }

    private QuestionContainer() {

        init();
    }

    private void init() {
        // The category lists must exist before refreshBikeQuestions runs, because it clears them
        // before loading.
        questions15 = new ArrayList<>();
        questions16 = new ArrayList<>();
        questions17 = new ArrayList<>();
        questions22 = new ArrayList<>();

        refreshBikeQuestions();
    }

    /**
     * A corrupt database leaves an empty main list, so isQuestionsLoaded returns false. The
     * category lists are emptied first, so a load after a partial one holds each row once.
     */
    public void refreshBikeQuestions() {
        questions15.clear();
        questions16.clear();
        questions17.clear();
        questions22.clear();
        try {
            loadBikeQuestion(DatabaseManager.getInstance().getDatabase());
        } catch (SQLiteDatabaseCorruptException ex) {
            ex.printStackTrace();
            bicycleQuestionList = new ArrayList<Question>();
        }

    }

    /**
     * Walks the cursor from the first row until it is past the last, so an empty table gives an
     * empty main list. Each call replaces the main list with a new one, but only appends to the
     * category lists and relies on the caller having cleared them.
     */
    private void loadBikeQuestion(SQLiteDatabase db) throws SQLiteDatabaseCorruptException {
        Cursor cursor = db.rawQuery("SELECT * FROM kerekpar", null);
        bicycleQuestionList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(cursor.getColumnIndex("kerdes_id"));
            String kerdes = cursor.getString(cursor.getColumnIndex("kerdes"));
            String kep = cursor.getString(cursor.getColumnIndex("kep"));
            int ido = cursor.getInt(cursor.getColumnIndex("ido"));
            int pont = cursor.getInt(cursor.getColumnIndex("pontszam"));
            String magyarazat = cursor.getString(cursor.getColumnIndex("magyarazat"));
            boolean aktiv = (cursor.getInt(cursor.getColumnIndex("aktiv")) == 1);
            String valasz = cursor.getString(cursor.getColumnIndex("valasz"));
            String helyes = cursor.getString(cursor.getColumnIndex("helyes"));
            int kategoria = cursor.getInt(cursor.getColumnIndex("kerdescsoport_id"));

            // The literal text NULL in kep or magyarazat becomes an empty string, which also lets
            // the conversion below skip an empty magyarazat.
            if (kep.equals("NULL")) {
                kep = "";
            }
            if (magyarazat.equals("NULL")) {
                magyarazat = "";
            }
            // If a conversion throws UnsupportedEncodingException, fields already converted keep
            // their new value, the rest stay as read, and the row is still added.
            try {
                kerdes = KTHelper.convertWin1250(kerdes);
                valasz = KTHelper.convertWin1250(valasz);
                if (!magyarazat.equals("")) {
                    magyarazat = KTHelper.convertWin1250(magyarazat);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            //answers
            List<Answer> answers = new ArrayList<>();
            // valasz and helyes are pipe-separated lists paired by index, and the pipe is escaped
            // because split takes a regex. Example: valasz A|B|C with helyes 0|1|0 gives three
            // answers, and only B is correct, since only the text 1 counts as correct.
            String[] answerList = valasz.split("\\|");
            String[] correctList = helyes.split("\\|");
            for (int i = 0; i < answerList.length; i++) {
                String text = answerList[i];
                boolean correct = correctList[i].equals("1");
                Answer answer = new Answer(text, correct, -1);
                answers.add(answer);
            }

            BicycleQuestion bq = new BicycleQuestion(id, kerdes, kep, ido, pont, magyarazat, aktiv, answers, kategoria, true);
            bicycleQuestionList.add(bq);

            // A row whose kerdescsoport_id is none of 15, 16, 17 or 22 stays only in the main
            // list.
            if (kategoria == 15) {
                questions15.add(bq);
            }

            if (kategoria == 16) {
                questions16.add(bq);
            }

            if (kategoria == 17) {
                questions17.add(bq);
            }

            if (kategoria == 22) {
                questions22.add(bq);
            }

            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Returns the live list, not a copy, so a later refresh clears and refills what the caller
     * holds.
     */
    public ArrayList<Question> getQuestion15() {
        if (questions15 == null) {
            return new ArrayList<>();
        } else {
            return questions15;
        }
    }

    public ArrayList<Question> getQuestion16() {
        if (questions16 == null) {
            return new ArrayList<>();
        } else {
            return questions16;
        }
    }

    public ArrayList<Question> getQuestion17() {
        if (questions17 == null) {
            return new ArrayList<>();
        } else {
            return questions17;
        }
    }

    public ArrayList<Question> getQuestion22() {
        if (questions22 == null) {
            return new ArrayList<>();
        } else {
            return questions22;
        }
    }

    public boolean isQuestionsLoaded() {
        return (bicycleQuestionList != null && bicycleQuestionList.size() != 0);
    }
}

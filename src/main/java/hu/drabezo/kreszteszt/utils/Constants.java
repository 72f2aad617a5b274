/*
 * Holds the app's fixed values: a request code, the image base URL, the bicycle question query and
 * its column keys, per-group question counts, menu positions, intent extra keys, store SKUs and
 * the subscription ids they map to. Every member is public static final, so each can serve as a
 * switch case label, as KTHelper.getSkuID does with the SKU strings.
 */
package hu.drabezo.kreszteszt.utils;

public class Constants {

    /**
     * Used as a request code; results are matched on this value, so it must stay distinct from any
     * other request code the same screen handles.
     */
    public static final int RC_READ_WRITE_EXTERNAL_STORAGE = 2909;
    public static final String PICTURE_BASE_URL = "https://images.example/teszt/kepek/";
    public static final String SELECT_ALL_BIKE_QUESTION = "SELECT * FROM kerekpar";

    /**
     * Column keys for reading question rows; renaming one breaks every lookup made with it.
     */
    public static final String COLUMN_QUESTION_ID = "kerdes_id";
    public static final String COLUMN_QUESTION = "kerdes";
    public static final String COLUMN_ANSWER = "valasz";
    public static final String COLUMN_GOOD = "helyes";
    public static final String COLUMN_IMAGE_LINK = "kep";
    public static final String COLUMN_GROUP_ID = "kerdescsoport_id";
    public static final String COLUMN_POINTS = "pontszam";
    public static final String COLUMN_EXPLANATION = "magyarazat";
    public static final String COLUMN_ACTIVE = "aktiv";
    public static final String COLUMN_TIME = "ido";

    /**
     * The four per-group counts add up to the total, 10 + 4 + 10 + 1 = 25, so changing a group
     * count without adjusting BIKE_QUESTION_NUMBER puts them out of step.
     */
    public static final int BIKE_QUESTION_NUMBER = 25;
    public static final int BICYCLE_QUESTIONS_15_NUMBER = 10;
    public static final int BICYCLE_QUESTIONS_16_NUMBER = 4;
    public static final int BICYCLE_QUESTIONS_17_NUMBER = 10;
    public static final int BICYCLE_QUESTIONS_22_NUMBER = 1;

    /**
     * Values do not follow declaration order: GYIK, PRIVACY and RATE take 5 to 7 while LTP and
     * VIKTORIA take 8 and 9; all eleven values from 0 to 10 are distinct, which a switch over them
     * needs.
     */
    public static final int MENU_POSITION_HOME = 0;
    public static final int MENU_POSITION_PROFILE = 1;
    public static final int MENU_POSITION_PRE_TESTS = 2;
    public static final int MENU_POSITION_LEADERBOARD = 3;
    public static final int MENU_POSITION_AWARDS = 4;
    public static final int MENU_POSITION_LTP = 8;
    public static final int MENU_POSITION_VIKTORIA = 9;
    public static final int MENU_POSITION_GYIK = 5;
    public static final int MENU_POSITION_PRIVACY = 6;
    public static final int MENU_POSITION_RATE = 7;
    public static final int MENU_POSITION_TRAFFIC = 10;

    /**
     * Sender and receiver must use the same constant, since an extra put under one key is not
     * found under another.
     */
    public static final String QUIZ_EXTRA_INTERNET_LOGIC = "isInternetLogic";
    public static final String QUIZ_EXTRA_EXAM = "isExam";
    public static final String QUIZ_EXTRA_CATEGORY = "category";
    public static final String QUIZ_EXTRA_TYPE = "type";
    public static final String QUIZ_EXTRA_QUESTIONS = "questions";
    public static final String QUIZ_EXTRA_MOCK = "mock";
    public static final String QUIZ_EXTRA_POINTS = "points";
    public static final String QUIZ_EXTRA_FROM_HISTORY = "isFromHistory";
    public static final String QUIZ_EXTRA_REVIEW = "review";

    /**
     * KTHelper.getSkuID maps the six car and motor SKUs to the matching SUBSCRIPTION_ID_ values;
     * the two OLD SKUs map to an empty string there.
     */
    public static final String SKU_ID_CAR_WEEKLY = "car.weekly.standard";
    public static final String SKU_ID_CAR_QUARTER = "car.quarter.standard";
    public static final String SKU_ID_CAR_MONTHLY = "car.monthly.standard";
    public static final String SKU_ID_MOTOR_WEEKLY = "motor.weekly.standard";
    public static final String SKU_ID_MOTOR_QUARTER = "motor.quarter.standard";
    public static final String SKU_ID_MOTOR_MONTHLY = "motor.monthly.standard";
    public static final String SKU_ID_OLD_AUTO = "kreszteszt.auto";
    public static final String SKU_ID_OLD_MOTOR = "kreszteszt.motor";

    /**
     * Unlike the other ids, this one holds a {1} token where the rest name car or motor.
     */
    public static final String SUBSCRIPTION_ID_TRIAL = "hu.drabezo.kreszteszt.{1}.trial.android";
    public static final String SUBSCRIPTION_ID_CAR_TRIAL = "hu.drabezo.kreszteszt.car.trial.android";
    public static final String SUBSCRIPTION_ID_CAR_WEEKLY = "hu.drabezo.kreszteszt.car.weekly.android";
    public static final String SUBSCRIPTION_ID_CAR_QUARTER = "hu.drabezo.kreszteszt.car.quarter.android";
    public static final String SUBSCRIPTION_ID_CAR_MONTHLY = "hu.drabezo.kreszteszt.car.monthly.android";
    public static final String SUBSCRIPTION_ID_CAR_AWARD = "hu.drabezo.kreszteszt.car.award.weekly";
    public static final String SUBSCRIPTION_ID_MOTOR_TRIAL = "hu.drabezo.kreszteszt.motor.trial.android";
    public static final String SUBSCRIPTION_ID_MOTOR_WEEKLY = "hu.drabezo.kreszteszt.motor.weekly.android";
    public static final String SUBSCRIPTION_ID_MOTOR_QUARTER = "hu.drabezo.kreszteszt.motor.quarter.android";
    public static final String SUBSCRIPTION_ID_MOTOR_MONTHLY = "hu.drabezo.kreszteszt.motor.monthly.android";
    public static final String SUBSCRIPTION_ID_MOTOR_AWARD = "hu.drabezo.kreszteszt.motor.award.weekly";
    public static final String SUBSCRIPTION_ID_AUTO_OLD = "hu.drabezo.kreszteszt.car.endless.android";
    public static final String SUBSCRIPTION_ID_MOTOR_OLD = "hu.drabezo.kreszteszt.motor.endless.android";
}

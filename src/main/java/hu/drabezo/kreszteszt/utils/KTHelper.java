/*
 * Static helpers the screens share: alert and snackbar builders, resource lookup by file name, a
 * network check, test history stored as JSON in the app's external files directory, pass/fail
 * scoring, and parsing of car and motor questions from JSON. Saved history goes through
 * saveHistory and is read back by getHistoryFromFile; getHistories prefers the in-memory list that
 * setHistories installs and falls back to the file. Parsed questions have their text re-encoded
 * from Windows-1252 to Windows-1250 bytes and their pipe-separated answers split into Answer
 * objects. One static progress dialog is shared, so showProgressDialog and hideProgressDialog must
 * be paired.
 */
package hu.drabezo.kreszteszt.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.model.Answer;
import hu.drabezo.kreszteszt.model.AutoQuestion;
import hu.drabezo.kreszteszt.model.BicycleQuestion;
import hu.drabezo.kreszteszt.model.DeviceDescriptor;
import hu.drabezo.kreszteszt.model.History;
import hu.drabezo.kreszteszt.model.MotorQuestion;
import hu.drabezo.kreszteszt.model.Question;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class KTHelper {

    /**
     * The single shared progress dialog; it stays bound to the context it was created with until
     * hideProgressDialog clears it.
     */
    private static Dialog dialog;
    /**
     * In-memory history list; only setHistories writes it, and getHistories returns it whenever it
     * is non-null.
     */
    private static List<History> histories;

    /**
     * All texts are string resource ids; a button whose callback is null still closes the dialog
     * when pressed.
     */
    public static void showAlertDialog(Context context, int title, int message, int buttonPositiveText, int buttonNegativeText, final DialogInterface.OnClickListener positiveCallback, DialogInterface.OnClickListener negativeCallback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonPositiveText, positiveCallback)
                .setNegativeButton(buttonNegativeText, negativeCallback)
                .show();
    }

    public static void showAlertDialogWithoutTitle(Context context, int message, int buttonPositiveText, int buttonNegativeText, final DialogInterface.OnClickListener positiveCallback, DialogInterface.OnClickListener negativeCallback) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonPositiveText, positiveCallback)
                .setNegativeButton(buttonNegativeText, negativeCallback)
                .show();
    }

    public static void showAlertDialogWithoutTitleOneButton(Context context, int message, int buttonPositiveText, final DialogInterface.OnClickListener positiveCallback) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonPositiveText, positiveCallback)
                .show();
    }

    public static void showAlertDialogJustOneButton(Context context, int title, int buttonPositiveText, final DialogInterface.OnClickListener positiveCallback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(buttonPositiveText, positiveCallback)
                .show();
    }

    /**
     * Unlike the other builders, the message is a plain String, so it can hold text assembled at
     * run time.
     */
    public static void showAlertWith3Buttons(Context context, int title, String message, int positiveButtonText, DialogInterface.OnClickListener positiveCallback, int negativeButtonText, DialogInterface.OnClickListener negativeCallback, int neutralButtonText, DialogInterface.OnClickListener neutralCallback){
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, positiveCallback)
                .setNegativeButton(negativeButtonText, negativeCallback)
                .setNeutralButton(neutralButtonText, neutralCallback)
                .show();
    }

    public static void showSnackbar(View view, int text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Drops everything from the first dot: "sign.png" and "sign.v2.png" both look up "sign" in
     * mipmap. A name without a dot is used whole; 0 comes back for a null activity or when
     * getIdentifier finds no such resource.
     */
    public static int getPictureResource(Activity activity, String url) {
        if (activity == null) return 0;
        String[] split = url.split("\\.");
        String fName = split[0];
        KTHelper.log("getPictureResource", fName);
        return activity.getResources().getIdentifier(fName, "mipmap", activity.getPackageName());
    }

    /**
     * Same name handling as getPictureResource but in the raw folder; there is no null check on
     * activity here.
     */
    public static int getVideoResource(Activity activity, String url) {
        String[] split = url.split("\\.");
        String fName = split[0];
        KTHelper.log("getVideoResource", fName);
        return activity.getResources().getIdentifier(fName, "raw", activity.getPackageName());
    }

    public static boolean hasActiveInternetConnection(Context context) {
        if (context == null) return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True as soon as any active network exists; it does not test whether that network
        // actually reaches the internet.
        return (cm != null && cm.getActiveNetworkInfo() != null);
    }

    /**
     * Takes the characters as Windows-1252 bytes and reads those bytes back as Windows-1250, so
     * characters whose codes differ between the two code pages come out as the Windows-1250
     * character.
     */
    public static String convertWin1250(String input) throws UnsupportedEncodingException {
        byte[] bytes = input.getBytes("Windows-1252");
        return new String(bytes, "Windows-1250");
    }

    /**
     * Serializes the whole list with Gson and writes it over the file, creating the directories
     * and file first when missing, so the file always holds only the latest list.
     */
    public static void saveHistory(Context context, List<History> histories) throws IOException, OutOfMemoryError {
        File jsonFile = new File(getHistoryPath(context));

        Gson gson = new Gson();
        String s = gson.toJson(histories);

        if (!jsonFile.getParentFile().exists()) {
            jsonFile.getParentFile().mkdirs();
        }

        if (!jsonFile.exists()) {
            jsonFile.createNewFile();
        }

        // FileWriter truncates any existing content and uses the platform default charset.
        FileWriter fw = new FileWriter(jsonFile.getAbsoluteFile());
        BufferedWriter bw = new BufferedWriter(fw);
        try {
            bw.write(s);
        } finally {
            bw.close();
        }
    }

    private static String getHistoryPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath() + "/data/kreszteszt/history.json";
    }

    /**
     * Joins the file's lines without separators, which is harmless for JSON, and reads it with
     * Jackson even though saveHistory writes with Gson. Each array element becomes a History, then
     * its questions array is bound again to the concrete class for the history's type, because the
     * element type of the list cannot be inferred from the base Question type. A missing file
     * surfaces as an IOException.
     */
    public static List<History> getHistoryFromFile(Context context) throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(getHistoryPath(context)));
        String line;

        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();

        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readTree(sb.toString());

        List<History> h = new ArrayList<>();
        for (JsonNode node : root) {
            History history = mapper.treeToValue(node, History.class);
            JsonNode questions = node.path("questions");

            final ArrayList<Question> q = new ArrayList<>();
            if (history.getType() == Question.TYPE.BIKE) {
                BicycleQuestion[] b = mapper.treeToValue(questions, BicycleQuestion[].class);
                for (BicycleQuestion question : b) {
                    q.add(question);
                }
            } else if (history.getType() == Question.TYPE.AUTO) {
                AutoQuestion[] a = mapper.treeToValue(questions, AutoQuestion[].class);
                for (AutoQuestion question : a) {
                    q.add(question);
                }
            } else if (history.getType() == Question.TYPE.MOTOR) {
                MotorQuestion[] m = mapper.treeToValue(questions, MotorQuestion[].class);
                for (MotorQuestion question : m) {
                    q.add(question);
                }
            }

            history.setQuestions(q);
            h.add(history);
        }

        return h;
    }

    /**
     * Reads the file on every call while the cache is null, because the result is not stored back;
     * only setHistories fills the cache. Read or parse failures, which Jackson reports as
     * IOException subclasses, give an empty list.
     */
    public static List<History> getHistories(Context context) {
        List<History> histories;
        if (KTHelper.histories == null) {
            try {
                histories = getHistoryFromFile(context);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                histories = new ArrayList<>();
            }
        } else {
            histories = KTHelper.histories;
        }
        return histories;
    }

    public static void setHistories(List<History> histories) {
        KTHelper.histories = histories;
    }

    /**
     * maxPoint sums the points of every non-null entry and point only those marked good. BIKE
     * passes at 30 points, any non-zero category at 85 percent, and category 0 at 65 points for
     * AUTO or MOTOR; any other type with category 0 fails.
     */
    public static SuccessHelper isSuccess(Question.TYPE type, int category, QuestionHelper[] mResultArray) {
        int maxPoint = 0;
        int point = 0;
        boolean isSuccess = false;

        for (QuestionHelper questionHelper : mResultArray) {
            if (questionHelper != null) {
                maxPoint += questionHelper.getPoint();

                if (questionHelper.isGood()) {
                    point += questionHelper.getPoint();
                }
            }
        }

        if (type == Question.TYPE.BIKE) {
            if (point >= 30) {
                isSuccess = true;
            }
        } else if (category != 0) {
            // The float cast avoids integer division: 17 of 20 gives 85.0 and passes, where int
            // arithmetic would give 0. With maxPoint 0 the result is NaN, which compares false, so
            // the test fails.
            float percent = ((float) point / maxPoint) * 100;

            if (percent >= 85) {
                isSuccess = true;
            }
        } else {
            if (type == Question.TYPE.AUTO) {
                if (point >= 65) {
                    isSuccess = true;
                }
            } else if (type == Question.TYPE.MOTOR) {
                if (point >= 65) {
                    isSuccess = true;
                }
            }
        }
        return new SuccessHelper(maxPoint, point, isSuccess);
    }

    /**
     * With isRoot each child of jsonNode is one question; otherwise each child is a group whose
     * own children are questions, flattened into one list in input order.
     */
    public static List<Question> parseQuestion(JsonNode jsonNode, boolean isRoot, Question.TYPE type) throws JsonProcessingException {
        List<Question> questions = new ArrayList<>();

        Iterator<JsonNode> jsonNodeIterator = jsonNode.elements();
        while (jsonNodeIterator.hasNext()) {
            JsonNode object = jsonNodeIterator.next();
            if (isRoot) {
                questions.add(parseOneQuestion(object, type));
            } else {
                Iterator<JsonNode> objectIterator = object.elements();
                while (objectIterator.hasNext()) {
                    questions.add(parseOneQuestion(objectIterator.next(), type));
                }
            }
        }

        return questions;
    }

    /**
     * Only AUTO maps to AutoQuestion; every other type, BIKE included, is bound as MotorQuestion.
     */
    private static Question parseOneQuestion(JsonNode object, Question.TYPE type) throws JsonProcessingException {
        if (type == Question.TYPE.AUTO) {
            AutoQuestion question = new ObjectMapper().treeToValue(object, AutoQuestion.class);
            setQuestionData(question);
            return question;
        } else {
            MotorQuestion question = new ObjectMapper().treeToValue(object, MotorQuestion.class);
            setQuestionData(question);
            return question;
        }
    }

    /**
     * Answers, correctness flags and answer ids are three pipe-separated lists read by the same
     * index; for answers "A|B|C", goods "0|1|0" and ids "11|12|13" the second Answer is ("B",
     * true, 12). Goods and ids need at least as many entries as answers, and each id must parse as
     * an integer, or an exception is thrown.
     */
    private static void setQuestionData(Question question) {
        List<Answer> answerList = new ArrayList<>();
        String answers = question.getAllAnswer();
        String goods = question.getAllGoods();
        String valaszIds = question.getValaszId();
        String question1 = question.getQuestion();
        String magyarazatok = question.getExplanation();

        // If a conversion throws, the values converted so far are kept and the rest stay as read.
        try {
            question1 = convertWin1250(question1);
            answers = convertWin1250(answers);

            // Null or empty explanations are left as they are.
            if (magyarazatok != null && !magyarazatok.equals("")) {
                magyarazatok = convertWin1250(magyarazatok);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        question.setQuestion(question1);
        question.setExplanation(magyarazatok);

        String[] answerArray = answers.split("\\|");
        String[] goodArray = goods.split("\\|");
        String[] valaszIdArray = valaszIds.split("\\|");

        for (int i = 0; i < answerArray.length; i++) {
            String answerText = answerArray[i];
            // Only the exact string "1" marks an answer as correct.
            boolean answerIsGood = goodArray[i].equals("1");
            int answerId = Integer.valueOf(valaszIdArray[i]);

            answerList.add(new Answer(answerText, answerIsGood, answerId));
        }

        question.setAnswers(answerList);
    }

    /**
     * Reuses the shared dialog if one exists, otherwise builds a full-screen translucent one with
     * a dark background at alpha 176 of 255. It is not cancelable, so only hideProgressDialog
     * closes it; any exception while building or showing is printed and ignored.
     */
    public static void showProgressDialog(Context ctx) {
        try {
            if (dialog == null) {
                dialog = new Dialog(ctx, android.R.style.Theme_Translucent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ColorDrawable cd = new ColorDrawable(Color.argb(176, 32, 32, 32));
                dialog.getWindow().setBackgroundDrawable(cd);
                dialog.setContentView(R.layout.progressbar);
                dialog.setCancelable(false);
            }
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void hideProgressDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                // Clearing the field makes the next show build a new dialog for the caller's
                // context.
                dialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The Android ID comes first; Build.SERIAL is tried only when that descriptor reports itself
     * invalid.
     */
    public static DeviceDescriptor generateDeviceId(Context ctx) {
        DeviceDescriptor deviceDescriptor = getAndroidID(ctx);
        if (!deviceDescriptor.isValid()) {
            deviceDescriptor = getDeviceSerial();
        }
        return deviceDescriptor;
    }

    private static DeviceDescriptor getDeviceSerial() {
        try {
            DeviceDescriptor deviceDescriptor = new DeviceDescriptor(Build.SERIAL);
            // A serial equal to "UNKNOWN" in any letter case is replaced by an empty descriptor,
            // as is any failure while reading it.
            if (deviceDescriptor.isValid() && "UNKNOWN".equalsIgnoreCase(deviceDescriptor.getDeviceId())) {
                deviceDescriptor = new DeviceDescriptor("");
            }

            return deviceDescriptor;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return new DeviceDescriptor("");
        }
    }

    private static DeviceDescriptor getAndroidID(Context ctx) {
        try {
            String androidID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            return new DeviceDescriptor(androidID);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return new DeviceDescriptor("");
        }
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Passes false so a failed build gives null instead of the splash fallback, and checks
     * resolveActivity so a device with no matching app gets a one-button alert instead of a
     * failing startActivity.
     */
    public static void navigateToGoogleStore(Context context) {
        Intent goToMarket;
        if ((goToMarket = PushNotificationManager.getGooglePlayIntent(context, false)) != null && goToMarket.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(goToMarket);
        } else {
            showAlertDialogJustOneButton(context, R.string.no_store_on_phone, R.string.yes, null);
        }
    }

    /**
     * The body is empty, so the log calls in these helpers produce no output.
     */
    public static void log(String tag, String message) {
    }

    /**
     * Returns the version name prefixed with "v", or an empty string when the package lookup
     * fails.
     */
    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = "v"+pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.PRODUCT;
    }

    /**
     * Maps the six car and motor SKUs to their subscription ids; any other string, the OLD SKUs
     * included, gives "". The switch throws NullPointerException on a null sku.
     */
    public static String getSkuID(String sku) {
        switch (sku) {
            case Constants.SKU_ID_CAR_WEEKLY:
                return Constants.SUBSCRIPTION_ID_CAR_WEEKLY;
            case Constants.SKU_ID_CAR_QUARTER:
                return Constants.SUBSCRIPTION_ID_CAR_QUARTER;
            case Constants.SKU_ID_CAR_MONTHLY:
                return Constants.SUBSCRIPTION_ID_CAR_MONTHLY;
            case Constants.SKU_ID_MOTOR_WEEKLY:
                return Constants.SUBSCRIPTION_ID_MOTOR_WEEKLY;
            case Constants.SKU_ID_MOTOR_QUARTER:
                return Constants.SUBSCRIPTION_ID_MOTOR_QUARTER;
            case Constants.SKU_ID_MOTOR_MONTHLY:
                return Constants.SUBSCRIPTION_ID_MOTOR_MONTHLY;
        }
        return "";
    }

    /**
     * BIKE ignores the category; categories 1 to 9 have their own titles, and any other value, 0
     * included, gets the all-categories title.
     */
    public static int getCategoryTitle(int category, Question.TYPE type) {
        if (type == Question.TYPE.BIKE) {
            return R.string.bicycle;
        } else switch (category) {
            case 1:
                return R.string.cat_1;
            case 2:
                return R.string.cat_2;
            case 3:
                return R.string.cat_3;
            case 4:
                return R.string.cat_4;
            case 5:
                return R.string.cat_5;
            case 6:
                return R.string.cat_6;
            case 7:
                return R.string.cat_7;
            case 8:
                return R.string.cat_8;
            case 9:
                return R.string.cat_9;
            default:
                return R.string.cat_all;

        }
    }

    /**
     * Turns year-month-day text with dashes into month.day text with a dot; on a parse failure the
     * input comes back unchanged.
     */
    public static String formatDateInAwards(String dateFromDB) {
        SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat writeFormat = new SimpleDateFormat("MM.dd", Locale.getDefault());

        String result = dateFromDB;
        try {
            result = writeFormat.format(readFormat.parse(dateFromDB));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}

package hu.drabezo.kreszteszt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): runs the app under Robolectric the way Android's launcher does. It
 * starts the backend stand-in, starts the manifest's launcher activity, follows each activity the
 * app starts, idling the main looper, prints each screen it reaches and writes a PNG of the last
 * one to target/screen.png. -Dclick=id1,id2 taps those views (by id name) one after another.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    private Activity current;

    @Test
    public void launch() throws Exception {
        BackendServer.start(8080);
        System.setProperty("kreszteszt.rootUrl", "http://127.0.0.1:8080/");
        try {
            Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            follow(start);
            for (String click : System.getProperty("click", "").split(",")) {
                if (!click.isEmpty()) {
                    View view = current.findViewById(current.getResources().getIdentifier(click, "id", current.getPackageName()));
                    System.out.println("> tap " + click);
                    view.performClick();
                    follow(null);
                }
            }
            View decor = current.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screen.png");
        } finally {
            BackendServer.stop();
        }
    }

    /** Starts the given activity, then each one the app starts, until the app rests. */
    @SuppressWarnings("unchecked")
    private void follow(Intent intent) throws Exception {
        while (true) {
            if (intent != null) {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                current = Robolectric.buildActivity(cls, intent).setup().get();
            }
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            print();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null || intent.getComponent() == null) {
                if (intent != null) {
                    System.out.println("> leaves the app: " + intent);
                }
                return;
            }
        }
    }

    private void print() {
        List<String> texts = new ArrayList<>();
        collect(current.getWindow().getDecorView(), texts);
        System.out.println("== " + current.getClass().getSimpleName() + (current.isFinishing() ? " (finished)" : ""));
        System.out.println("   " + String.join(" | ", texts));
    }

    private void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

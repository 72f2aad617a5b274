package hu.drabezo.kreszteszt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): runs the app under Robolectric the way Android's launcher does
 * (AppDriver, with the backend stand-in), prints each screen it reaches and writes a PNG of the
 * last one to target/screen.png. -Dclick=id1,id2 taps those views (by id name, the shown one first) one after another, printing
 * each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    private Activity current;

    @Test
    public void launch() throws Exception {
        AppDriver.onScreen = this::print;
        current = AppDriver.launch();
        for (String click : System.getProperty("click", "").split(",")) {
            if (!click.isEmpty()) {
                System.out.println("> tap " + click);
                int id = current.getResources().getIdentifier(click, "id", current.getPackageName());
                View shown = shown(current.getWindow().getDecorView(), id);
                (shown != null ? shown : current.findViewById(id)).performClick();
                current = AppDriver.follow(current);
            }
        }
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (outside != null) {
            System.out.println("> leaves the app: " + outside);
        }
        View decor = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    /** The view with that id that a person sees (several instances may share the id). */
    private View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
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

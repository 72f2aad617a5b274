package hu.drabezo.kreszteszt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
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
        for (String action : System.getProperty("click", "").split(",")) {
            if (!action.isEmpty()) {
                System.out.println("> " + action);
                String name = action.substring(action.indexOf(':') + 1);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                View view = name.startsWith("button") && dialog != null && dialog.isShowing()
                        ? dialog.findViewById(current.getResources().getIdentifier(name, "id", "android"))
                        : AppDriver.shown(current, current.getResources().getIdentifier(name, "id", current.getPackageName()));
                if (action.startsWith("slide:") || action.startsWith("swipe:")) {
                    drag(view, action.startsWith("slide:"));
                } else {
                    view.performClick();
                }
                // A second passes, as for a person watching, and the screen is drawn, so animations
                // and scrolls settle.
                for (int frame = 0; frame < 2; frame++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    draw(current);
                }
                current = AppDriver.follow(current);
                Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (outside != null) {
                    System.out.println("> leaves the app: " + outside);
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            draw(current).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private Bitmap draw(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A finger drags across the view at mid-height, from near one edge to near the other: left to
     * right (a slider, taken by its knob), or right to left (next page). The margin is a tenth of
     * the width, at most half the height, so it fits views of any size.
     */
    private void drag(View view, boolean toRight) {
        float y = view.getHeight() / 2f;
        float margin = Math.min(view.getWidth() / 10f, y);
        float from = toRight ? margin : view.getWidth() - margin;
        float to = toRight ? view.getWidth() - margin : margin;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
    }

    private void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        System.out.println("   " + String.join(" | ", texts));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.clear();
            collect(dialog.getWindow().getDecorView(), texts);
            System.out.println("   dialog: " + String.join(" | ", texts));
        }
    }

    private void collect(View view, List<String> texts) {
        // Views off the screen, such as a pager's other pages, are not seen.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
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

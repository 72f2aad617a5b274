/*
 * A full-size overlay that slides itself up into view on show and down out of view on hide,
 * becoming GONE when the hide slide finishes. The exit icon and the transparent backdrop in the
 * inflated layout both call hide. isAnimating is set by the listeners of both slide methods, and
 * makes show and hide ignore calls while a slide is running.
 */
package hu.drabezo.kreszteszt.views.logout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import hu.drabezo.kreszteszt.R;

public class LogoutDialogView extends LinearLayout {
    /**
     * Set in each slide's start callback and cleared in its end callback.
     */
    private boolean isAnimating;

    public LogoutDialogView(Context context) {
        super(context);
        init(context);
    }

    public LogoutDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LogoutDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LogoutDialogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        isAnimating = false;

        View rootView = View.inflate(context, R.layout.logout_alert_view, null);

        ImageView exitView = rootView.findViewById(R.id.exit);
        exitView.setOnClickListener(view -> hide());

        View transparent = rootView.findViewById(R.id.transparentBlackView);
        transparent.setOnClickListener(view -> hide());


        addView(rootView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));

        // Starts INVISIBLE rather than GONE, so the view is still laid out and has a height for
        // the first slideUp.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Translates from one full view height below its place back to 0 over 500 ms. Visibility is
     * set first so the slide is drawn.
     */
    public void slideUp(View view){
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                view.getHeight(),
                0);
        animate.setDuration(500);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animate);
    }

    /**
     * Moves the view down from its place by its own height. The animation does not fill after, so
     * onAnimationEnd makes this dialog view (not the argument) GONE to keep it from snapping back
     * into place.
     */
    public void slideDown(View view){
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                view.getHeight());
        animate.setDuration(500);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animate);
    }

    /**
     * Calls made while a slide is in progress are dropped, not queued.
     */
    public void show() {
        if (!isAnimating) slideUp(this);
    }

    public void hide() {
        if (!isAnimating) slideDown(this);
    }
}

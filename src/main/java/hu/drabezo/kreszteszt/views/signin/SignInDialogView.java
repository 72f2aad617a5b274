/*
 * A full-screen sign-in overlay that inflates its layout into itself when constructed, starts
 * invisible, slides itself up from below on show() and down on hide(). A tap on the sign-in card
 * reaches the controller only when KTHelper reports an active internet connection; otherwise a
 * one-button alert is shown. The exit icon and the dark backdrop both call hide(). Both slide
 * animations share the isAnimating flag, which makes show() and hide() do nothing while a slide
 * runs. setController has to be called before show, hide or a sign-in tap, since each of these
 * calls the controller directly.
 */
package hu.drabezo.kreszteszt.views.signin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.interfaces.SignInDialogController;
import hu.drabezo.kreszteszt.utils.KTHelper;

public class SignInDialogView extends LinearLayout {

    private SignInDialogController controller;
    /**
     * True from the start to the end of a slide animation. show() and hide() do nothing while it
     * is set, so a tap during a slide is ignored.
     */
    private boolean isAnimating;

    public SignInDialogView(Context context) {
        super(context);
        init(context);
    }

    public SignInDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignInDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SignInDialogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        isAnimating = false;
        // Inflated without a parent and then added as this layout's only child at match-parent
        // size, so the card and the dark backdrop fill the whole overlay.
        View signInDialogView = View.inflate(context, R.layout.signin_alert_view, null);
        CardView signInButton = signInDialogView.findViewById(R.id.signInButton);
        signInButton.setOnClickListener(view -> {
            if (KTHelper.hasActiveInternetConnection(context)) {
                controller.startSignIn();
            } else {
                KTHelper.showAlertDialogWithoutTitleOneButton(context, R.string.no_internet, R.string.yes, null);
            }
        });
        ImageView exitButton = signInDialogView.findViewById(R.id.exit);
        exitButton.setOnClickListener(view -> hide());
        signInDialogView.findViewById(R.id.transparentBlackView).setOnClickListener(view -> hide());
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        addView(signInDialogView, layoutParams);
        // Starts hidden. slideUp makes the view visible again, while slideDown leaves it GONE
        // rather than INVISIBLE.
        setVisibility(INVISIBLE);
    }

    public void slideUp(View v) {
        v.setVisibility(VISIBLE);
        // Starts the view one full height below its place and moves it to zero offset. For a 600
        // px tall view the slide covers 600 px over 500 ms. A view that has not been laid out has
        // height 0 and does not move.
        TranslateAnimation animate = new TranslateAnimation(0, 0, v.getHeight(), 0);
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
            public void onAnimationRepeat(Animation animation) {}
        });
        v.startAnimation(animate);
    }

    public void slideDown(View v) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, v.getHeight());
        animate.setDuration(500);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes on this dialog, not on v, and only once the slide has
                // finished, so the view stays drawn during the animation. show() and hide() always
                // pass this, so the two are the same view.
                setVisibility(GONE);
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        v.startAnimation(animate);
    }

    public void show() {
        if (!isAnimating) {
            slideUp(this);
            // The controller hears of the state change right away, as the slide begins, not when
            // it ends.
            controller.changeDialogState(true);
        }
    }

    public void hide() {
        if (!isAnimating) {
            slideDown(this);
            controller.changeDialogState(false);
        }
    }

    public void setController(SignInDialogController controller) {
        this.controller = controller;
    }
}

/*
 * An expandable card that shows an explanation text. Tapping the card rotates an arrow and
 * animates the hidden section's height between 0 and a precomputed open height. setExplainText
 * sets the text and computes that height by measuring an offscreen TextView through getHeight.
 * onClick reads isOpen to pick the direction, and animateLayout flips isOpen only when the height
 * animation ends. The card's click listener is removed while the animation runs, so taps cannot
 * overlap.
 */
package hu.drabezo.kreszteszt.views.explain;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import hu.drabezo.kreszteszt.R;

public class QuestionExplainView extends LinearLayout implements View.OnClickListener {
    private View rootView;

    private CardView cardView;
    private LinearLayout hiddenView;
    private ImageView arrowButton;
    private TextView explainTextView;

    /**
     * True once the expanding animation has finished. It is flipped only in animateLayout's end
     * callback.
     */
    private boolean isOpen;
    private Context context;

    /**
     * Target height in pixels for the open state. It is 0 until setExplainText runs, so a tap
     * before that animates from 0 to 0.
     */
    private int textHeight;

    public QuestionExplainView(Context context) {
        super(context);
        init(context);
    }

    public QuestionExplainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuestionExplainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public QuestionExplainView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        isOpen = false;

        rootView = inflate(context, R.layout.question_explain, null);

        cardView = rootView.findViewById(R.id.baseCardView);
        hiddenView = rootView.findViewById(R.id.hiddenView);
        explainTextView = rootView.findViewById(R.id.explainTextView);
        arrowButton = rootView.findViewById(R.id.arrowButton);

        cardView.setOnClickListener(this);

        addView(rootView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
    }

    /**
     * Animates the layout's height param over 300 ms. Each frame writes the value and then
     * requests a layout, because changing the params alone does not trigger one.
     */
    private void animateLayout(final LinearLayout linearLayout, int fromHeight, int toHeight)
    {
        final ValueAnimator valueAnimator;

        valueAnimator = ValueAnimator.ofInt(fromHeight, toHeight).setDuration(300);

        valueAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator)
                    {
                        int val;

                        val = (Integer) valueAnimator.getAnimatedValue();
                        linearLayout.getLayoutParams().height = val;
                        linearLayout.requestLayout();
                    }
                }
        );
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Detaching the listener blocks a second tap that would start a competing
                // animation and turn the arrow out of step with the section.
                cardView.setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                cardView.setOnClickListener(QuestionExplainView.this);
                // Toggling here rather than in onClick makes isOpen describe the finished state,
                // which both onClick and rotateArrow read.
                isOpen = !isOpen;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(valueAnimator);
        // The interpolator set on the AnimatorSet applies to its child animator, replacing the
        // ValueAnimator's default.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    @Override
    public void onClick(View view) {
        // Runs before animateLayout and reads the same pre-toggle isOpen; both animations last 300
        // ms.
        rotateArrow();

        if (isOpen) {
            //slide up
            animateLayout(hiddenView, textHeight, 0);
        } else {
            //slide down
            animateLayout(hiddenView, 0, textHeight);
        }
    }

    public void setExplainText(String explain) {
        explainTextView.setText(Html.fromHtml(explain));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // The open height is estimated by measuring a throwaway TextView at 18sp with 40px padding
        // across the full screen width. It measures the shown Html.fromHtml result, not the raw
        // markup.
        textHeight  = getHeight(context, explainTextView.getText(), 18, screenWidth, 40);
    }

    private void rotateArrow() {
        // When closed, the arrow turns from 0 to 180 degrees around its center; when open, it
        // turns back from 180 to 0. fillAfter keeps the final angle after the animation ends.
        RotateAnimation rotate = new RotateAnimation(
                isOpen ? 180 : 0,
                isOpen ? 0 : 180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setDuration(300);
        rotate.setFillAfter(true);

        arrowButton.startAnimation(rotate);
    }

    /**
     * Builds an unattached TextView with the given text, sp size and padding (left, right and
     * bottom only, none on top). It measures the view with deviceWidth as a width cap and no
     * height limit, then returns the height in pixels. For example, deviceWidth 1080 with padding
     * 40 leaves at most 1000 px for the text lines.
     */
    public static int getHeight(Context context, CharSequence text, int textSize, int deviceWidth, int padding) {
        TextView textView = new TextView(context);
        textView.setPadding(padding, 0, padding, padding);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }
}

/*
 * Implements a category picker overlay that starts invisible and slides up or down across its own
 * height in 500 ms. click() toggles it using isOpen, while isAnimating, set in the animation
 * callbacks, makes show, hide and click ignore calls during a slide. The exit button, the dark
 * backdrop and each of the ten category options close it; an option also reports its index, 0 for
 * all and 1 to 9 for the rest, to the controller.
 */
package hu.drabezo.kreszteszt.views.categoryselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.LinearLayoutCompat;

import hu.drabezo.kreszteszt.R;

public class CategorySelectDialogView extends LinearLayout {

    /**
     * Set in onAnimationStart and cleared in onAnimationEnd, not when the animation is requested.
     */
    private boolean isAnimating;
    /**
     * Flips as soon as a slide begins, so it reflects the target state while still animating.
     */
    private boolean isOpen;
    private CategorySelectController controller;
    private RadioButton categoryAll;


    public CategorySelectDialogView(Context context) {
        super(context);
        init(context);
    }

    public CategorySelectDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CategorySelectDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CategorySelectDialogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        isAnimating = false;
        isOpen = false;
        View view = inflate(context, R.layout.layout_category_select_alert_view, null);
        view.findViewById(R.id.exit).setOnClickListener(view1 -> {
            hide();
        });

        view.findViewById(R.id.transparentBlackView).setOnClickListener(view1 -> {
            hide();
        });

        categoryAll = view.findViewById(R.id.cat_all);
        categoryAll.setOnClickListener(categoryChanged(0));
        view.findViewById(R.id.cat_1).setOnClickListener(categoryChanged(1));
        view.findViewById(R.id.cat_2).setOnClickListener(categoryChanged(2));
        view.findViewById(R.id.cat_3).setOnClickListener(categoryChanged(3));
        view.findViewById(R.id.cat_4).setOnClickListener(categoryChanged(4));
        view.findViewById(R.id.cat_5).setOnClickListener(categoryChanged(5));
        view.findViewById(R.id.cat_6).setOnClickListener(categoryChanged(6));
        view.findViewById(R.id.cat_7).setOnClickListener(categoryChanged(7));
        view.findViewById(R.id.cat_8).setOnClickListener(categoryChanged(8));
        view.findViewById(R.id.cat_9).setOnClickListener(categoryChanged(9));

        addView(view, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        // INVISIBLE keeps the view in layout, so getHeight() already has its size when the first
        // slide-up starts below it.
        setVisibility(INVISIBLE);
    }

    private OnClickListener categoryChanged(int cat){
        return view -> {
            // The controller is told even when hide() is skipped because a slide is running.
            hide();
            if(controller != null) {
                controller.categorySelected(cat);
            }
        };
    }

    public void slideUp(View view) {
        isOpen = true;
        view.setVisibility(View.VISIBLE);
        // Starts one full height below its place and moves to its normal position.
        TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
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

    public void slideDown(View view) {
        isOpen = false;
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ends by making this dialog GONE; show() and hide() pass this, so it is the same
                // view that slid.
                setVisibility(GONE);
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animate);
    }

    private void show(){
        if(!isAnimating){
            slideUp(this);
        }
    }

    private void hide() {
        if(!isAnimating){
            slideDown(this);
        }
    }

    public void click(){
        if(!isAnimating){
            if(isOpen){
                hide();
            } else {
                show();
            }
        }
    }

    /**
     * Only one controller is held; CategorySelectDisplayView.setDialogView replaces it with
     * itself.
     */
    public void setController(CategorySelectController controller){
        this.controller = controller;
    }

    public void clear() {
        // setChecked does not run click listeners, so this resets the radio selection without
        // notifying the controller.
        categoryAll.setChecked(true);
    }
}

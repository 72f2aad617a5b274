/*
 * Shows a dismissible banner with a title, body text and an optional link row, and collapses
 * itself when its exit button is tapped. The XML constructors read attributes into fields before
 * init() inflates the layout, since init() applies those fields. A one-time layout listener saves
 * the laid-out height, and the exit handler animates the layout height from it to 0 while
 * notifying the close listener.
 */
package hu.drabezo.kreszteszt.views.banner;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.interfaces.BannerLinkClickListener;
import hu.drabezo.kreszteszt.interfaces.BannerOnCloseListener;

public class BannerView extends LinearLayout {
    private Context context;
    private BannerOnCloseListener onCloseListener;
    private BannerLinkClickListener onClickListener;
    private LinearLayout link;
    /**
     * Height from the first layout pass; it stays 0 until then, so a close before that animates
     * from 0 to 0.
     */
    private int height;
    /**
     * String resource IDs; 0 means keep the text already in the inflated layout.
     */
    private int titleID, textID;
    private boolean showLink;

    /**
     * Reads no attributes, so both IDs are 0 and showLink is false: the layout's own texts stay
     * and the link is hidden.
     */
    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View view = inflate(context, R.layout.banner, null);
        link = view.findViewById(R.id.link);
        TextView title = view.findViewById(R.id.header_title);
        if(titleID!= 0){
            title.setText(titleID);
        }
        TextView content = view.findViewById(R.id.content);
        if(textID!= 0){
            content.setText(textID);
        }
        if(showLink){
            link.setVisibility(VISIBLE);
            link.setOnClickListener(view1 -> onClickListener.onClick());
        } else {
            link.setVisibility(GONE);
        }

        view.findViewById(R.id.banner_exit).setOnClickListener(view1 -> {
            // The close listener is called right after the animation starts, not when it ends.
            closeLayout(this, height, 0);
            if(onCloseListener != null){
                onCloseListener.bannerClosed();
            }
        });
        setHeight();
        addView(view, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
    }

    private void initAttrs(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerView);
        // An absent title falls back to banner_title; an absent text gives 0, which init() skips.
        titleID = typedArray.getResourceId(R.styleable.BannerView_bannerTitle, R.string.banner_title);
        textID = typedArray.getResourceId(R.styleable.BannerView_bannerText, 0);
        showLink = typedArray.getBoolean(R.styleable.BannerView_bannerShowLink,false);
        typedArray.recycle();
    }

    private void closeLayout(LinearLayout targetView, int fromValue, int toValue) {
        // Example: from 240 to 0 over 300 ms; at 150 ms the accelerate-decelerate curve gives
        // fraction 0.5, so the height becomes 120.
        ValueAnimator animator = ValueAnimator.ofInt(fromValue, toValue).setDuration(300);
        animator.addUpdateListener(valueAnimator -> {
            int animatedValue = (int) valueAnimator.getAnimatedValue();
            targetView.getLayoutParams().height = animatedValue;
            targetView.requestLayout();
        });
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    // Remembers the laid-out height once, so closing can animate from it to 0
    private void setHeight(){
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first keeps this one-shot, so later layouts, including the
                // collapse itself, cannot overwrite the saved height.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                height = getHeight();
            }
        });
    }

    public void setOnCloseListener(BannerOnCloseListener listener){
        onCloseListener = listener;
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type, so it sets only the link
     * handler and leaves the view's own click listener untouched.
     */
    public void setOnClickListener(BannerLinkClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}

package hu.drabezo.kreszteszt.views.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose user drags can be limited. setCurrentItem always works.
 */
public class SwipeLockedViewPager extends ViewPager {

    /**
     * all: free swiping. left: only back to the previous page (a left-to-right drag). none: no
     * swiping.
     */
    public enum SwipeDirection {
        all, left, none
    }

    private SwipeDirection allowedSwipeDirection = SwipeDirection.all;
    private float downX;

    public SwipeLockedViewPager(Context context) {
        super(context);
    }

    public SwipeLockedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isSwipeAllowed(ev) && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSwipeAllowed(ev) && super.onInterceptTouchEvent(ev);
    }

    public void setAllowedSwipeDirection(SwipeDirection allowedSwipeDirection) {
        this.allowedSwipeDirection = allowedSwipeDirection;
    }

    private boolean isSwipeAllowed(MotionEvent ev) {
        if (allowedSwipeDirection == SwipeDirection.all) {
            return true;
        }
        if (allowedSwipeDirection == SwipeDirection.none) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A right-to-left drag would bring in the next page.
            return ev.getX() >= downX;
        }
        return true;
    }
}

/*
 * Acts as the stock NavigationView in every respect except saving instance state, where it still
 * runs the parent's save logic but returns no state.
 */
package hu.drabezo.kreszteszt.views.navigation;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.google.android.material.navigation.NavigationView;

public class CustomNavigationView extends NavigationView {

    public CustomNavigationView(Context context) {
        super(context);
    }

    public CustomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // The navigation view's state is deliberately not kept across recreation.
    @Override
    protected Parcelable onSaveInstanceState() {
        // Android throws if an override skips super, so the parent is still called and its result
        // is discarded.
        super.onSaveInstanceState();
        return null;
    }
}

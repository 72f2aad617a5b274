/*
 * Puts a custom layout into the activity's support action bar (logo, title, timer, home icon, back
 * button, next button) and wires the navigation drawer and its menu rows. The constructor does all
 * wiring, so the activity's layout, with its toolbar and drawer, must be set before construction.
 * Menu taps go to the OnMenuItemClickedListener as a Constants position, then the tapped row is
 * highlighted and the drawer closes. Screens call changeElementsOnActionBar with an ActionBarType
 * to choose which bar elements show, and may register a listener for the next button.
 */
package hu.drabezo.kreszteszt.controller;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.interfaces.OnActionBarBackClickedListener;
import hu.drabezo.kreszteszt.interfaces.OnMenuItemClickedListener;
import hu.drabezo.kreszteszt.interfaces.OnNavigationMenuToggleListener;
import hu.drabezo.kreszteszt.utils.Constants;
import hu.drabezo.kreszteszt.utils.KTHelper;
import hu.drabezo.kreszteszt.views.navigation.CustomNavigationView;

public class ActionBarHandler {
    private AppCompatActivity context;
    private Toolbar toolbar;
    private ActionBar actionBar;

    private ImageView logo;
    private TextView title;
    private TextView timer;
    private LinearLayout homeIcon;
    private LinearLayout backButton;
    private TextView backButtonTextView;
    private LinearLayout buttonNext;

    /**
     * When true, a tap on the toolbar navigation icon goes to backClickedListener instead of
     * opening or closing the drawer; getMenuOnClick reads it at tap time.
     */
    private boolean isBackArrowShown = false;

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawer;
    /**
     * Stays null when the activity layout has no nav_view, so the drawer callbacks and the menu
     * setup check it before use.
     */
    private CustomNavigationView navigationView;

    /**
     * Told when the drawer finishes opening or closing; each callback checks it for null first.
     */
    private OnNavigationMenuToggleListener menuToggleListener;

    private OnActionBarBackClickedListener backClickedListener;
    private OnMenuItemClickedListener menuItemClickedListener;

    /**
     * Optional; while it is null, next button taps do nothing.
     */
    private OnNextButtonClickedListener onNextButtonClickedListener;

    /**
     * Menu rows looked up by initMenuItems; they are only assigned when a navigation view exists,
     * so the highlight methods rely on it being present.
     */
    private LinearLayout menuHome;
    private LinearLayout menuProfile;
    private LinearLayout menuResults;
    private LinearLayout menuLeaderboard;
    private LinearLayout menuAwards;
    private LinearLayout menuFAQ;
    private LinearLayout menuPrivacy;
    private LinearLayout menuRate;

    /**
     * setSupportActionBar must run before getSupportActionBar, or the latter has no bar to return
     * and every actionBar call below would fail.
     */
    public ActionBarHandler(AppCompatActivity context, OnMenuItemClickedListener listener) {
        this.context = context;
        this.menuItemClickedListener = listener;
        toolbar = context.findViewById(R.id.toolbar);
        context.setSupportActionBar(toolbar);
        actionBar = context.getSupportActionBar();

        // Inflated with no parent, so the bar uses the layout params built on the next line rather
        // than any from a root.
        View customNav = View.inflate(context, R.layout.actionbar_custom_layout, null);
        // The custom view is as wide as its content, fills the bar's height and is centred in it.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        logo = customNav.findViewById(R.id.logo);
        title = customNav.findViewById(R.id.title);
        timer = customNav.findViewById(R.id.timer);
        homeIcon = customNav.findViewById(R.id.homeIcon);
        backButton = customNav.findViewById(R.id.backButton);
        backButtonTextView = customNav.findViewById(R.id.tvBackButtonText);
        buttonNext = customNav.findViewById(R.id.buttonNext);

        // The custom home icon opens the drawer directly rather than toggling it.
        homeIcon.setOnClickListener(view -> openDrawer());
        // The back button goes through the activity's own back handling, so it acts exactly like
        // the system back key.
        backButton.setOnClickListener(view -> context.onBackPressed());
        // The listener field is read on each tap, so a listener set after construction still
        // receives clicks.
        buttonNext.setOnClickListener(view -> {
            if (onNextButtonClickedListener != null) {
                onNextButtonClickedListener.onNextButtonClicked();
            }
        });

        actionBar.setCustomView(customNav, params);
        // Shows the custom view and hides the default title text, so only the custom title
        // appears.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Turns off the default home and up affordances so only the custom home icon and back
        // button show.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        drawer = context.findViewById(R.id.drawer_layout);

        // The toggle links the drawer to the toolbar; its close and open overrides first run the
        // default behaviour, then relay the event.
        drawerToggle = new ActionBarDrawerToggle(context, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (menuToggleListener != null) {
                    menuToggleListener.onNavigationMenuClosed();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Raises the navigation view, when the layout has one, above its siblings so it
                // draws over the content, then relays out.
                if (navigationView != null) {
                    navigationView.bringToFront();
                }
                // Requests a new layout pass for the drawer after opening.
                drawer.requestLayout();
                if (menuToggleListener != null) {
                    menuToggleListener.onNavigationMenuOpened();
                }
            }
        };
        // Registers the toggle so the drawer's open and close events reach the overrides above.
        drawer.setDrawerListener(drawerToggle);

        // Assigned after the toggle is built; onDrawerOpened reads the field when it fires, so it
        // still sees this value.
        navigationView = context.findViewById(R.id.nav_view);
        if (navigationView != null) {
            // A null tint list leaves the menu icons in their own colours.
            navigationView.setItemIconTintList(null);
            // initMenuItems must run first, because setFirstMenuItemActive and setMenuOnClicks use
            // the row fields it assigns.
            initMenuItems();
            setFirstMenuItemActive();
            setNavigationViewWidth();
            setMenuOnClicks();

            // The exit row triggers the same back handling as the back button.
            navigationView.findViewById(R.id.exit).setOnClickListener((view -> context.onBackPressed()));
            initVersionInMenu(navigationView.findViewById(R.id.footerVersion));
        }
        // Set after the toggle is built, so this listener replaces any navigation listener set
        // earlier and decides what a navigation icon tap does.
        toolbar.setNavigationOnClickListener(getMenuOnClick());
    }

    /**
     * Binds the menu rows to fields and gives the three cards listeners that report their own
     * Constants positions.
     */
    private void initMenuItems() {
        menuHome = navigationView.findViewById(R.id.menu_home);
        menuProfile = navigationView.findViewById(R.id.menu_profile);
        menuResults = navigationView.findViewById(R.id.menu_results);
        menuLeaderboard = navigationView.findViewById(R.id.menu_leaderboard);
        menuAwards = navigationView.findViewById(R.id.menu_awards);
        menuFAQ = navigationView.findViewById(R.id.menu_faq);
        menuPrivacy = navigationView.findViewById(R.id.menu_privacy);
        menuRate = navigationView.findViewById(R.id.menu_rate);

        navigationView.findViewById(R.id.cvLTP).setOnClickListener(getMenuItemOnClickListener(Constants.MENU_POSITION_LTP));
        navigationView.findViewById(R.id.cvViktoria).setOnClickListener(getMenuItemOnClickListener(Constants.MENU_POSITION_VIKTORIA));
        navigationView.findViewById(R.id.cvTraffic).setOnClickListener(getMenuItemOnClickListener(Constants.MENU_POSITION_TRAFFIC));
    }

    /**
     * Start state: the home row gets the flat pressed colour and the other rows listed go back to
     * the default background drawable.
     */
    private void setFirstMenuItemActive() {
        menuHome.setBackgroundColor(context.getResources().getColor(R.color.menu_item_pressed_color));
        menuProfile.setBackground(context.getResources().getDrawable(R.drawable.menu_item_background));
        menuResults.setBackground(context.getResources().getDrawable(R.drawable.menu_item_background));
        menuLeaderboard.setBackground(context.getResources().getDrawable(R.drawable.menu_item_background));
        menuAwards.setBackground(context.getResources().getDrawable(R.drawable.menu_item_background));
        menuFAQ.setBackground(context.getResources().getDrawable(R.drawable.menu_item_background));
        menuPrivacy.setBackground(context.getResources().getDrawable(R.drawable.menu_item_background));
    }


    /**
     * Sizes the drawer from the display width in pixels, e.g. a 1080 px wide display gives 1080 -
     * 50 = 1030 px.
     */
    private void setNavigationViewWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int size = dm.widthPixels;

        // The 50 is raw pixels, not density-independent units, so the uncovered strip looks
        // narrower on denser screens.
        DrawerLayout.LayoutParams dl = new DrawerLayout.LayoutParams((size - 50), DrawerLayout.LayoutParams.MATCH_PARENT);
        // START gravity places the view on the same edge that the open, close and isOpen calls
        // use.
        dl.gravity = GravityCompat.START;
        navigationView.setLayoutParams(dl);
    }

    /**
     * Each row reports its own Constants position; the mapping here is the one
     * changeMenuItemActive must follow to highlight the right row.
     */
    private void setMenuOnClicks() {
        menuHome.setOnClickListener(getMenuItemOnClickListener(Constants.MENU_POSITION_HOME));
        menuProfile.setOnClickListener(getMenuItemOnClickListener(Constants.MENU_POSITION_PROFILE));
        menuResults.setOnClickListener(getMenuItemOnClickListener(Constants.MENU_POSITION_PRE_TESTS));
        menuLeaderboard.setOnClickListener(getMenuItemOnClickListener(Constants.MENU_POSITION_LEADERBOARD));
        menuAwards.setOnClickListener(getMenuItemOnClickListener(Constants.MENU_POSITION_AWARDS));
        menuFAQ.setOnClickListener(getMenuItemOnClickListener(Constants.MENU_POSITION_GYIK));
        menuPrivacy.setOnClickListener(getMenuItemOnClickListener(Constants.MENU_POSITION_PRIVACY));
        menuRate.setOnClickListener(getMenuItemOnClickListener(Constants.MENU_POSITION_RATE));
    }

    /**
     * The listener does nothing at all when menuItemClickedListener is null; otherwise it
     * notifies, highlights the row, then closes the drawer, in that order.
     */
    private View.OnClickListener getMenuItemOnClickListener(int menuID) {
        return view -> {
            if (menuItemClickedListener != null) {
                menuItemClickedListener.onNavigationItemSelected(menuID);
                changeMenuItemActive(menuID);
                closeDrawer();
            }
        };
    }

    /**
     * Public so callers can move the highlight when a screen changes without a menu tap. The
     * matching row gets the pressed colour and the others listed get the default drawable; e.g.
     * MENU_POSITION_PRIVACY colours menuPrivacy and resets the other six. A position with no
     * branch here, such as MENU_POSITION_RATE, leaves every background unchanged.
     */
    public void changeMenuItemActive(int menuID) {
        Resources res = context.getResources();
        if (menuID == Constants.MENU_POSITION_HOME) {
            menuHome.setBackgroundColor(res.getColor(R.color.menu_item_pressed_color));
            menuResults.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuLeaderboard.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuAwards.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuFAQ.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuPrivacy.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuProfile.setBackground(res.getDrawable(R.drawable.menu_item_background));
        } else if (menuID == Constants.MENU_POSITION_PROFILE) {
            menuProfile.setBackgroundColor(res.getColor(R.color.menu_item_pressed_color));
            menuHome.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuResults.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuLeaderboard.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuAwards.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuFAQ.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuPrivacy.setBackground(res.getDrawable(R.drawable.menu_item_background));
        } else if (menuID == Constants.MENU_POSITION_PRE_TESTS) {
            menuResults.setBackgroundColor(res.getColor(R.color.menu_item_pressed_color));
            menuLeaderboard.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuAwards.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuHome.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuProfile.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuFAQ.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuPrivacy.setBackground(res.getDrawable(R.drawable.menu_item_background));
        } else if (menuID == Constants.MENU_POSITION_GYIK) {
            menuFAQ.setBackgroundColor(res.getColor(R.color.menu_item_pressed_color));
            menuHome.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuProfile.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuResults.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuLeaderboard.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuAwards.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuPrivacy.setBackground(res.getDrawable(R.drawable.menu_item_background));
        } else if (menuID == Constants.MENU_POSITION_PRIVACY) {
            menuPrivacy.setBackgroundColor(res.getColor(R.color.menu_item_pressed_color));
            menuHome.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuProfile.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuResults.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuLeaderboard.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuAwards.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuFAQ.setBackground(res.getDrawable(R.drawable.menu_item_background));
        } else if (menuID == Constants.MENU_POSITION_LEADERBOARD) {
            menuLeaderboard.setBackgroundColor(res.getColor(R.color.menu_item_pressed_color));
            menuAwards.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuHome.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuProfile.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuResults.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuPrivacy.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuFAQ.setBackground(res.getDrawable(R.drawable.menu_item_background));
        } else if (menuID == Constants.MENU_POSITION_AWARDS) {
            menuAwards.setBackgroundColor(res.getColor(R.color.menu_item_pressed_color));
            menuLeaderboard.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuHome.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuProfile.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuResults.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuPrivacy.setBackground(res.getDrawable(R.drawable.menu_item_background));
            menuFAQ.setBackground(res.getDrawable(R.drawable.menu_item_background));
        }
    }

    /**
     * Hides the footer when the version string is empty; otherwise shows it with that text.
     */
    private void initVersionInMenu(TextView versionTextView) {
        String version = KTHelper.getAppVersion(context);
        if (version.isEmpty()) {
            versionTextView.setVisibility(View.GONE);
        } else {
            versionTextView.setVisibility(View.VISIBLE);
            versionTextView.setText(version);
        }
    }

    /**
     * A toolbar navigation tap either hands off to backClickedListener while isBackArrowShown is
     * set, or toggles the drawer by its current state.
     */
    private View.OnClickListener getMenuOnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBackArrowShown) {
                    if (backClickedListener != null) {
                        backClickedListener.onMenuBackPressed();
                    }
                } else {
                    if (isDrawerOpen()) {
                        closeDrawer();
                    } else {
                        openDrawer();
                    }
                }
            }
        };
    }

    /**
     * Checks the START edge, the gravity that setNavigationViewWidth gives the navigation view.
     */
    public boolean isDrawerOpen() {
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    public void openDrawer() {
        drawer.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Clears the back text before switching, so a label from the previous screen never carries
     * over. Hidden elements use INVISIBLE, not GONE, so they keep their space and the visible ones
     * stay in place. MenuWithLogo shows logo and home icon; MenuWithTitleAndBack shows home icon,
     * back button and title; BackWithTitleAndTimer adds the timer to back button and title;
     * BackWithTitle shows back button and title. All four hide the next button.
     */
    public void changeElementsOnActionBar(ActionBarType type) {
        clearBackText();
        switch (type) {
            case MenuWithLogo:
                logo.setVisibility(View.VISIBLE);
                homeIcon.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                title.setVisibility(View.INVISIBLE);
                timer.setVisibility(View.INVISIBLE);
                buttonNext.setVisibility(View.INVISIBLE);
                break;
            case MenuWithTitleAndBack:
                logo.setVisibility(View.INVISIBLE);
                homeIcon.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                timer.setVisibility(View.INVISIBLE);
                buttonNext.setVisibility(View.INVISIBLE);
                break;
            case BackWithTitleAndTimer:
                logo.setVisibility(View.INVISIBLE);
                homeIcon.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                timer.setVisibility(View.VISIBLE);
                buttonNext.setVisibility(View.INVISIBLE);
                break;
            case BackWithTitle:
                logo.setVisibility(View.INVISIBLE);
                homeIcon.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                timer.setVisibility(View.INVISIBLE);
                buttonNext.setVisibility(View.INVISIBLE);
                break;
            // Any other value hides every element.
            default:
                logo.setVisibility(View.INVISIBLE);
                homeIcon.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                title.setVisibility(View.INVISIBLE);
                timer.setVisibility(View.INVISIBLE);
                buttonNext.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void clearBackText() {
        backButtonTextView.setText("");
    }

    /**
     * Takes a string resource ID, not literal text.
     */
    public void changeBackButtonText(int title) {
        backButtonTextView.setText(title);
    }

    /**
     * Resource ID overload; the String overload below takes literal text.
     */
    public void changeTitle(int title) {
        this.title.setText(title);
    }

    public void changeTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Callers change the timer's text through this view; its visibility is set by
     * changeElementsOnActionBar.
     */
    public TextView getTimer() {
        return timer;
    }

    public void setOnNextButtonClickedListener(OnNextButtonClickedListener onNextButtonClickedListener) {
        this.onNextButtonClickedListener = onNextButtonClickedListener;
    }

    /**
     * Shows the next button until hideNextButton or changeElementsOnActionBar hides it again.
     */
    public void showNextButton() {
        buttonNext.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the button's space so the rest of the bar does not shift.
     */
    public void hideNextButton() {
        buttonNext.setVisibility(View.INVISIBLE);
    }


}

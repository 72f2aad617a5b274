package hu.drabezo.kreszteszt.leaderboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDateTime;

import backend.BackendServer;
import hu.drabezo.kreszteszt.AppDriver;
import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.activities.MainActivity;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.fragments.AwardsFragment;
import hu.drabezo.kreszteszt.fragments.HomeFragment;
import hu.drabezo.kreszteszt.fragments.LeaderboardFragment;
import hu.drabezo.kreszteszt.model.Question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily leaderboard and the awards, opened from the drawer by a signed-in user, with
 * the data the backend stand-in computes from the results it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardAwardsTest {

    /**
     * Set in setUp and shared by the helpers below.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.returningUser();
        main = (MainActivity) AppDriver.launch();
        main.findViewById(R.id.menu_leaderboard).performClick();
        AppDriver.signIn(main);
    }

    @Test
    public void leaderboardRanksTodaysResultsAndScrollsToTheOwnRow() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        for (int i = 1; i <= 9; i++) {
            // User i has 76 - i points and 60 * i seconds, so u1 leads with 75 in 01:00. u3 has an
            // empty name, shown below as the fallback name.
            result("u" + i, i == 3 ? "" : "Versenyző " + i, 76 - i, 60 * i, now);
        }
        // A second, lower result for u1 adds no row. A result from yesterday adds none either.
        result("u1", "Versenyző 1", 50, 10, now);
        result("u0", "Tegnapi", 75, 1, now.minusDays(1));
        // The own result of 60 points ranks below the nine scores from 75 down to 67, so it is
        // rank 10. Its 125 seconds read as 02:05.
        result(AppDriver.GOOGLE_ID, "Teszt Elek", 60, 125, now);
        // With BIKE saved, the car page opens, the bike tab is hidden and the car tab is active.
        SettingsSharedPreferences.saveDashboardSelectedType(main, Question.TYPE.BIKE);
        open(R.id.menu_leaderboard);

        assertTrue(top() instanceof LeaderboardFragment);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.piBike).getVisibility());
        assertTrue(active(R.id.piAuto));
        RecyclerView list = page(1).findViewById(R.id.recycler_view);
        // 11 items: one header, nine users and the own row.
        assertEquals(11, list.getAdapter().getItemCount());
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        View header = layout.findViewByPosition(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.ivPositionHeader).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.tvName).getVisibility());
        View first = layout.findViewByPosition(1);
        assertEquals(R.drawable.ic_leaderboard_1, shadowOf(first.findViewById(R.id.ivPosition).getBackground()).getCreatedFromResId());
        assertEquals("75/75", text(first, R.id.tvPoints));
        assertEquals("01:00", text(first, R.id.tvTime));
        assertEquals(main.getColor(R.color.menu_background_color), ((ColorDrawable) first.getBackground()).getColor());
        View third = layout.findViewByPosition(3);
        assertEquals(R.drawable.ic_leaderboard_3, shadowOf(third.findViewById(R.id.ivPosition).getBackground()).getCreatedFromResId());
        assertEquals("Ismeretlen", text(third, R.id.tvName));

        // Tab and pager follow each other (a tap on a tab, a swipe of the pager).
        main.findViewById(R.id.piMotor).performClick();
        // The motor tab moves the pager to page 0. Setting the pager back to 1 makes the car tab
        // active again.
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(active(R.id.piAuto));

        // The page the pager settles on loads again. Given its frames, the list's smooth scroll
        // brings the own row, rank 10 and below the first screen, into view.
        settle();
        // Position 10 holds rank 10, since the header takes position 0.
        View own = list.getLayoutManager().findViewByPosition(10);
        assertEquals("10", text(own, R.id.tvPosition));
        assertEquals("Teszt Elek", text(own, R.id.tvName));
        assertEquals("60/75", text(own, R.id.tvPoints));
        assertEquals("02:05", text(own, R.id.tvTime));
        assertEquals(main.getColor(R.color.leaderboard_hightlight), ((ColorDrawable) own.getBackground()).getColor());
    }

    @Test
    public void savedMotorOpensTheEmptyMotorPageAndAFailedLoadShowsTheError() throws Exception {
        // With MOTOR saved, page 0 opens. The store holds no results here, so only the empty
        // screen is shown.
        SettingsSharedPreferences.saveDashboardSelectedType(main, Question.TYPE.MOTOR);
        open(R.id.menu_leaderboard);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(active(R.id.piMotor));
        View motor = page(0);
        assertEquals(View.VISIBLE, motor.findViewById(R.id.emptyScreen).getVisibility());
        assertEquals(View.GONE, motor.findViewById(R.id.errorScreen).getVisibility());
        assertEquals(View.GONE, motor.findViewById(R.id.contentScreen).getVisibility());
        assertEquals(View.GONE, motor.findViewById(R.id.progressBar).getVisibility());
        assertEquals(R.drawable.empty_leaderboard_motor, shadowOf(motor.findViewById(R.id.ivEmptyIcon).getBackground()).getCreatedFromResId());

        // The page the pager settles on reloads; the backend now refuses the token.
        BackendServer.store.accessTokens.clear();
        // Tapping the car tab and settling reloads page 1. With the tokens cleared, it shows the
        // error screen.
        main.findViewById(R.id.piAuto).performClick();
        settle();
        View car = page(1);
        assertEquals(View.VISIBLE, car.findViewById(R.id.errorScreen).getVisibility());
        assertEquals(View.GONE, car.findViewById(R.id.emptyScreen).getVisibility());
        assertEquals(View.GONE, car.findViewById(R.id.contentScreen).getVisibility());
        // The error screen's button returns to HomeFragment.
        car.findViewById(R.id.backToHomeButtonError).performClick();
        AppDriver.idle();
        assertTrue(top() instanceof HomeFragment);
    }

    @Test
    public void awardsListEarlierDaysWinnersAndTheBannerClosesForGood() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        // Yesterday u1's 75 beats u2's 70. u2 alone wins days 2 to 4, and the own user wins day 5.
        // Today's result is left out.
        result("u1", "Anna", 75, 250, now.minusDays(1));
        result("u2", "Béla", 70, 100, now.minusDays(1));
        for (int day = 2; day <= 4; day++) {
            result("u2", "Béla", 75, 100, now.minusDays(day));
        }
        result(AppDriver.GOOGLE_ID, "Teszt Elek", 75, 280, now.minusDays(5));
        result("u2", "Béla", 75, 10, now);
        open(R.id.menu_awards);

        assertTrue(top() instanceof AwardsFragment);
        View page = page(1);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Six items: a header and one winner for each of five earlier days.
        assertEquals(6, list.getAdapter().getItemCount());
        View header = list.getChildAt(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.ivDate).getVisibility());
        View anna = list.getChildAt(1);
        // The position column shows the day as month.day. 250 seconds read as 04:10.
        assertEquals(String.format("%02d.%02d", now.minusDays(1).getMonthValue(), now.minusDays(1).getDayOfMonth()), text(anna, R.id.tvPosition));
        assertEquals("Anna", text(anna, R.id.tvName));
        assertEquals("75/75", text(anna, R.id.tvPoints));
        assertEquals("04:10", text(anna, R.id.tvTime));

        // Back on the page, it loads again, and its smooth scroll brings the own row, row 5 and
        // below the first screen, into view.
        main.findViewById(R.id.piMotor).performClick();
        main.findViewById(R.id.piAuto).performClick();
        settle();
        // The newest day comes first, so the own win on day 5 is row 5.
        View own = list.getLayoutManager().findViewByPosition(5);
        assertEquals("Teszt Elek", text(own, R.id.tvName));
        assertEquals(main.getColor(R.color.leaderboard_hightlight), ((ColorDrawable) own.getBackground()).getColor());

        View banner = page.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // After the banner's exit button, the banner stays GONE when awards is left and opened
        // again.
        banner.findViewById(R.id.banner_exit).performClick();
        open(R.id.menu_home);
        open(R.id.menu_awards);
        assertEquals(View.GONE, page(1).findViewById(R.id.banner).getVisibility());
    }

    /** Draws frames for a second, so the pager's and the list's scrolls settle. */
    private void settle() throws Exception {
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 50 frames of 20 ms make one second. Each frame is drawn, so the scrolls can advance.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
        AppDriver.idle();
    }

    private static void result(String userId, String name, int points, int seconds, LocalDateTime created) {
        // Every result is stored with the type "car".
        BackendServer.store.results.add(new BackendServer.Result(userId, name, "car", points, seconds, created));
    }

    private void open(int drawerRow) throws Exception {
        main.findViewById(drawerRow).performClick();
        AppDriver.idle();
    }

    /** The view of the pager's page at this position. */
    private View page(int position) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Asks the pager's adapter for the fragment at this position and returns its view.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return page.getView();
    }

    private boolean active(int tab) {
        // A tab counts as active when its active_bar child is VISIBLE.
        return main.findViewById(tab).findViewById(R.id.active_bar).getVisibility() == View.VISIBLE;
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

package hu.drabezo.kreszteszt.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The quiz pages: one QuestionFragment per question, then the ResultFragment.
 */
public class QuizAdapter extends FragmentListPagerAdapter {
    public QuizAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager, fragments);
    }
}

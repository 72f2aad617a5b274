/*
 * History screen built from KTHelper.getHistories. When there is no history, it shows an empty
 * state with shortcuts to start an auto, motor or bike quiz, or to return home. Otherwise it lists
 * the tests newest first in a RecyclerView. Above the list, a description sums up the last five
 * results. The sign-in dialog forwards sign-in to the activity's GoogleSignInController.
 */
package hu.drabezo.kreszteszt.fragments;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.adapters.HistoryAdapter;
import hu.drabezo.kreszteszt.controller.QuizTypeSelectListener;
import hu.drabezo.kreszteszt.interfaces.GoogleSignInController;
import hu.drabezo.kreszteszt.interfaces.SignInDialogController;
import hu.drabezo.kreszteszt.model.History;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.utils.Constants;
import hu.drabezo.kreszteszt.utils.KTHelper;
import hu.drabezo.kreszteszt.views.signin.SignInDialogView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryFragment extends BaseFragment implements SignInDialogController {

    private static final String TAG = "HistoryFragment";
    private ScrollView noResult;
    private LinearLayout backToHomeButton;
    private CardView autoCardView, motorCardView, bikeCardView;
    private GoogleSignInController controller;
    private QuizTypeSelectListener quizTypeSelectListener;
    private SignInDialogView signInDialogView;
    private TextView desc;
    private RecyclerView recyclerView;

    @Override
    protected int getLayout() {
        return R.layout.fragment_history;
    }

    @Override
    protected void findViews(View layout) {
        noResult = layout.findViewById(R.id.noResult);
        autoCardView = layout.findViewById(R.id.autoCardView);
        motorCardView = layout.findViewById(R.id.motorCardView);
        bikeCardView = layout.findViewById(R.id.bikeCardView);
        backToHomeButton = layout.findViewById(R.id.backToHomeButton);
        signInDialogView = layout.findViewById(R.id.signInDialogView);
        desc = layout.findViewById(R.id.desc);
        recyclerView = layout.findViewById(R.id.recycler_view);
    }

    @Override
    protected void initViews() {
        // The activity must also implement GoogleSignInController and QuizTypeSelectListener. The
        // views are already found at this point, because BaseFragment calls findViews first.
        controller = (GoogleSignInController) getActivity();
        quizTypeSelectListener = (QuizTypeSelectListener) getActivity();
        navigationItemController.changeActiveMenuItem(Constants.MENU_POSITION_PRE_TESTS);
        signInDialogView.setController(this);

        setupListView();
    }

    private void setupListView() {
        List<History> historyList = KTHelper.getHistories(getActivity());
        // Null and an empty list are handled alike. In this branch no adapter is set, which
        // onResume relies on.
        if (historyList == null || historyList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noResult.setVisibility(View.VISIBLE);
            desc.setText(R.string.history_no_item_desc);
            autoCardView.setOnClickListener(v -> quizTypeSelectListener.onQuizTypeSelected(Question.TYPE.AUTO));

            motorCardView.setOnClickListener(v -> quizTypeSelectListener.onQuizTypeSelected(Question.TYPE.MOTOR));

            bikeCardView.setOnClickListener(v -> quizTypeSelectListener.onQuizTypeSelected(Question.TYPE.BIKE));

            backToHomeButton.setOnClickListener(v -> fragmentChanger.replaceFragment(new HomeFragment()));
        } else {
            // This receives the unsorted list. getDescriptionAboutLast5Test sorts its own copy.
            desc.setText(getDescriptionAboutLast5Test(historyList));
            noResult.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Sorting a copy leaves the list returned by KTHelper in its order. Comparing h2 to h1
            // gives descending time, so the newest test comes first.
            List<History> list = new ArrayList<>(historyList);
            Collections.sort(list, (h1, h2) ->
            h2.getTime().compareTo(h1.getTime()));

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            HistoryAdapter adapter = new HistoryAdapter(getActivity(), list);
            recyclerView.setAdapter(adapter);

        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // recyclerView is null until the views exist, and the adapter is null in the empty state.
        // This only redraws the same list and does not fetch histories again.
        if (recyclerView == null)
            return;
        HistoryAdapter adapter = (HistoryAdapter) recyclerView.getAdapter();
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void startSignIn() {
        // The dialog is hidden before the activity's sign-in flow starts.
        signInDialogView.hide();
        controller.startSignIn();
    }

    public void showSignInDialog() {
        signInDialogView.show();
    }

    /**
     * Határozza meg, hogy az utolsó 5 teszt hogyan alakult.
     *
     * @return a leírás szöveg erőforrás-azonosítója
     */
    public int getDescriptionAboutLast5Test(List<History> historyList) {
        // Fewer than five tests gives req_5_test. Otherwise the five newest are checked. For
        // example, one pass and four fails give history_last_5_maybe, five fails give
        // history_last_5_failed, and five passes give history_last_5_ok.
        List<History> histories = filterHistory(historyList);
        if (histories.size() < 5) {
            return R.string.req_5_test;
        }
        Collections.sort(histories, new Comparator<History>() {
            @Override
            public int compare(History o1, History o2) {
                return o2.getTime().compareTo(o1.getTime());
            }
        });
        List<History> subList = histories.subList(0, 5);

        boolean success = false;
        boolean wrong = false;

        for (History history : subList) {
            if (history.getResult().isSuccess()) {
                success = true;
            } else {
                wrong = true;
            }
        }

        if (!success) {
            Log.i(TAG, "no success");
            return R.string.history_last_5_failed;
        } else {
            if (wrong) {
                Log.i(TAG, "has success & has wrong");
                return R.string.history_last_5_maybe;
            }
            Log.i(TAG, "no wrong");
            return R.string.history_last_5_ok;
        }
    }

    /**
     * Másolatot készít a listáról, szűrés nélkül.
     */
    private List<History> filterHistory(List<History> basic) {
        // Sorting this copy in getDescriptionAboutLast5Test leaves the caller's list order
        // unchanged.
        List<History> result = new ArrayList<>();
        for (History history : basic) {
            result.add(history);
        }
        return result;
    }

    /**
     * This screen has no pager to lock, so dialog state changes need no handling.
     */
    @Override
    public void changeDialogState(boolean isOpened) {

    }
}

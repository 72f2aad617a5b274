/*
 * Shows one quiz question with up to four answer cards, an optional picture or video, an
 * explanation panel and a report link, and hands the user's pick to the hosting activity.
 * onCreateView reads the question, its helper and its position from the arguments, casts the
 * activity to the callback interfaces and fills the cards. In review it marks the stored outcome;
 * otherwise it shuffles the card order. loadPicture fetches the media and, in an unreviewed exam,
 * starts the activity's timer once loading ends. Reporting runs from the report link through a
 * confirm dialog and the activity's permission check to takeScreenshotAndSendEmail.
 */
package hu.drabezo.kreszteszt.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.interfaces.IKTVideoPlayer;
import hu.drabezo.kreszteszt.interfaces.PickAnswer;
import hu.drabezo.kreszteszt.interfaces.QuizNextButtonController;
import hu.drabezo.kreszteszt.interfaces.ReportController;
import hu.drabezo.kreszteszt.interfaces.SnackbarController;
import hu.drabezo.kreszteszt.model.Answer;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.utils.KTHelper;
import hu.drabezo.kreszteszt.utils.QuestionHelper;
import hu.drabezo.kreszteszt.utils.RandomSequence;
import hu.drabezo.kreszteszt.utils.SequenceItem;
import hu.drabezo.kreszteszt.utils.VideoDownloader;
import hu.drabezo.kreszteszt.views.explain.QuestionExplainView;
import hu.drabezo.kreszteszt.views.video.KTVideoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Implements the player callback so the video view and the downloader can report back to this
 * fragment through playFinished, updateSeekbar and hideProgressBar(boolean).
 */
public class QuestionFragment extends Fragment implements IKTVideoPlayer {
    private static final String TAG = "QuestionFragment";
    /**
     * Argument keys written by getInstance and read back in onCreateView; the helper parcel is
     * stored under EXTRA_QUESTION_POINT.
     */
    public static final String EXTRA_QUESTION = "question";
    public static final String EXTRA_QUESTION_POINT = "questionPoint";
    public static final String EXTRA_QUESTION_POSITION = "position";

    private RelativeLayout container;
    private Question question;
    private TextView tvAnswerA, tvAnswerB, tvAnswerC, tvAnswerD;
    private CardView aLayout, bLayout, cLayout, dLayout;
    private Answer answerA, answerB, answerC, answerD;
    private View answerStatusA, answerStatusB, answerStatusC, answerStatusD;
    private PhotoView imageView;
    private LinearLayout reportLayout;
    private String imageLink;
    private QuestionHelper questionHelper;
    /**
     * Becomes true once an image load ends, whether it succeeded or failed, or when a local
     * resource cannot be found.
     */
    private boolean pictureLoadFinished;
    private PickAnswer pickAnswer;
    private QuizNextButtonController quizNextButtonController;
    /**
     * Holds -1 when the arguments carry no position.
     */
    private int questionPosition;
    private SnackbarController snackbarController;
    private ReportController reportController;
    private QuestionExplainView explainView;
    private KTVideoPlayer player;
    private AppCompatSeekBar seekBar;
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;

    /**
     * Packs everything into the arguments bundle, so the same values come back when the system
     * recreates the fragment. A null helper is the case in which onCreateView wires click
     * listeners and a fresh shuffle.
     */
    public static QuestionFragment getInstance(Question question, QuestionHelper questionHelper, int position) {
        QuestionFragment questionFragment = new QuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_QUESTION, question);
        bundle.putParcelable(EXTRA_QUESTION_POINT, questionHelper);
        bundle.putInt(EXTRA_QUESTION_POSITION, position);
        questionFragment.setArguments(bundle);
        return questionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        question = getArguments().getParcelable(EXTRA_QUESTION);
        questionHelper = getArguments().getParcelable(EXTRA_QUESTION_POINT);
        questionPosition = getArguments().getInt(EXTRA_QUESTION_POSITION, -1);
        // The hosting activity must implement SnackbarController, ReportController, PickAnswer and
        // QuizNextButtonController, or these casts throw ClassCastException.
        snackbarController = (SnackbarController) getActivity();
        reportController = (ReportController) getActivity();
        pictureLoadFinished = false;
        pickAnswer = (PickAnswer) getActivity();
        // Each newly created page clears the activity's timer flag, so playFinished can start the
        // timer again for this question.
        pickAnswer.setIsTimerAlreadyStarted(false);
        quizNextButtonController = (QuizNextButtonController) getActivity();
        quizNextButtonController.hideNextButton(questionPosition);

        // Inflated without a parent, so the card LayoutParams built later in changeAnswerSequence
        // fully define each card's position.
        View view = View.inflate(getActivity(), R.layout.fragment_question, null);

        reportLayout = view.findViewById(R.id.reportLayout);

        // With a null question the bare layout is returned and every view field stays null;
        // loadPicture then returns at once because imageView is null.
        if (question != null) {
            explainView = view.findViewById(R.id.explainView);
            explainView.setVisibility(View.GONE);

            // A missing or empty explanation is replaced by a fixed resource text, so the panel
            // always has something to show when a click reveals it.
            if (question.getMagyarazat() != null && !question.getMagyarazat().equals("")) {
                explainView.setExplainText(question.getMagyarazat());

                if (pickAnswer.isReview()) {
                    explainView.setVisibility(View.VISIBLE);
                }
            }
            else {
                explainView.setExplainText(getResources().getString(R.string.no_explain_yet));
            }

            reportLayout.setVisibility(View.INVISIBLE);
            reportLayout.setOnClickListener(getReportOnClickListener());

            List<Answer> answers = question.getAnswers();
            String questionString = question.getQuestion();
            // Only the first four answers are used; with fewer, the missing slots stay null and
            // are handled by the null checks below.
            answerA = answers.size() > 0 ? answers.get(0) : null;
            answerB = answers.size() > 1 ? answers.get(1) : null;
            answerC = answers.size() > 2 ? answers.get(2) : null;
            answerD = answers.size() > 3 ? answers.get(3) : null;
            imageLink = question.getImageLink();

            // Stays null unless no helper was passed; changeAnswerSequence builds its own order
            // when it receives null.
            RandomSequence sequenceItemList = null;

            this.container = view.findViewById(R.id.container);
            imageView = view.findViewById(R.id.imageView);

            TextView questionTextView = view.findViewById(R.id.question);
            tvAnswerA = view.findViewById(R.id.answerA);
            tvAnswerB = view.findViewById(R.id.answerB);
            tvAnswerC = view.findViewById(R.id.answerC);
            tvAnswerD = view.findViewById(R.id.answerD);
            aLayout = view.findViewById(R.id.aLayout);
            bLayout = view.findViewById(R.id.bLayout);
            cLayout = view.findViewById(R.id.cLayout);
            dLayout = view.findViewById(R.id.dLayout);
            answerStatusA = view.findViewById(R.id.answerStatusA);
            answerStatusB = view.findViewById(R.id.answerStatusB);
            answerStatusC = view.findViewById(R.id.answerStatusC);
            answerStatusD = view.findViewById(R.id.answerStatusD);

            seekBar = view.findViewById(R.id.seekBar);
            seekBar.setVisibility(View.GONE);

            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true swallows every touch, so the seek bar only displays progress
                    // and the user cannot drag it.
                    return true; // consume event
                }
            });

            player = view.findViewById(R.id.player);
            player.setListener(this);

            progressBar = view.findViewById(R.id.progressBar);
            progressLayout = view.findViewById(R.id.progressLayout);
            // Tints the spinner white with SRC_ATOP, which keeps the drawable's shape and replaces
            // its colour.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            quizNextButtonController.hideNextButton(questionPosition);
            // The player is shown only when the link ends in .mp4, as decided by isVideo.
            player.setVisibility(isVideo() ? View.VISIBLE : View.GONE);

            if (questionHelper == null) {
                sequenceItemList = generateSequence(answers.size());
            }

            if (questionHelper == null) {
                // Cards are clickable only when no helper was passed; in review the listeners are
                // cleared again further down.
                aLayout.setOnClickListener(pickAnswer(question, answerA, aLayout, sequenceItemList));
                bLayout.setOnClickListener(pickAnswer(question, answerB, bLayout, sequenceItemList));
                cLayout.setOnClickListener(pickAnswer(question, answerC, cLayout, sequenceItemList));
                dLayout.setOnClickListener(pickAnswer(question, answerD, dLayout, sequenceItemList));
            }

            // An empty link hides the whole image area; a non-empty link keeps it and shows the
            // photo view.
            if (imageLink == null || imageLink.equals("")) {
                RelativeLayout imageLayout = view.findViewById(R.id.imageLayout);
                imageLayout.setVisibility(View.GONE);
            }
            else {
                imageView.setVisibility(View.VISIBLE);
            }

            // Media is fetched here only for the first page or in review; for other positions
            // nothing loads until something calls the public loadPicture.
            if (questionPosition == 0 || pickAnswer.isReview()) {
                loadPicture();
            }

            // Appends the point value in orange, so a question "X" worth 3 points reads "X (3
            // pont)" with the bracketed part coloured.
            questionTextView.setText(Html.fromHtml(questionString + "<font color=#FF8330> (" + question.getPoint() + " pont)</font>"));
            // A and B get empty text when their answer is missing but stay visible, while C and D
            // are hidden by setButtonVisibilityAndText.
            tvAnswerA.setText(Html.fromHtml(answerA == null ? "" : answerA.getAnswer()));
            tvAnswerB.setText(Html.fromHtml(answerB == null ? "" : answerB.getAnswer()));
            setButtonVisibilityAndText(answerC, tvAnswerC, cLayout);
            setButtonVisibilityAndText(answerD, tvAnswerD, dLayout);

            if (pickAnswer.isReview()) {
                // The report link is shown in review only for wrongly answered questions that are
                // not of type BIKE. Without a helper there is no answer to report.
                if (question.getType() != Question.TYPE.BIKE && questionHelper != null && !questionHelper.isGood()) {
                    reportLayout.setVisibility(View.VISIBLE);
                }
                else {
                    reportLayout.setVisibility(View.INVISIBLE);
                }

                // Review is read-only: the next button appears at once and no card reacts to taps.
                quizNextButtonController.showNextButton(questionPosition);
                aLayout.setOnClickListener(null);
                bLayout.setOnClickListener(null);
                cLayout.setOnClickListener(null);
                dLayout.setOnClickListener(null);

                // The else-if chain colours only the first correct answer in card order, A through
                // D.
                if (answerA != null && answerA.isGood()) {
                    changeAnswerStatusColor(answerStatusA, AnswerStatus.GOOD);
                }
                else if (answerB != null && answerB.isGood()) {
                    changeAnswerStatusColor(answerStatusB, AnswerStatus.GOOD);
                }
                else if (answerC != null && answerC.isGood()) {
                    changeAnswerStatusColor(answerStatusC, AnswerStatus.GOOD);
                }
                else if (answerD != null && answerD.isGood()) {
                    changeAnswerStatusColor(answerStatusD, AnswerStatus.GOOD);
                }

                // Only a wrong stored pick is marked red; its card is found by text when its id is
                // -1 and by id otherwise.
                if (questionHelper != null) {
                    Answer pickedAnswer = questionHelper.getPickedAnswer();
                    if (pickedAnswer != null && !pickedAnswer.isGood()) {
                        if (pickedAnswer.getValaszId() == -1) {
                            checkReviewAnswer(pickedAnswer.getAnswer());
                        }
                        else {
                            checkReviewAnswerById(pickedAnswer.getValaszId());
                        }
                    }
                }
            }
            else {
                // Outside review the cards are stacked in shuffled order; with a helper the list
                // passed here is null, so a new order is generated.
                changeAnswerSequence(sequenceItemList, answers.size());
            }
        }
        return view;
    }

    /**
     * Compares answer texts in A to D order and marks only the first match; pickedAnswer must not
     * be null.
     */
    private void checkReviewAnswer(String pickedAnswer) {
        if (answerA != null && pickedAnswer.equals(answerA.getAnswer())) {
            changeAnswerStatusColor(answerStatusA, AnswerStatus.WRONG);
        }
        else if (answerB != null && pickedAnswer.equals(answerB.getAnswer())) {
            changeAnswerStatusColor(answerStatusB, AnswerStatus.WRONG);
        }
        else if (answerC != null && pickedAnswer.equals(answerC.getAnswer())) {
            changeAnswerStatusColor(answerStatusC, AnswerStatus.WRONG);
        }
        else if (answerD != null && pickedAnswer.equals(answerD.getAnswer())) {
            changeAnswerStatusColor(answerStatusD, AnswerStatus.WRONG);
        }
    }

    /**
     * Same as checkReviewAnswer but matches on the answer id, again marking only the first card
     * whose id is equal.
     */
    private void checkReviewAnswerById(int pickedAnswer) {
        if (answerA != null && pickedAnswer == answerA.getValaszId()) {
            changeAnswerStatusColor(answerStatusA, AnswerStatus.WRONG);
        }
        else if (answerB != null && pickedAnswer == answerB.getValaszId()) {
            changeAnswerStatusColor(answerStatusB, AnswerStatus.WRONG);
        }
        else if (answerC != null && pickedAnswer == answerC.getValaszId()) {
            changeAnswerStatusColor(answerStatusC, AnswerStatus.WRONG);
        }
        else if (answerD != null && pickedAnswer == answerD.getValaszId()) {
            changeAnswerStatusColor(answerStatusD, AnswerStatus.WRONG);
        }
    }

    /**
     * Used for C and D only, so a question with two answers shows two cards and one with three
     * answers shows three.
     */
    private void setButtonVisibilityAndText(Answer answer, TextView textView, CardView button) {
        if (answer == null) {
            textView.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(Html.fromHtml(answer.getAnswer()));
        }
    }

    public void setPictureLoadFinished(boolean pictureLoadFinished) {
        this.pictureLoadFinished = pictureLoadFinished;
    }

    /**
     * Returns early when the view has not been created. An empty link is turned into null first,
     * so the checks below only need to handle null.
     */
    public void loadPicture() {

        if (imageView == null) {
            return;
        }

        pickAnswer.setIsTimerAlreadyStarted(false);

        if (imageLink != null && imageLink.equals("")) {
            imageLink = null;
        }

        // With no media, an unreviewed exam starts its timer right away instead of waiting for a
        // load that will never come.
        if ((imageLink == null || imageLink.equals(""))&& !pickAnswer.isReview() && pickAnswer.isExam()) {
            pickAnswer.startTimer();
            return;
        }

        if (imageLink == null) {
            return;
        }
        // Hides the photo view and shows the spinner until a load callback or the downloader calls
        // hideProgressBar.
        showProgressBar();

        if (this.isVideo()) {
            try {
                seekBar.setVisibility(View.VISIBLE);
                // Resets the seek bar to zero before a new download begins.
                updateSeekbar(0);
                // The downloader gets this fragment as its callback and the player as its target;
                // the last argument is true for links that start with "source_".
                VideoDownloader videoDownloader = new VideoDownloader(this, player, imageLink, imageLink.startsWith("source_"));
                // Runs on the thread-pool executor, so this download can proceed alongside other
                // AsyncTasks instead of waiting behind them on the serial executor.
                videoDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (IOException e) {
                e.printStackTrace();
                seekBar.setVisibility(View.GONE);
            }
        }
        else {
            seekBar.setVisibility(View.GONE);
            // Links without the "source_" prefix are passed to Picasso as URLs; prefixed ones are
            // looked up as app resources below.
            if (!imageLink.startsWith("source_")) { // online kep betoltese
                Picasso.get().load(imageLink).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        hideProgressBar();
                        pictureLoadFinished = true;

                        if (!pickAnswer.isReview() && pickAnswer.isExam()) {
                            pickAnswer.startTimer();
                        }
                        setupImageViewZoom();
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "image load failed: " + imageLink + " - " + e.getMessage());
                        hideProgressBar();
                        pictureLoadFinished = true;

                        if (!pickAnswer.isReview() && pickAnswer.isExam()) {
                            pickAnswer.startTimer();
                        }
                        setupImageViewZoom();
                    }
                });
            } else { // lokalis kep betoltese
                // A result of 0 is treated as no matching resource: the loading state ends at
                // once, just as after a failed network load.
                int res = KTHelper.getPictureResource(getActivity(), imageLink);
                if (res == 0) {
                    hideProgressBar();
                    pictureLoadFinished = true;

                    if (!pickAnswer.isReview() && pickAnswer.isExam()) {
                        pickAnswer.startTimer();
                    }
                    setupImageViewZoom();
                } else {
                    // Loads the resource id through Picasso so local and remote pictures share the
                    // same completion steps.
                    Picasso.get().load(res).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            hideProgressBar();
                            pictureLoadFinished = true;

                            if (!pickAnswer.isReview() && pickAnswer.isExam()) {
                                pickAnswer.startTimer();
                            }
                            setupImageViewZoom();
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "image load failed: " + imageLink + " - " + e.getMessage());
                            hideProgressBar();
                            pictureLoadFinished = true;

                            if (!pickAnswer.isReview() && pickAnswer.isExam()) {
                                pickAnswer.startTimer();
                            }
                            setupImageViewZoom();
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs after each load so the attacher works on the final drawable; zoom is limited to between
     * 1x and 5x.
     */
    private void setupImageViewZoom() {
        PhotoViewAttacher pAttacher = new PhotoViewAttacher(imageView); // Attach a PhotoViewAttacher, which takes care of all of the zooming functionality.
        pAttacher.setMaximumScale(5.0f);
        pAttacher.setMinimumScale(1.0f);
        pAttacher.update();
    }

    /**
     * Returns the order stored in the helper, or null when no helper was passed.
     */
    public RandomSequence getSequenceItem() {
        if (questionHelper == null) {
            return null;
        }
        return questionHelper.getRandomSequence();
    }

    /**
     * Builds a random order of 0..size-1 by drawing until every value appears once. size must be
     * at least 2, because positions 0 and 1 are always read. Only four cards exist, so a larger
     * size is cut to four. For example, size 3 might give [2,0,1], so A goes to slot 2, B to slot 0
     * and C to slot 1.
     */
    private RandomSequence generateSequence(int size) {
        KTHelper.log(TAG, "generateSequence max:" + size);
        // Keeps the size at four or less; the draw loop below assumes that.
        size = Math.min(size, 4);
        Random random = new Random();
        List<Integer> randomInts = new ArrayList<>();
        // Rejection sampling: duplicates are dropped until every value has been drawn. For size 4
        // this takes about 4 × (1 + 1/2 + 1/3 + 1/4) ≈ 8.3 draws on average.
        while (randomInts.size() != size) {
            int randomInt = random.nextInt(size);
            if (!randomInts.contains(randomInt)) {
                randomInts.add(randomInt);
            }
        }

        int aPosition = randomInts.get(0);
        int bPosition = randomInts.get(1);
        int cPosition = -1;
        int dPosition = -1;

        if (size > 2) {
            cPosition = randomInts.get(2);

            if (size > 3) {
                dPosition = randomInts.get(3);
            }
        }

        // Each item pairs a card's target slot with that card's view id, which
        // changeAnswerSequence later resolves with getLayoutById.
        RandomSequence sequenceItemList = new RandomSequence();
        sequenceItemList.add(new SequenceItem(aPosition, aLayout.getId()));
        sequenceItemList.add(new SequenceItem(bPosition, bLayout.getId()));

        if (cPosition != -1) {
            sequenceItemList.add(new SequenceItem(cPosition, cLayout.getId()));

            if (dPosition != -1) {
                sequenceItemList.add(new SequenceItem(dPosition, dLayout.getId()));
            }
        }

        return sequenceItemList;
    }

    /**
     * Rebuilds each card's RelativeLayout rules so the card in slot 0 sits at the top and each
     * later slot sits below the one before. For A→2, B→0, C→1 the stack is B, then C, then A.
     */
    private void changeAnswerSequence(RandomSequence randomSequenceItemList, int size) {
        if (randomSequenceItemList == null) {
            randomSequenceItemList = generateSequence(size);
        }

        // Slots 2 and 3 come back as null when the question has fewer answers; the null checks
        // below stop the chain there.
        SequenceItem item0 = randomSequenceItemList.getItemByPosition(0);
        SequenceItem item1 = randomSequenceItemList.getItemByPosition(1);
        SequenceItem item2 = randomSequenceItemList.getItemByPosition(2);
        SequenceItem item3 = randomSequenceItemList.getItemByPosition(3);

        // The dimension values are used as outer margins on every card, on all four sides.
        int paddingTopBottom = (int) getResources().getDimension(R.dimen.question_answer_item_top_bottom_margin);
        int paddingLeftRight = (int) getResources().getDimension(R.dimen.question_answer_item_left_right_margin);

        RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A BELOW anchor of 0 names no view, so the slot-0 card lines up at the top of the
        // container.
        lpView.addRule(RelativeLayout.BELOW, 0);
        lpView.setMargins(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        getLayoutById(item0.getLayoutId()).setLayoutParams(lpView);

        RelativeLayout.LayoutParams lpView1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Each later card is anchored below the card placed in the slot before it, which builds a
        // single column.
        lpView1.addRule(RelativeLayout.BELOW, getLayoutById(item0.getLayoutId()).getId());
        lpView1.setMargins(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        getLayoutById(item1.getLayoutId()).setLayoutParams(lpView1);

        if (item2 != null) {
            RelativeLayout.LayoutParams lpView2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpView2.addRule(RelativeLayout.BELOW, getLayoutById(item1.getLayoutId()).getId());
            lpView2.setMargins(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
            getLayoutById(item2.getLayoutId()).setLayoutParams(lpView2);

            if (item3 != null) {
                RelativeLayout.LayoutParams lpView3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpView3.addRule(RelativeLayout.BELOW, getLayoutById(item2.getLayoutId()).getId());
                lpView3.setMargins(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
                getLayoutById(item3.getLayoutId()).setLayoutParams(lpView3);
            }
        }
    }

    /**
     * Maps a stored view id back to its card; an unknown id falls back to the A card.
     */
    private CardView getLayoutById(int id) {
        if (id == aLayout.getId()) {
            return aLayout;
        } else if (id == bLayout.getId()) {
            return bLayout;
        } else if (id == cLayout.getId()) {
            return cLayout;
        } else if (id == dLayout.getId()) {
            return dLayout;
        }
        return aLayout;
    }

    public boolean isPictureLoadFinished() {
        return pictureLoadFinished;
    }

    /**
     * States a card's status indicator can take; changeAnswerStatusColor turns each one into a
     * colour resource.
     */
    enum AnswerStatus {
        GOOD(0),
        WRONG(1),
        NATURAL(2);

        private int value;

        AnswerStatus(int value) {
            this.value = value;
        }
    }

    /**
     * Builds a card's tap handler. Exam mode blinks the card and reports the pick once the
     * animation ends; practice mode colours the outcome right away, reports it and opens the
     * explanation.
     */
    private View.OnClickListener pickAnswer(final Question question, final Answer answer, final CardView layout,
                                            final RandomSequence randomSequencePoints) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pickAnswer.isExam()) {
                    explainView.setVisibility(View.VISIBLE);
                }

                // In an exam the other three indicators go back to neutral, while the tapped
                // card's indicator keeps its current colour.
                if (pickAnswer.isExam()) {
                    if (layout == aLayout) {
                        changeAnswerStatusColor(answerStatusB, AnswerStatus.NATURAL);
                        changeAnswerStatusColor(answerStatusC, AnswerStatus.NATURAL);
                        changeAnswerStatusColor(answerStatusD, AnswerStatus.NATURAL);
                    } else if (layout == bLayout) {
                        changeAnswerStatusColor(answerStatusA, AnswerStatus.NATURAL);
                        changeAnswerStatusColor(answerStatusC, AnswerStatus.NATURAL);
                        changeAnswerStatusColor(answerStatusD, AnswerStatus.NATURAL);
                    } else if (layout == cLayout) {
                        changeAnswerStatusColor(answerStatusA, AnswerStatus.NATURAL);
                        changeAnswerStatusColor(answerStatusB, AnswerStatus.NATURAL);
                        changeAnswerStatusColor(answerStatusD, AnswerStatus.NATURAL);
                    } else if (layout == dLayout) {
                        changeAnswerStatusColor(answerStatusA, AnswerStatus.NATURAL);
                        changeAnswerStatusColor(answerStatusB, AnswerStatus.NATURAL);
                        changeAnswerStatusColor(answerStatusC, AnswerStatus.NATURAL);
                    }

                    // The blink's start disables every card and pauses the timer, so only one pick
                    // per page can reach the activity, and only after the blink ends.
                    Animation answerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);

                    answerAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            aLayout.setOnClickListener(null);
                            bLayout.setOnClickListener(null);
                            cLayout.setOnClickListener(null);
                            dLayout.setOnClickListener(null);
                            pickAnswer.pauseTimer();
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            pickAnswer.pickAnswer(question, answer, randomSequencePoints);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // do nothing
                        }
                    });

                    layout.startAnimation(answerAnimation);

                } else if (!pickAnswer.isAnswered()) {
                    quizNextButtonController.showNextButton(questionPosition);

                    boolean good = answer.isGood();

                    if (answerA != null && answerA.isGood()) {
                        changeAnswerStatusColor(answerStatusA, AnswerStatus.GOOD);
                    } else if (answerB != null && answerB.isGood()) {
                        changeAnswerStatusColor(answerStatusB, AnswerStatus.GOOD);
                    } else if (answerC != null && answerC.isGood()) {
                        changeAnswerStatusColor(answerStatusC, AnswerStatus.GOOD);
                    } else if (answerD != null && answerD.isGood()) {
                        changeAnswerStatusColor(answerStatusD, AnswerStatus.GOOD);
                    }

                    if (!good) {
                        if (layout == aLayout) {
                            changeAnswerStatusColor(answerStatusA, AnswerStatus.WRONG);
                        } else if (layout == bLayout) {
                            changeAnswerStatusColor(answerStatusB, AnswerStatus.WRONG);
                        } else if (layout == cLayout) {
                            changeAnswerStatusColor(answerStatusC, AnswerStatus.WRONG);
                        } else if (layout == dLayout) {
                            changeAnswerStatusColor(answerStatusD, AnswerStatus.WRONG);
                        }
                    }

                    pickAnswer.pickAnswer(question, answer, randomSequencePoints);
                }

                // In practice every tap disables all four cards, so a second tap on the page does
                // nothing.
                if (!pickAnswer.isExam()) {
                    aLayout.setOnClickListener(null);
                    bLayout.setOnClickListener(null);
                    cLayout.setOnClickListener(null);
                    dLayout.setOnClickListener(null);
                }
            }
        };
    }

    /**
     * Only changes the background of the indicator view; the card's text and layout stay the same.
     */
    private void changeAnswerStatusColor(View answer, AnswerStatus answerStatus) {
        switch (answerStatus) {
            case GOOD:
                answer.setBackgroundColor(getResources().getColor(R.color.question_answer_status_good));
                break;
            case WRONG:
                answer.setBackgroundColor(getResources().getColor(R.color.question_answer_status_wrong));
                break;
            case NATURAL:
                answer.setBackgroundColor(getResources().getColor(R.color.question_answer_status_natural));
                break;
        }
    }

    /**
     * Counterpart of the two hideProgressBar methods; the photo view stays hidden until one of
     * them runs.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);

        imageView.setVisibility(View.GONE);
    }

    /**
     * Shows the photo view again only for non-video links, so a video page never shows an empty
     * image area.
     */
    private void hideProgressBar() {
         boolean isVideo = isVideo();

        seekBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        if (!isVideo) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On a video error the player is hidden; the error message is shown only while the fragment is
     * still attached to its activity.
     */
    public void hideProgressBar(boolean hasError) {
        boolean isVideo = isVideo();

        seekBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        if (!isVideo) {
            imageView.setVisibility(View.VISIBLE);
        }

        if (isVideo && hasError) {

            player.setVisibility(View.GONE);

            if (isAdded()) {
                pickAnswer.showError(R.string.no_video_available);
            }
        }
    }

    /**
     * The check ignores case, so "clip.MP4" counts as a video while "clip.mp4?x=1" does not.
     */
    private boolean isVideo() {
        return (imageLink != null && imageLink.toLowerCase().endsWith(".mp4"));
    }

    /**
     * Sets the value directly; since touches are swallowed, only calls to this method move the
     * bar.
     */
    public void updateSeekbar(int seconds) {
         seekBar.setProgress(seconds);
    }

    @Override
    public void playFinished() {

        if (!pickAnswer.isReview() && pickAnswer.isExam()) {
            if (!pickAnswer.isTimerAlreadyStarted()) {
                pickAnswer.startTimer();
            }
        }
    }

    /**
     * The confirm dialog's yes button hands control to the activity's permission check; the no
     * button has no listener and just closes the dialog.
     */
    private View.OnClickListener getReportOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KTHelper.showAlertDialogWithoutTitle(getActivity(), R.string.report_sure_msg, R.string.report_sure_yes_button, R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                reportController.checkPermissionsToReport();
                            }
                        },
                        null);
            }
        };
    }

    /**
     * Screenshot and mail run in that order; when the capture fails, a snackbar has already been
     * shown and createEmailTemplate returns without opening a mail app.
     */
    public void takeScreenshotAndSendEmail(Context context) {
        if (question != null) {
            File screenshotFile = takeScreenshot(context);
            createEmailTemplate(question.getQuestionId(), screenshotFile);
        }
    }


    /**
     * Grabs the window's root view through its drawing cache and writes it as a JPEG in the app's
     * external files directory, named after the current time. Any exception shows a snackbar and
     * returns null.
     */
    private File takeScreenshot(Context context) {
        try {
            Date now = new Date();
            DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

            String path = context.getExternalFilesDir(null).getAbsolutePath() + "/" + now + ".jpg";

            // create bitmap screen capture
            View rootView = getActivity().getWindow().getDecorView().getRootView();
            // The cache is turned on only long enough to copy it into a separate bitmap, so the
            // copy stays valid after the cache is turned off.
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);

            File imageFile = new File(path);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            return imageFile;
        } catch (Exception e) {
            e.printStackTrace();
            snackbarController.showSnackbar(R.string.screenshot_failed);
        }

        return null;
    }

    private void createEmailTemplate(int questionId, File screenShotImage) {
        if (screenShotImage == null) {
            return;
        }

        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            // The subject has the shape "[KreszTeszt] [Android] [version] [id]". The version part
            // is left out when it is empty, giving for example "[KreszTeszt] [Android] [42]". The
            // last part is the question id.
            String subject = "[KreszTeszt] [Android]";
            String appVersion = KTHelper.getAppVersion(getActivity());
            if (!appVersion.isEmpty()) {
                subject = subject + " [" + appVersion + "]";
            }

            subject += " [" + questionId + "]";

            final String to = "feedback@mail.example";

            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            // The screenshot is attached as a file Uri pointing at the JPEG written by
            // takeScreenshot.
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(screenShotImage));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Tisztelt Minta Kft., \n\n" +
                    "az alábbi képen található kérdéssel kapcsolatosan szeretném jelezni az alábbi észrevételemet: hibás.\n\nÜdvözlettel,\n");
            // A chooser lets the user pick the mail app; any exception on this path shows the
            // no-email-app snackbar instead.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (Exception e) {
            e.printStackTrace();
            snackbarController.showSnackbar(R.string.no_email_app);
        }
    }

    /**
     * Simulates a tap on the B card, which runs whatever listener that card has at that moment, or
     * nothing if it has none.
     */
    public void mock() {
        bLayout.performClick();
    }
}

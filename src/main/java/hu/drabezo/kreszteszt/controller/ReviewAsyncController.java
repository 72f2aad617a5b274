package hu.drabezo.kreszteszt.controller;

import android.content.Context;

import hu.drabezo.kreszteszt.model.Question;

import java.util.ArrayList;

/**
 * Callback for loading the questions of a history entry for review.
 */
public interface ReviewAsyncController {
    void showLoadingIndicator();

    void hideProgressIndicator();

    void downloadFinished(ArrayList<Question> questions);

    void showErrorTextView();

    void logout();

    Context getContext();
}

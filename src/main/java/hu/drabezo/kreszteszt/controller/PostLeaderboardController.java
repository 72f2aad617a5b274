package hu.drabezo.kreszteszt.controller;

import android.content.Context;

import hu.drabezo.kreszteszt.model.leaderboard.PostLeaderboardResponse;

/**
 * Callback for posting a result to the leaderboard: start, then finish with the response, or
 * null on failure.
 */
public interface PostLeaderboardController {
    void start();

    void finish(PostLeaderboardResponse response);

    Context getContext();
}

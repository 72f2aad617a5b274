/*
 * Callback contract for loading the leaderboard: start, finish with LeaderboardResponse, and a
 * Context.
 */
package hu.drabezo.kreszteszt.controller;

import android.content.Context;

import hu.drabezo.kreszteszt.model.leaderboard.LeaderboardResponse;

public interface LoadLeaderboardController {
    void start();
    void finish(LeaderboardResponse response);
    Context getContext();
}

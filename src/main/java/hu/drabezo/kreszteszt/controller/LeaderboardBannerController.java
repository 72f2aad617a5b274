/*
 * Single-method contract asking the implementer to show the leaderboard banner.
 */
package hu.drabezo.kreszteszt.controller;

public interface LeaderboardBannerController {
    public void showLeaderboardBanner();
}

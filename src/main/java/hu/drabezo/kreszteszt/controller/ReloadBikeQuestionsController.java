package hu.drabezo.kreszteszt.controller;

/**
 * Callback for reloading the bike questions: start before, finish after the reload.
 */
public interface ReloadBikeQuestionsController {
    void start();

    void finish();
}

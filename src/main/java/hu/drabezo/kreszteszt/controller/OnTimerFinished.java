package hu.drabezo.kreszteszt.controller;

/**
 * Called on the main thread when the question timer runs out.
 */
public interface OnTimerFinished {
    void onTimerFinished();
}

package hu.drabezo.kreszteszt.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Per-question countdown shown in the given TextView. Runs on the main looper, so
 * OnTimerFinished is called on the main thread.
 */
public class TimerController {
    /**
     * Time allowed for one question.
     */
    private static final long QUESTION_TIME_MILLIS = 60000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final TextView timerView;
    private OnTimerFinished onTimerFinished;
    private boolean isStarted;
    /**
     * Time counted before the current run; resumedAt is -1 while the count is not running.
     */
    private long elapsedMillis;
    private long resumedAt = -1;

    public TimerController(Context context, TextView timerView) {
        this.timerView = timerView;
    }

    public void setOnTimerFinished(OnTimerFinished onTimerFinished) {
        this.onTimerFinished = onTimerFinished;
    }

    /**
     * Starts a fresh count for the current question.
     */
    public void start() {
        stop();
        elapsedMillis = 0;
        isStarted = true;
        restart();
    }

    /**
     * Pauses the count and keeps the time elapsed so far.
     */
    public void stop() {
        handler.removeCallbacks(tick);
        if (resumedAt >= 0) {
            elapsedMillis += SystemClock.uptimeMillis() - resumedAt;
            resumedAt = -1;
        }
    }

    /**
     * Resumes a paused count. Does nothing when no count was started or it already runs.
     */
    public void restart() {
        if (!isStarted || resumedAt >= 0) {
            return;
        }
        resumedAt = SystemClock.uptimeMillis();
        tick();
    }

    public void hide() {
        timerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Whole seconds counted since start, at most the question time; 0 before any start.
     */
    public long getSecondsAfterStart() {
        return Math.min(getElapsedMillis(), QUESTION_TIME_MILLIS) / 1000;
    }

    private long getElapsedMillis() {
        return elapsedMillis + (resumedAt >= 0 ? SystemClock.uptimeMillis() - resumedAt : 0);
    }

    /**
     * Shows the whole seconds left, rounded up, and runs again when the shown value changes.
     */
    private void tick() {
        long left = QUESTION_TIME_MILLIS - getElapsedMillis();
        if (left <= 0) {
            stop();
            isStarted = false;
            timerView.setText(DateUtils.formatElapsedTime(0));
            if (onTimerFinished != null) {
                onTimerFinished.onTimerFinished();
            }
        } else {
            timerView.setText(DateUtils.formatElapsedTime((left + 999) / 1000));
            handler.postDelayed(tick, (left - 1) % 1000 + 1);
        }
    }
}

/*
 * Extends the library's standard player only to pass the end-of-playback event to one listener,
 * which setListener sets.
 */
package hu.drabezo.kreszteszt.views.video;

import android.content.Context;
import android.util.AttributeSet;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import hu.drabezo.kreszteszt.interfaces.IKTVideoPlayer;

/**
 * Video player that tells its listener when playback reaches the end.
 */
public class KTVideoPlayer extends JCVideoPlayerStandard {
    private IKTVideoPlayer listener;

    public KTVideoPlayer(Context context) {
        super(context);
    }

    public KTVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(IKTVideoPlayer listener) {
        this.listener = listener;
    }

    @Override
    public void onAutoCompletion() {
        // The library's own completion handling runs first, then the listener is told; with no
        // listener set, nothing more happens.
        super.onAutoCompletion();
        if (listener != null) {
            listener.playFinished();
        }
    }
}

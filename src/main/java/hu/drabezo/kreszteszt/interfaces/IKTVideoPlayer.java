/*
 * One no-argument callback, playFinished, for reacting when video playback ends.
 */
package hu.drabezo.kreszteszt.interfaces;

public interface IKTVideoPlayer {

    void playFinished();

}

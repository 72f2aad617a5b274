/*
 * One no-argument callback, bannerClosed, for reacting when a banner is dismissed.
 */
package hu.drabezo.kreszteszt.interfaces;

public interface BannerOnCloseListener {
    void bannerClosed();
}

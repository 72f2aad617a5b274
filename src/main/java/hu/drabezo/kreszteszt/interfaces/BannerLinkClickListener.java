/*
 * One no-argument callback, onClick, for reacting to a banner link.
 */
package hu.drabezo.kreszteszt.interfaces;

public interface BannerLinkClickListener {
    void onClick();
}

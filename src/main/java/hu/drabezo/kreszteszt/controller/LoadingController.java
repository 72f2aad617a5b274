/*
 * Contract for showing and hiding a loading indicator around work.
 */
package hu.drabezo.kreszteszt.controller;

public interface LoadingController {
    void showLoading();

    void hideLoading();
}

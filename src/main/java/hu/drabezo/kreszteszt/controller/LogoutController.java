/*
 * Single-method contract for starting logout with an alert shown.
 */
package hu.drabezo.kreszteszt.controller;

public interface LogoutController {
    void logoutWithAlert();
}

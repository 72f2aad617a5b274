/*
 * Callback contract that receives the new step index from a dashboard pager.
 */
package hu.drabezo.kreszteszt.controller;

public interface DashboardPagerController {
    void stepChanged(int step);
}

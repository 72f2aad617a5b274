/*
 * One action that checks permissions before a report is made.
 */
package hu.drabezo.kreszteszt.interfaces;

public interface ReportController {
    void checkPermissionsToReport();
}

/*
 * Callbacks asking the implementer to show connection progress or an error.
 */
package net.bririvex.assistant;

public interface IConnectionHandling {
    void showProgressDlg();

    void showConnectionErrorDlg();
}

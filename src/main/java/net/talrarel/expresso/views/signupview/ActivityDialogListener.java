/*
 * Callbacks through which signup steps ask the host to show dialogs.
 */
package net.talrarel.expresso.views.signupview;

public interface ActivityDialogListener {
    void showDialogAtActivity(String title, String message);

    void showTwoButtonDialogAtActivity(String title, String message);
}

/*
 * Reports which dialog button was pressed, with a Bundle of arguments.
 */
package net.bririvex.assistant.definitions.listeners;

import android.os.Bundle;

public interface IDialogActionListener {
    enum BUTTON { POSITIVE, NEGATIVE, NEUTRAL }
    void onButtonPressed(BUTTON button, Bundle args);
}

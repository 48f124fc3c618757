/*
 * Implements IDialogActionListener with an empty onButtonPressed, so every button press and its
 * bundle are ignored.
 */
package net.bririvex.assistant.stub;

import android.os.Bundle;

import net.bririvex.assistant.definitions.listeners.IDialogActionListener;

public class DialogActionListenerStub implements IDialogActionListener {
    @Override
    public void onButtonPressed(BUTTON result, Bundle bundle) {

    }
}

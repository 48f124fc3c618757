package net.bririvex.assistant;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.bririvex.assistant.handlers.ConnectionDisruptionHandler;
import net.bririvex.assistant.handlers.ConnectionEventsHandler;

/**
 * This Fragment holds the connection handlers and retains itself across
 * configuration changes.
 */
public class RetainedFragment extends Fragment {

    // data object we want to retain
    private ConnectionEventsHandler fConnectionEventsHandler;
    /**
     * Kept with the fragment across configuration changes, so the handlers outlive a recreated
     * activity.
     */
    private ConnectionDisruptionHandler fPingHandler;
    private ConnectionDisruptionHandler fDisruptionsHandler;

    // this method is only called once for this fragment
    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    /**
     * Each getter returns null until its matching setter has run; no setter checks for null.
     */
    public void setConnHandler(ConnectionEventsHandler pConnectionHandler) {
        this.fConnectionEventsHandler = pConnectionHandler;
    }

    public ConnectionEventsHandler getConnHandler() {
        return this.fConnectionEventsHandler;
    }

    public void setPingHandler(ConnectionDisruptionHandler pPingHandler) {
        this.fPingHandler = pPingHandler;
    }

    public ConnectionDisruptionHandler getPingHandler() {
        return this.fPingHandler;
    }

    public ConnectionDisruptionHandler getDisruptionsHandler() {
        return this.fDisruptionsHandler;
    }

    public void setDisruptionsHandler(ConnectionDisruptionHandler pDisruptionsHandler) {
        this.fDisruptionsHandler = pDisruptionsHandler;
    }
}

/*
 * Records which lifecycle callback an activity last passed through, with a substate, and keeps the
 * five latest transitions newest-first. Each override calls super and then records; the
 * single-argument setState keeps the current substate, so RESTORED from onCreate carries through
 * later phases until a subclass changes it.
 */
package net.bririvex.assistant;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class StateActivity extends AppCompatActivity {

    /**
     * Example: a sixth entry goes in at index 0, the size becomes 6, and the entry at index 5 is
     * removed, leaving 5.
     */
    private static final int HISTORY_CAPACITY = 5;

    protected enum STATE {CREATING, RESUMED, PAUSED, STARTED, STOPPED, RESTARTING}

    protected enum SUBSTATE {NORMAL, RESTORED, RESTARTED, GROUPS_CHANGED}

    public static class StateHistory {
        public STATE state;
        public SUBSTATE substate;

        public StateHistory(STATE state, SUBSTATE substate) {
            this.state = state;
            this.substate = substate;
        }
    }

    protected STATE fActivityState;
    protected SUBSTATE fActivitySubstate;
    protected final List<StateHistory> fStateHistory = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A non-null bundle means the activity is being recreated from saved state.
        setState(STATE.CREATING, bundle == null ? SUBSTATE.NORMAL : SUBSTATE.RESTORED);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setState(STATE.RESTARTING);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setState(STATE.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setState(STATE.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setState(STATE.PAUSED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        setState(STATE.STOPPED);
    }

    /**
     * With addToHistory false only the current state changes and the history is left as it is.
     */
    protected void setState(STATE state, SUBSTATE substate, boolean addToHistory) {
        fActivityState = state;
        fActivitySubstate = substate;
        if (!addToHistory) return;
        fStateHistory.add(0, new StateHistory(state, substate));
        // newest entries are at the front; drop the oldest one
        if (fStateHistory.size() > HISTORY_CAPACITY) fStateHistory.remove(fStateHistory.size() - 1);
    }

    /**
     * Both parts must match.
     */
    protected boolean isState(STATE state, SUBSTATE substate) {
        return fActivityState == state && fActivitySubstate == substate;
    }

    protected void setState(STATE state, SUBSTATE substate) {
        setState(state, substate, true);
    }

    protected void setState(STATE state) {
        setState(state, fActivitySubstate);
    }
}

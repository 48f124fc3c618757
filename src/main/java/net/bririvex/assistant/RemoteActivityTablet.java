/*
 * Runs the tablet screen, where the remotes list sits beside a container that holds the current
 * remote fragment, always tagged "frag" and an EmptyFragment when no remote is open. Opening a
 * remote slides the container left so it covers the list up to the icons column; closing it slides
 * it back to the list's right edge. The animations compute the widths and margin, which are saved
 * in the bundle and reapplied on resume by initExpandedContainerView. During each slide the list's
 * click listener is detached and it is reattached when the slide ends, so rows can't be clicked
 * mid-animation.
 */
package net.bririvex.assistant;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import net.bririvex.assistant.definitions.adapters.RemotesListGroupsAdapter;
import net.bririvex.assistant.definitions.base.RemoteDefinition;
import net.bririvex.assistant.definitions.listeners.AllowedRemotesChangedListener;
import net.bririvex.assistant.definitions.listeners.IRemoteDisplayer;
import net.bririvex.assistant.fragments.BaseFragment;
import net.bririvex.assistant.fragments.EmptyFragment;
import net.bririvex.assistant.fragments.RemotesListFragment;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.StateActivity.STATE;
import net.bririvex.assistant.stub.AnimatorListenerStub;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.view.CustomToolbar;
import net.bririvex.utils.Log;

public class RemoteActivityTablet extends RemoteActivityBase implements AdapterView.OnItemClickListener, IRemoteDisplayer {

    /**
     * Length in milliseconds of both the show and hide slide animations.
     */
    public static final long kAnimationDuration             = 300;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    public static final String LIST_WIDTH                   = "listWidth";
    public static final String ICONS_COLUMN_WIDTH           = "iconsColumnWidth";
    public static final String HOLDER_WIDTH                 = "holderWidth";
    public static final String CONTAINER_NEGATIVE_MARGIN    = "containerNegativeMargin";
    public static final String REMOTES_LIST_EXPANDED        = "remotesListExpanded";

    /**
     * Set in animateRemoteHide from the remotes_list_width dimension.
     */
    private int fRemotesListWidth;
    /**
     * Width of the icon plus its horizontal margins, measured in animateRemoteShow and used to
     * size the collapsed container.
     */
    private int fIconsColumnWidth;
    /**
     * Screen width minus the list width, set in animateRemoteHide and carried through the bundle.
     */
    private int fActivityHolderWidth;
    /**
     * Holds the remote fragment; both animations move its x position and rewrite its layout
     * params.
     */
    private RelativeLayout fRemoteContainerView;

    // margin = -(fListWidth - fLeftColumnWidth)
    private int fContainerNegativeMargin = 0;
    /**
     * Becomes true once the collapsed layout has been applied, so handleResumeActivity doesn't
     * apply it again.
     */
    private boolean fContainerInitialized = false;

    private static final String TAG = RemoteActivityTablet.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remotes_list_layout);
        fCustomToolbar = (CustomToolbar) findViewById(R.id.actual_toolbar);
        
        // If activity revived from a crashed/killed state, retrieve the UUID so as to restore state
        restoreLastActiveRemote(savedInstanceState);

        // Create a new instance of the list's adapter.
        fRemotesListGroupsAdapter = new RemotesListGroupsAdapter(this);

        // The widths start at zero here; onRestoreInstanceState runs after onCreate, so saved
        // values replace them on recreation.
        fRemoteContainerView = (RelativeLayout) findViewById(R.id.remoteContainer);
        fActivityHolderWidth = 0;
        fRemotesListWidth = 0;

        // find out if there are fragments already added (activity was revived by the OS,
        // or activity was rotated so widow is original but fragment references are lost)
        FragmentManager fm = getSupportFragmentManager();

        // On a fresh start an empty placeholder goes under the "frag" tag, which the else branch
        // looks up after recreation.
        if (savedInstanceState == null) {
            fCurrentRemoteView = new EmptyFragment();
            FragmentTransaction f = fm.beginTransaction();
            f.replace(R.id.remoteContainer, fCurrentRemoteView, "frag");
            f.commit();
        } else {
            // the Frame Layout should be already populated with the active remote,
            // so find the fragment reference pointer
            fCurrentRemoteView = (BaseFragment) fm.findFragmentByTag("frag");
        }

        // Any dialog that uses this listener closes the open remote when it is dismissed.
        fOnDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideRemote();
            }
        };
    }

    @Override
    protected void onResume() {
        setToolbar();

        // Installed on every resume and cleared in onPause; runOnUiThread keeps the refresh on the
        // UI thread whatever thread calls back.
        fGroupManager.setAllowedRemotesListener(new AllowedRemotesChangedListener() {
            @Override
            public void onAllowedRemotesChange(final ArrayList<RemoteDefinition> pRemotes) {
                RemoteActivityTablet.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fRemotesList.forceRefresh();
                    }
                });
            }
        });

        fRemotesList = (RemotesListFragment) getSupportFragmentManager().findFragmentById(R.id.remotes_list_fragment);
        // The history entry at index 1 is read as the state before the current one.
        StateHistory previousState = fStateHistory.get(1);

        // Groups changed while restarting: close the remote, show a new empty fragment, and reset
        // the substate to NORMAL so this branch doesn't run again.
        if(previousState.state == STATE.RESTARTING && fActivitySubstate == SUBSTATE.GROUPS_CHANGED) {
            hideRemote();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            // Initialise empty Fragment
            fCurrentRemoteView = new EmptyFragment();
            fragmentTransaction.replace(R.id.remoteContainer, fCurrentRemoteView, "frag");
            fragmentTransaction.commit();

            setState(STATE.RESTARTING, SUBSTATE.NORMAL);
        } else if(previousState.state == STATE.CREATING && fActivitySubstate == SUBSTATE.GROUPS_CHANGED) {
            hideRemote();
            setState(STATE.CREATING, SUBSTATE.NORMAL);
        } else if(previousState.substate == SUBSTATE.RESTORED && fActivitySubstate == SUBSTATE.GROUPS_CHANGED) {
            fRemotesListExpanded = true;
            fRemotesList.setSelected(-1);
            fLastActiveRemote = null;
        }

        handleActiveGroup();
        scrollToPositionAndLoadView();

        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Detaching both listeners keeps callbacks from reaching the paused activity.
        fGroupManager.setAllowedRemotesListener(null);
        fRemotesList.setOnRemoteClickListener(null);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        fRemotesListExpanded = savedInstanceState.getBoolean(REMOTES_LIST_EXPANDED);
        // A missing icons width reads as -1 and a missing margin as 0.
        fIconsColumnWidth = savedInstanceState.getInt(ICONS_COLUMN_WIDTH, -1);
        fContainerNegativeMargin = savedInstanceState.getInt(CONTAINER_NEGATIVE_MARGIN);
        fActivityHolderWidth = savedInstanceState.getInt(HOLDER_WIDTH, 0);
        fRemotesListWidth = savedInstanceState.getInt(LIST_WIDTH, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Make sure to call the super method so that the states of our views
        // are saved
        super.onSaveInstanceState(outState);

        // Save the list and container layout state
        outState.putBoolean(REMOTES_LIST_EXPANDED, fRemotesListExpanded);

        outState.putInt(ICONS_COLUMN_WIDTH, fIconsColumnWidth);
        outState.putInt(CONTAINER_NEGATIVE_MARGIN, fContainerNegativeMargin);
        outState.putInt(HOLDER_WIDTH, fActivityHolderWidth);
        outState.putInt(LIST_WIDTH, fRemotesListWidth);
    }

    /**
     * Searches the active remotes for the one whose UUID equals fLastActiveRemote; on the first
     * match it scrolls the list to that index if the remote is allowed, or calls
     * checkRemoteEnabled otherwise. If no remote is remembered, the list is null, or nothing
     * matches, it does nothing.
     */
    public void scrollToPositionAndLoadView() {
        //get the new position
        ArrayList<RemoteDefinition> allRemotes = fGroupManager.getActiveRemotes();
        RemoteDefinition cRemote;
        boolean allowed;

        if(fLastActiveRemote == null || allRemotes == null)
            return;

        for (int i = 0, size = allRemotes.size(); i < size; i++) {
            cRemote = allRemotes.get(i);

            if(fLastActiveRemote == null) {
                Log.e(this, "scrollToPositionAndLoadView", "fLastActiveRemote is null, returning");
                return;
            }

            // Recomputed on each pass, but only used for the matching entry.
            allowed = fGroupManager.getAllowedRemotes().contains(fLastActiveRemote);

            if(fLastActiveRemote.equals(cRemote.getID())) {
                if(allowed) fRemotesList.scrollToPosition(i);
                else        checkRemoteEnabled();

                return;
            }
        }
    }

    @Override
    protected void handleResumeActivity(boolean pResumeActiveRemote) {
        {
            // Every resume path reattaches the list's click listener, which onPause removed.
            fRemotesList.setOnRemoteClickListener(this);
        }

        // A restored activity with a remote open (list collapsed) gets its saved container
        // geometry back, once.
        if(fActivityState == STATE.RESUMED &&
           fActivitySubstate == SUBSTATE.RESTORED && !fRemotesListExpanded && !fContainerInitialized ) {
                initExpandedContainerView();
        }

        // Reopens the remembered remote after a restart, or whenever the caller asks for it.
        if(((fActivityState == STATE.RESUMED) && (fActivitySubstate == SUBSTATE.RESTARTED)) || pResumeActiveRemote) {
            scrollToPositionAndLoadView();
        }
    }

    @Override
    public void dismissListLoop() {
        if (fCurrentRemoteView != null) {
            fCurrentRemoteView.onDeactivate();
        }
    }

    @Override
    protected void onOpenRemote(int position) {
        showRemote(position);
    }

    @Override
    public void onBackPressed() {
        // The base class gets the first chance to consume the back press.
        if(handleBackPress()) return;

        // With no remote open, back leaves the activity; otherwise the remote is closed only if
        // its fragment's onBackPressed returns true.
        if(fCurrentRemoteView instanceof EmptyFragment) {
            fLastActiveRemote = null;
            super.onBackPressed();
        } else if(fCurrentRemoteView.onBackPressed()) {
            dismissListLoop();
            hideRemote();
        }
    }

    /**
     * Rebuilds the collapsed layout from the saved values without measuring views: for a 1280 px
     * display and a 96 px icons column the container is 1184 px wide, and its right margin and x
     * both take the saved negative margin.
     */
    public void initExpandedContainerView() {
        Log.i(this, "-------------------------------------------- initExpandedContainerView( RemoteListActivity ) ");

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fRemoteContainerView.getLayoutParams();
        params.rightMargin = fContainerNegativeMargin;
        params.width = width - fIconsColumnWidth;
        fRemoteContainerView.setLayoutParams(params);

        fRemoteContainerView.setX(fContainerNegativeMargin);
        fContainerInitialized = true;
    }


    @Override
    public void showRemote(int position) {
        // activateRemote runs before the range check; an out-of-range position changes neither the
        // list nor the toolbar.
        activateRemote(position);

        if (position < fGroupManager.getActiveRemotes().size()){
            fRemotesList.setSelected(position);
            fRemotesList.forceRefresh();

            // An expanded list means the container must slide over it; if it is already collapsed
            // the fragment is told at once that the animation is done.
            if (fRemotesListExpanded) {
                RemoteActivityTablet.this.animateRemoteShow();
            } else {
                fCurrentRemoteView.onAnimationFinished();
            }

            fCustomToolbar.setActionBarMode(CustomToolbar.MODE.STANDARD, false);
        }
    }

    public void animateRemoteShow() {
        Log.i(TAG, "----------------------------Enter animateRemoteShow");

        // The column width is measured from the remoteIcon view, e.g. 8 + 8 margins plus an 80 px
        // icon gives 96.
        final ImageView tv = (ImageView) findViewById(R.id.remoteIcon);
        final RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();

        // Get Final state layout params
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fRemoteContainerView.getLayoutParams();

        // Column size is the icon width plus its horizontal margins
        fIconsColumnWidth = imageParams.leftMargin + imageParams.rightMargin + tv.getWidth();

        // the container fills the holder next to the icons column
        int activityRightWidth;

        // E.g. a 1280 px holder minus a 96 px column gives a 1184 px container.
        activityRightWidth = findViewById(R.id.remotesActivityHolder).getWidth() - fIconsColumnWidth;
        params.width = activityRightWidth;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        // E.g. a 400 px list and a 96 px column give a right margin of -304.
        fContainerNegativeMargin = -fRemotesList.getWidth() + fIconsColumnWidth;
        params.rightMargin = fContainerNegativeMargin;


        // Slides the container's left edge to the end of the icons column.
        ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(fRemoteContainerView, "x", fIconsColumnWidth).setDuration(kAnimationDuration);

        fRemoteContainerView.setLayoutParams(params);

        // The expanded flag turns false and clicks come back only when the slide ends, and only if
        // a fragment is present.
        rightAnimator.addListener(new AnimatorListenerStub() {
            @Override
            public void onAnimationStart(Animator pAnimation) {
                fRemotesList.setOnRemoteClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (fCurrentRemoteView != null) {
                    fCurrentRemoteView.onAnimationFinished();
                    fRemotesListExpanded = false;
                    fContainerInitialized = true;
                    fRemotesList.setOnRemoteClickListener(RemoteActivityTablet.this);
                }
            }
        });

        rightAnimator.start();
    }


    @Override
    public void hideRemote() {
        TasksManager.instance.setModeOnlyPing(true);
        fCustomToolbar.setSearchEnabled(false);

        // Only does the teardown while a row is selected; with none selected it only disables the
        // up arrow.
        if (fRemotesList.getSelected() != ListView.INVALID_POSITION) {
            fLastActiveRemote = null;
            fRemotesList.setSelected(ListView.INVALID_POSITION);

            // Logs the quit metric and deactivates only when the fragment is active.
            if (fCurrentRemoteView.isActive()) {
                MetricsEventHandler.trackEvent(fCurrentRemoteView.getRemoteDef().getMetricsCategory(), "quit_remote", "", 0);
                fCurrentRemoteView.onDeactivate();
            }

            fRemotesList.forceRefresh();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            // Remove current fragment
            fragmentTransaction.remove(fCurrentRemoteView);

            // Initialise empty Fragment
            fCurrentRemoteView = new EmptyFragment();
            fragmentTransaction.add(R.id.remoteContainer, fCurrentRemoteView, "frag");
            fragmentTransaction.commit();

            forceHideKeyboard();
            fRemotesList.notifyDataSetChanged();
            animateRemoteHide();

            // Puts the toolbar back in list mode; the flag is true while restarting with either a
            // NORMAL or a GROUPS_CHANGED substate.
            fCustomToolbar.setActionBarMode(CustomToolbar.MODE.LIST, isState(STATE.RESTARTING, SUBSTATE.NORMAL) || isState(STATE.RESTARTING, SUBSTATE.GROUPS_CHANGED));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void animateRemoteHide() {
        // Get Final state layout params
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fRemoteContainerView.getLayoutParams();

        // E.g. a 1280 px screen and a 400 px list give an 880 px container.
        fRemotesListWidth = getResources().getDimensionPixelSize(R.dimen.remotes_list_width);
        // move the container view all the way to the right
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int activityRightWidth = screenWidth - fRemotesListWidth;

        fActivityHolderWidth = activityRightWidth;

        params.width = activityRightWidth;
        fContainerNegativeMargin = 0;
        params.rightMargin = 0;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        // Slides the container back to the list's right edge.
        ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(fRemoteContainerView, "x", fRemotesListWidth).setDuration(kAnimationDuration);
        rightAnimator.addListener(new AnimatorListenerStub() {
            @Override
            public void onAnimationStart(Animator pAnimation) {
                fRemotesList.setOnRemoteClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animator pAnimation) {
                // The new params are applied only after the slide, so the container keeps its old
                // width while it moves; then the list counts as expanded again.
                fRemoteContainerView.setLayoutParams(params);
                fRemotesListExpanded = true;
                fRemotesList.setOnRemoteClickListener(RemoteActivityTablet.this);
            }
        });

        rightAnimator.start();
    }


    // Action Bar Up Arrow menu Handling
    @Override
    public void onHomeClicked() {
        // The toolbar's up arrow closes the open remote the same way dialog dismissal does.
        hideRemote();
    }
}

/*
 * Wraps a platform ActionMode for subclasses: activate starts a mode from an activity or a view,
 * and ActionModeCallback forwards create, prepare, click and destroy to the abstract hooks,
 * passing item ids rather than MenuItem objects. finish ends whichever of the action mode or the
 * ActionContext is held, and invalidate re-runs preparation on the live mode.
 */
package net.bririvex.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public abstract class CustomActionMode
{
    public static final int kMinVersionWithActionMode = 11;
    private ActionMode fActionMode;
    private ActionContext fActionContext;

    /**
     * Activities without an action bar are skipped.
     */
    public static void setDisplayHomeAsUpEnabled(Activity activity, boolean showHomeAsUp)
    {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    public void activate(Activity activity)
    {
        // If onCreate returns false the platform starts no mode and null is stored.
        fActionMode = activity.startActionMode(new ActionModeCallback());
    }

    public void activate(View view)
    {
        fActionMode = view.startActionMode(new ActionModeCallback());
    }

    public void finish()
    {
        if (fActionMode != null)
        {
            // Finishing the mode makes the platform call onDestroyActionMode, which runs
            // onDestroy; clearing the field makes a second finish do nothing.
            fActionMode.finish();
            fActionMode = null;
        }
        else if (fActionContext != null)
        {
            fActionContext.closeContext();
            fActionContext = null;
        }
    }

    public void invalidate()
    {
        if (fActionMode != null)
        {
            // The platform then calls onPrepareActionMode again, which reaches onPrepare with the
            // menu.
            fActionMode.invalidate();
        }
    }

    public abstract boolean onCreate(ActionMode mode, Menu menu);
    public abstract void onDestroy();
    /**
     * Receives either a menu with a null view on the action mode path, or a null menu with the
     * custom view on the ActionContext path.
     */
    public abstract boolean onPrepare(Menu menu, View view);
    public abstract boolean onActionItemClicked(int id);

    public abstract View onCreate(View.OnClickListener listener);

    private class ActionContext
    {
        private View fContextView;
        private LocalOnClickListener fLocalClickListener = new LocalOnClickListener();

        private class LocalOnClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View v)
            {
                onActionItemClicked(v.getId());
            }
        }

        private void openContext()
        {
            if (fContextView == null)
            {
                fContextView = onCreate(fLocalClickListener);
                onPrepare(null, fContextView);
            }
        }

        public void closeContext()
        {
            if (fContextView != null)
            {
                CloseAnimator.animate(fContextView);
                fContextView = null;
            }

            onDestroy();
        }
    }

    private class ActionModeCallback implements ActionMode.Callback
    {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            return onCreate(mode, menu);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            onDestroy();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            return onPrepare(menu, null);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            return CustomActionMode.this.onActionItemClicked(item.getItemId());
        }
    }

}

/*
 * Abstract base for fragments that show a RemoteDefinition. Subclasses supply their view through
 * createRootView, which the final onCreateView calls. State is ACTIVE from onResume until
 * onDeactivate or setActive(false), and subclasses use it to ignore late results. The options menu
 * is built from the definition's menu resource plus remote_loaded: ordinary items are copied into
 * the activity's menu, and items in the overflow group go to the CustomToolbar. The host must be a
 * RemoteActivityBase, and setRemoteDef must run before the menu is created.
 */
package net.bririvex.assistant.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import net.bririvex.assistant.R;
import net.bririvex.assistant.RemoteActivityBase;
import net.bririvex.assistant.definitions.RemoteProperties;
import net.bririvex.assistant.definitions.base.IBaseLayoutFunctionality;
import net.bririvex.assistant.definitions.base.RemoteDefinition;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.GenericTask;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.view.CustomToolbar;
import net.bririvex.utils.Log;

public abstract class BaseFragment extends Fragment implements IBaseLayoutFunctionality {

	protected Context			fContext;
	protected RemoteProperties	fProperties;
	protected RemoteDefinition	fRemoteDef;
	protected String			fMetricsCategory;
	protected ViewGroup			fRootView;

	/**
	 * Set only by onAnimationFinished and never reset here.
	 */
	protected boolean			fAnimationFinished	= false;

	enum STATE {
		ACTIVE,
		NOT_ACTIVE
	};

	protected STATE	fState	= STATE.NOT_ACTIVE;

	/**
	 * The base reports false; subclasses override it to report loaded data.
	 */
	public boolean isLoaded() {
		return false;
	}

	public abstract ViewGroup createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(this, "onActivityCreated");
		// Menu participation starts here, so onCreateOptionsMenu runs only after the activity
		// exists.
		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The instance is retained across configuration changes, so fields such as fRemoteDef
		// survive, while the root view is rebuilt each time.
		setRetainInstance(true);
		Log.v(this, "onCreateView");
		fRootView = createRootView(inflater, container, savedInstanceState);
		return fRootView;
	}

	@Override
	public void onResume() {
		// The state is set before super.onResume. The cast throws ClassCastException if the host
		// is not a RemoteActivityBase, and search is switched off on every resume.
		fState = STATE.ACTIVE;
		CustomToolbar toolbar = ((RemoteActivityBase) getActivity()).getToolbar();
		toolbar.setSearchEnabled(false);
		super.onResume();
	}

    public void setContext(Context context) {
        fContext = context;
    }

	public ViewGroup getRootView() {
        return fRootView;
    }

	/**
	 * Uses the given context, not fContext.
	 */
	public SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public void onDeactivate() {
		fState = STATE.NOT_ACTIVE;
	}

	public void refresh() {

	}

	public void setMetricsCategory(String metricsCategory) {
		fMetricsCategory = metricsCategory;
	}

	public String getMetricsCategory() {
		return fMetricsCategory;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		/*
		 * The fragment's items are inflated into a separate menu and copied into the activity's menu;
		 * overflow items are handed to the toolbar instead.
		 */

		CustomToolbar toolbar = ((RemoteActivityBase) getActivity()).getToolbar();
		ArrayList<MenuItem> overflowItems = new ArrayList<MenuItem>();
		// fRemoteDef must already be set; a resource ID of 0 means the definition adds no menu of
		// its own.
		int menuId = fRemoteDef.getMenuResID();
		Menu fragmentMenu = new MenuBuilder(getActivity());

		if (menuId != 0) {
			inflater.inflate(menuId, fragmentMenu);
			copyItemsToMenu(fragmentMenu, menu, overflowItems);
			// Clearing stops the second copy pass from copying the definition's items a second
			// time.
			fragmentMenu.clear();
		}
		inflater.inflate(R.menu.remote_loaded, fragmentMenu);
		copyItemsToMenu(fragmentMenu, menu, overflowItems);

		// Overflow items are inserted at the front of the toolbar's list, ahead of its existing
		// entries, in menu order.
		toolbar.getMenuItems().addAll(0, overflowItems);
        toolbar.notifyDatasetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if( item.getItemId() == R.id.remotes_list_activity_menuitem_fit_to_page ) {
			MetricsEventHandler.trackEvent(fMetricsCategory, "fit_to_page", "", 0L);
			// The task is queued and the event logged, but the return value still comes from
			// super.
			TasksManager.instance.execute(new GenericTask(GenericTask.kCommand_FitToPage, getSharedPreferences(getActivity()) ) );
		}
		return super.onOptionsItemSelected(item);
	}
	
    private void copyItemsToMenu( Menu from, Menu to, ArrayList<MenuItem> overflowItemsList ) {
		// Numbering restarts at 1 on each call and rises only for copied items. For example, with
		// items A (order 4), an overflow item, and C (order 4), A gets 4|1=5 and C gets 4|2=6.
		int suppliedID = 1;
		MenuItem it;
		for (int i=0 ; i< from.size() ; i++) {
			it = from.getItem(i);
 			if( it.getGroupId() == R.id.menu_group_overflow ) {
				overflowItemsList.add(it);
				// Overflow items are hidden in the fragment's scratch menu and not copied.
				it.setVisible(false);
			}
			else {
				addCopyToMenu(to, from.getItem(i), suppliedID++);
			}
		}
	}

	private MenuItem addCopyToMenu( Menu menu, MenuItem item, int supplyId ) {
		// Group and item IDs are kept so that onOptionsItemSelected can match copied items by ID.
		MenuItem retval = menu.add(item.getGroupId(), item.getItemId(), supplyId | item.getOrder(), item.getTitle() );
		retval.setActionView(item.getActionView());
		retval.setIcon(item.getIcon());
		if( item.getGroupId() != R.id.menu_group_overflow ) {
			retval.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
		}
		return retval;
	}

	public void setProperties(RemoteProperties props) {
		// Existing arguments are kept; the properties are added under the "properties" key,
		// besides being cached in fProperties.
		Bundle args = getArguments();
		if ( args == null ) {
			args = new Bundle();
		}
		
		args.putParcelable("properties", props);
		setArguments(args);
		
		fProperties = props;
	}

	public boolean isActive() {
		return fState == STATE.ACTIVE;
	}

	public void setActive(boolean active) {
		fState = active ? STATE.ACTIVE : STATE.NOT_ACTIVE;
	}

	public void setRemoteDef( RemoteDefinition def ) {
		fRemoteDef = def;
		// Overwrites any category set earlier through setMetricsCategory; def must be non-null.
		setMetricsCategory(def.getMetricsCategory());
	}

	public RemoteDefinition getRemoteDef() {
		return fRemoteDef;
	}
	
	public void onAnimationFinished() {
		fAnimationFinished = true;
	}

}

/*
 * A list fragment for classes that uses a ClassListAdapter with expandable groups. It keeps the
 * names of collapsed groups in a set, which the adapter updates through expand and collapse
 * callbacks while the fragment is resumed. The set is saved in instance state and cleared on
 * deactivate. onGetListTaskResult merges task results (added, changed and deleted names) into the
 * adapter's data and holder lists, queues a GetClassAttributesTask for new or changed entries, and
 * updates the active class and the empty-list text.
 */
package net.bririvex.assistant.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.ClassListData;
import net.bririvex.assistant.definitions.adapters.ClassListAdapter;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.listeners.OnExpandStateChangeListener;
import net.bririvex.assistant.tasks.GetClassAttributesTask;
import net.bririvex.assistant.tasks.TaskFactory;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.view.VisibilityControlView;

public class ClassesListFragment extends ListFragment  implements OnExpandStateChangeListener {

	/**
	 * Cached in createRootView from a dimension resource and exposed through getfChildViewPadding.
	 */
	private float		fChildViewPadding;
	private Set<String>	fCollapsedClassItems;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// If saved state exists but holds no list, the field keeps whatever value it already had.
		if (savedInstanceState == null) {
			fCollapsedClassItems = new HashSet<String>();
		} else {
			ArrayList<String> collapsedNames = savedInstanceState.getStringArrayList("collapsedClassItems");
			if (collapsedNames != null) {
				fCollapsedClassItems = new HashSet<String>(collapsedNames);
			}
		}
	}
	
	@Override
	public void OnExpand(String groupName) {
		fCollapsedClassItems.remove(groupName);
	}

	@Override
	public void OnCollapse(String groupName) {
		fCollapsedClassItems.add(groupName);
	}
	
	public Set<String> getCollapsedNames() {
		return fCollapsedClassItems;
	}

	@Override
	public void onDeactivate() {
		super.onDeactivate();
		// Collapse state is forgotten whenever the fragment is deactivated.
		fCollapsedClassItems.clear();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as an ArrayList because a Bundle holds string lists, not sets; the order is not
		// meaningful.
		outState.putStringArrayList("collapsedClassItems", new ArrayList<String>(fCollapsedClassItems));
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Update the adapter
		ClassListAdapter adapter = (ClassListAdapter)getfItemsListAdapter();
		if (adapter != null) {
			// The listener is registered only while resumed, and the cast assumes the list adapter
			// is a ClassListAdapter.
			adapter.setOnExpandStateChangeListener(this);
		}
	}
	
	@Override
	public void onPause() {

		// Update the adapter
		ClassListAdapter adapter = (ClassListAdapter)getfItemsListAdapter();
		if (adapter != null) {
			// Removed before super.onPause, so expand changes made while paused are not recorded.
			adapter.setOnExpandStateChangeListener(null);
		}
		
		super.onPause();
	}

	@Override
	public ViewGroup createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Cache the expanded view padding dimensions
		fChildViewPadding = getResources().getDimension(R.dimen.childViewPaddingFromParent);

		return super.createRootView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onGetListTaskResult( boolean onlyRefreshList, String activeClass, ArrayList<?> added, ArrayList<?> changed, ArrayList<String> deleted, boolean clearList ) {
	
		// Results that arrive while the fragment is inactive are dropped.
		if (fState == BaseFragment.STATE.NOT_ACTIVE) {return;}

		ClassListAdapter classListAdapter = (ClassListAdapter) getfItemsListAdapter();
		ListView listView = getfItemsList();
		ProgressBar progressBar = getfProgressBar();

		if( classListAdapter == null ) {
			return;
		}

		ClassListData data = classListAdapter.getClassData();
		ClassListData holder = classListAdapter.getClassDataHolder();

		// A full reload shows the list and empties both data and holder; in refresh mode the
		// existing entries stay and only the deltas are applied.
		if( !onlyRefreshList ) {
			listView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			data.clear();
			holder.clear();
		}

		ArrayList<ClassListData> changedArray = null;

		// A non-null but empty added list still enters this branch and skips clearList;
		// changedArray then stays empty, so no task is queued.
		if (added != null || (changed != null && changed.size() > 0)) {

			changedArray = new ArrayList<ClassListData>();

			if (added != null && added.size() > 0) {
				for (String classObj : (ArrayList<String>) added) {
					// New names go into the holder with MIXED visibility, not into the visible
					// data.
					ClassListData cd = holder.add(classObj, VisibilityControlView.VISIBILITY.MIXED);
					changedArray.add(cd);
				}
			}

			if (changed != null && changed.size() > 0) {

				for (String classObj : (ArrayList<String>) changed) {

					// A changed name is looked up in the visible data first and in the holder
					// otherwise.
					ClassListData cd = data.changed(classObj);

					if (cd == null) {
						cd = holder.changed(classObj);
					}

					changedArray.add(cd);
				}
			}
		} else if (clearList) {
			// clearList empties only the visible data, and only when nothing was added or changed.
			data.clear();

		}
		if (deleted != null && deleted.size() > 0) {
			for (String classObj : deleted) {
				// Deletions touch only the visible data, not the holder.
				data.delete(classObj);
			}
		}

		if (changedArray != null && changedArray.size() > 0) {
			if (!onlyRefreshList) {
				// On a full reload the holder becomes the visible data too, so added items appear;
				// in refresh mode they stay only in the holder.
				classListAdapter.setClassDataHolder(holder);
				classListAdapter.setfClassData(holder);
			}

			// Attributes are fetched for every added or changed entry; the double cast passes the
			// list as IListData.
			TasksManager.instance.execute(new GetClassAttributesTask(this, (ArrayList<IListData>) (ArrayList<?>) changedArray, TaskFactory.COMMAND_GET_DATA));

		}

		// Track whether the active class changed
		boolean activeClassChanged = !TextUtils.equals(activeClass, classListAdapter.getActiveObject());
		classListAdapter.setActiveObject(activeClass);

		String filter = classListAdapter.getFilter();

		if (classListAdapter.isClassDataHolderEmpty()) {
			// An empty holder forces the next relist to run as a full reload.
			getRelistLooper().setOnlyRefreshList(false);
		}

		boolean rebuildLocalExpandedData = false;
		boolean invalidateListView = false;

		if (changedArray != null && changedArray.size() > 0) {

			rebuildLocalExpandedData = true;

			// apply existing filter
			if (!TextUtils.isEmpty(filter)) {
				// The filter is reapplied only when it is not empty, because the data changed
				// under it.
				classListAdapter.applyFilter(filter);
			}
			invalidateListView = true;
		}

		if (deleted != null && deleted.size() > 0) {
			rebuildLocalExpandedData = true;
			invalidateListView = true;
		}

		if (rebuildLocalExpandedData) {
			classListAdapter.rebuildLocalExpandedData();
		}

		// The adapter is notified only if data changed or the active class moved.
		if (invalidateListView || activeClassChanged) {
			classListAdapter.notifyDataSetChanged();
		}

		// Check if our list is empty
		boolean isEmpty = classListAdapter.getClassData().isEmpty();
		// Visibility follows the unfiltered class data, not the filtered adapter count.
		getfItemsEmptyListText().setVisibility( isEmpty ? View.VISIBLE : View.GONE );
	}

	@Override
	public void onError_EditLocked() {
	}

	public float getfChildViewPadding() {
		return fChildViewPadding;
	}

}

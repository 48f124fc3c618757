package net.bririvex.assistant.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.bririvex.assistant.definitions.adapters.IListAdapter;
import net.bririvex.assistant.definitions.base.IListData;

/**
 * This fragment takes its data only through onGetList_RefreshList.
 */
public class CamerasListFragment extends ListFragment {

	@Override
	public void onGetList_RefreshList(ArrayList<IListData> list) {

		// Results that arrive while the fragment is inactive are discarded.
		if (fState == BaseFragment.STATE.NOT_ACTIVE) { return; }

		fIsDataLoaded = true;

		// Grab member variables for quick access
		IListAdapter adapter = getfItemsListAdapter();
		ListView listView = getfItemsList();
		ProgressBar progressBar = getfProgressBar();
		TextView emptyTextView = getfItemsEmptyListText();
		
		// Show the listview
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		
		// Show the empty list text view if our list is empty
		if ((list == null) || (list.size() == 0)) {
			emptyTextView.setVisibility(View.VISIBLE);
		}

		if (adapter != null) {
			
			// Rebuild the adapter			
			
			ArrayList<IListData> adapterData = adapter.getData();
			adapterData.clear();
			if (list != null) adapterData.addAll(list);

			// The current filter is reapplied to the new data, so getCount below reflects the
			// filtered count.
			adapter.applyFilter(adapter.getFilter());
			adapter.notifyDataSetChanged();
			
			// Show the empty list text view if our list is empty
			emptyTextView.setVisibility((adapter.getCount() != 0) ? View.GONE : View.VISIBLE);
		}

	}

	@Override
	public void onGetListTaskResult( boolean onlyRefreshList, String activeObject, ArrayList<?> added, ArrayList<?> changed, ArrayList<String> deleted, boolean clearList ) {
	}

	@Override
	protected void updateItemsEmptyListText() {
		
		// Grab some member variables for quick access
		IListAdapter adapter = getfItemsListAdapter();
		TextView emptyTextView = getfItemsEmptyListText();
		ListView listView = getfItemsList();
		
		// Check if our list is empty
		if (adapter.getCount() == 0) {
			
			// If it's empty, display the empty list or "nothing found" message
			emptyTextView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			
			// Set the appropriate text
			if (adapter.getFilter() == null ) {
				emptyTextView.setText(properties().getEmptyListStringID());
			}
			else {
				emptyTextView.setText(properties().getNothingFoundStringID());
			}
		}
		else {
			
			// It's not empty, so just show the list view
			emptyTextView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
}

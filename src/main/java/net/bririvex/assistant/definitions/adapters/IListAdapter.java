/*
 * Declares what a list adapter offers its ListFragment: text filtering, sort-state flags, expand
 * and collapse, a selected row and an active object, row view creation, and access to IListData
 * entries by position or by name. It extends the click, touch and visibility-select listener
 * interfaces, so one adapter instance can be registered directly as the listener on its own row
 * views.
 */
package net.bririvex.assistant.definitions.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.fragments.ListFragment;
import net.bririvex.assistant.view.VisibilityControlView;

public interface IListAdapter extends View.OnClickListener, VisibilityControlView.OnVisibilitySelectListener, View.OnTouchListener {

	public ListFragment getLayout();

	public String getFilter();
	
	public void setFilter(String filter);

	public void expandAll();

	public void collapseAll();
	
	public boolean isIsDataSorted();

	public void setIsDataSorted(boolean fIsDataSorted);

	public boolean isDataSortedAscending();

	public void setDataSortedAscending(boolean fDataSortedAscending);

	public void notifyDataSetChanged();
	
	/**
	 * Takes the view, the full name and the filter text. LightsListAdapter calls it with
	 * getFilter() right after setting the row's text.
	 */
	public void setFilteredTextView(TextView theTextView, String inName, String inFilter);

	public void applyFilter(String filter);

	public void sort();
	
	public void removeSelection();
	
	public String getActiveObject();

	public void setActiveObject(final String fActiveObject);

	public void showActive();

	public View getView(int position, View convertView, ViewGroup parent);

	@Override
	public void onClick(View view);

	@Override
	public void onVisibilitySelect(VisibilityControlView view, VisibilityControlView.VISIBILITY oldVisibility,
			VisibilityControlView.VISIBILITY newVisibility);
	
	public ArrayList<IListData> getData();

	public void setData(ArrayList<IListData> fData);

	public ArrayList<IListData> getfData();

	public void setfData(ArrayList<IListData> fData);

	public int getCount();

	public Object getItem(int position);

	public long getItemId(int position);

	/**
	 * LightsListAdapter matches inName against each light hash, not the display name, and returns
	 * null when nothing matches.
	 */
	public IListData findData(String inName);
}

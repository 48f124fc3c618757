/*
 * Backs a list fragment with two lists of IListData: a full list that callers load and sort, and a
 * visible list that applyFilter rebuilds from it by case-insensitive name match and that getCount,
 * getItem and the position-based helpers read. getView reuses a recycled row only when its tag
 * holder came from the same layout resource, resets the row's colours, then hands it to the
 * subclass's bindView. Touches end in onTouch, which highlights the row and calls the item-click
 * hook and onClick, where tapping the activate area runs an activate task and records the active
 * item's name for markSelectedRow to highlight.
 */
package net.bririvex.assistant.definitions.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.RemoteProperties;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.fragments.ListFragment;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.TaskFactory;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.view.VisibilityControlView;
import net.bririvex.utils.MiscUtils;

public abstract class AListAdapter extends BaseAdapter implements IListAdapter {

	/**
	 * Owning fragment; supplies the inflater, colours, resources, the empty-list text view and the
	 * properties that pick strings and layouts.
	 */
	private ListFragment fTheLayout;
	/**
	 * Name of the item last activated through onClick; markRowAsSelected compares row names to it
	 * with equals, so while it is null no row is highlighted.
	 */
	private String fActiveObject;
	/**
	 * Visible list that getCount, getItem and markSelectedRow(int, ...) index; either the same
	 * object as fDataHolder or a filtered copy of it.
	 */
	private ArrayList<IListData> fData = new ArrayList<IListData>();
	/**
	 * Both start as the same empty list, so until a non-empty filter is applied the visible list
	 * is the full list.
	 */
	private ArrayList<IListData> fDataHolder = fData;
	private String fDataFilter;
	/**
	 * Metrics category for tracked events, set by a subclass such as CamerasListAdapter.
	 */
	protected String fCategory;
	protected View fSelectedView;
	
	public AListAdapter(ListFragment theLayout) {
		fTheLayout = theLayout;
	}
	
	/**
	 * @return the fTheLayout
	 */
	public ListFragment getLayout() {
		return fTheLayout;
	}

	/**
	 * @return the fActiveObject
	 */
	public String getActiveObject() {
		return fActiveObject;
	}

	/**
	 * @param activeObject the fActiveObject to set
	 */
	public void setActiveObject(String activeObject) {
		this.fActiveObject = activeObject;
	}

	/**
	 * @return the fData
	 */
	public ArrayList<IListData> getfData() {
		return fData;
	}

	/**
	 * @param data the fData to set
	 */
	public void setfData(ArrayList<IListData> data) {
		// Replaces the visible list only; fDataHolder, which filtering and sorting use, is left as
		// it was.
		this.fData = data;
	}

	/**
	 * @return the fDataHolder
	 */
	public ArrayList<IListData> getData() {
		return fDataHolder;
	}

	/**
	 * Replaces the full list only; getCount and getItem keep reading the previous visible list
	 * until applyFilter runs and rebuilds it.
	 */
	public void setData(ArrayList<IListData> data) {
		this.fDataHolder = data;
	}

	/**
	 * Linear, case-sensitive search of the full list, not the filtered one, for the first item
	 * whose name equals the argument; returns null when none matches.
	 */
	public IListData findData(String data){
		IListData retVal = null;
		for(IListData d : fDataHolder){
			if(d.getName().equals(data)){
				retVal = d;
				break;
			}
		}
		return retVal;
	}

	
	/**
	 * @return the fDataFilter
	 */
	public String getFilter() {
		return fDataFilter;
	}

	/**
	 * @param filter the fDataFilter to set
	 */
	public void setFilter(String filter) {
		this.fDataFilter = filter;
	}
	
	@Override
	public void applyFilter(String filter) {
		setFilter(filter);
		ArrayList<IListData> layersYetToBeAdded = fDataHolder;
			
		// An empty or null filter makes the visible list the full list itself, and the empty-list
		// message shows only when the full list has no items.
		if (TextUtils.isEmpty(filter)) {
			if (fDataHolder.isEmpty()){
				fTheLayout.getfItemsEmptyListText().setText(fTheLayout.properties().getEmptyListStringID());
				fTheLayout.getfItemsEmptyListText().setVisibility(View.VISIBLE);
			}
			else
				fTheLayout.getfItemsEmptyListText().setVisibility(View.GONE);
			fData = fDataHolder;
			
		} else {
			// With a filter the message becomes the nothing-found text up front and is shown only
			// if no item passes; for example filter "Cam" keeps both "Camera 1" and "main camera",
			// since name and filter are both lowercased.
			fTheLayout.getfItemsEmptyListText().setText(fTheLayout.properties().getNothingFoundStringID());
			filter = filter.toLowerCase();
			final String lowerCaseFilter = filter;
			fData = new ArrayList<IListData>();
			for (IListData dat : layersYetToBeAdded)
				if (dataPassesFilter(dat, lowerCaseFilter))
					fData.add(dat);
			
			fTheLayout.getfItemsEmptyListText().setVisibility(fData.isEmpty() ? View.VISIBLE : View.GONE);
					
		}		
		notifyDataSetChanged();		
		
	}
	/**
	 * The caller passes an already-lowercased filter; this version keeps an item whose lowercased
	 * name contains it anywhere, and subclasses may override it.
	 */
	protected boolean dataPassesFilter(IListData dat, String lowerCaseFilter) {
		final String classNameLowerCase = dat.getName().toLowerCase();				
		return classNameLowerCase.contains(lowerCaseFilter);
	}
	/**
	 * @param dataFilter the fDataFilter to set
	 */
	public void setfDataFilter(String dataFilter) {
		this.fDataFilter = dataFilter;
	}


	protected void markSelectedRow(int position, ItemViewHolder holder) {	
		markRowAsSelected(getfData().get(position).getName(), holder);
	}	
	protected void markSelectedRow(IListData dat, ItemViewHolder holder) {	
		
		final String selectedItem = dat.getName();		
		if(selectedItem != null)
			markRowAsSelected(selectedItem, holder);
	}	
	/**
	 * Highlights the row only when its name equals the active object's name. The other branch only
	 * hides the checkmark, relying on getView having reset background and text colour before
	 * bindView. Does nothing if the holder has no name view or the fragment has no activity.
	 */
	private void markRowAsSelected(String selectedItem, ItemViewHolder holder){
		final Context activity = getLayout().getActivity();
		if( (holder.getRowItemNameView() == null) || (activity == null))
			return;
		
		View selectedView = holder.fRowView.findViewById(R.id.layer_selected_checkmark);
		if(selectedItem.equals(getActiveObject())){
			holder.fRowView.setBackgroundColor(activity.getResources().getColor(R.color.remoteListRowSelected));
			MiscUtils.changeTextColorsRec((ViewGroup)holder.fRowView, activity.getResources().getColor(R.color.whiteColor));
			if(selectedView != null)
				selectedView.setVisibility(View.VISIBLE);
		} else {
			if(selectedView != null)
				selectedView.setVisibility(View.INVISIBLE);
		}	
	}
	@Override
	public int getCount() {
		return fData.size();
	}

	@Override
	public Object getItem(int position) {
		return fData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift whenever filtering changes the visible list.
		return position;
	}

	/**
	 * Sort state isn't tracked: both sort getters return false and both setters ignore their
	 * argument.
	 */
	@Override
	public boolean isIsDataSorted() {
		return false;
	}

	@Override
	public void setIsDataSorted(boolean isSorted) {
		
	}
	
	@Override
	public boolean isDataSortedAscending() {
		return false;
	}
	
	@Override
	public void setDataSortedAscending(boolean ascending) {
	}
	
	@Override
	public void sort() {
		
		// Sorts the full list in place by the items' natural order. With no filter the visible
		// list is the same object and is reordered too; a filtered visible list keeps its old
		// order until applyFilter rebuilds it.
		Collections.sort(fDataHolder);

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemResource = getItemResource(position);
		AListAdapter.ItemViewHolder holder = null;
		View row = convertView;
		// reuse views		
		if (row != null) {
			holder = (AListAdapter.ItemViewHolder) row.getTag();				
			// A recycled row is reused only if its holder was made for the same layout resource;
			// otherwise a new row is inflated.
			if(holder != null && holder.fResource != itemResource )
				holder = null;
			else if(holder != null)
				holder.fRowView = row;
		}

		// if there is no view to reuse, create a new one
		if (null == holder) {
			holder = inflateView(itemResource, parent);
			
		} 
		// Position, background and black text are set on every bind before bindView, so a reused
		// row drops its earlier item's highlight and bindView can still override them.
		holder.fPosition = position;		
		setViewHolderBGColor(holder, position);
		MiscUtils.changeTextColorsRec((ViewGroup)holder.fRowView, getLayout().getResources().getColor(R.color.blackColor));
		
		bindView(position, holder);
		return holder.fRowView;
	}
	
	/**
	 * Gives every row the fragment's odd-row colour regardless of position.
	 */
	public void setViewHolderBGColor(AListAdapter.ItemViewHolder holder, int position) {
		holder.fRowView.setBackgroundColor(getLayout().getfOddBackgroundColor());		
	}

	abstract protected ItemViewHolder inflateView(int resource, ViewGroup parent);
	abstract protected void bindView(int position, ItemViewHolder holder);
	
	public int getItemResource(int position) {
		return fTheLayout.properties().getListItemResourceID();		
	}
	
	@Override
	public void removeSelection() {

	}
	@Override
	public void collapseAll() {

	}
	@Override
	public void expandAll() {

	}

	
	/**
	 * Returns the view unchanged here; onClick and onTouch read the ItemViewHolder from the tag of
	 * whatever this returns.
	 */
	protected View getRowFromTouchedView(View view){
		return view;
	}

	protected class ItemViewHolder {
		protected View fRowView;
		protected int fResource;
		protected int fPosition;
		protected TextView fRowItemNameView;	
		/**
		 * Its tag carries the row's IListData; onClick does nothing while this view or its tag is
		 * null.
		 */
		protected View fActivateArea;
		public void setRowItemNameView(TextView rowItemNameView) {
			fRowItemNameView = rowItemNameView;
		}
		public TextView getRowItemNameView() {
			return fRowItemNameView;
		}
	}

	@Override
	public void showActive() {
	}

	protected String getMetricsAction(){
		return "activate_item";
	}
	
	@Override
	public void onClick(View senderView) {
		AListAdapter.ItemViewHolder holder= (AListAdapter.ItemViewHolder)getRowFromTouchedView(senderView).getTag();
		if(holder.fActivateArea == null)
			return;
		IListData dat = (IListData) holder.fActivateArea.getTag();
		if(dat == null){
			return;
		}
		
		// Activation happens only when the sender is the activate-area view itself; the metric
		// value logged is 0.
		if(senderView.getId() == R.id.activate_area){
			MetricsEventHandler.trackEvent(fCategory, getMetricsAction() , dat.getName(), 0L);
			TasksManager.instance.execute(TaskFactory.newInstance(getLayout(),dat		, TaskFactory.COMMAND_ACTIVATE ));
			// saved views have no persistent active item
			if(getLayout().properties().getID() != RemoteProperties.SAVED_VIEWS_REMOTE_ID )
				setActiveObject(dat.getName());
			
			notifyDataSetChanged();
		}
	}
	
	protected void onItemClick(int position, View theView){};
	
	/**
	 * Acts only on ACTION_UP: records the touched row, highlights it at once, calls the item-click
	 * hook and then onClick, and refreshes the list. Returning true consumes every event, so the
	 * view's own click handling never runs; onClick is therefore called directly.
	 */
	public boolean onTouch(View senderView, MotionEvent ev) {
		  if(ev.getAction() == MotionEvent.ACTION_UP){
			  fSelectedView = getRowFromTouchedView(senderView);
			  ItemViewHolder holder = (ItemViewHolder) fSelectedView.getTag();
			  changeViewParams(holder);
			  onItemClick(holder.fPosition, fSelectedView);
			  onClick(senderView);
			  notifyDataSetChanged();
		  }
		  
		  return true;
	}
	/**
	 * Colours fSelectedView, which onTouch assigns just before calling this; the holder argument
	 * is not used here.
	 */
	protected void changeViewParams(ItemViewHolder holder){
		Resources r = getLayout().getResources();
		fSelectedView.setBackgroundColor(r.getColor(R.color.remoteListRowSelected));;
	}
	@Override
	public void onVisibilitySelect(VisibilityControlView col,
			net.bririvex.assistant.view.VisibilityControlView.VISIBILITY oldstate,
			net.bririvex.assistant.view.VisibilityControlView.VISIBILITY newstate) {

	}
	
	@Override
	public void setFilteredTextView(TextView itemName, String itemNameString, String filter) {
		// Marks each non-overlapping, case-insensitive match with its own span. For name "Layer
		// la" and filter "la" the spans cover 0–2 and 6–8; for "aaa" and "aa" the search resumes
		// at index 2, so one span is added. A null or empty filter sets plain text.
		int filterLength = filter == null ? 0 : filter.length();
		if (filterLength != 0){
			itemName.setText(itemNameString, TextView.BufferType.SPANNABLE);
			Spannable itemNameSF = (Spannable) itemName.getText();
			itemNameString = itemNameString.toLowerCase();
			filter = filter.toLowerCase();
			int copyIndex = 0;
					
			while (true) {					
				int startIndex = itemNameString.indexOf(filter, copyIndex);
				if (startIndex < 0)
					break;
				int endIndex = startIndex + filterLength;
				// a span object can only be attached once, so each match needs its own
				BackgroundColorSpan bcs = new BackgroundColorSpan(getLayout().getfSearchHighlightColorSpan().getBackgroundColor());
				itemNameSF.setSpan(bcs, startIndex, copyIndex = endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			itemName.setText(itemNameSF);
		} else
		    itemName.setText(itemNameString);        
		
	}
}

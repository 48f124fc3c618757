/*
 * Shows cameras as rows with name, class and layer, highlighting the part of the name that matches
 * the current filter. A touch on a row, routed through the base adapter's onTouch, starts a task
 * that activates that camera's view, logs a metric and remembers the row's position, so later
 * redraws give that row the selected background and white text.
 */
package net.bririvex.assistant.definitions.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.CameraData;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.fragments.ListFragment;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.GetCameraListTask;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.utils.MiscUtils;

public class CamerasListAdapter extends AListAdapter {

	/**
	 * Index into the visible list of the camera last touched; -1 means none, so no row matches it.
	 */
	private int fSelectedPos = -1;
	public CamerasListAdapter(ListFragment theLayout) {
		super(theLayout);
		fCategory = "cameras_remote";
	}
	@Override
	protected ItemViewHolder inflateView(int resource, ViewGroup parent) {
		LayoutInflater inflater = getLayout().getfInflater();
		// Inflated without attaching to the parent; the holder goes into the row's tag so getView
		// and onTouch can find it, and this adapter handles the row's touches.
		View row = inflater.inflate(resource, parent, false);		
		ItemViewHolder holder = new ItemViewHolder();
		holder.fRowView = row;
		holder.fCameraNameTextView = (TextView) row.findViewById(R.id.camera_name);
		holder.fCameraClassTextView =(TextView) row.findViewById(R.id.camera_class);
		holder.fCameraLayerTextView =(TextView) row.findViewById(R.id.camera_layer);
		row.setTag(holder);
		holder.fRowView.setOnTouchListener(this);
		return holder;
	}

	@Override
	protected void bindView(int position, AListAdapter.ItemViewHolder holder2) {
		CamerasListAdapter.ItemViewHolder holder = (CamerasListAdapter.ItemViewHolder) holder2;
		final ArrayList<IListData> camerasData = getfData();
		
		if (camerasData != null && position < camerasData.size()){
			CameraData camera =(CameraData)camerasData.get(position);	
			if(holder.fCameraNameTextView != null){
				holder.fCameraNameTextView.setText(camera.getName());
				// setFilteredTextView sets the name again, this time with highlighted matches when
				// a filter is active.
				setFilteredTextView(holder.fCameraNameTextView, camera.getName(), getFilter());
			}
			if(holder.fCameraClassTextView != null){	
				holder.fCameraClassTextView.setTag(camera);
				holder.fCameraClassTextView.setText(camera.getClassName());
			}
			if(holder.fCameraLayerTextView != null){	
				holder.fCameraLayerTextView.setTag(camera);
				holder.fCameraLayerTextView.setText(camera.getLayerName());
			}
			if(holder.fSelectButton!=null){
				holder.fSelectButton.setTag(camera);
				holder.fSelectButton.setOnClickListener(this);
			}	
			
			// Runs after getView has set black text, so the selected row ends up with white text
			// on the selected background.
			if (position == fSelectedPos)
				MiscUtils.changeTextColorsRec((ViewGroup)holder.fRowView, getLayout().getResources().getColor(R.color.whiteColor));
			
			
		}		
	}
	
	/**
	 * Called from onTouch when the finger lifts; the notifyDataSetChanged that follows redraws
	 * this position as selected. The metric value here is 1, unlike 0 in the base onClick.
	 */
	protected void onItemClick(int position, View theView){
		CameraData dat = (CameraData) getfData().get(position);	
		GetCameraListTask task = new GetCameraListTask(null, GetCameraListTask.kCommand_ActivateCameraView, getLayout().getSharedPreferences());
		 task.setData(dat.getName());
		 TasksManager.instance.execute(task);		
		 MetricsEventHandler.trackEvent(fCategory, "activate_item", dat.getName(), 1L);
		 fSelectedPos = position;		
	}
	
	@Override
	public void setViewHolderBGColor(AListAdapter.ItemViewHolder holder, int position) {
		if(position != fSelectedPos )
			super.setViewHolderBGColor(holder, position);
		else{
			// The selected row is also recorded as fSelectedView, the row the base adapter
			// recolours.
			fSelectedView = holder.fRowView;
			holder.fRowView.setBackgroundColor(getLayout().getResources().getColor(R.color.remoteListRowSelected));			
		}	
		
	}	

	protected class ItemViewHolder extends AListAdapter.ItemViewHolder {
		TextView fCameraNameTextView;
		TextView fCameraClassTextView;
		TextView fCameraLayerTextView;		
		View fSelectButton;		
	}	
}

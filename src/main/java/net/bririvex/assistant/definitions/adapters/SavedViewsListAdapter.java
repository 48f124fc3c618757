/*
 * Shows SavedViewsListData entries as rows with the name, active class and layer, and icons for
 * saved page location, saved orientation and the class and layer options. Each row registers this
 * adapter as its touch listener. onItemClick marks the position as selected, highlights the row,
 * records a metrics event and queues a GetSavedViewsAttributesTask with the activate command.
 * bindView and setViewHolderBGColor both read the selected position, to whiten the row's text and
 * paint its background; removeSelection clears it.
 */
package net.bririvex.assistant.definitions.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.SavedViewsListData;
import net.bririvex.assistant.fragments.ListFragment;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.GetSavedViewsAttributesTask;
import net.bririvex.assistant.tasks.TaskFactory;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.utils.MiscUtils;

public class SavedViewsListAdapter extends AListAdapter {
	
	/**
	 * -1 means no row is selected; onItemClick sets it and removeSelection resets it.
	 */
	int fSelectedPos = -1;

	public SavedViewsListAdapter(ListFragment fLayout) {
		super(fLayout);
		// Category used for the activate_item metrics event.
		fCategory = "saved_views_list_remote";
	}
	
	@Override
	protected ItemViewHolder inflateView(int inResource, ViewGroup parent) {
		View inflatedView = getLayout().getfInflater().inflate(inResource, parent, false);

		SavedViewsItemViewHolder vh = new SavedViewsItemViewHolder();
		vh.fResource = inResource;
		vh.fRowView = inflatedView;
		// The whole row, not a child view, is the touch target, so the row itself gets this
		// adapter as its listener.
		vh.fRowView.setOnTouchListener(this);
		vh.fSavedViewsLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.saved_view_data_holder);
		vh.fDataProgress = (ProgressBar) inflatedView.findViewById(R.id.data_load_progress);
		vh.setRowItemNameView((TextView) inflatedView.findViewById(R.id.saved_view_name));
		vh.fActiveClassName = (TextView) inflatedView.findViewById(R.id.active_class);
		vh.fActiveLayerName = (TextView) inflatedView.findViewById(R.id.active_layer);
		vh.fClassVisibility = (ImageView) inflatedView.findViewById(R.id.class_visibility);
		vh.fClassEdit = (ImageView) inflatedView.findViewById(R.id.class_edit);
		vh.fClassSnapOthers = (ImageView) inflatedView.findViewById(R.id.class_snap_others);
		vh.fPageLocationSaved = (ImageView) inflatedView.findViewById(R.id.page_location_saved);
		vh.fPageOrientationSaved = (ImageView) inflatedView.findViewById(R.id.page_orientation_saved);
		vh.fLayerVisibility = (ImageView) inflatedView.findViewById(R.id.layer_visibility);
		vh.fLayerEdit = (ImageView) inflatedView.findViewById(R.id.layer_edit);
		vh.fLayerSnapOthers = (ImageView) inflatedView.findViewById(R.id.layer_snap_others);
		
		// The tag lets the holder be found again from the row view.
		inflatedView.setTag(vh);

		return vh;
	}

	@Override
	protected void bindView(int pos, ItemViewHolder holder) {
		SavedViewsItemViewHolder viewHolder = (SavedViewsItemViewHolder) holder;

		SavedViewsListData savedViewsDef = (SavedViewsListData) getfData().get(pos);

		// A null entry leaves the reused row as it was.
		if (savedViewsDef == null)
			return;

		boolean dataIsInitialized = savedViewsDef.getDataInitialized();

		// Until the data has loaded, only the progress bar shows and the data holder layout is
		// hidden.
		if (viewHolder.fDataProgress != null) {
			viewHolder.fDataProgress.setVisibility(dataIsInitialized ? View.INVISIBLE : View.VISIBLE);
		}
		if (viewHolder.fSavedViewsLinearLayout != null) {
			viewHolder.fSavedViewsLinearLayout.setVisibility(dataIsInitialized ? View.VISIBLE : View.INVISIBLE);
		}
		if( viewHolder.getRowItemNameView() != null) {
			TextView name = viewHolder.getRowItemNameView();
			name.setText(savedViewsDef.getName());
			setFilteredTextView(name, savedViewsDef.getName(), getFilter());
		}
		
		if( viewHolder.fActiveLayerName != null) {
			viewHolder.fActiveLayerName.setText(savedViewsDef.getActiveLayerName());
		}
		if( viewHolder.fActiveClassName != null) {
			viewHolder.fActiveClassName.setText(savedViewsDef.getActiveClassName());
		}
		
		if(viewHolder.fPageLocationSaved != null) {
			boolean isPageLocationSaved = savedViewsDef.getIsPageLocationSaved();
			// The icon is set only when the location is saved; otherwise the view is hidden, so
			// its old image never shows.
			if(isPageLocationSaved) {
				viewHolder.fPageLocationSaved.setImageResource(R.drawable.ic_page_location_saved);
			}
			viewHolder.fPageLocationSaved.setVisibility(isPageLocationSaved ? View.VISIBLE : View.INVISIBLE);
		}
		if(viewHolder.fPageOrientationSaved != null) {
			boolean isOrientationSaved = savedViewsDef.getIsOrientationSaved();
			if(isOrientationSaved) {
				int resource = R.drawable.ic_view_page_3d;
				// A projection value of 6 picks the 2D page icon; any other projection gets the 3D
				// icon.
				if(savedViewsDef.getProjection() == 6) {
					resource = R.drawable.ic_view_page_2d;
				}
				viewHolder.fPageOrientationSaved.setImageResource(resource);
			}
			viewHolder.fPageOrientationSaved.setVisibility(isOrientationSaved ? View.VISIBLE : View.INVISIBLE);
		}
		
		// All three icons must exist, or the whole class group keeps its previous state.
		if ( (viewHolder.fClassVisibility != null) &&  (viewHolder.fClassEdit != null) && (viewHolder.fClassSnapOthers != null) ) {
			setOptionsViews(savedViewsDef.getClassOptions(), viewHolder.fClassVisibility, viewHolder.fClassSnapOthers, viewHolder.fClassEdit);
		}
		if ( (viewHolder.fLayerVisibility != null )&& (viewHolder.fLayerEdit != null) && (viewHolder.fLayerSnapOthers != null)) {
			setOptionsViews(savedViewsDef.getLayerOptions(), viewHolder.fLayerVisibility, viewHolder.fLayerSnapOthers, viewHolder.fLayerEdit);
		}
		
		// Only the text colour of the selected row changes here; its background comes from
		// setViewHolderBGColor.
		if(pos == fSelectedPos) {
			MiscUtils.changeTextColorsRec((ViewGroup) viewHolder.fRowView, getLayout().getResources().getColor(R.color.whiteColor));
		}
	}
	
	@Override
	protected void onItemClick(int position, View row) {
		// The position is stored before the null check. A null entry is still selected and
		// highlighted, just without a task or metrics event.
		fSelectedPos = position;
		SavedViewsListData savedViewsListDef = (SavedViewsListData) getfData().get(position);
		// The highlight is applied directly to the touched row so it shows before the next rebind.
		row.setBackgroundColor(getLayout().getResources().getColor(R.color.remoteListRowSelected));
		if (savedViewsListDef != null) {
			
			// The event label is the saved view's name.
			MetricsEventHandler.trackEvent(fCategory, "activate_item", savedViewsListDef.getName(), 1L);
			
			TasksManager tm = TasksManager.instance;
			GetSavedViewsAttributesTask task = new GetSavedViewsAttributesTask(getLayout(), savedViewsListDef, TaskFactory.COMMAND_ACTIVATE);

			tm.execute(task);
		}
	}

	@Override
	public void removeSelection() {
		// Only the position is cleared; rows keep their current colours until they are bound
		// again.
		fSelectedPos = -1;
	}
	
	/**
	 * flags is a single value handled case by case, not a bitmask. For example,
	 * kOptions_ShowSnapOthers shows the visible icon and snap, kOptions_ShowSnapModifyOthers adds
	 * edit, and unknown values hide all three.
	 */
	private void  setOptionsViews(int flags, ImageView visView, ImageView snapView, ImageView editView) {
		
		// All three icons are reset first so a reused row does not keep icons from earlier flags.
		// The visibility icon is the only one shown by default.
		snapView.setVisibility(View.INVISIBLE);
		editView.setVisibility(View.INVISIBLE);
		visView.setVisibility(View.VISIBLE);
		
		switch(flags) {
		case SavedViewsListData.kOptions_ActiveOnly:
			visView.setImageResource(R.drawable.visibility_invisible);
			break;
		case SavedViewsListData.kOptions_GrayOthers:
			visView.setImageResource(R.drawable.visibility_grayed);
			break;
		case SavedViewsListData.kOptions_GraySnapOthers:
			visView.setImageResource(R.drawable.visibility_grayed);
			
			snapView.setVisibility(View.VISIBLE);
			snapView.setImageResource(R.drawable.ic_snap_others_saved_views);
			break;
		case SavedViewsListData.kOptions_ShowOthers:
			visView.setImageResource(R.drawable.visibility_visible);
			break;
		case SavedViewsListData.kOptions_ShowSnapOthers:
			visView.setImageResource(R.drawable.visibility_visible);
			
			snapView.setVisibility(View.VISIBLE);
			snapView.setImageResource(R.drawable.ic_snap_others_saved_views);
			break;
		case SavedViewsListData.kOptions_ShowSnapModifyOthers:
			visView.setImageResource(R.drawable.visibility_visible);
			
			snapView.setVisibility(View.VISIBLE);
			snapView.setImageResource(R.drawable.ic_snap_others_saved_views);
			
			editView.setVisibility(View.VISIBLE);
			editView.setImageResource(R.drawable.ic_edit_layer_pencil);
			break;
		default:
			visView.setVisibility(View.INVISIBLE);
			break;
		
		}
	}
	
	@Override
	public void setViewHolderBGColor(ItemViewHolder viewHolder, int pos) { //override of Superclass
		if (pos != fSelectedPos){
			// Even positions take the odd colour and odd positions the even colour. For example,
			// position 0 uses getfOddBackgroundColor, and position 3 gives 3 % 2 = 1, so it uses
			// getfEvenBackgroundColor.
			int color = (pos % 2 == 0) ? getLayout().getfOddBackgroundColor() : getLayout().getfEvenBackgroundColor();
			viewHolder.fRowView.setBackgroundColor(color);
			
		} else {
			// The selected row's view is kept in the inherited fSelectedView field before it is
			// painted with the highlight colour.
			fSelectedView = viewHolder.fRowView;
			viewHolder.fRowView.setBackgroundColor(getLayout().getResources().getColor(R.color.remoteListRowSelected));
		}
	}

	/**
	 * Fields are filled in inflateView and are null where the row layout lacks the view, which
	 * bindView checks. The name view is held through setRowItemNameView instead.
	 */
	protected class SavedViewsItemViewHolder extends AListAdapter.ItemViewHolder {
		LinearLayout fSavedViewsLinearLayout;
		ProgressBar fDataProgress;
		TextView fActiveClassName;
		TextView fActiveLayerName;
		ImageView fClassVisibility;
		ImageView fClassEdit;
		ImageView fClassSnapOthers;
		ImageView fPageLocationSaved;
		ImageView fPageOrientationSaved;
		ImageView fLayerVisibility;
		ImageView fLayerEdit;
		ImageView fLayerSnapOthers;
	}
}

/*
 * Turns LightsListData entries into list rows, builds view holders and binds the light's on/off,
 * shadow, type, parent, class and layer details. Touching the on/off icon queues a
 * GetLightsAttributesTask with the turn-on/off command through TasksManager. It then flips the
 * state locally for every entry sharing that light's hash and refreshes the rows. Touching the
 * activation area records the selected position, which bindView and setViewHolderBGColor use to
 * highlight the row. notifyDataSetChanged reverses the data once when descending order is
 * requested and the sorted flag is still false.
 */
package net.bririvex.assistant.definitions.adapters;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.LightsListData;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.fragments.ListFragment;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.GetLightsAttributesTask;
import net.bririvex.assistant.tasks.TaskFactory;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.utils.MiscUtils;

public class LightsListAdapter extends AListAdapter implements View.OnTouchListener {

	/**
	 * When false, the next notifyDataSetChanged that finds fIsDataSorted false reverses the list
	 * in place.
	 */
	private boolean	fDataSortedAscending = true;
	/**
	 * Guard that makes the reversal run once: it becomes true after the first
	 * notifyDataSetChanged, so later refreshes, such as the one after a toggle, do not flip the
	 * order back.
	 */
	private boolean	fIsDataSorted = false;
	/**
	 * Position of the highlighted row, or -1 for none. It is set by a touch on the activation area
	 * and compared in bindView and setViewHolderBGColor.
	 */
	private int		fSelectedPos = -1;
	
	public LightsListAdapter(final ListFragment inLayout) {
		super(inLayout);
		// Metrics category passed to trackEvent when the on/off icon is toggled.
		fCategory = "lights_list_remote";
	}

	@Override
	protected LightsListAdapter.ItemViewHolder inflateView(int inResource, ViewGroup parent) {
		// attachToRoot is false because the list adds the row itself. Views absent from a row
		// layout come back null, which is why bindView checks most of them before use.
		View inflatedView = getLayout().getfInflater().inflate(inResource, parent, false);

		ItemViewHolder viewHolder = new LightsListAdapter.ItemViewHolder();
		viewHolder.fResource = inResource;
		viewHolder.fRowView = inflatedView;
		viewHolder.fDataProgress = (ProgressBar) inflatedView.findViewById(R.id.data_load_progress);
		viewHolder.fLightName = (TextView) inflatedView.findViewById(R.id.light_name);
		viewHolder.fActivateArea = inflatedView.findViewById(R.id.activate_area);
		viewHolder.fLightPropsGroup2 = (LinearLayout) inflatedView.findViewById(R.id.light_props_group2);
		viewHolder.fLightPropsGroup3 = (LinearLayout) inflatedView.findViewById(R.id.light_props_group3);
		viewHolder.fLightOn = (ImageView) inflatedView.findViewById(R.id.light_ison);
		viewHolder.fLightIsCastingShadow = (ImageView) inflatedView.findViewById(R.id.light_casts_shadow);
		viewHolder.fLightType = (ImageView) inflatedView.findViewById(R.id.light_type);
		viewHolder.fLightParent = (ImageView) inflatedView.findViewById(R.id.light_parent);
		viewHolder.fLightClass = (TextView) inflatedView.findViewById(R.id.light_class);
		viewHolder.fLightLayer = (TextView) inflatedView.findViewById(R.id.light_layer);

		// The tag lets onTouch recover the holder, and its fPosition, from the touched view's
		// parent.
		inflatedView.setTag(viewHolder);

		return viewHolder;
	}

	@Override
	public void notifyDataSetChanged() {
		// Example: with entries [A, B, C], descending order and the flag unset, last becomes 2 and
		// reversed fills as C, B, A. The same list object is then cleared and refilled. Only the
		// existing order is inverted; nothing is compared.
		super.notifyDataSetChanged();
		if(!fIsDataSorted) {
			ArrayList<IListData> list = getfData();
			if(!fDataSortedAscending) {
				// reverse the list order
				int last = list.size();
				IListData[] reversed = new IListData[last];
				last--; 
				for (int j = 0; j <= last; j++) { 
					reversed[j] = list.get(last - j); 
				} 
				list.clear();
				Collections.addAll(list, reversed);
			}
			fIsDataSorted = true;
		}
	}

	@Override
	protected void bindView(int inPos, AListAdapter.ItemViewHolder holder) {

		LightsListAdapter.ItemViewHolder viewHolder = (LightsListAdapter.ItemViewHolder) holder;

		LightsListData lightDef = (LightsListData) getfData().get(inPos);

		// A null entry leaves the reused row showing whatever it last displayed.
		if (lightDef == null) {
			return;
		}

		boolean dataInitialized = lightDef.getDataInitialized();

		// Until the entry's data has loaded, only the progress bar shows. The detail groups and
		// the activation area stay invisible, so they receive no touches.
		viewHolder.fDataProgress.setVisibility(dataInitialized ? View.INVISIBLE : View.VISIBLE);
		if(viewHolder.fActivateArea != null) viewHolder.fActivateArea.setVisibility(dataInitialized ? View.VISIBLE : View.INVISIBLE);
		if(viewHolder.fLightPropsGroup2 != null) viewHolder.fLightPropsGroup2.setVisibility(dataInitialized ? View.VISIBLE : View.INVISIBLE);
		if(viewHolder.fLightPropsGroup3 != null) viewHolder.fLightPropsGroup3.setVisibility(dataInitialized ? View.VISIBLE : View.INVISIBLE);

		if (viewHolder.fLightName != null) {
			viewHolder.fLightName.setText(lightDef.getName());
			setFilteredTextView(viewHolder.fLightName, lightDef.getName(), getFilter());
		}

		if(viewHolder.fLightOn != null) {
			// The entry is stored as the tag so onTouch can read the light straight from the
			// touched view.
			viewHolder.fLightOn.setTag(lightDef);
			viewHolder.fLightOn.setOnTouchListener(this);
		}
		
		if(viewHolder.fActivateArea != null) {
			viewHolder.fActivateArea.setTag(lightDef);
			viewHolder.fActivateArea.setOnTouchListener(this);
		}

		if(viewHolder.fLightOn != null) viewHolder.fLightOn.setImageResource(lightDef.isLightOn() ? 
				R.drawable.ic_light_on : 
					R.drawable.ic_light_off);

		if(viewHolder.fLightIsCastingShadow != null) viewHolder.fLightIsCastingShadow.setImageResource(lightDef.isCastingShadow() ? 
				R.drawable.ic_casts_shadow : 
					R.drawable.ic_casts_no_shadow);

		if (viewHolder.fLightType != null) {
			// Directional, point and spot lights get their icons. Every other value gets the
			// custom icon.
			switch (lightDef.getLightType()) {
			case LightsListData.kDirectionalLight:
				viewHolder.fLightType.setImageResource(R.drawable.ic_directional_light_mode);
				break;
			case LightsListData.kPointLight:
				viewHolder.fLightType.setImageResource(R.drawable.ic_point_light_mode);
				break;
			case LightsListData.kSpotLight:
				viewHolder.fLightType.setImageResource(R.drawable.ic_spot_light_mode);
				break;
			default:
				viewHolder.fLightType.setImageResource(R.drawable.ic_custom_light_mode);
				break;
			}
		}

		if (viewHolder.fLightParent != null) {
			// A lighting device takes precedence over symbol membership. With neither, the icon is
			// made invisible but keeps its space in the row.
			if (lightDef.getIsLightingDevice()) {
				viewHolder.fLightParent.setVisibility(View.VISIBLE);
				viewHolder.fLightParent.setImageResource(R.drawable.ic_light_has_parent);
			} else if (lightDef.getBelongsToSymbol()) {
				viewHolder.fLightParent.setVisibility(View.VISIBLE);
				viewHolder.fLightParent.setImageResource(R.drawable.ic_light_is_in_symbol);
			} else {
				viewHolder.fLightParent.setVisibility(View.INVISIBLE);
			}
		}

		if(viewHolder.fLightClass != null) viewHolder.fLightClass.setText(lightDef.getLightClass());
		if(viewHolder.fLightLayer != null) viewHolder.fLightLayer.setText(lightDef.getLightLayer());
		
		if(inPos == fSelectedPos) {
			MiscUtils.changeTextColorsRec((ViewGroup) viewHolder.fRowView, getLayout().getResources().getColor(R.color.whiteColor));
		}
	}

	@Override
	public void setViewHolderBGColor(AListAdapter.ItemViewHolder viewHolder, int inPos) {
		// The selected row gets the highlight colour and is remembered in fSelectedView; every
		// other row falls back to the base colouring.
		if(inPos != fSelectedPos) {
			super.setViewHolderBGColor(viewHolder, inPos);
		} else {
			fSelectedView = viewHolder.fRowView;
			viewHolder.fRowView.setBackgroundColor(getLayout().getResources().getColor(R.color.remoteListRowSelected));
		}
	}

	@Override
	public IListData findData(String inName) {
		// Linear scan comparing inName with each light hash; the first match wins, and null means
		// none matched.
		for (IListData r : getData()) {
			if (((LightsListData) r).getfLightHash().equals(inName)) {
				return r;
			}
		}
		return null;
	}

	@Override
	public boolean onTouch(final View view, MotionEvent event) {
		// Only ACTION_UP does any work. Every other action returns true at once, consuming the
		// event without reaching super.onTouch.
		switch (event.getAction()) {

		case MotionEvent.ACTION_UP:
			// Assumes the touched icon or area is a direct child of the row view, whose tag holds
			// the holder.
			View rowView = (View) view.getParent();
			LightsListAdapter.ItemViewHolder viewHolder = (LightsListAdapter.ItemViewHolder) rowView.getTag();
			int pos = viewHolder.fPosition;

			LightsListData lightDef = (LightsListData) view.getTag();

			if (lightDef == null) {
				return true;
			}

			switch (view.getId()) {
			case R.id.light_ison:
				MetricsEventHandler.trackEvent(fCategory, "toggle_item", "", 1L);
				TasksManager tm = TasksManager.instance;
				// The command is queued and the local state is flipped right away, without waiting
				// for the task to finish.
				GetLightsAttributesTask task = new GetLightsAttributesTask(getLayout(), lightDef, TaskFactory.COMMAND_TURN_ON_OFF);
				tm.execute(task);
				lightDef.setIsLightOn(!lightDef.isLightOn());
				String lightHash = lightDef.getfLightHash();
				boolean isOn = lightDef.isLightOn();
				// Every entry with the same hash gets the new state, so duplicate rows for one
				// light stay consistent.
				for (IListData r : getData()) {
					if (lightHash.equals(((LightsListData) r).getfLightHash())) {
						LightsListData ld = (LightsListData) r;
						ld.setIsLightOn(isOn);
					}
				}
				// Refreshes the rows so the new icon shows. The sort flag is already set, so the
				// order stays as it is.
				notifyDataSetChanged();
				break;
			case R.id.activate_area:
				// Only records the position; the highlight appears when the rows are next bound.
				fSelectedPos = pos;
				break;
			default:
				break;
			}
			break;
		default:
			return true;
		}
		// Both handled cases, and touches on any other view, continue into the base touch
		// handling. Only a null entry returned earlier.
		return super.onTouch(view, event);
	}
	
	@Override
	protected String getMetricsAction() {
		return "select_item";
	}
	
	@Override
	protected View getRowFromTouchedView(View inButton) {
		// Uses the same parent-of-touched-view rule as onTouch.
		return (View) inButton.getParent();
	}
	
	/**
	 * Fields are filled in inflateView; any may be null when the row layout lacks that view.
	 */
	private class ItemViewHolder extends AListAdapter.ItemViewHolder {
		ProgressBar fDataProgress;
		TextView fLightName;
		ImageView fLightOn;
		ImageView fLightIsCastingShadow;
		ImageView fLightType;
		ImageView fLightParent;
		TextView fLightClass;
		TextView fLightLayer;
		LinearLayout fLightPropsGroup2;
		LinearLayout fLightPropsGroup3;
	}
}

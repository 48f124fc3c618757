/*
 * Lists design layers one per row, reading each layer by position from the base adapter's data. A
 * row shows a progress bar and no visibility mode until its layer is marked initialized. After
 * that it shows the layer's visibility, pen and fill style, name with the filter highlighted,
 * elevation, opacity, scale and wall height. Picking a visibility state updates the layer, logs a
 * metrics event, sends one GetDesignLayersAttributesTask carrying the new state and redraws the
 * list.
 */
package net.bririvex.assistant.definitions.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.DesignLayersListData;
import net.bririvex.assistant.fragments.ListFragment;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.GetDesignLayersAttributesTask;
import net.bririvex.assistant.tasks.TaskFactory;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.view.ColorAttributesView;
import net.bririvex.assistant.view.VisibilityControlView;

public class DesignLayersListAdapter extends AListAdapter
{

    /**
     * Views of one layer row, looked up once in inflateView. Every field except fActivateArea is
     * null-checked in bindView before use.
     */
    protected class DesignLayerItemViewHolder extends  AListAdapter.ItemViewHolder {
        VisibilityControlView fVisibilityControlView;

        TextView fDesignLayerOpacity;

        TextView fDesignLayerElevation;

        TextView fDesignLayerWallHt;

        TextView fDesignLayerScale;

        ProgressBar fDataProgress;

        LinearLayout fDataContainer;
        
        ColorAttributesView fPenAndFillColorView;
        
        RelativeLayout fDesignLayerRelativeLayout;
        
        protected DesignLayerItemViewHolder() {
            super();
        }
        
    }

    public DesignLayersListAdapter(ListFragment layout)
    {
        super(layout);
        
        // Category under which this adapter's metrics events are tracked.
        fCategory = "design_layers_list_remote";
    }
    
    @Override
    protected DesignLayerItemViewHolder inflateView(int resID, ViewGroup parent)
    {
        // Uses the fragment's inflater rather than looking one up from a context.
        LayoutInflater inflater =  getLayout().getfInflater();
        
        View rowView = inflater.inflate(resID,parent,false);
        
        DesignLayerItemViewHolder holder = new DesignLayerItemViewHolder();
        holder.fResource = resID;
        holder.fRowView = rowView;
        holder.fVisibilityControlView = (VisibilityControlView) rowView.findViewById(R.id.layer_visibility);

        holder.fDataProgress = (ProgressBar) rowView.findViewById(R.id.data_load_progress);
        holder.fDataContainer = (LinearLayout) rowView.findViewById(R.id.layer_data_container);
        holder.setRowItemNameView((TextView) rowView.findViewById(R.id.layer_name));
        holder.fDesignLayerElevation = (TextView) rowView.findViewById(R.id.layer_elevation);
        holder.fDesignLayerOpacity = (TextView) rowView.findViewById(R.id.layer_opacity);
        holder.fDesignLayerScale = (TextView) rowView.findViewById(R.id.layer_scale);
        holder.fDesignLayerWallHt = (TextView) rowView.findViewById(R.id.layer_wall_height);
        
        holder.fActivateArea = rowView.findViewById(R.id.activate_area);

        holder.fPenAndFillColorView = (ColorAttributesView) rowView.findViewById(R.id.layer_pen_and_fill);
        
        holder.fDesignLayerRelativeLayout = (RelativeLayout)rowView.findViewById(R.id.layer_layout);
        
        rowView.setTag(holder);

        // No null check here, so every row layout inflated by this adapter must contain
        // activate_area.
        holder.fActivateArea.setOnTouchListener(this);
        return holder;
    }
    
    @Override
    protected View getRowFromTouchedView(View parent) {
        // Assumes the touch-listening view is a direct child of the row view.
        return (View) parent.getParent();
    }

    @Override
    protected void bindView(int position, ItemViewHolder rowHolder) {
        DesignLayerItemViewHolder holder = (DesignLayerItemViewHolder) rowHolder;
        DesignLayersListData data = (DesignLayersListData) getfData().get(position);
        if(data==null)
            return;
        
        // Until the layer's data has loaded, the value area is hidden, the progress bar is shown
        // and the visibility control shows NONE.
        boolean isInited = data.getDataInitialized();
        if(holder.fDataContainer!=null) holder.fDataContainer.setVisibility(isInited?View.VISIBLE:View.INVISIBLE);
        if(holder.fDataProgress!=null) holder.fDataProgress.setVisibility(isInited?View.INVISIBLE:View.VISIBLE);
        if(holder.fVisibilityControlView!=null) {
            if(!isInited) {
                holder.fVisibilityControlView.setMode(VisibilityControlView.VISIBILITY.NONE);
            } else {
                // set current state of visibility
                holder.fVisibilityControlView.setMode(data.getVisibility());
                holder.fVisibilityControlView.invalidate();
            }
            // The tag and listener are set even before loading, so onVisibilitySelect can always
            // reach the layer.
            holder.fVisibilityControlView.setTag(data);
            holder.fVisibilityControlView.setOnVisibilityListener(this);
        }
        
        // The colour swatch keeps whatever it showed before when the layer has no style yet.
        if(holder.fPenAndFillColorView!=null && data.getStyle()!=null) {
            holder.fPenAndFillColorView.setStyle(data.getStyle());
            holder.fPenAndFillColorView.invalidate();
        }
        
        if (holder.getRowItemNameView() !=null
        )
        {
            String name = data.getName();
            TextView nview = holder.getRowItemNameView();
            // The plain name is set first, then setFilteredTextView is given the same name and the
            // current filter.
            nview.setText(name);
            nview.setPadding(0, 0, 10, 0);
            setFilteredTextView(nview, name, getFilter());
        }
        
        // Selection is marked by row position here, while the class list marks it by the row's
        // data.
        markSelectedRow(position, rowHolder);
        
        if(holder.fDesignLayerElevation != null) {
            // Elevation, scale and wall height are set as given, and opacity is converted to text.
            holder.fDesignLayerElevation.setText(data.getDesignLayerElevation());
        }
        if(holder.fDesignLayerOpacity != null) {
            holder.fDesignLayerOpacity.setText(String.valueOf(data.getDesignLayerOpacity()));
        }
        
        if(holder.fDesignLayerScale != null) {
            holder.fDesignLayerScale.setText(data.getDesignLayerScale());
        }
        
        if(holder.fDesignLayerWallHt != null) {
            holder.fDesignLayerWallHt.setText(data.getDesignLayerWallHt());
        }
        
        // The row's activate area carries its layer for the click handling.
        holder.fActivateArea.setTag(data);
    }

    @Override
    public void onVisibilitySelect(VisibilityControlView view,
            VisibilityControlView.VISIBILITY newState, VisibilityControlView.VISIBILITY oldState)
    {
        DesignLayersListData tag = (DesignLayersListData) view.getTag();
        if(tag==null)
            return;
        
        // One task for this layer alone, with kCommandSetVisibility as in the class list; the new
        // state is attached below as the enum ordinal string.
        GetDesignLayersAttributesTask task = new GetDesignLayersAttributesTask(getLayout(), tag, TaskFactory.kCommandSetVisibility);
        
        switch (newState)
        {
            case VISIBLE:
            {
                MetricsEventHandler.trackEvent(fCategory, "make_item_visible", tag.getName(), 0L);
                break;
            }
            case INVISIBLE:
            {
                MetricsEventHandler.trackEvent(fCategory, "make_item_invisible", tag.getName(), 0L);
                break;
            }
            case GRAYED:
            {
                MetricsEventHandler.trackEvent(fCategory, "make_item_grayed", tag.getName(), 0L);
                break;
            }
            default:
                break;
        }
        
        // The layer object is updated locally before the task runs, and the refresh below redraws
        // the row in its new state.
        tag.setVisibility(newState);
        task.setData(String.valueOf(newState.ordinal()));
        
        TasksManager.instance.execute(task);
        
        // as we have changed data it is necessary to refresh view
        notifyDataSetChanged();
    }

    @Override
    public void setViewHolderBGColor(ItemViewHolder holder, int position) {
        // Records the row and paints it with the odd-row background.
        fSelectedView = holder.fRowView;
        holder.fRowView.setBackgroundColor(getLayout().getfOddBackgroundColor());
    }
}

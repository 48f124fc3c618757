/*
 * Shows sheet layers as list rows and activates a layer when its row is tapped. inflateView finds
 * each row's child views once and stores them in a holder tagged on the row. bindView fills those
 * views from the SheetLayersListData at the same position, showing a progress bar until that
 * item's data is initialized. dataPassesFilter matches the filter text against the name and the
 * description. onItemClick queues an activate task, marks the item as active and records a metrics
 * event under this adapter's category.
 */
package net.bririvex.assistant.definitions.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.SheetLayersListData;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.fragments.ListFragment;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.GetSheetLayersAttributesTask;
import net.bririvex.assistant.tasks.TaskFactory;
import net.bririvex.assistant.tasks.TasksManager;

/**
 * Adapter for the sheet layers list data
 *
 */
public class SheetLayersListAdapter extends AListAdapter {

    /**
     * Caches the row's child views so that binding does not search the row again. A field stays
     * null when the layout has no view with that id, so bindView checks each field before using
     * it.
     */
    protected class SheetLayersItemViewHolder extends ItemViewHolder {

        ProgressBar fDataProgress;
        LinearLayout fDataContainer;
        TextView fSheetLayerDPI;
        TextView fSheetLayerDesc;
        TextView fSheetLayerOriginX;
        TextView fSheetLayerOriginY;

        protected SheetLayersItemViewHolder() {
            super();
        }
    }

    public SheetLayersListAdapter(ListFragment list) {
        super(list);
        // Used as the metrics category when an item is activated in onItemClick.
        fCategory = "sheet_layers_list_remote";
    }

    @Override
    protected SheetLayersItemViewHolder inflateView(final int resource, ViewGroup parent) {

        // Inflate the layout for the row
        View row = getLayout().getfInflater().inflate(resource, parent, false);

        // Create the holder and assign the views
        SheetLayersItemViewHolder holder = new SheetLayersItemViewHolder();
        holder.fResource = resource;
        holder.fRowView = row;
        // Sends touches on the row to this adapter, so the adapter must implement
        // View.OnTouchListener.
        holder.fRowView.setOnTouchListener(SheetLayersListAdapter.this);
        holder.fDataProgress = (ProgressBar) row.findViewById(R.id.data_load_progress);
        holder.fDataContainer = (LinearLayout) row.findViewById(R.id.layer_data_container);
        holder.setRowItemNameView((TextView) row.findViewById(R.id.sheet_layer_name));
        holder.fSheetLayerDPI = (TextView) row.findViewById(R.id.sheet_layer_dpi);
        holder.fSheetLayerDesc = (TextView) row.findViewById(R.id.sheet_layer_desc);
        holder.fSheetLayerOriginX = (TextView) row.findViewById(R.id.sheet_layer_X);
        holder.fSheetLayerOriginY = (TextView) row.findViewById(R.id.sheet_layer_Y);

        // Save the object
        row.setTag(holder);

        return holder;
    }

    @Override
    protected void bindView(final int position, final ItemViewHolder holder) {

        SheetLayersItemViewHolder vHolder = (SheetLayersItemViewHolder) holder;
        // A null entry returns at once, so a recycled row keeps whatever its last binding set.
        SheetLayersListData da = (SheetLayersListData) getfData().get(position);
        if (da == null) {
            return;
        }

        boolean isDataInitialized = da.getDataInitialized();

        // Update the UI progress and data visibility
        if (vHolder.fDataContainer != null) {
            // The data container and the progress bar always take opposite states. INVISIBLE keeps
            // their layout space, so the row height does not change when the data arrives.
            vHolder.fDataContainer.setVisibility(isDataInitialized ? View.VISIBLE : View.INVISIBLE);
        }
        if (vHolder.fDataProgress != null) {
            vHolder.fDataProgress.setVisibility(isDataInitialized ? View.INVISIBLE : View.VISIBLE);
        }

        Context context = getLayout().getContext();

        // Set the Name
        if (vHolder.getRowItemNameView() != null) {
            vHolder.getRowItemNameView().setText(da.getName());
            setFilteredTextView(vHolder.getRowItemNameView(), da.getName(), getFilter());
        }

        // Handle selected state
        markSelectedRow(position, holder);

        // Set the Description
        if (vHolder.fSheetLayerDesc != null) {
            String desc = da.getSheetLayerDescription();
            vHolder.fSheetLayerDesc.setText(desc);
            setFilteredTextView(vHolder.fSheetLayerDesc, desc, getFilter());
        }

        // Set the DPI
        if (vHolder.fSheetLayerDPI != null && context != null) {
            // The DPI value is turned into text with String.valueOf before it is shown.
            vHolder.fSheetLayerDPI.setText(String.valueOf(da.getSheetLayerDPI()));
        }

        // Set the Origin X
        if (vHolder.fSheetLayerOriginX != null) {
            vHolder.fSheetLayerOriginX.setText(da.getSheetLayerXOrigin());
        }

        // Set the Origin Y
        if (vHolder.fSheetLayerOriginY != null) {
            vHolder.fSheetLayerOriginY.setText(da.getSheetLayerYOrigin());
        }

    }

    @Override
    protected boolean dataPassesFilter(IListData data, String filter) {

        SheetLayersListData sh = (SheetLayersListData) data;

        // The name and the description are lower-cased, but the filter is used as given, so the
        // match ignores case only when the caller passes a lower-case filter. For example, filter
        // "lab" matches the name "Lab 2".
        String name = sh.getName().toLowerCase();

        return (sh.getSheetLayerDescription().toLowerCase()).contains(filter)
                || name.contains(filter);
    }

    @Override
    protected void onItemClick(int position, View v) {

        // Get the item data
        SheetLayersListData da = (SheetLayersListData) getfData().get(position);
        if (da == null) {
            return;
        }

        // Queues the activation request on the shared TasksManager, then marks the item as the
        // active object by name.
        TasksManager.instance
                .execute(new GetSheetLayersAttributesTask(null, da, TaskFactory.COMMAND_ACTIVATE));

        setActiveObject(da.getName());
        // Records action "activate_item" with the layer name as the label and a value of 0.
        MetricsEventHandler.trackEvent(fCategory, "activate_item", da.getName(),
                0L);
    }

    @Override
    public void setViewHolderBGColor(ItemViewHolder holder, int pos) {

        // Remembers this row as the selected view.
        fSelectedView = holder.fRowView;

        //Update the row color
        boolean isOddPosition = ((pos % 2) != 0);
        // Odd positions get the even background color and even positions get the odd color. For
        // example, position 0 gets getfOddBackgroundColor and position 1 gets
        // getfEvenBackgroundColor.
        holder.fRowView.setBackgroundColor(isOddPosition ? getLayout().getfEvenBackgroundColor() : getLayout()
                .getfOddBackgroundColor());
    }
}

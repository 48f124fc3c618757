/*
 * Shows viewports as list rows, orders them, and activates a viewport when its row is tapped.
 * inflateView caches each row's child views in a holder. bindView fills the row from the
 * ViewportsListData at that position: name, 2D or 3D label, section icon, type icon, scale,
 * description and layer. notifyDataSetChanged sorts the data once and then sets fIsDataSorted, so
 * the order stays fixed until setfIsDataSorted(false) clears the flag. onItemClick queues an
 * activate task, marks the item as active and records a metrics event.
 */
package net.bririvex.assistant.definitions.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.ViewportsListData;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.fragments.ListFragment;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.GetViewportsAttributesTask;
import net.bririvex.assistant.tasks.TaskFactory;
import net.bririvex.assistant.tasks.TasksManager;

/**
 * Adapter for the viewports list data
 */
public class ViewportsListAdapter extends AListAdapter {

    /**
     * Sort direction read by notifyDataSetChanged. It starts as ascending.
     */
    private boolean fDataSortedAscending = true;
    /**
     * Once this is true, notifyDataSetChanged leaves the order alone. Calling
     * setfIsDataSorted(false) makes the next call sort again.
     */
    private boolean fIsDataSorted = false;

    /**
     * Holds the row's child views. Any field may be null when the layout lacks that id.
     */
    protected class ViewportsItemViewHolder extends ItemViewHolder {

        ProgressBar fDataProgress;
        LinearLayout fViewportLinearLayout;


        TextView fIsViewport2D;
        ImageView fIsViewportSection;
        ImageView fViewportType;
        TextView fViewportScale;
        TextView fViewportDescription;
        TextView fViewportLayer;

        protected ViewportsItemViewHolder() {
            super();
        }
    }

    public ViewportsListAdapter(ListFragment list) {
        super(list);
        fCategory = "viewports_list_remote";
    }

    @Override
    protected ViewportsItemViewHolder inflateView(final int resource, ViewGroup parent) {

        // Inflate the layout for the row
        View row = getLayout().getfInflater().inflate(resource, parent, false);

        // Create the holder and assign the views
        ViewportsItemViewHolder holder = new ViewportsItemViewHolder();
        holder.fResource = resource;
        holder.fRowView = row;
        // Sends touches on the row to this adapter.
        holder.fRowView.setOnTouchListener(ViewportsListAdapter.this);
        holder.fViewportLinearLayout = (LinearLayout) row.findViewById(R.id.saved_view_data_holder);
        holder.fDataProgress = (ProgressBar) row.findViewById(R.id.data_load_progress);
        holder.setRowItemNameView((TextView) row.findViewById(R.id.viewport_name));
        holder.fIsViewport2D = (TextView) row.findViewById(R.id.is_viewport_2D);
        holder.fIsViewportSection = (ImageView) row.findViewById(R.id.is_viewport_section);
        holder.fViewportType = (ImageView) row.findViewById(R.id.viewport_type);
        holder.fViewportScale = (TextView) row.findViewById(R.id.viewport_scale);
        holder.fViewportDescription = (TextView) row.findViewById(R.id.viewport_description);
        holder.fViewportLayer = (TextView) row.findViewById(R.id.viewport_layer);

        // Save the holder
        row.setTag(holder);

        return holder;
    }

    @Override
    public void notifyDataSetChanged() {
        // The base notification runs first, and the sort runs afterwards in the same call.
        super.notifyDataSetChanged();
        if (!fIsDataSorted) {
            // Sort data alphabetically
            ArrayList<IListData> dataList = getfData();
            if (fDataSortedAscending) {
                // Sorts with the compareTo that IListData gets from Comparable.
                Collections.sort(dataList);
            } else {
                // Reverse the current order
                ViewportsListData[] reversedArray = new ViewportsListData[dataList.size()];

                for (int i = 0; i < reversedArray.length; i++) {
                    reversedArray[i] = (ViewportsListData) dataList.get(reversedArray.length - i - 1);
                }

                // Clears and refills the list returned by getfData, so it is changed in place
                // rather than replaced.
                dataList.clear();
                Collections.addAll(dataList, reversedArray);
            }
            // Set after either branch, so the next notification skips sorting.
            fIsDataSorted = true;
        }

    }

    @Override
    protected void bindView(final int position, final ItemViewHolder holder) {

        ViewportsItemViewHolder vHolder = (ViewportsItemViewHolder) holder;
        ViewportsListData da = (ViewportsListData) getfData().get(position);
        if (da == null) {
            return;
        }

        boolean isDataInitialized = da.getDataInitialized();

        // Update the UI progress and data visibility
        if (vHolder.fDataProgress != null) {
            // The progress bar and the data holder always take opposite states. INVISIBLE keeps
            // their space in the row.
            vHolder.fDataProgress.setVisibility(isDataInitialized ? View.INVISIBLE : View.VISIBLE);
        }
        if (vHolder.fViewportLinearLayout != null) {
            vHolder.fViewportLinearLayout.setVisibility(isDataInitialized ? View.VISIBLE : View.INVISIBLE);
        }

        // Set the Name
        TextView nameTV = vHolder.getRowItemNameView();
        if (nameTV != null) {
            nameTV.setText(da.getName());
            setFilteredTextView(nameTV, da.getName(), getFilter());
        }

        // Handle selected state
        markSelectedRow(position, holder);

        // Is Viewport Section
        if (vHolder.fIsViewportSection != null) {
            // Shows the section icon only when the viewport is a section.
            vHolder.fIsViewportSection.setVisibility(da.getIsViewportSection() ? View.VISIBLE : View.INVISIBLE);
        }

        // Update the projection type
        if (vHolder.fIsViewport2D != null) {
            // Passes a string resource id, so the row shows the localized 2D or 3D label.
            vHolder.fIsViewport2D.setText(da.getIsViewportPlanar() ? R.string.remotedef_viewports_item_proj_2d : R.string.remotedef_viewports_item_proj_3d);
        }

        // Update the viewport type
        if (vHolder.fViewportType != null) {
            // Only a design-layer viewport shows the design icon. Every other value shows the sheet
            // icon.
            if (da.getViewportType() == ViewportsListData.kViewportType_DesignLayer) {
                vHolder.fViewportType.setImageResource(R.drawable.ic_view_design);
            } else {
                vHolder.fViewportType.setImageResource(R.drawable.ic_view_sheet);
            }
        }

        // Set the Viewport Scale
        if (vHolder.fViewportScale != null) {
            vHolder.fViewportScale.setText(da.getViewportScale());
        }

        // Set the Description
        if (vHolder.fViewportDescription != null) {
            vHolder.fViewportDescription.setText(da.getViewportDescription());
        }

        // Set the Layer
        if (vHolder.fViewportLayer != null) {
            vHolder.fViewportLayer.setText(da.getViewportLayer());
        }

    }

    @Override
    protected void onItemClick(int position, View v) {

        // Get the item data
        ViewportsListData da = (ViewportsListData) getfData().get(position);
        if (da == null) {
            return;
        }

        // Queues the activation request with the current layout, then marks the item as the active
        // object by name.
        TasksManager.instance.execute(new GetViewportsAttributesTask(getLayout(), da, TaskFactory.COMMAND_ACTIVATE));

        setActiveObject(da.getName());
        // Records action "activate_item" with the viewport name as the label and a value of 0.
        MetricsEventHandler.trackEvent(fCategory, "activate_item", da.getName(), 0L);
    }

    @Override
    public boolean isDataSortedAscending() {
        return fDataSortedAscending;
    }

    @Override
    public void setDataSortedAscending(boolean isSorted) {
        // Changes only the flag. The data is reordered on the next notifyDataSetChanged, and only
        // if fIsDataSorted is false.
        fDataSortedAscending = isSorted;
    }

    @Override
    public void setViewHolderBGColor(ItemViewHolder holder, int pos) {
        // Remembers this row as the selected view.
        fSelectedView = holder.fRowView;

        //Update the row color
        boolean isOddPosition = ((pos % 2) != 0);
        // Even and odd colors are swapped. For example, position 0 gets getfOddBackgroundColor and
        // position 3 gets getfEvenBackgroundColor.
        holder.fRowView.setBackgroundColor(isOddPosition ? getLayout().getfEvenBackgroundColor() : getLayout().getfOddBackgroundColor());
    }

    public boolean isfIsDataSorted() {
        return fIsDataSorted;
    }

    public void setfIsDataSorted(boolean fIsDataSorted) {
        // Setting this to false makes the next notifyDataSetChanged sort again in the current
        // direction.
        this.fIsDataSorted = fIsDataSorted;
    }
}

/*
 * Shows a tree of classes as a flat, indented list whose rows can be expanded, collapsed,
 * filtered, activated and switched between visibility states. The full tree is kept in
 * fClassDataHolder. applyFilter clones it into fClassData, and rebuildLocalExpandedData flattens
 * fClassData into fLocalExpandedData, which getCount, getItem and bindView all read by position.
 * Collapsed containers are named by dash-joined paths in a set taken from the fragment, and that
 * set is reapplied on every rebuild. Expand, collapse and visibility changes update both the
 * displayed node and its full-tree reference, and the remote work runs as tasks through
 * TasksManager.
 */
package net.bririvex.assistant.definitions.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.ClassListData;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.listeners.OnExpandStateChangeListener;
import net.bririvex.assistant.fragments.ClassesListFragment;
import net.bririvex.assistant.fragments.ListFragment;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.GetClassAttributesTask;
import net.bririvex.assistant.tasks.TaskFactory;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.uiutils.MiscUIUtils;
import net.bririvex.assistant.view.CollapseImageView;
import net.bririvex.assistant.view.ColorAttributesView;
import net.bririvex.assistant.view.VisibilityControlView;
import net.bririvex.utils.Log;

/**
 * Adapter for a tree of ClassListData nodes. Any change to the tree or the filter only shows up
 * after rebuildLocalExpandedData runs, because rows are read from the flattened list.
 */
public class ClassListAdapter extends AListAdapter
{
    /**
     * Duration passed to the smooth-scroll helper when showActive scrolls to the active row.
     */
    public static final int SMOOTH_SCROLL_DURATION = 500;

    /** contains all the class data present in the model */
    private ClassListData fClassDataHolder = new ClassListData();

    /** class data currently displayed (filtered copy of the holder) */
    private ClassListData fClassData = new ClassListData();

    /**
     * Views of one row, looked up once in inflateView. Container rows and leaf rows can use
     * different layouts, so any of these may be null and bindView checks each one before use.
     */
    protected class ItemViewHolder extends AListAdapter.ItemViewHolder {
        VisibilityControlView fVisibilityControlView;

        RelativeLayout fClassDataHolder;
        RelativeLayout fCollapseArea;
        CollapseImageView fCollapseImageView;
        
        ColorAttributesView fColorAttributesFillView;
        ColorAttributesView fColorAttributesPenView;
        TextView fLineThicknessView;
        
        ProgressBar fDataProgress;
        LinearLayout fDataContainer;
        
        protected ItemViewHolder() {
            super();
        }
    }
    
    public ClassListAdapter(ListFragment layout) {
        super(layout);
        // initialize the class data
        setfData(null);
        setData(null);
        
        // Category under which every metrics event from this adapter is tracked.
        fCategory = "class_list_remote";
    }
    
    /**
    * Search by class to the holder using value in the data model
    * @param value e.g. A-WALL-FULL
    */
    private ClassListData getContainerDataByValue(String value) {
        // Searches the displayed (filtered) clone, not the full holder, so it finds the nodes the
        // next rebuild will show.
        return _find(value, null, fClassData);
    }

    /**
     * Matches a dash-joined path of visible names below node, with root being the path built so
     * far. For "A-WALL-FULL", child "A" is a prefix, so the search recurses with root "A". Child
     * "WALL" then gives "A-WALL", and child "FULL" gives "A-WALL-FULL", which is an exact match.
     * Returns null when nothing matches or when node has no sub-list.
     */
    private ClassListData _find(String value, String root, ClassListData node)
    {
        ArrayList<ClassListData> sub = node.getSubClasses();
        
        if(sub==null)
            return null;
        
        ClassListData result = null, c;
        
        for(Iterator<ClassListData> it=node.getSubClasses().iterator(); it.hasNext();) {
            c = it.next();
            String path = (root!=null?root+'-':"")+c.getVisibleName();
            
            if(value.equals(path))
                result = c;
            
            // A plain string-prefix test. A match found deeper down is returned at once, even
            // ahead of an exact match already found at this level.
            if(value.startsWith(path)) {
                ClassListData res = _find(value, path, c);
                if(res!=null)
                    return res;
            }
        }
        
        return result;
    }


    @Override
    public void applyFilter(String filter)
    {
        // Rows from the previous rebuild are reopened before cloning. expandItem also opens each
        // row's full-tree reference, so the open state is set on the holder's nodes before the new
        // clone is made from them.
        ArrayList<ClassListData> prev = fLocalExpandedData;
        boolean filterChanged = !TextUtils.equals(filter, getFilter());
        
        for(ClassListData item: prev)
            if(filterChanged || !fCollapsedNames.contains(item.getContainerName()))    // on filter change also explicitly closed nodes are expanded here
                expandItem(item);
        
        setfDataFilter(filter);
        
        // apply the filter
        if(TextUtils.isEmpty(filter)) {
            // Even with no filter, the displayed tree is a separate clone. Open and visibility
            // changes therefore reach the holder only through the filter references.
            this.fClassData = fClassDataHolder.cloneFiltered("");
            if(fClassData.getSubClasses()==null || fClassData.getSubClasses().isEmpty()) {
                // An empty result shows the "empty list" text when there is no filter and the
                // "nothing found" text when a filter is set.
                getLayout().getfItemsEmptyListText().setText(R.string.remoteDef_base_empty_list);
                getLayout().getfItemsEmptyListText().setVisibility(View.VISIBLE);
            } else
                getLayout().getfItemsEmptyListText().setVisibility(View.GONE);
        } else {
            this.fClassData = fClassDataHolder.cloneFiltered(filter);
            if(fClassData.getSubClasses()==null || fClassData.getSubClasses().isEmpty()) {
                getLayout().getfItemsEmptyListText().setText(R.string.remoteDef_base_search_nothing_found);
                getLayout().getfItemsEmptyListText().setVisibility(View.VISIBLE);
            } else
                getLayout().getfItemsEmptyListText().setVisibility(View.GONE);
        }
        // Must run after the clone. fLocalExpandedData still holds nodes of the old clone until it
        // is rebuilt.
        rebuildLocalExpandedData();
    }

    public ClassListData getClassData() {
        return fClassData;
    }
    
    @Override
    public void showActive() {
        // The collapsed set is first assigned in rebuildLocalExpandedData. Until then it is null,
        // and expandAll would fail when it clears it.
        if(fCollapsedNames==null)
            return;
        
        expandAll();
        
        ListView view = getLayout().getfItemsList();
        int count = fLocalExpandedData.size();
        String active = getActiveObject();
        
        int center = -1;
        
        // Linear search by name. If no row matches, center ends equal to count.
        while(++center<count)
            if(TextUtils.equals(fLocalExpandedData.get(center).getName(), active))
                break;
        
        if(center==count)  // not found?
            return;
        
        float row_height = getLayout().getContext().getResources().getDimensionPixelSize(R.dimen.remote_list_item_height);
        
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        
        // Pixel offset from the list top, meant to place the row near the middle. For example, a
        // view 1200 px tall, a 100 px row and a list at screen y 200 give (1200-100-200)/2 = 450.
        int rows_visible_half = (int) ((getLayout().getView().getHeight() - row_height - location[1])/2f);
        
        performScroll(view, center, rows_visible_half);
    }

    private void performScroll(AbsListView view, int center, int rows_visible_half) {
        MiscUIUtils.smoothScrollToPositionFromTopWorkaround(view, center, rows_visible_half, SMOOTH_SCROLL_DURATION);
    }
    
    private OnExpandStateChangeListener fListener;
    private Set<String> fCollapsedNames;
    
    @Override
    public void expandAll() {
        // first, clean the collapsed state to set real state of nodes
        fCollapsedNames.clear();
        // Opening the current rows before refiltering also opens their full-tree references, so
        // the new clone starts from opened nodes.
        for(ClassListData item: fLocalExpandedData)
            expandItem(item);

        // if filter is active expand all nodes from unfiltered data to show
        // matching nodes ( WARNING: it must appear before rebuildLocalExpandedData )
        String filterName = getFilter();
        if(!TextUtils.isEmpty(filterName)) {
            // The filter text has not changed and the collapsed set is now empty, so applyFilter
            // reopens every row and builds a fresh clone and row list.
            applyFilter(filterName);

            // Copied because fLocalExpandedData is cleared and refilled from this snapshot.
            List<ClassListData> prev = new ArrayList<>(fLocalExpandedData);

            fLocalExpandedData.clear();
            // expand all...
            for(ClassListData item : prev) {
                expandItem(item);

                fLocalExpandedData.add(item);
            }
        }
        
        // Rebuilds from the opened flags set above, then redraws.
        rebuildLocalExpandedData();
        
        notifyDataSetChanged();
    }

    /**
     * Opens the node and its full-tree reference. Only containers notify the listener, by
     * container name.
     */
    private void expandItem(ClassListData item) {
        setItemAndRefOpened(item, true);
        if(item.isContainer() && fListener!=null)
            fListener.OnExpand(item.getContainerName());
    }
    
    @Override
    public void collapseAll() {
        // if filter is active reapply it before collapsing the nodes
        // ( WARNING: it must appear before rebuildLocalExpandedData )
        String filterName = getFilter();
        // Refiltering first makes the rows collapsed below belong to the current clone that the
        // rebuild reads.
        if(!TextUtils.isEmpty(filterName)) {
            applyFilter(filterName);
        }
        
        // Only the listed rows are closed. The adapter itself does not add any name to the
        // collapsed set.
        for(ClassListData item: fLocalExpandedData) {
            collapseItem(item);
        }
        
        rebuildLocalExpandedData();
        notifyDataSetChanged();
    }

    private void collapseItem(ClassListData item) {
        setItemAndRefOpened(item, false);
        if(item.isContainer() && fListener!=null)
            fListener.OnCollapse(item.getContainerName());
    }

    /**
     * Keeps the displayed clone and the full tree in step when a filter reference exists.
     */
    private void setItemAndRefOpened(ClassListData item, boolean opened) {
        item.setOpened(opened);
        if(item.getFilterRef()!=null)
            item.getFilterRef().setOpened(opened);
    }

    @Override
    public int getCount() {
        return fLocalExpandedData.size();
    }
    
    public boolean isClassDataHolderEmpty() {
        // True when no holder is set, or when it has no children or an empty list of children.
        return fClassDataHolder==null || fClassDataHolder.getSubClasses()==null || fClassDataHolder.getSubClasses().isEmpty();
    }

    @Override
    public Object getItem(int position) {
        return fLocalExpandedData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.fListener = listener;
    }
    
    @Override
    public int getItemResource(int position) {
        // Leaf rows use the fragment's default row layout and containers use
        // remotedef_class_list_item1. A position outside the row list falls back to the default.
        int resID = getLayout().properties().getListItemResourceID();
        ClassListData item = null;
        try {
            item = fLocalExpandedData.get(position);
        }
        catch (IndexOutOfBoundsException e) {
            // fall back to the default row resource
            Log.w(this, "caught IndexOutOfBoundsException in getItemResource");
            return resID;
        }
        if ((item!=null) && item.isContainer()) {
            resID = R.layout.remotedef_class_list_item1;
        }
        return resID;
    }
    
    @Override
    public void setViewHolderBGColor(AListAdapter.ItemViewHolder holder, int position) {
        // Only records the row. Its colour is set in bindView and in changeViewParams.
        fSelectedView = holder.fRowView;
    }
    
    @Override
    protected ItemViewHolder inflateView(int resID, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getLayout().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
        View rowView = inflater.inflate(resID,parent,false);
        
        ItemViewHolder holder = new ItemViewHolder();
        holder.fResource = resID;
        holder.fRowView = rowView;
               
        holder.fVisibilityControlView = (VisibilityControlView) rowView.findViewById(R.id.class_visibility);

        holder.fActivateArea = rowView.findViewById(R.id.activate_area);
        
        holder.fClassDataHolder = (RelativeLayout) rowView.findViewById(R.id.class_data_holder);
        
        holder.fCollapseArea = (RelativeLayout) rowView.findViewById(R.id.class_collapse_area);
        holder.fCollapseImageView = (CollapseImageView) rowView.findViewById(R.id.collapse_image_view);
        
        holder.setRowItemNameView((TextView) rowView.findViewById(R.id.class_name));
        
        holder.fDataProgress = (ProgressBar) rowView.findViewById(R.id.data_load_progress);
        holder.fDataContainer = (LinearLayout) rowView.findViewById(R.id.class_data_container);
        holder.fColorAttributesFillView = (ColorAttributesView) rowView.findViewById(R.id.class_fill);
        holder.fColorAttributesPenView = (ColorAttributesView) rowView.findViewById(R.id.class_pen);
        
        holder.fLineThicknessView = (TextView) rowView.findViewById(R.id.class_line_thickness);
        
        // Touches are handled on the activate area or, when the layout has none, on the collapse
        // area, but never on both.
        if(holder.fActivateArea!=null)
            holder.fActivateArea.setOnTouchListener(this);
        else if(holder.fCollapseArea!=null)
            holder.fCollapseArea.setOnTouchListener(this);
        
        rowView.setTag(holder);
        return holder;
    }
    

    @Override
    protected View getRowFromTouchedView(View parent) {
        // Assumes the touch-listening view is a direct child of the row view.
        return (View) parent.getParent();
    }

    @Override
    protected void bindView(int position, AListAdapter.ItemViewHolder rowHolder) {
        // Rows are indented by level, so a 20 px child padding at level 2 gives 40 px. Class rows
        // have no loading phase, so the data container is always shown and the progress bar is
        // always hidden.
        ItemViewHolder holder = (ItemViewHolder) rowHolder;
        ClassListData data = fLocalExpandedData.get(position);
        
        if(data==null)
            return;
        
        // show data placeholders and hide progress
        if(holder.fDataContainer!=null) {
            holder.fDataContainer.setVisibility(View.VISIBLE);
        }
        if(holder.fDataProgress!=null) holder.fDataProgress.setVisibility(View.INVISIBLE);
        
        // set padding
        boolean isContainer = data.isContainer();
        
        ClassesListFragment layout = (ClassesListFragment) getLayout();
        
        holder.fClassDataHolder.setPadding((int)( layout.getfChildViewPadding() * data.getLevel() ), 0, 0, 0);
        
        // update visibility control ref and color according data state
        if(holder.fVisibilityControlView!=null) {
            // Each bound row is marked initialized; no loading state is shown for class rows.
            data.setDataInitialized(true);
            
            holder.fVisibilityControlView.setMode(data.getVisibility());
            
            holder.fVisibilityControlView.setTag(data);
            holder.fVisibilityControlView.setOnVisibilityListener(this);
            holder.fVisibilityControlView.invalidate();
        }
        
        // display collapse control and set current state
        if(holder.fCollapseImageView!=null && holder.fCollapseArea!=null) {
            // The tag gives onClick the node, and the arrow is drawn only for containers, in their
            // current open state.
            holder.fCollapseArea.setTag(data);
            holder.fCollapseArea.setOnClickListener(this);
            holder.fCollapseImageView.setAvailable(isContainer);
            holder.fCollapseImageView.setOpened(data.getOpened());
        }
        
        if(holder.fColorAttributesFillView!=null) {
            // Fill and pen swatches are hidden for containers and shown with the node's style for
            // leaves.
            if(isContainer) {
                holder.fColorAttributesFillView.setVisibility(View.INVISIBLE);
            } else {
                holder.fColorAttributesFillView.setVisibility(View.VISIBLE);
                holder.fColorAttributesFillView.setStyle(data.getFillStyle());
                holder.fColorAttributesFillView.invalidate();
            }
        }
        if(holder.fColorAttributesPenView!=null) {
            if(isContainer) {
                holder.fColorAttributesPenView.setVisibility(View.INVISIBLE);
            } else {
                holder.fColorAttributesPenView.setVisibility(View.VISIBLE);
                holder.fColorAttributesPenView.setStyle(data.getPenStyle());
                holder.fColorAttributesPenView.invalidate();
            }
        }
        
        if(holder.fLineThicknessView!=null) {
            holder.fLineThicknessView.setText(String.valueOf(data.getLineWeight()));
        }
        
        // update text with search highlight...
        TextView nameTextView = holder.getRowItemNameView();
        if(nameTextView!=null) {
            // Draws the visible name with the current filter highlighted in it.
            setFilteredTextView(nameTextView, data.getVisibleName(), getFilter());

            // set selection and display current attributes after layer change
            String dataName = data.getName();
            if(dataName != null)
            {
                // The active row, matched by full name, is marked selected. Other rows get the
                // odd-row background, which clears a selection left on a recycled row.
                if(dataName.equals(getActiveObject())) {
                    markSelectedRow(data, rowHolder);
                } else {
                    holder.fRowView.setBackgroundColor(getLayout().getfOddBackgroundColor());
                }
                holder.fRowView.invalidate();
            }
        }
        
        if(holder.fActivateArea!=null) {
            holder.fActivateArea.setTag(data);
            holder.fActivateArea.setOnClickListener(this);
        }
    }
    
    private ArrayList<ClassListData> fLocalExpandedData = new ArrayList<ClassListData>();
    /**
     * Recursively go down data model and add all opened elements to rebuild
     * local data that is used to display datamode in list view.
     * @param data
     */
    public void rebuildFromDataModel(ClassListData data) {
        // A node is listed when it is opened itself, or when it is a container whose parent is
        // opened. Recursion goes into every container whether or not it is open, so a node's own
        // opened flag decides whether it is shown.
        ArrayList<ClassListData> subCl = data.getSubClasses();
        if(subCl==null)
            return;
        
        for(Iterator<ClassListData> it=subCl.iterator(); it.hasNext();) {
            ClassListData item = it.next();
            boolean isContainer = item.isContainer();
            
            if(item.getOpened()
                || (isContainer && data.getOpened())        // if current item is container expand it recursively
            )
                fLocalExpandedData.add(item);
            
            // recurse for children
            if(item.isContainer())
                rebuildFromDataModel(item);
        }
    }
    /**
     * Rebuilds the displayed rows. Containers named in the fragment's collapsed set are first
     * closed by path in the displayed clone. Then every top-level node is listed unconditionally,
     * followed by its descendants.
     */
    public void rebuildLocalExpandedData() {
        ClassesListFragment fragment = (ClassesListFragment) getLayout();
        fCollapsedNames = fragment.getCollapsedNames();
        
        // mark all collapsed containers as closed
        if(fCollapsedNames!=null)
            for(Iterator<String> it=fCollapsedNames.iterator(); it.hasNext();) {
                String name = it.next();
                ClassListData data = getContainerDataByValue(name);
                if(data!=null)
                    data.setOpened(false);
            }
        
        fLocalExpandedData.clear();        
        ArrayList<ClassListData> root = fClassData.getSubClasses();
        
        // With no top-level list the rows stay empty.
        if(root==null) return;
        
        for(Iterator<ClassListData> it=root.iterator(); it.hasNext();) {
            ClassListData data = it.next();
            fLocalExpandedData.add(data);
            rebuildFromDataModel(data);
        }
    }
    
    
    @Override
    public void onClick(View v)
    {
        // Both click areas carry the row's node as their tag. A view without a tag is ignored.
        ClassListData tag = (ClassListData) v.getTag();
        
        if(tag==null)
            return;
        
        int id = v.getId();
        if (id == R.id.activate_area) {
            // set active and get attribute
            ClassListData data = tag;
            
            // Only leaves can be activated. Activating one logs the event, runs the activate task
            // for it and records its name as the active object.
            if(!data.isContainer()) {
                MetricsEventHandler.trackEvent(fCategory, "activate_item", data.getVisibleName(), 1L);

                GetClassAttributesTask task = new GetClassAttributesTask(getLayout(), data, TaskFactory.COMMAND_ACTIVATE);
                TasksManager.instance.execute(task);
                
                setActiveObject(data.getName());
            }
        } else if (id == R.id.class_collapse_area) {
            // Toggles the node by its current opened flag and then rebuilds the rows.
            if(!tag.getOpened()) {
                expandItem(tag);

                MetricsEventHandler.trackEvent(fCategory, "open_nested_items", tag.getVisibleName(), 0L);
            } else {
                collapseItem(tag);
                MetricsEventHandler.trackEvent(fCategory, "close_nested_items", tag.getVisibleName(), 0L);
            }
            
            rebuildLocalExpandedData();
        }
    }

    @Override
    protected void changeViewParams(AListAdapter.ItemViewHolder holder) {
        // The selection colour is applied only to rows without a collapse area.
        if(((ItemViewHolder) holder).fCollapseArea==null) {
            fSelectedView.setBackgroundColor(getLayout().getResources().getColor(R.color.remoteListRowSelected));
        }
    }

    @Override
    public void onVisibilitySelect(VisibilityControlView view,
            VisibilityControlView.VISIBILITY newState, VisibilityControlView.VISIBILITY oldState)
    {
        // When a filter reference exists, the task gets the leaves of the full-tree node, so the
        // change covers its children even if the filter hides some of them.
        ClassListData tag = (ClassListData) view.getTag();
        if(tag==null)
            return;
        
        // if is filter active update reference to full data as well
        ClassListData filterRef = tag.getFilterRef();
        
        ArrayList<IListData> list = new ArrayList<IListData>();
        propagateVisibilityChange(filterRef!=null?filterRef:tag, list);
        GetClassAttributesTask task = new GetClassAttributesTask(getLayout(), list, TaskFactory.kCommandSetVisibility);
        
        switch (newState)
        {
            case VISIBLE:
            {
                MetricsEventHandler.trackEvent(fCategory, "make_item_visible", tag.getVisibleName(), 0L);
                break;
            }
            case INVISIBLE:
            {
                MetricsEventHandler.trackEvent(fCategory, "make_item_invisible", tag.getVisibleName(), 0L);
                break;
            }
            case GRAYED:
            {
                MetricsEventHandler.trackEvent(fCategory, "make_item_grayed", tag.getVisibleName(), 0L);
                break;
            }
            default:
                break;
        }
        
        // Both the displayed node and its full-tree reference take the new state, so the state
        // survives the next filter clone.
        tag.setVisibility(newState);
        if(filterRef!=null)
            filterRef.setVisibility(newState);
        
        // The new state is sent as its enum ordinal written as a string.
        task.setData(String.valueOf(newState.ordinal()));
        
        TasksManager.instance.execute(task);
        
        // as we have changed data it is necessary to refresh view
        notifyDataSetChanged();
    }

    /**
     * Recursively collect all non-container items in the tree
     */
    public void propagateVisibilityChange(ClassListData item, ArrayList<IListData> list) {
        // Leaves add themselves and containers recurse into their children. A container is
        // expected to have a non-null sub-list here.
        ArrayList<ClassListData> subcl = item.getSubClasses();
        
        if(!item.isContainer())
            list.add(item);
        else {
            for(Iterator<ClassListData> it=subcl.iterator(); it.hasNext();)
                propagateVisibilityChange(it.next(), list);
        }
    }


    /**
     * Replaces the full tree without refreshing anything. applyFilter has to run before the new
     * data is shown.
     */
    public void setClassDataHolder(ClassListData classDataHolder)
    {
        this.fClassDataHolder = classDataHolder;
    }

    public ClassListData getClassDataHolder()
    {
        return fClassDataHolder;
    }

    /**
     * Replaces the displayed tree directly. It takes effect on the next rebuildLocalExpandedData.
     */
    public void setfClassData(ClassListData fClassData)
    {
        this.fClassData = fClassData;
    }

}

/*
 * Base fragment for the remote list screens. It inflates the layout named by the remote properties
 * and shows a progress bar until data arrives. It drives a ListRunnable relist loop that is
 * created in onResume or setActive, started by refreshItemsList, and stopped and dropped in
 * onDeactivate. onGetListTaskResult turns the returned item IDs into IListData rows, reusing
 * adapter entries found by ID and creating the rest through createListData, then queues
 * uninitialized rows in a task from TaskFactory. The attribute results then mark rows initialized,
 * reapply the filter and notify the adapter. The search query and focus survive recreation through
 * the saved state and are handed to the SearchManager built with the options menu.
 */
package net.bririvex.assistant.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import net.bririvex.assistant.R;
import net.bririvex.assistant.RemoteActivityBase;
import net.bririvex.assistant.SchedulerActivity;
import net.bririvex.assistant.SearchManager;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.definitions.DesignLayersListData;
import net.bririvex.assistant.definitions.LightsListData;
import net.bririvex.assistant.definitions.RemoteProperties;
import net.bririvex.assistant.definitions.SavedViewsListData;
import net.bririvex.assistant.definitions.SheetLayersListData;
import net.bririvex.assistant.definitions.ViewportsListData;
import net.bririvex.assistant.definitions.adapters.AListAdapter;
import net.bririvex.assistant.definitions.adapters.AdaptersFactory;
import net.bririvex.assistant.definitions.adapters.IListAdapter;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.base.IResultAttrListener;
import net.bririvex.assistant.definitions.base.IResultListListener;
import net.bririvex.assistant.definitions.listeners.OnSearchQueryChangeListener;
import net.bririvex.assistant.metrics.MetricsConstants;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.runnables.ListRunnable;
import net.bririvex.assistant.tasks.GenericTask;
import net.bririvex.assistant.tasks.SetViewTask;
import net.bririvex.assistant.tasks.TaskFactory;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.uiutils.HeaderViewFactory;
import net.bririvex.assistant.view.CustomToolbar;
import net.bririvex.utils.Log;
import net.bririvex.utils.MiscUtils;

/**
 * Base class for all the list based fragment. This class will handle list data and interface provided by subclasses.
 */
public abstract class ListFragment extends BaseFragment implements IResultAttrListener, IResultListListener, OnSearchQueryChangeListener {

    public final static String TAG = ListFragment.class.getSimpleName();
    public static final long LIST_PERIOD = 5000;

    // Private variables
    private TextView fItemsEmptyListText;
    /**
     * Built in onCreate by AdaptersFactory from this fragment. It holds the rows, the filter, the
     * selection and the active object, and init casts it to AListAdapter to attach it to the
     * ListView.
     */
    private IListAdapter fItemsListAdapter;
    private ProgressBar fProgressBar;
    /**
     * Null while detached. refreshItemsList dereferences it, so on an active fragment it must be
     * created by onResume or setActive before any refresh.
     */
    private ListRunnable fRelistLooper;
    private ListView fItemsList;

    /**
     * Row background colours read from resources in createRootView and exposed to subclasses and
     * adapters through getters.
     */
    private int fOddBackgroundColor, fEvenBackgroundColor;
    private SearchManager fSearchManager;
    /**
     * Last query reported by the search view. It is kept in the saved state, passed to
     * SearchManager, and decides whether the title or the expanded tablet search is shown.
     */
    private String fSearchQuery;
    /**
     * True only if the search text field had focus when state was saved; it is handed to
     * SearchManager with the query.
     */
    private boolean fIsSearchFocused;

    /**
     * Set when a list or attribute result arrives and cleared in onDeactivate. init uses it to
     * choose between the progress bar and the list, and isLoaded returns it.
     */
    protected boolean fIsDataLoaded;

    private LayoutInflater fInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fIsDataLoaded = false;
        // The adapter is created before any view exists, so its rows outlive a destroyed and
        // recreated view.
        fItemsListAdapter = AdaptersFactory.getAdapter(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Search state is restored only on recreation, using the same keys that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            fSearchQuery = savedInstanceState.getString("searchQuery");
            fIsSearchFocused = savedInstanceState.getBoolean("isSearchFocused", false);
        }
    }

    @Override
    public void onAnimationFinished() {
        super.onAnimationFinished();

        // Force list refresh after animation finished only if the relist loop is attached
        if (fRelistLooper != null) {
            // Passing false asks the loop for a full relist rather than only a refresh of the
            // current rows.
            refreshItemsList(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("searchQuery", fSearchQuery);

        // Check if search EditText has focus
        View currentFocus = getActivity().getCurrentFocus();
        // The key is written only when the search field holds focus; otherwise it is absent and
        // onActivityCreated falls back to false.
        if (currentFocus != null && currentFocus instanceof SearchView.SearchAutoComplete) {
            outState.putBoolean("isSearchFocused", true);
        }
    }

    @Override
    public ViewGroup createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fInflater = inflater;

        Resources resources = getResources();

        // The layout resource comes from the remote properties. attachToRoot is false, so the
        // container only supplies layout parameters.
        fRootView = (ViewGroup) inflater.inflate(fProperties.getLayoutID(), container, false);

        // The root fills its RelativeLayout parent in both directions.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fRootView.setLayoutParams(layoutParams);

        // Grab some views
        fItemsEmptyListText = (TextView) fRootView.findViewById(R.id.empty_list_text);

        // Take background color
        fEvenBackgroundColor = resources.getColor(R.color.remoteViewContainerBackgroundRow_Even);
        fOddBackgroundColor = resources.getColor(R.color.remoteViewContainerBackgroundRow_Odd);

        // Setup views
        fItemsList = (ListView) fRootView.findViewById(R.id.itemsList);
        fProgressBar = (ProgressBar) fRootView.findViewById(R.id.progressBar);

        // Setup data properties
        init();

        return fRootView;
    }

    @Override
    public Context getContext() {
        // Returns the stored fContext instead of the framework's value; getSharedPreferences goes
        // through this override.
        return fContext;
    }

    // Initializes all the data based on remote properties
    private void init() {

        // Setup list:
        fItemsEmptyListText.setText(properties().getEmptyListStringID());
        // The adapter is set on every view creation, so a recreated ListView shows the rows the
        // adapter already holds.
        fItemsList.setAdapter((AListAdapter) fItemsListAdapter);

        // Update items empty list view text
        updateItemsEmptyListText();

        // Start waiting screen if data is not yet loaded
        if (!fIsDataLoaded) {
            // Loading state: the list stays laid out but hidden (INVISIBLE), the spinner shows,
            // and the empty text is removed.
            fItemsList.setVisibility(View.INVISIBLE);
            fProgressBar.setVisibility(View.VISIBLE);
            fItemsEmptyListText.setVisibility(View.GONE);

        } else {
            fItemsList.setVisibility(View.VISIBLE);
            fProgressBar.setVisibility(View.INVISIBLE);
            // The empty text appears only when the adapter has no rows.
            fItemsEmptyListText.setVisibility(fItemsListAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);

            // Apply filter for list if needed
            String filter = fItemsListAdapter.getFilter();
            // A filter kept in the adapter is reapplied, so a recreated view shows the same
            // filtered rows.
            if (!TextUtils.isEmpty(filter)) {
                fItemsListAdapter.applyFilter(filter);
            }
        }

        // Send screen view metrics
        MetricsEventHandler.sendScreenView(AssistantApp.getGATracker(), fProperties.getRemoteMetricsName());

        // Create header
        RelativeLayout headerView = HeaderViewFactory.getHeaderView(fProperties.getID(), fRootView.getContext());
        // Index 0 places the header before every view inflated from the layout.
        fRootView.addView(headerView, 0);
    }

    // Update the text for the empty list view
    protected void updateItemsEmptyListText() {}

    @Override
    public void onResume() {
        super.onResume();

        // The host activity must be a RemoteActivityBase for this cast.
        CustomToolbar toolbar = ((RemoteActivityBase) getActivity()).getToolbar();
        Log.v(this, "ListFragment#onResume");

        // Re-attach relist loop
        initRelistLooper();

        // Enable search mode if is not already enabled
        if (!toolbar.isSearchEnabled()) {
            // Search is switched on only once. On tablets or in landscape, the expanded search box
            // opens only if a non-empty query survived; otherwise the method returns with search
            // collapsed.
            toolbar.setSearchEnabled(true);
            boolean isSearchQueryEmpty = TextUtils.isEmpty(fSearchQuery);
            // On tablet layouts or in landscape mode
            if (!MiscUtils.isPhoneLayout(getString(R.string.selected_configuration)) || isLandscape()) {
                // Show search mode only if search query is not empty
                if (isSearchQueryEmpty) {
                    return;
                }
                toolbar.setTabletSearchExpandedMode(true);
            }
        }
    }

    private void initRelistLooper() {
        // A loop is created only when none exists, so repeated resumes keep a single loop. The
        // first list is requested here only if the entry animation has already finished; otherwise
        // onAnimationFinished requests it.
        if (fRelistLooper == null) {
            fRelistLooper = new ListRunnable(this, properties().getID());

            if (fAnimationFinished) {
                refreshItemsList(false);
            }
        }
    }

    // Access remote properties
    public RemoteProperties properties() {
        // The properties parcel is read from the arguments on every call and cached in
        // fProperties. With no arguments it returns null and leaves fProperties as it was.
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        fProperties = args.getParcelable("properties");
        return fProperties;
    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();
        Log.d(TAG, "onDeactivate");
        // Stopping the loop and clearing the flag makes the next init show the progress bar until
        // fresh data arrives.
        disattachRelistLoop();
        fIsDataLoaded = false;
    }

    @Override
    public boolean onBackPressed() {
        // Handle search mode back press
        if (fSearchManager != null && fSearchManager.handleBackPress()) {
            return false;
        }
        return true;
    }

    @Override
    public void onSearchQueryChange(String query) {
        // Update current search query text on change
        fSearchQuery = query;

        // Show title only if search query is null
        if (query == null) {
            showTitle(true);
        }
    }

    public void toggleTitle(boolean showSearch) {
        // showSearch counts only while the query is empty. For example, showSearch true with query
        // "abc" becomes false, so on a phone in portrait the title is hidden.
        showSearch = showSearch && TextUtils.isEmpty(fSearchQuery);

        // Show title on tablets, in landscape mode, or if showSearch is set
        boolean showTitle = !MiscUtils.isPhoneLayout(getString(R.string.selected_configuration)) ||
                            isLandscape() ||
                            showSearch;

        showTitle(showTitle);

        // Show tablet search view if expandable
        boolean isPhoneLayout = MiscUtils.isPhoneLayout(getString(R.string.selected_configuration));
        // On tablets or in landscape this runs after showTitle, which may have left expanded mode,
        // so the end state there is always expanded search.
        if (!isPhoneLayout || isLandscape()) {
            CustomToolbar toolbar = ((RemoteActivityBase) getActivity()).getToolbar();
            toolbar.setTabletSearchExpandedMode(true);
        }
    }

    public void showTitle(boolean showTitle) {
        CustomToolbar toolbar = ((RemoteActivityBase) getActivity()).getToolbar();
        if (toolbar != null) {
            toolbar.showTitle(showTitle);

            // Exit tablet search mode if title needs to be shown
            if (showTitle && toolbar.isTabletSearchExpandedMode()) {
                toolbar.setTabletSearchExpandedMode(false);
            }
        }
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Built from the restored query and focus, so the search view reopens as it was before
        // recreation.
        fSearchManager = new SearchManager(menu, this, this, fSearchQuery, fIsSearchFocused);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // Search form/submit
        if (itemId == R.id.remotedef_list_search) {
            MetricsEventHandler.trackEvent(MetricsConstants.getCategoryByID(fProperties.getID()),
                "search_item", "press_button_in_dropdown_menu", 0);
            // Shows the spinner for the search; the cameras list returns before a relist is
            // started.
            prepareView();

            // Do not re-list if CameraListFragment
            if (this instanceof CamerasListFragment) {
                return true;
            }

            refreshItemsList(false);
            return true;

        } else if (itemId == R.id.remoteDef_base_menuitem_refresh) {
            MetricsEventHandler.trackEvent(MetricsConstants.getCategoryByID(fProperties.getID()),
                "refresh_list", "", 0);
            refresh();
            return true;

        // MENU ACTIONS
        } else if (itemId == R.id.remotedef_design_layers_menuitem_fit_to_objects ||
                itemId == R.id.remotedef_class_list_item_button_fit_to_objects ||
                itemId == R.id.remotedef_sheet_layers_menuitem_fit_to_objects) {

            MetricsEventHandler.trackEvent(MetricsConstants.getCategoryByID(fProperties.getID()),
                "fit_to_objects", "", 0);

            // Only run the task when hosted by the Scheduler Activity
            if (getRootView().getContext() instanceof SchedulerActivity) {
                TasksManager.instance.execute(new GenericTask(
                        GenericTask.kCommand_FitToObjects,
                        PreferenceManager.getDefaultSharedPreferences(getRootView().getContext())));
            }

            return true;

        } else if (itemId == R.id.remotedef_camera_list_menuitem_plan_view) {

            MetricsEventHandler.trackEvent(MetricsConstants.getCategoryByID(fProperties.getID()), "set_plan_view", "", 0);
            TasksManager.instance.execute(new SetViewTask(SetViewTask.STANDARD_VIEW_TOP_PLAN));

            return true;
        } else if (itemId == R.id.remotedef_class_list_menuitem_collapse_all) {

            MetricsEventHandler.trackEvent(MetricsConstants.getCategoryByID(fProperties.getID()),
                "collapse_items", "collapse_all", 0);

            // Collapsing only changes the adapter. Expanding below also shows the spinner and
            // starts a full relist.
            fItemsListAdapter.collapseAll();
            return true;

        } else if (itemId == R.id.remotedef_class_list_menuitem_expand_all) {

            MetricsEventHandler.trackEvent(MetricsConstants.getCategoryByID(fProperties.getID()),
                "expand_items", "expand_all", 0);

            fItemsListAdapter.expandAll();
            prepareView();
            refreshItemsList(false);
            return true;

        } else if (itemId == R.id.remotedef_class_list_menuitem_show_active) {

            MetricsEventHandler.trackEvent(MetricsConstants.getCategoryByID(fProperties.getID()),
                "show_activate_item", "", 0);
            fItemsListAdapter.showActive();
            return true;
        }

        // Items not handled here go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refresh() {
        prepareView();
        refreshItemsList(false);
    }

    public void prepareView() {
        // Loading state used before each manual relist; onGetListTaskResult undoes it when a full
        // list arrives.
        fItemsEmptyListText.setVisibility(View.GONE);
        fItemsList.setVisibility(View.INVISIBLE);
        fProgressBar.setVisibility(View.VISIBLE);
    }

    // Remove the relist runnable
    private void disattachRelistLoop() {
        Log.i("ListRemoteDefLayout", "disattachRelistLoop");
        // The field is nulled after stop, so a second call does nothing.
        if (fRelistLooper != null) {
            fRelistLooper.stop();
            fRelistLooper = null;
        }
    }

    // ------------------------------- METHODS FOR SUBCLASSES TO OVERRIDE -------------------------------

    protected IListData createListData(String itemID) {
        IListData itemData = null;
        // The four layer and viewport lists map to these data types; any other ID gives null, and
        // fillListData skips that item.
        switch (properties().getID()) {
            case RemoteProperties.DESIGN_LAYERS_REMOTE_ID:
                itemData = new DesignLayersListData(itemID);
                break;
            case RemoteProperties.SHEET_LAYERS_REMOTE_ID:
                itemData = new SheetLayersListData(itemID);
                break;
            case RemoteProperties.SAVED_VIEWS_REMOTE_ID:
                itemData = new SavedViewsListData(itemID);
                break;
            case RemoteProperties.VIEWPORTS_REMOTE_ID:
                itemData = new ViewportsListData(itemID);
                break;
            default:
                itemData = null;
        }
        return itemData;
    }

    protected IListData createListData(String itemID, String classID) {
        // Only the lights list builds two-part items; every other ID gives null.
        switch (properties().getID()) {
            case RemoteProperties.LIGHTS_LIST_REMOTE_ID:
                return new LightsListData(itemID, classID);
        }
        return null;
    }

    @Override
    public void onGetList_RefreshList(ArrayList<IListData> listData) {}

    // Result for GetAttributesTask
    @Override
    public void onGetAttributesTaskResult(int taskResult) {
        // Any attribute result counts as loaded, whatever its code.
        fIsDataLoaded = true;

        filterResult();

        // The filter is reapplied first; only codes 0 and 2 then notify the adapter.
        switch (taskResult) {
            case 0:
            case 2:
                IListAdapter adapter = getfItemsListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onGetAttributesTaskResult(int taskResult, ArrayList<IListData> request) {
        // Code 0 marks every item in the request initialized and redraws. Code 3 starts a
        // refresh-only relist. Any other code only reapplies the filter after the switch.
        switch (taskResult) {
            case 0:
                if (request != null) {
                    for (IListData listData : request) {
                        listData.setDataInitialized(true);
                    }
                }
                IListAdapter adapter = getfItemsListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 3:
                refreshItemsList(true);
                break;
        }
        filterResult();
    }

    @Override
    public void onError_EditLocked() {}

    private void filterResult() {
        // Reapplies the adapter's stored filter. With no adapter or an empty filter it does
        // nothing.
        IListAdapter adapter = getfItemsListAdapter();
        if (adapter == null) {
            return;
        }
        String filter = adapter.getFilter();
        if (!TextUtils.isEmpty(filter)) {
            adapter.applyFilter(filter);
        }
    }

    // Result for GetListTask
    @Override
    public void onGetListTaskResult(boolean refreshList, String activeObject,
                                    ArrayList<?> listData, ArrayList<?> changedList, ArrayList<String> trackedItems, boolean listWasUpdated) {

        Log.v(this, refreshList, activeObject, listData, changedList, trackedItems, listWasUpdated, fState == STATE.NOT_ACTIVE);

        // Results that arrive after the fragment became inactive are dropped, leaving
        // fIsDataLoaded unchanged.
        if (fState == STATE.NOT_ACTIVE) {
            return;
        }

        fIsDataLoaded = true;

        IListAdapter listAdapter = getfItemsListAdapter();
        ListView itemsList = getfItemsList();
        ProgressBar progressBar = getfProgressBar();
        TextView itemsEmpty = getfItemsEmptyListText();

        if (listAdapter != null) {
            ArrayList<IListData> data = listAdapter.getData();

            // A full list (refreshList false) ends the loading state and clears the rows. A
            // refresh-only result keeps the rows so fillChgListData can find the changed items.
            if (!refreshList) {
                itemsList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);

                data.clear();
            }

            ArrayList<IListData> listToInitialize = null;
            // Work starts when a list came back (even an empty one) or changes were reported. With
            // neither, listToInitialize stays null and no task or notify follows.
            if (listData != null || (changedList != null && changedList.size() > 0)) {

                listToInitialize = new ArrayList<>();

                // A non-empty list rebuilds the rows in the returned order. The rows are replaced
                // only after fillListData has looked items up through the adapter.
                if (listData != null && listData.size() > 0) {
                    // Reset all selections
                    listAdapter.removeSelection();

                    ArrayList<IListData> addedData = new ArrayList<>();
                    fillListData(listData, listAdapter, addedData, listToInitialize);

                    data.clear();
                    data.addAll(addedData);
                } else if (listWasUpdated) {
                    data.clear();
                    String filter = listAdapter.getFilter();
                    if (!TextUtils.isEmpty(filter)) {
                        listAdapter.applyFilter(filter);
                    }
                }

                // Changed items are requeued for initialization in every case that reaches here.
                fillChgListData(changedList, listAdapter, listToInitialize);
            }

            if (listToInitialize != null) {
                // The queued items go to a task built by TaskFactory, with this fragment as the
                // listener.
                TasksManager.instance.execute(TaskFactory.newInstance(this, listToInitialize));

                // If no data in list, disable only refresh list
                if (listAdapter.getCount() == 0) {
                    fRelistLooper.setOnlyRefreshList(false);
                }
            }

            // The saved views list never receives an active object.
            if (properties().getID() != RemoteProperties.SAVED_VIEWS_REMOTE_ID) {
                listAdapter.setActiveObject(activeObject);
            }

            // The adapter is notified only when a list or changes arrived; the empty text is
            // updated regardless.
            if (listToInitialize != null) {
                listAdapter.notifyDataSetChanged();
            }

            itemsEmpty.setVisibility(listAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Treats listData as item ID strings; subclasses whose lists hold other element types override
     * this. Example: for IDs [a, b], where the adapter already has an initialized a and does not
     * know b, addedData becomes [a, new b] and listToInitialize becomes [new b]. IDs for which
     * createListData returns null are dropped.
     */
    protected void fillListData(ArrayList<?> listData, IListAdapter adapter, ArrayList<IListData> addedData, ArrayList<IListData> listToInitialize) {
        // Default implementation for most lists
        ArrayList<String> itemsList = (ArrayList<String>) listData;
        for (String itemID : itemsList) {
            IListData data = adapter.findData(itemID);
            if (data == null) {
                data = createListData(itemID);
            }

            if (data != null) {
                addedData.add(data);

                // Queue items that are not yet initialized
                if (!data.getDataInitialized()) {
                    listToInitialize.add(data);
                }
            }
        }
    }

    /**
     * Each changed ID the adapter knows is marked uninitialized and queued, so its attributes are
     * fetched again. Unknown IDs are ignored and never added as rows.
     */
    protected void fillChgListData(ArrayList<?> listData, IListAdapter adapter, ArrayList<IListData> listToInitialize) {
        // Default implementation for most lists
        if (listData != null && listData.size() > 0) {
            ArrayList<String> itemsList = (ArrayList<String>) listData;
            for (String itemID : itemsList) {
                IListData data = adapter.findData(itemID);
                if (data != null) {
                    data.setDataInitialized(false);
                    listToInitialize.add(data);
                }
            }
        }
    }

    protected void refreshItemsList(boolean onlyRefreshList) {
        // Does nothing on an inactive fragment; otherwise it sets the loop mode before starting
        // the loop.
        if( fState == STATE.NOT_ACTIVE){
            return;
        }
        fRelistLooper.setOnlyRefreshList(onlyRefreshList);
        fRelistLooper.start();
    }

    // ------------------------------- Getters -------------------------------
    public LayoutInflater getfInflater() {
        return fInflater;
    }

    public ProgressBar getfProgressBar() {
        return fProgressBar;
    }

    public TextView getfItemsEmptyListText() {
        return fItemsEmptyListText;
    }

    public ListView getfItemsList() {
        return fItemsList;
    }

    public IListAdapter getfItemsListAdapter() {
        return fItemsListAdapter;
    }

    public int getfOddBackgroundColor() {
        return fOddBackgroundColor;
    }

    public int getfEvenBackgroundColor() {
        return fEvenBackgroundColor;
    }

    public BackgroundColorSpan getfSearchHighlightColorSpan() {
        // A new span is made on each call, so each highlight gets its own instance.
        return new BackgroundColorSpan(fRootView.getContext().getResources().getColor(R.color.findPieceColor));
    }

    public ListRunnable getRelistLooper() {
        return fRelistLooper;
    }

    public SharedPreferences getSharedPreferences() {
        // Uses the overridden getContext, so it reads from fContext.
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public void setActive(boolean isActive) {
        super.setActive(isActive);
        // Mirrors initRelistLooper but does not request a list.
        if (isActive && fRelistLooper == null) {
            fRelistLooper = new ListRunnable(this, properties().getID());
        }
    }

    @Override
    public boolean isLoaded() {
        return fIsDataLoaded;
    }
}

/*
 * Shows either sheet layers or saved views, chosen with two toggle buttons, and lets the user make
 * one of them active by tapping a row or with Prev/Next. UpdateLayersListRunnable runs a
 * GetLayersListTask for the current type and then posts itself again. The result comes back
 * through onGetListTaskResult, which rebuilds the adapter's names and marks as active the row that
 * matches activeObject. Tapping a row or pressing Prev/Next changes fActiveIndex and runs an
 * activate task for that name. onResume creates the loop and a new adapter before
 * refreshLayersList starts the loop, and onDeactivate stops the loop and sets the adapter to null,
 * so later results are ignored.
 */
package net.bririvex.assistant.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import net.bririvex.assistant.R;
import net.bririvex.assistant.SchedulerActivity;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.base.IResultListListener;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.runnables.ListRunnable;
import net.bririvex.assistant.tasks.GetLayersListTask;
import net.bririvex.assistant.tasks.GetSavedViewsAttributesTask;
import net.bririvex.assistant.tasks.GetSheetLayersAttributesTask;
import net.bririvex.assistant.tasks.TaskFactory;
import net.bririvex.assistant.tasks.TasksManager;

/**
 * Lists sheet layers or saved views, re-requesting the list every LIST_PERIOD while active.
 */
public class ViewPresentationFragment extends BaseFragment
    implements View.OnClickListener, AdapterView.OnItemClickListener, IResultListListener {

  /**
   * Milliseconds between list requests, as passed to postDelayed.
   */
  private static final long LIST_PERIOD = 5000;

  private static enum TAB_NAME {
    SHEET_LAYERS,
    SAVED_VIEWS
  }

  /**
   * Kept across pause and resume; onResume uses it to pick which list to request.
   */
  private TAB_NAME fSelectedTab;

  private TextView fItemsEmptyListText;
  private ListView fItemsList;
  private ProgressBar fProgressBar;
  private ToggleButton fSheetLayersToggleButton;
  private ToggleButton fSavedViewsToggleButton;
  private LayersListAdapter fItemsListAdapter;

  /**
   * Created in onResume and set to null in disattachRelistLoop. Its layer type also decides which
   * activate task runs and which empty text is shown.
   */
  private UpdateLayersListRunnable fRelistLoop;

  private LayoutInflater fInflater;

  /**
   * Read once here so getView does not look them up for every row.
   */
  private int fEvenBackgroundColor;
  private int fOddBackgroundColor;

  public ViewPresentationFragment() {
    super();

    fSelectedTab = TAB_NAME.SHEET_LAYERS;
  }

  @Override
  public ViewGroup createRootView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Resources res = getActivity().getResources();

    // Kept for the adapter, whose getView inflates rows with it.
    fInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    fRootView = (ViewGroup) fInflater.inflate(R.layout.remotedef_viewpresentation_layout, container, false);

    fSheetLayersToggleButton = (ToggleButton) fRootView.findViewById(R.id.toggleButtonSheetLayers);
    fSheetLayersToggleButton.setOnClickListener(this);
    fSavedViewsToggleButton = (ToggleButton) fRootView.findViewById(R.id.toggleButtonSavedViews);
    fSavedViewsToggleButton.setOnClickListener(this);

    Button btn = (Button) fRootView.findViewById(R.id.buttonPrev);
    btn.setOnClickListener(this);
    btn = (Button) fRootView.findViewById(R.id.buttonNext);
    btn.setOnClickListener(this);

    fItemsList = (ListView) fRootView.findViewById(R.id.listView);
    fItemsList.setOnItemClickListener(this);

    fItemsEmptyListText = (TextView) fRootView.findViewById(R.id.empty_list_text);
    fProgressBar = (ProgressBar) fRootView.findViewById(R.id.progressBar);

    fEvenBackgroundColor = res.getColor(R.color.remoteViewContainerBackgroundRow_Even);
    fOddBackgroundColor = res.getColor(R.color.remoteViewContainerBackgroundRow_Odd);

    MetricsEventHandler.sendScreenView(AssistantApp.getGATracker(), "View Presentation");
    return fRootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Kept if it already exists, so a resume before any deactivation keeps the current loop
    // object.
    if (fRelistLoop == null) {
      // The type here is overridden again by refreshLayersList before the loop starts.
      fRelistLoop = new UpdateLayersListRunnable(this, GetLayersListTask.LAYERS_LIST_SHEET_LAYERS);
    }

    // Each resume starts with an empty adapter, which drops the old names and the active index
    // until the next result arrives.
    fItemsListAdapter = new LayersListAdapter();
    fItemsList.setAdapter(fItemsListAdapter);

    // The adapter is empty at this point, so the empty-list text shows until data arrives.
    updateItemsEmptyListText();

    if (fSelectedTab == TAB_NAME.SAVED_VIEWS) { // Else it's TAB_NAME.SHEET_LAYERS
      refreshLayersList(GetLayersListTask.LAYERS_LIST_SAVED_VIEWS);
    } else {
      refreshLayersList(GetLayersListTask.LAYERS_LIST_SHEET_LAYERS);
    }
  }

  @Override
  public void onDeactivate() {
    super.onDeactivate();
    // Stops the periodic requests first, then drops the adapter so that late results return early.
    disattachRelistLoop();
    fItemsListAdapter = null;
  }

  /**
   * Calling this when the loop is already null does nothing.
   */
  public void disattachRelistLoop() {
    if (fRelistLoop != null) {
      fRelistLoop.stop();
      fRelistLoop = null;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.remoteDef_base_menuitem_refresh) {
      // Clearing this flag lets the next result that contains the active object scroll to it
      // again.
      fRelistLoop.setOnlyRefreshList(false);
      refreshLayersList(fRelistLoop.getLayerType());
      MetricsEventHandler.trackEvent(
          "presentation_remote",
          "refresh_list", "", 0L);
    }
    // The event is passed on to the parent class even after a refresh.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onBackPressed() {
    return true;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.toggleButtonSheetLayers) {
      onTabSelected(
          TAB_NAME.SHEET_LAYERS,
          GetLayersListTask.LAYERS_LIST_SHEET_LAYERS,
          "show_sheet_layers");
    } else if (id == R.id.toggleButtonSavedViews) {
      onTabSelected(
          TAB_NAME.SAVED_VIEWS,
          GetLayersListTask.LAYERS_LIST_SAVED_VIEWS,
          "show_saved_views");
    } else if (id == R.id.buttonPrev) {
      MetricsEventHandler.trackEvent(
          "presentation_remote",
          "show_previous", "", 0L);
      // Wraps around at both ends; then the rows are redrawn and the new item is activated on the
      // host.
      fItemsListAdapter.moveActiveIndexToPrev();
      fItemsListAdapter.notifyDataSetChanged();
      activateItem();
    } else if (id == R.id.buttonNext) {
      MetricsEventHandler.trackEvent(
          "presentation_remote",
          "show_next", "", 0L);
      fItemsListAdapter.moveActiveIndexToNext();
      fItemsListAdapter.notifyDataSetChanged();
      activateItem();
    }
  }

  private void onTabSelected(final TAB_NAME tabName, final int listType, final String metricEvent) {
    MetricsEventHandler.trackEvent(
        "presentation_remote", metricEvent, "", 0L);
    // Drops the old tab's highlight; the next result sets it again if one of its names matches
    // activeObject.
    fItemsListAdapter.fActiveIndex = -1;
    refreshLayersList(listType);
    // The tab is saved only after the refresh has been started for the new list type.
    fSelectedTab = tabName;
  }

  private void refreshLayersList(final int listType) {
    // Hides the list and the empty text and shows the progress bar until onGetListTaskResult
    // brings data.
    fItemsEmptyListText.setVisibility(View.GONE);
    fItemsList.setVisibility(View.INVISIBLE);
    fProgressBar.setVisibility(View.VISIBLE);

    // Keeps the two toggles exclusive; an unknown type leaves both unchecked.
    switch (listType) {
      case GetLayersListTask.LAYERS_LIST_SHEET_LAYERS:
        fSheetLayersToggleButton.setChecked(true);
        fSavedViewsToggleButton.setChecked(false);
        break;
      case GetLayersListTask.LAYERS_LIST_SAVED_VIEWS:
        fSheetLayersToggleButton.setChecked(false);
        fSavedViewsToggleButton.setChecked(true);
        break;
      default:
        fSheetLayersToggleButton.setChecked(false);
        fSavedViewsToggleButton.setChecked(false);
        break;
    }

    // The loop keeps this type for every later request until another tab is chosen.
    fRelistLoop.setLayerType(listType);
    fRelistLoop.start();
  }

  /**
   * This screen ignores this callback and takes its data from onGetListTaskResult.
   */
  @Override
  public void onGetList_RefreshList(ArrayList<IListData> data) {}

  @Override
  public void onGetListTaskResult(
      boolean listOpSuccessful,
      String activeObject,
      ArrayList<?> layers,
      ArrayList<?> savedViews,
      ArrayList<String> snapshots,
      boolean isCached) {
    // Results are dropped after onDeactivate (adapter null), when the fragment is detached, or
    // while a dialog is shown. The cast requires the host activity to be a SchedulerActivity.
    if (fItemsListAdapter == null
        || getActivity() == null
        || ((SchedulerActivity) getActivity()).isDialogShown()) {
      return;
    }

    fItemsList.setVisibility(View.VISIBLE);
    fProgressBar.setVisibility(View.INVISIBLE);

    // The old names are cleared before the new list is read, so a result with no layers leaves the
    // adapter empty.
    fItemsListAdapter.farrData.clear();
    if (fRelistLoop != null) {
      fItemsListAdapter.fLayerType = fRelistLoop.getLayerType();
    }

    // In case we have something in the lists
    if (!((layers == null || layers.size() <= 0)
        && (savedViews == null || savedViews.size() <= 0))) {

      if (layers != null && layers.size() > 0) {
        ArrayList<String> tmpLayers = new ArrayList<String>();
        String layerName;
        int index;

        for (int i = 0, size = layers.size(); i < size; ++i) {
          layerName = (String) layers.get(i);

          index = fItemsListAdapter.farrData.indexOf(layerName);
          if (index >= 0) {
            layerName = fItemsListAdapter.farrData.get(index);
          }
          tmpLayers.add(layerName);

          // Names are matched without regard to case; if several match, the last one becomes
          // active, and if none match, fActiveIndex keeps its previous value.
          if (layerName.equalsIgnoreCase(activeObject)) {
            fItemsListAdapter.fActiveIndex = i;

            // Scrolls only on the first matching result after the flag is cleared, so the periodic
            // refreshes do not keep moving the list.
            if (!fRelistLoop.getOnlyRefreshList()) {
              // scroll the view to the active item
              fItemsListAdapter.shouldScroll();
              fRelistLoop.setOnlyRefreshList(true);
            }
          }
        }

        // Replaces the data in one step after the loop, keeping the server's order.
        fItemsListAdapter.farrData.clear();
        fItemsListAdapter.farrData.addAll(tmpLayers);
      }
    }

    // Redraws the rows, then shows or hides the empty text to match the new count.
    fItemsListAdapter.notifyDataSetChanged();
    updateItemsEmptyListText();
  }

  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
    // Update active item
    fItemsListAdapter.fActiveIndex = position;
    // Centers the tapped row, then redraws so the highlight moves before the activate request is
    // sent.
    fItemsListAdapter.shouldScroll();
    fItemsListAdapter.notifyDataSetChanged();

    // Activate the newly selected item
    activateItem();

    // The metric value is 0 for saved views and 1 for sheet layers or any other type.
    long val = 0;
    if (fRelistLoop.getLayerType() != GetLayersListTask.LAYERS_LIST_SAVED_VIEWS) {
      val = 1;
    }

    MetricsEventHandler.trackEvent(
        "presentation_remote",
        "activate_item",
        fItemsListAdapter.getActiveData(),
        val);
  }

  /**
   * Activate selected view or layer in Bririvex.
   */
  private void activateItem() {
    // Saved views are activated as such; every other type is treated as a sheet layer. With no
    // active item, the task gets an empty string.
    if (fRelistLoop.getLayerType() == GetLayersListTask.LAYERS_LIST_SAVED_VIEWS) {
      GetSavedViewsAttributesTask task = new GetSavedViewsAttributesTask(null, TaskFactory.COMMAND_ACTIVATE);
      task.setData(fItemsListAdapter.getActiveData());
      TasksManager.instance.execute(task);
    } else {
      GetSheetLayersAttributesTask task = new GetSheetLayersAttributesTask(null, TaskFactory.COMMAND_ACTIVATE);
      task.setData(fItemsListAdapter.getActiveData());
      TasksManager.instance.execute(task);
    }
  }

  private void updateItemsEmptyListText() {
    // All three cases set the same string; the switch only keeps a case for each list type.
    if (fItemsListAdapter.getCount() == 0) {
      fItemsEmptyListText.setVisibility(View.VISIBLE);
      fItemsList.setVisibility(View.INVISIBLE);

      switch (fRelistLoop.getLayerType()) {
        case GetLayersListTask.LAYERS_LIST_SAVED_VIEWS:
          fItemsEmptyListText.setText(R.string.remoteDef_base_empty_list);
          break;
        case GetLayersListTask.LAYERS_LIST_SHEET_LAYERS:
          fItemsEmptyListText.setText(R.string.remoteDef_base_empty_list);
          break;
        default:
          fItemsEmptyListText.setText(R.string.remoteDef_base_empty_list);
          break;
      }
    } else {
      fItemsEmptyListText.setVisibility(View.GONE);
      fItemsList.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Polls the host for the list by posting itself again after each request.
   */
  private static class UpdateLayersListRunnable extends ListRunnable {
    public UpdateLayersListRunnable(IResultListListener listener, int layerType) {
      super(listener, layerType);

      // Any layerType passed in is replaced by sheet layers; refreshLayersList sets the real type
      // before start().
      setLayerType(GetLayersListTask.LAYERS_LIST_SHEET_LAYERS);
    }

    @Override
    public void run() {
      // Each run only queues the task; the result comes back later through the listener.
      TasksManager.instance.execute(
          new GetLayersListTask(getTheLayout(), false, getLayerType()));

      // If getInternalHandler() returns null, no further request is scheduled after this one.
      if (getInternalHandler() != null) {
        getInternalHandler().postDelayed(this, LIST_PERIOD);
      }
    }
  }

  public class LayersListAdapter extends BaseAdapter {

    /**
     * Public because the fragment fills and clears it directly in onGetListTaskResult.
     */
    public ArrayList<String> farrData = new ArrayList<String>();

    /**
     * -1 means no row is active; getActiveData then returns an empty string.
     */
    public int fActiveIndex = -1;
    public int fLayerType = GetLayersListTask.LAYERS_LIST_SHEET_LAYERS;

    /**
     * Any index outside 0..size-1 gives "", which is also what the activate tasks receive.
     */
    public String getActiveData() {
      if (fActiveIndex < farrData.size() && fActiveIndex > -1) {
        return farrData.get(fActiveIndex);
      } else {
        return "";
      }
    }

    /**
     * Example: with 3 names, index 2 becomes 3, which wraps to 0. With no names the index becomes
     * 0, which getActiveData still treats as out of range.
     */
    public void moveActiveIndexToNext() {
      ++fActiveIndex;
      if (fActiveIndex >= farrData.size()) {
        fActiveIndex = 0;
      }

      shouldScroll();
    }

    /**
     * Example: with 3 names, index 0 or -1 becomes 2. With no names the index becomes -1.
     */
    public void moveActiveIndexToPrev() {
      if (fActiveIndex > 0) {
        --fActiveIndex;
      } else {
        fActiveIndex = farrData.size() - 1;
      }
      shouldScroll();
    }

    /**
     * Puts the active row at half the list's height; if it is the last visible row, it scrolls to
     * the row after it instead, so the next one also comes into view.
     */
    private void shouldScroll() {
      int halfListViewHeight = fItemsList.getHeight() / 2;

      if (fItemsList.getLastVisiblePosition() == fActiveIndex
          && farrData.size() >= fActiveIndex) {
        // if it's last visible than scroll to the next one on the half of the list view
        fItemsList.smoothScrollToPositionFromTop(
            fActiveIndex + 1, halfListViewHeight);
      } else {
        // scroll to the active one on the half of the list view
        fItemsList.smoothScrollToPositionFromTop(
            fActiveIndex, halfListViewHeight);
      }
    }

    /** Start of the implementation of BaseAdapter interface */
    @Override
    public int getCount() {
      return farrData.size();
    }

    @Override
    public Object getItem(int position) {
      return farrData.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Row ids are the positions, since names are plain strings with no ids of their own.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder vh = null;

      if (convertView == null) {
        // Inflated without a parent, so the platform's simple one-line item layout supplies the
        // row.
        convertView = fInflater.inflate(android.R.layout.simple_list_item_1, null);

        vh = new ViewHolder();
        vh.text = (TextView) convertView.findViewById(android.R.id.text1);
        // The dimension is in pixels, so the size is set in pixel units to avoid scaling it twice.
        vh.text.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.remote_list_item_medium_text));

        // The holder saves the findViewById lookup when a row is reused.
        convertView.setTag(vh);
      } else {
        vh = (ViewHolder) convertView.getTag();
      }

      vh.text.setText(farrData.get(position));

      // Background and text color are set on every branch, because a reused row may have been the
      // highlighted one.
      if (position == fActiveIndex) {
        convertView.setBackgroundColor(getResources().getColor(R.color.remoteListRowSelected));
        vh.text.setTextColor(getResources().getColor(R.color.whiteColor));
      } else {
        // Positions 0, 2, 4 and so on get fOddBackgroundColor, and the other rows get
        // fEvenBackgroundColor.
        if (position % 2 == 0) {
          convertView.setBackgroundColor(fOddBackgroundColor);
        } else {
          convertView.setBackgroundColor(fEvenBackgroundColor);
        }

        vh.text.setTextColor(getResources().getColor(R.color.blackColor));
      }

      return convertView;
    }
    /** End of the implementation of BaseAdapter interface */

    private class ViewHolder {
      TextView text;
    }
  }
}

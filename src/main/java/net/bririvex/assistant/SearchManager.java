package net.bririvex.assistant;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import net.bririvex.assistant.definitions.adapters.IListAdapter;
import net.bririvex.assistant.definitions.listeners.OnSearchQueryChangeListener;
import net.bririvex.assistant.fragments.ListFragment;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.utils.Log;

/**
 * common class for search view management
 */
public class SearchManager implements View.OnFocusChangeListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private static String TAG = "SearchManager";
    private static String EMPTY_QUERY = "";

    /**
     * COLLAPSED means iconified, EXPECTING means expanded with no typed query, and ACTIVE means a
     * query has been typed. handleBackPress steps ACTIVE to EXPECTING, then EXPECTING to
     * COLLAPSED, and returns false only when COLLAPSED.
     */
    public enum STATE {COLLAPSED, ACTIVE, EXPECTING} // build state machine to determine search behaviour.

    private SearchView fSearchView;
    private STATE fState = STATE.COLLAPSED;
    private final OnSearchQueryChangeListener fQueryChangeListener;
    private final ListFragment fLayout;
    private final Menu fMenu;
    private final Resources fResources;
    private final String fSearchQuery;

    /**
     * constructor
     * @param menu
     * @param layout
     * @param queryChangeListener
     * @param searchQuery
     * @param selectText
     */
    public SearchManager(Menu menu, ListFragment layout, OnSearchQueryChangeListener queryChangeListener, String searchQuery, boolean selectText) {
        fLayout = layout;
        fQueryChangeListener = queryChangeListener;
        fMenu = menu;
        fResources = layout.getResources();
        fSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.remotedef_list_search));
        fSearchQuery = searchQuery;
        // Setup and listeners happen only when the menu item has a SearchView action view.
        if (fSearchView != null) {
            // Keeps the existing IME options and adds no full-screen extract editor and a search
            // action key.
            fSearchView.setImeOptions(fSearchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
            fSearchView.setQueryHint(fResources.getString(R.string.alert_dialog_search));
            if (!TextUtils.isEmpty(searchQuery)) {
                showSearchField(selectText);
                // The query listener is not registered yet, so onQueryTextChange does not run for
                // this restored query.
                fSearchView.setQuery(searchQuery, false); // this will only fire notify when the query has actually been changed
                // false stores the filter without re-filtering or notifying the adapter.
                setFilter(searchQuery, false);
                fState = STATE.ACTIVE;
            }
            fSearchView.setOnQueryTextListener(this);
            fSearchView.setOnCloseListener(this);
            fSearchView.setOnFocusChangeListener(this);
            fSearchView.setOnSearchClickListener(view -> handleExpand());
        }
    }

    /**
     * handleExpand: handle expansion to collapse toolbar
     */
    public void handleExpand() {
        fLayout.toggleTitle(false);
        MetricsEventHandler.trackEvent(fLayout.getMetricsCategory(), "search_item", "", 0L);
        // Hides every item except the search item and the overflow menu. onClose restores them.
        for (int i = 0; i < fMenu.size(); i++) {
            MenuItem item = fMenu.getItem(i);
            if ((item.getItemId() != R.id.remotedef_list_search) && (item.getItemId() != R.id.overflow_menu)) {
                item.setVisible(false);
            }
        }
        // hide the app title and make the search take up the full width layout
        fSearchView.setMaxWidth(fResources.getDimensionPixelSize(R.dimen.toolbar_search_view_width));
        expandSearchView();
    }

    /**
     * handleBackPress: back button has been pressed
     */
    public boolean handleBackPress() {
        switch (getState()) {
            case ACTIVE:
                clearSearchQuery();
                return true;

            case EXPECTING:
                collapseSearchView();
                return true;

            default: {
                return false;
            }
        }
    }

    /**
     * showSearchField
     *
     * @param selectText
     */
    public void showSearchField(boolean selectText) {
        // Checks the query passed to the constructor, not the live text, so this does nothing when
        // the manager was built with an empty query.
        if (!TextUtils.isEmpty(fSearchQuery)) {
            fSearchView.setIconified(false);
            handleExpand();
            if (!selectText) {
                fSearchView.clearFocus();
            }
        }
    }

    /**
     * clearSearchQuery
     */
    public void clearSearchQuery() {
        Log.v(TAG, "clearSearchView");
        fSearchView.setQuery(EMPTY_QUERY, true);
        setFilter(EMPTY_QUERY, true);
        fQueryChangeListener.onSearchQueryChange(EMPTY_QUERY);
        // setQuery may already have fired onQueryTextChange, which sets ACTIVE, so EXPECTING is
        // assigned last.
        fState = STATE.EXPECTING;

    }

    /**
     * collapseSearchView
     */
    public void collapseSearchView() {
        Log.v(TAG, "collapseSearchView");
        fSearchView.setIconified(true);
        onClose();
        fState = STATE.COLLAPSED;
    }

    /**
     * expandSearchView
     */
    public void expandSearchView() {
        fState = STATE.EXPECTING;
    }


    /**
     * getState
     */
    public STATE getState() {
        return fState;
    }

    /**
     * setFilter: just sets the filter of the list; when notifyChange is true, it also re-filters the list
     * @param filter
     * @param notifyChange
     */
    private void setFilter(String filter, boolean notifyChange) {
        IListAdapter adapter = fLayout.getfItemsListAdapter();
        // A missing adapter makes filtering a no-op.
        if (adapter == null) {
            return;
        }
        if (notifyChange) {
            adapter.applyFilter(filter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setFilter(filter);
        }
    }

    /**
     * getFilter
     * @return
     */
    public String getFilter() {
        return fLayout.getfItemsListAdapter().getFilter();
    }

    /**
     * hasFilter
     * @return
     */
    public boolean hasFilter() {
        // onClose sets a null filter, so this is false after the search closes.
        return getFilter() != null;
    }

    /**
     * onQueryTextChange
     * @param query
     * @return
     */
    @Override
    public boolean onQueryTextChange(String query) {
        Log.v(TAG, "onQueryTextChange, query = " + ((query != null) ? query : "NULL"));
        setFilter(query, true);
        fQueryChangeListener.onSearchQueryChange(query);
        // Any text change, including to empty, counts as ACTIVE.
        fState = STATE.ACTIVE;
        return false;
    }

    /**
     * onQueryTextSubmit: just clear the search focus
     * @param query
     * @return
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        fSearchView.clearFocus();
        // Returning false lets SearchView perform its default submit action.
        return false;
    }

    /**
     * onClose
     * @return
     */
    @Override
    public boolean onClose() {
        Log.v(TAG, "onClose");
        if (fSearchView.getQuery().toString().isEmpty()) {
            fLayout.showTitle(true); // show the title if user isn't actively entering keys
        }
        // restore all of the menu items hidden as a result of the search handleExpand
        for (int i = 0; i < fMenu.size(); i++) {
            MenuItem item = fMenu.getItem(i);
            // Items are restored only when the query is empty. Overflow-group items are not
            // restored here.
            if ((item.getItemId() != R.id.remotedef_list_search) && (item.getGroupId() != R.id.menu_group_overflow) &&
                    (item.getItemId() != R.id.overflow_menu) && (fSearchView.getQuery().toString().isEmpty())) {
                item.setVisible(true);
            }
        }
        // restore the toolbar to allow the app title and the rest of the items to become visible
        fSearchView.setMaxWidth(fResources.getDimensionPixelSize(R.dimen.toolbar_search_view_width));
        // Closing passes null, not the empty query used when clearing.
        fQueryChangeListener.onSearchQueryChange(null);
        setFilter(null, true);
        fState = STATE.COLLAPSED;
        return false;
    }

    /**
     * onFocusChange
     * @param v
     * @param hasFocus
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.v(TAG, "onFocusChange");
        // Gaining focus sets EXPECTING and resets the filter to the empty query; losing it, as
        // on submit, keeps the filter.
        if (hasFocus) {
            fState = STATE.EXPECTING;
            fQueryChangeListener.onSearchQueryChange(EMPTY_QUERY);
            setFilter(EMPTY_QUERY, true);
        }
    }


}

/*
 * Shows the list of remotes in a ListView backed by RemotesListAdapter and reloads it on every
 * resume. The host activity supplies the item click listener, which is cleared in onPause, and
 * tracks the selected position through setSelected and getSelected. That position survives
 * recreation through the saved state, and the instance is retained across configuration changes.
 */
package net.bririvex.assistant.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.RemotesListAdapter;
import net.bririvex.assistant.data.AssistantApp;

public class RemotesListFragment extends Fragment {

    private ViewGroup fRootView;
    private RemotesListAdapter fRemotesListAdapter;
    private ListView fRemotesList;
    private AssistantApp fTheApp;
    /**
     * -1 means nothing is selected. It is restored in onActivityCreated only when state was saved.
     */
    private int fRemoteListSelectedPos = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            fRemoteListSelectedPos = savedInstanceState.getInt("remoteListSelectedPos");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("remoteListSelectedPos", fRemoteListSelectedPos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fRootView = (ViewGroup) inflater.inflate(R.layout.fragment_remote_list, container, false);

        // Keep this fragment across configuration changes
        setRetainInstance(true);

        // Take the app instance
        fTheApp = (AssistantApp) getActivity().getApplication();

        // Get the view that will be the list empty view
        View remoteListEmptyText = fRootView.findViewById(R.id.empty_list_text);

        // The adapter receives the empty-text view along with the activity.
        fRemotesListAdapter = new RemotesListAdapter(getActivity(), remoteListEmptyText);
        fRemotesListAdapter.setResource(R.layout.remotes_list_item_full);

        fRemotesList = (ListView) fRootView.findViewById(R.id.remotesList);

        fRemotesList.setAdapter(fRemotesListAdapter);

        return fRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        if (fRemotesListAdapter != null) {
            fRemotesListAdapter.reload();
        }
    }

    public void notifyDataSetChanged() {
        fRemotesListAdapter.notifyDataSetChanged();
    }

    public void setOnRemoteClickListener(AdapterView.OnItemClickListener listener) {
        // Must be called after onCreateView, and again after each resume, because onPause clears
        // the listener.
        fRemotesList.setOnItemClickListener(listener);
    }

    public int getWidth() {
        return fRemotesList.getWidth();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remove the list click listener (a new one will
        // be added if needed)
        fRemotesList.setOnItemClickListener(null);
    }

    public void setSelected(int position) {
        fRemoteListSelectedPos = position;
    }

    public int getSelected() {
        return fRemoteListSelectedPos;
    }

    public void scrollToPosition(final int position) {

        // The scroll waits for the next layout pass, so it uses laid-out positions. The listener
        // removes itself, so each call scrolls once; for example, scrollToPosition(4) before
        // layout scrolls to row 4 after the list is laid out.
        fRemotesList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                fRemotesList.smoothScrollToPosition(position);
                fRemotesList.removeOnLayoutChangeListener(this);
            }
        });
    }

    public UUID getDataItemUUID(int position) {
        return fRemotesListAdapter.getDataItemUUID(position);
    }

    public void forceRefresh() {
        // Requests a new layout and a redraw, then reloads the adapter.
        fRemotesList.requestLayout();
        fRemotesList.invalidate();
        fRemotesListAdapter.reload();
    }
}

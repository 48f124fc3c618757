/*
 * Shows the remotes of one group in a dialog where the user can drag them into a new order.
 * onCreateDialog looks up the group by the name passed in the arguments, then builds the view. The
 * view's inner adapter holds the list returned by the group's getRemotes and maps each UUID to its
 * definition for display. ReorderableListView reports each drag through drop(), which moves the
 * UUID inside the adapter's list. The Close button writes that list back to the group, the edit
 * button swaps this dialog for PageRemoteGroupRemotesListEditDlg, and on dismissal the group may
 * become the active one.
 */
package net.bririvex.assistant.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.data.GroupManager;
import net.bririvex.assistant.data.RemoteGroupDefinition;
import net.bririvex.assistant.definitions.Factory;
import net.bririvex.assistant.definitions.base.RemoteDefinition;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.utils.ReorderableListView;

public class PageRemoteGroupRemotesListDlg extends DialogFragment implements ReorderableListView.DropListener
{
    private AssistantApp fTheApp;
    private ReorderableListView fRemotesList;
    private GroupRemotesContentAdapter fGroupRemotesContentAdapter;
    private RemoteGroupDefinition fGroup;

    public PageRemoteGroupRemotesListDlg()
    {
        super();
        // This runs on every construction of the fragment. Because onCreate retains the instance,
        // a configuration change does not construct it again.
        MetricsEventHandler.trackEvent("group_remote_settings",
                "open_screen", "editing_remotes_in_a_group", 0);
    }

    /**
     * Reads fGroup in its constructor, so fGroup must be set before personalizeDialogView creates
     * this adapter. onCreateDialog assigns it first.
     */
    class GroupRemotesContentAdapter extends BaseAdapter
    {
        private final int kLayoutResource = R.layout.remotegroup_remotes_item;

        /**
         * The display order of the group's remotes. getCount and getItem read it, onDrop reorders
         * it, and the Close button hands it to setRemotes.
         */
        private ArrayList<UUID> fRemotesInGroupData;
        /**
         * Lookup from UUID to definition, used only in bindView to fill the name, description and
         * icon of a row.
         */
        private HashMap<UUID, RemoteDefinition> fOrderedRemoteDefinitions;
        private LayoutInflater fInflater;

        public GroupRemotesContentAdapter(LayoutInflater inflater)
        {
            fInflater = inflater;
            fRemotesInGroupData = fGroup.getRemotes();
            fromStringToPairs();
        }

        /**
         * "to" indexes the list after removal. For example, with [A,B,C], from 0 and to 2,
         * removing A gives [B,C] and inserting at 2 gives [B,C,A]. When from equals to, nothing
         * changes and no event is sent.
         */
        public void onDrop(int from, int to)
        {
            if (from != to)
            {
                UUID item = fRemotesInGroupData.get(from);
                fRemotesInGroupData.remove(from);
                fRemotesInGroupData.add(to, item);
                MetricsEventHandler.trackEvent("group_remote_settings",
                        "reorder_remotes_in_a_group", "", 0);
            }
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            return createViewFromResource(position, convertView, parent, kLayoutResource);
        }

        private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource)
        {
            View view;

            // A recycled row is reused as is and fully rebound below, so every field bindView sets
            // is overwritten for the new position.
            if (convertView == null)
            {
                view = fInflater.inflate(resource, parent, false);
                view.setTag(kLayoutResource);
            }
            else
            {
                view = convertView;
            }

            bindView(position, view);
            return view;
        }

        private void bindView(int position, View view)
        {
            UUID def = fRemotesInGroupData.get(position);
            // A null UUID in the group list leaves the row with whatever it last showed.
            if (def == null)
            {
                return;
            }

            TextView nameText = (TextView) view.findViewById(R.id.remoteName);
            TextView descText = (TextView) view.findViewById(R.id.remoteDesc);
            ImageView icon = (ImageView) view.findViewById(R.id.remoteIcon);

            if (nameText != null)
            {
                nameText.setText(fOrderedRemoteDefinitions.get(def).getLocalizedNameResID());
            }
            if (descText != null)
            {
                descText.setText(fOrderedRemoteDefinitions.get(def).getLocalizedDescResID());
            }
            if (icon != null)
            {
                icon.setImageResource(fOrderedRemoteDefinitions.get(def).getIconResID());
            }
        }

        @Override
        public int getCount()
        {
            return fRemotesInGroupData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return fRemotesInGroupData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is just the position, so after a drop the same remote reports a different id.
            return position;
        }

        /**
         * Rebuilds the map from every definition Factory returns. If two definitions share an ID,
         * put keeps the later one.
         */
        private void fromStringToPairs()
        {
            fOrderedRemoteDefinitions = new HashMap<UUID, RemoteDefinition>();
            List<RemoteDefinition> defList = Factory.getRemoteDefinitions();
            for (RemoteDefinition def : defList)
            {
                fOrderedRemoteDefinitions.put(def.getID(), def);
            }
        }
    }

    private View personalizeDialogView()
    {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because AlertDialog attaches the view itself.
        final View layout = layoutInflater.inflate(R.layout.remotegroup_remotes_dlg, null);

        fGroupRemotesContentAdapter = new GroupRemotesContentAdapter(layoutInflater);

        fRemotesList = (ReorderableListView) layout.findViewById(R.id.remotes_in_group_list);
        fRemotesList.setGrabAreaWidth(getResources().getDimensionPixelSize(R.dimen.draggable_list_item_draggable_area_width));
        // A cache color hint of 0 is transparent, so the list does not assume a solid background
        // when scrolling.
        fRemotesList.setCacheColorHint(0);
        fRemotesList.setDropListener(this);
        fRemotesList.setDivider(null);
        // When the adapter's count is 0, the list shows this text view instead.
        fRemotesList.setEmptyView(layout.findViewById(R.id.empty_list_text));
        fRemotesList.setAdapter(fGroupRemotesContentAdapter);
        // if the remotes can't all fit in the dialog, make the remotes list fill parent:
        final ViewTreeObserver vto = layout.getViewTreeObserver();
        // Adding a listener to an observer that is no longer alive throws IllegalStateException.
        if (vto.isAlive())
        {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                @SuppressWarnings("deprecation")
                public void onGlobalLayout()
                {
                    // The listener removes itself on the first layout pass, so the size check runs
                    // only once. It calls getViewTreeObserver again because the captured observer
                    // may no longer be alive.
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int dlgHeight = layout.getHeight();
                    // Worst-case list height is one item height times the item count. For example,
                    // 6 items of 64 px need 384 px, which is more than a 300 px dialog, so the
                    // list is set to fill its parent.
                    int maxListItemHeight = getActivity().getResources().getDimensionPixelSize(
                            R.dimen.draggable_list_item_normal_height) * fGroupRemotesContentAdapter.getCount();
                    if (maxListItemHeight > dlgHeight)
                    {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                        fRemotesList.setLayoutParams(params);
                    }
                }
            });
        }

        return layout;
    }

    /**
     * The edit dialog calls this after toggling a remote. It needs the adapter that
     * personalizeDialogView creates, so it must not run before onCreateDialog.
     */
    public void notifyDataSetChanged()
    {
        fGroupRemotesContentAdapter.notifyDataSetChanged();
    }

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);

        setRetainInstance(true); // For the init to be called once
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = this.getArguments();
        // The arguments must not be null. A missing "groupPosition" reads as 0.
        String groupName = args.getString("groupName");
        final int groupPosition = args.getInt("groupPosition");
        fTheApp = (AssistantApp) getActivity().getApplication();

        // fGroup must be assigned here, before the builder calls personalizeDialogView, because
        // the adapter constructor reads it.
        fGroup =
                GroupManager.getInstance(fTheApp).findDefinitionFromCached(groupName);
        AlertDialog w =
                new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_settings_remotes_group)
                        .setTitle(groupName)
                        .setView(personalizeDialogView())
                        .setPositiveButton(R.string.alert_dialog_close, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Commits the current order, including any drags, to the group.
                                fGroup.setRemotes(fGroupRemotesContentAdapter.fRemotesInGroupData);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.edit_message, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                PageRemoteGroupRemotesListEditDlg editDialog =
                                        new PageRemoteGroupRemotesListEditDlg();
                                Bundle args = new Bundle();
                                // The edit dialog receives the group's localized name rather than
                                // the groupName argument, and looks up the group by that string.
                                args.putString("groupName", fGroup.getLocalizedName(fTheApp));
                                args.putInt("groupPosition", groupPosition);
                                editDialog.setArguments(args);
                                // The same transaction removes this dialog and goes on the back
                                // stack, so popping it brings this dialog back.
                                editDialog.show(getActivity().getSupportFragmentManager().beginTransaction()
                                        .remove(PageRemoteGroupRemotesListDlg.this)
                                        .addToBackStack(null), "chooseRemotes");
                            }
                        })
                        .create();
        // Make sure we don't get accidentally closed by clicking outside the dialog.
        w.setCanceledOnTouchOutside(false);
        // Back can still cancel the dialog. This flag matches the fragment's default, which
        // DialogFragment applies to the dialog when it shows it.
        w.setCancelable(true);

        return w;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // DialogFragment builds the dialog through onCreateDialog before it asks for the view, so
        // the adapter already exists here.
        fGroupRemotesContentAdapter.notifyDataSetChanged();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Set the group as active if it's not the same as the one previously active
        SettingsActivity activity = (SettingsActivity) getActivity();
        // getActivity is null once the fragment is detached. In that case the active group is left
        // untouched.
        if (activity != null && !activity.groupItemsAreSame(fGroup))
        {
            GroupManager.getInstance(fTheApp).setActiveGroup(fGroup);
        }
    }

    @Override
    public void drop(int from, int to)
    {
        // Only this adapter type is handled. Any other adapter makes the drop a no-op.
        ListAdapter adapter = fRemotesList.getAdapter();

        if (adapter instanceof GroupRemotesContentAdapter)
        {
            final GroupRemotesContentAdapter groupAdapter = (GroupRemotesContentAdapter) adapter;
            groupAdapter.onDrop(from, to);
            groupAdapter.notifyDataSetChanged();
            // invalidateViews redraws the rows already on screen so they show their new contents
            // at once.
            fRemotesList.invalidateViews();
        }
    }
}

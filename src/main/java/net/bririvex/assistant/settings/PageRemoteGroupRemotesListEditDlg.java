/*
 * Lets the user tick which of all known remotes belong to one group, then saves the group.
 * onCreateDialog finds the group by the name passed in the arguments and builds a list of every
 * definition from Factory. Each row's checkbox shows whether that remote's UUID is in a set seeded
 * from the group. Tapping a row toggles that UUID in both the set and fFirstDialogData, then asks
 * the manage dialog, found by its tag, to refresh. OK saves the group through GroupManager.
 */
package net.bririvex.assistant.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.data.GroupManager;
import net.bririvex.assistant.data.RemoteGroupDefinition;
import net.bririvex.assistant.definitions.Factory;
import net.bririvex.assistant.definitions.base.RemoteDefinition;
import net.bririvex.assistant.metrics.MetricsEventHandler;

public class PageRemoteGroupRemotesListEditDlg extends DialogFragment
{
    /**
     * onItemClick edits this list together with the chosen set. Added remotes go to the end, and a
     * removal drops the first matching UUID.
     */
    private ArrayList<UUID> fFirstDialogData;
    /**
     * Set in personalizeDialogView before the list asks the adapter for any row, because
     * createViewFromResource inflates with it.
     */
    private LayoutInflater fInflater;
    private AssistantApp fTheApp;
    private RemoteGroupDefinition fGroup;

    class ChooseRemotesForGroupAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        /**
         * Copied from the group's remotes, so duplicate UUIDs collapse into one entry. bindView
         * reads it to decide each checkbox state.
         */
        private HashSet<UUID> fChosenRemotesForGroup;
        /**
         * The constructor replaces this initial empty list with the list from
         * Factory.getRemoteDefinitions.
         */
        private ArrayList<RemoteDefinition> fRemotesForGroupData = new ArrayList<RemoteDefinition>();

        private int fLayoutResource = R.layout.remotegroup_remotes_list_edit_item;

        public ChooseRemotesForGroupAdapter()
        {
            super();

            MetricsEventHandler.trackEvent("group_remote_settings",
                    "add_or_remove_remote_from_group",
                    "opening_the_dialog", 0);
            this.fRemotesForGroupData = Factory.getRemoteDefinitions();
            // Needs fGroup, which onCreateDialog assigns before it calls personalizeDialogView.
            this.fChosenRemotesForGroup = new HashSet<UUID>(fGroup.getRemotes());
        }

        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            CheckBox cb = (CheckBox) v.findViewById(R.id.is_remote_in_group);
            TextView uuidText = (TextView) v.findViewById(R.id.remote_uuid);
            // The row's UUID comes back from the hidden text that bindView filled with
            // def.getID().toString(), so UUID.fromString parses it again.
            String uuidString = uuidText.getText().toString();

            // The state before the toggle decides the action: a checked row is removed from the
            // group, an unchecked one is added.
            if (cb.isChecked())
            {
                this.fChosenRemotesForGroup.remove(UUID.fromString(uuidString));
                fFirstDialogData.remove(UUID.fromString(uuidString));

                MetricsEventHandler.trackEvent("group_remote_settings",
                        "remove_remote_from_group",
                        ((TextView) v.findViewById(R.id.remote_name)).getText().toString(), 0);
            }
            else
            {
                this.fChosenRemotesForGroup.add(UUID.fromString(uuidString));
                fFirstDialogData.add(UUID.fromString(uuidString));

                MetricsEventHandler.trackEvent("group_remote_settings",
                        "add_remote_to_group",
                        ((TextView) v.findViewById(R.id.remote_name)).getText().toString(), 0);
            }
            // The box is flipped by hand because bindView makes it non-clickable, so a tap on the
            // row does not toggle it.
            cb.setChecked(!cb.isChecked());
            this.notifyDataSetChanged();
            // Expects a PageRemoteGroupRemotesListDlg registered under the tag
            // "manageGroupDialog". findFragmentByTag returns null if none is found.
            PageRemoteGroupRemotesListDlg firstDialog =
                    (PageRemoteGroupRemotesListDlg) getActivity().getSupportFragmentManager()
                            .findFragmentByTag("manageGroupDialog");
            // notify first dialog (manage list dialog)
            firstDialog.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return createViewFromResource(position, convertView, parent, fLayoutResource);
        }

        private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource)
        {
            View view;

            if (convertView == null)
            {
                view = fInflater.inflate(resource, parent, false);
                view.setTag(fLayoutResource);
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
            // Rows are all definitions from Factory, not just the group's, so position indexes
            // that full list.
            RemoteDefinition def = fRemotesForGroupData.get(position);
            if (def == null)
            {
                return;
            }

            TextView nameText = (TextView) view.findViewById(R.id.remote_name);
            TextView descText = (TextView) view.findViewById(R.id.remote_desc);
            TextView uuidText = (TextView) view.findViewById(R.id.remote_uuid);
            CheckBox cb = (CheckBox) view.findViewById(R.id.is_remote_in_group);
            ImageView icon = (ImageView) view.findViewById(R.id.remoteIcon);

            nameText.setText(def.getLocalizedNameResID());
            descText.setText(def.getLocalizedDescResID());
            uuidText.setText(def.getID().toString());
            icon.setImageResource(def.getIconResID());
            // The checkbox state comes from the set, not from the recycled view, so a reused row
            // shows the right state.
            cb.setChecked(fChosenRemotesForGroup.contains(def.getID()));

            // Make sure we can't click the checkbox but still register it as checked etc
            cb.setClickable(false);
        }

        @Override
        public int getCount()
        {
            return fRemotesForGroupData.size();
        }

        public Object getItem(int position)
        {
            return fRemotesForGroupData.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }
    }

    private View personalizeDialogView()
    {
        fInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = fInflater.inflate(R.layout.remotegroup_remotes_list_edit_dlg, null);

        // The adapter reads only fGroup and fInflater, so it can be built before fFirstDialogData
        // is assigned. onItemClick, which uses that list, cannot run before the dialog is shown.
        final ChooseRemotesForGroupAdapter remotesAdapter = new ChooseRemotesForGroupAdapter();
        fFirstDialogData = fGroup.getRemotes(); // prepare data list for communication between this dialog (for editing remotes) and the
                                                // manage dialog

        ListView fChooseRemoteList = (ListView) layout.findViewById(R.id.remoteslist);
        fChooseRemoteList.setAdapter(remotesAdapter);
        fChooseRemoteList.setOnItemClickListener(remotesAdapter);

        MetricsEventHandler.trackEvent("group_remote_settings",
                "edit_remote_group", "", 0);

        return layout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        String groupName = args.getString("groupName");
        final int groupPosition = args.getInt("groupPosition");
        // Casts the application context, which must be the AssistantApp instance.
        fTheApp = (AssistantApp) getActivity().getApplicationContext();
        GroupManager instance = GroupManager.getInstance(fTheApp);
        // fGroup must be assigned before personalizeDialogView runs inside the builder below.
        fGroup = instance.findDefinitionFromCached(groupName);
        Dialog dlg =
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.settings_remote_group_select_remotes_to_insert_in_group_title)
                        .setView(personalizeDialogView())
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                GroupManager instance = GroupManager.getInstance(fTheApp);
                                // groupPosition indexes the editable list, which leaves out
                                // "All Remotes", stored first; so the stored index is one more.
                                instance.saveRemoteGroupDefinition(fGroup, groupPosition + 1);

                                dialog.dismiss();
                            }
                        })
                        .create();
        // An outside touch would otherwise close the dialog without saving.
        dlg.setCanceledOnTouchOutside(false);
        // Neither Back nor outside touches close this dialog; only OK does. Set on the fragment,
        // which would otherwise reset the dialog's flag when it shows it.
        setCancelable(false);
        return dlg;
    }

}

/*
 * Shows the user's editable remote groups (every stored group except the first, which is held
 * aside in allRemotesGroup) and lets the user create, rename, delete and drag-reorder them.
 * Create, rename and delete go through dialogs, and their results arrive in onButtonPressed. That
 * method calls the inner adapter, which changes its list, may move the active group through
 * GroupManager, and persists everything through saveGroupData. When the user leaves by back press
 * or the activity finishes, areGroupsDifferent compares storage against the snapshots taken at
 * creation and reports the outcome to the host SettingsActivity through saveResult.
 */
package net.bririvex.assistant.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

import net.bririvex.assistant.IDialogManipulator;
import net.bririvex.assistant.R;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.data.GroupManager;
import net.bririvex.assistant.data.RemoteGroupDefinition;
import net.bririvex.assistant.definitions.listeners.IDialogActionListener;
import net.bririvex.assistant.dialogs.AlertDialogFragment.DIALOG;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.uiutils.MiscUIUtils;
import net.bririvex.utils.Log;
import net.bririvex.utils.ReorderableListView;

public class PageRemoteGroupsSettingsFragment extends ListFragment implements ISettingsFragment, IDialogActionListener,
		ReorderableListView.DropListener, IDialogManipulator {
	public static final String MANAGE_GROUP_DIALOG_TAG = "manageGroupDialog";
	public static final String POSITION = "position";
	public static final int FRAGMENT_CODE = 1;
	/**
	 * Filled only by the adapter constructor in onCreateView. Until then it is null, and
	 * saveGroupData would put null at index 0 of the saved list.
	 */
	private RemoteGroupDefinition allRemotesGroup;
	/**
	 * Tags of dialogs opened from this screen, so dismissOpenDialogs can close them together.
	 */
	private ArrayList<String> fDialogTags = new ArrayList<String>();
	private RemoteGroupsPreferenceViewAdapter fRemoteGroupsPreferencesAdapter;
	private GroupManager fGroupManager;
	/**
	 * Localized name of the active group when the fragment was first created. It is the baseline
	 * that areGroupsDifferent compares against.
	 */
	private String fOldActiveGroup;
	/**
	 * Snapshot of the groups from the host activity, read again on every onCreateView.
	 */
	private ArrayList<RemoteGroupDefinition> fOldGroups;
	private AssistantApp fTheApp;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		fTheApp = (AssistantApp) getActivity().getApplication();
		fGroupManager = GroupManager.getInstance(fTheApp);
		// Retaining the instance keeps the fields across configuration changes. The baseline below
		// is taken only on a fresh start (null state), so a recreation does not overwrite it.
		setRetainInstance(true);
		if (savedState == null) {
			fOldActiveGroup = fGroupManager.getActiveGroup().getLocalizedName(fTheApp);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.w(this, "in onDetach");
		// Removes a single occurrence of the manage-group tag.
		fDialogTags.remove(MANAGE_GROUP_DIALOG_TAG);
		// The adapter is null if the fragment detaches before onCreateView ran. In that case there
		// is nothing to save.
		if (fRemoteGroupsPreferencesAdapter != null) {
			// This is the adapter's live list, so the current order and names are what get
			// persisted.
			ArrayList<RemoteGroupDefinition> groupsPreferenceData = fRemoteGroupsPreferencesAdapter.getAdapterData();
			saveGroupData(groupsPreferenceData);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Read back under the same key in onCreateView.
		bundle.putString("oldActiveGroup", fOldActiveGroup);
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onPause() {
		// Only reports when the activity is really finishing. Dialogs are dismissed first so none
		// outlive it.
		if (getActivity().isFinishing()) {
			dismissOpenDialogs();
			Activity activity = getActivity();
			boolean changeOccured = areGroupsDifferent();
			((SettingsActivity) activity).saveResult(changeOccured);
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (getActivity().isFinishing()) {
			SettingsActivity activity = ((SettingsActivity) getActivity());
			// Clears the group that editGroup handed to the host.
			activity.setOldGroupRemotes(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setRetainInstance(true);
		setHasOptionsMenu(true);

		fOldGroups = ((SettingsActivity) getActivity()).getInitialRemoteGroupDefinitions();

		if (savedInstanceState != null) {
			// On recreation the baseline comes from saved state instead of onCreate.
			fOldActiveGroup = savedInstanceState.getString("oldActiveGroup");
		}

		View rootView = inflater.inflate(R.layout.remotegroups_settings_fragment, null, false);
		Button createGroupButton = (Button) rootView
				.findViewById(R.id.edit_remotes_list_button);
		createGroupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				createNewGroup();
			}
		});
		ReorderableListView list = (ReorderableListView) rootView
				.findViewById(android.R.id.list);
		list.setGrabAreaWidth(getResources().getDimensionPixelSize(
				R.dimen.draggable_list_item_draggable_area_width));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Colour 0 is fully transparent.
		list.setCacheColorHint(0x000000);
		// Drag-and-drop ends in drop() below.
		list.setDropListener(this);
		list.setDivider(null);
		list.setEmptyView(rootView.findViewById(R.id.empty_list_text));

		// Building the adapter loads the stored groups and strips the first one into
		// allRemotesGroup. Because this runs on every view creation, the list is reloaded each
		// time.
		fRemoteGroupsPreferencesAdapter = new RemoteGroupsPreferenceViewAdapter(inflater,
				fTheApp);
		setListAdapter(fRemoteGroupsPreferencesAdapter);

		return rootView;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		Bundle args = new Bundle();
		// The position travels to the options dialog and comes back from it.
		args.putInt(PageRemoteGroupsSettingsFragment.POSITION, position);

		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment previous = fm.findFragmentByTag(MANAGE_GROUP_DIALOG_TAG);
		// The manage-group dialog that editGroup added to the back stack is popped before the
		// options dialog opens.
		if (previous != null) {
			fm.popBackStack();
		}
		ft.commit();
		// This fragment is the target and FRAGMENT_CODE is the request code for the options
		// dialog.
		showDialog(args, DIALOG.GROUP_OPTIONS, false, true, this,
				FRAGMENT_CODE);
	}

	@Override
	public void onFragmentSelected() {
		MetricsEventHandler.trackEvent("group_remote_settings", "open_screen", "group_settings_management", 0);
	}

	@Override
	public boolean onBackPressed() {
		Activity tmpActivity = getActivity();
		// Same report as the finishing path in onPause. The method always returns true afterwards.
		boolean changeOccured = areGroupsDifferent();
		((SettingsActivity) tmpActivity).saveResult(changeOccured);
		return true;
	}

	private void dismissOpenDialogs() {
		MiscUIUtils.dismissOpenDialogs(fDialogTags, getActivity().getSupportFragmentManager());
	}

	@Override
	public void addDialogTag(String dialogTag) {
		// Every tracked dialog is closed before a new tag is recorded. A null tag only closes the
		// tracked dialogs.
		dismissOpenDialogs();
		if (dialogTag != null) {
			fDialogTags.add(dialogTag);
		}
	}

	/**
	 * Returns true if the count differs, if any name differs at the same index, or if the active
	 * group's name changed. The check is order-sensitive. Example: swapping the groups at indices
	 * 1 and 2 keeps the size equal, but names at index 1 then mismatch, so the result is true.
	 */
	private boolean areGroupsDifferent() {
		ArrayList<RemoteGroupDefinition> newGroups = fGroupManager.loadRemoteGroupDefinitions();

		if (fOldGroups.size() != newGroups.size()) {
			return true;
		}

		for (int i = 0; i < fOldGroups.size(); i++) {
			String newName = newGroups.get(i).getLocalizedName(fTheApp);
			if (!fOldGroups.get(i).getLocalizedName(fTheApp).equals(newName)) {
				return true;
			}
		}

		// TextUtils.equals tolerates a null baseline.
		return !TextUtils.equals(fGroupManager.getActiveGroup().getLocalizedName(fTheApp),
				fOldActiveGroup);
	}

	// The "all remotes" group is always stored first, ahead of the editable groups.
	private void saveGroupData(ArrayList<RemoteGroupDefinition> groupsPreferenceData) {
		// A fresh list, so adding allRemotesGroup never changes the adapter's own list.
		ArrayList<RemoteGroupDefinition> groups = new ArrayList<RemoteGroupDefinition>();
		groups.add(allRemotesGroup);
		groups.addAll(groupsPreferenceData);
		fGroupManager.saveRemoteGroupDefinitions(groups);
	}

	private void createNewGroup() {
		MetricsEventHandler.trackEvent("group_remote_settings", "start_creating_new_group", "", 0);
		// No target and request code -1. The dialog's outcome is handled in the CREATE_GROUP
		// branches of onButtonPressed.
		showDialog(null, DIALOG.CREATE_GROUP, false, true, null, -1);
	}

	public void editGroup(final int position) {
		RemoteGroupsPreferenceViewAdapter adapter = (RemoteGroupsPreferenceViewAdapter) getListAdapter();
		RemoteGroupDefinition groupDefinition = (RemoteGroupDefinition) adapter
				.getItem(position);
		String groupName = groupDefinition.getLocalizedName(fTheApp);
		MetricsEventHandler.trackEvent("group_remote_settings", "edit_remote_group", groupName, 0);
		SettingsActivity host = (SettingsActivity) getActivity();
		// The host keeps this group until onStop clears it when finishing.
		host.setOldGroupRemotes(groupDefinition);
		PageRemoteGroupRemotesListDlg fragment = new PageRemoteGroupRemotesListDlg();
		Bundle args = new Bundle();
		args.putString("groupName", groupName);
		args.putInt("groupPosition", position);
		fragment.setArguments(args);

		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		final String dialogTag = MANAGE_GROUP_DIALOG_TAG;
		// Closes other tracked dialogs and records the manage-group tag.
		addDialogTag(dialogTag);
		Fragment previous = fm.findFragmentByTag(dialogTag);
		// Any existing dialog under this tag is removed in the same transaction, so only one is
		// shown at a time.
		if (previous != null) {
			ft.remove(previous);
		}
		// Put on the back stack so that onListItemClick can pop it later.
		ft.addToBackStack(null);

		fragment.show(ft, dialogTag);
	}

	public void renameGroup(final int position) {
		RemoteGroupDefinition groupDefinition = (RemoteGroupDefinition) fRemoteGroupsPreferencesAdapter.getItem(position);
		Bundle args = new Bundle();
		args.putInt("position", position);
		// Prefills the current name. onButtonPressed reads the edited name from the same key.
		args.putString("remoteGroupDefName", groupDefinition.getLocalizedName(fTheApp));
		showDialog(args, DIALOG.RENAME_GROUP, false, true, null, -1);
	}

	public void deleteGroup(final int position) {
		Bundle args = new Bundle();
		args.putInt("position", position);
		showDialog(args, DIALOG.DELETE_GROUP, false, true, null, -1);
	}

	private void showDialog(Bundle args, DIALOG dialog, boolean cancelable, boolean modal,
			Fragment target, int requestCode) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		MiscUIUtils.showDialog(this, fm, args, dialog, cancelable, modal, target, requestCode,
				null);
	}

	/**
	 * The dialog's identity comes back as the enum constant name under "dialog_name". Enum.valueOf
	 * throws if the value is null or not a constant.
	 */
	@Override
	public void onButtonPressed(BUTTON button, Bundle args) {
		DIALOG dlg = DIALOG.valueOf(args.getString("dialog_name"));
		if (button == BUTTON.POSITIVE) {
			// Only read for positive presses. The create dialog has no position.
			int position = args.getInt("position");
			if (dlg == DIALOG.DELETE_GROUP) {
				fRemoteGroupsPreferencesAdapter.deleteItem(position);
				MetricsEventHandler.trackEvent("group_remote_settings", "delete_group", "", 0);
			} else if (dlg == DIALOG.RENAME_GROUP) {
				String newName = args.getString("remoteGroupDefName");
				fRemoteGroupsPreferencesAdapter.editItem(position, newName);
				MetricsEventHandler.trackEvent("group_remote_settings", "rename_group", newName, 0);
			} else if (dlg == DIALOG.CREATE_GROUP) {
				// Trimmed and checked here so that blank names and the reserved all-remotes name
				// are never added.
				String groupName = args.getString("newGroupName", "").trim();
				if (!TextUtils.isEmpty(groupName) && !TextUtils.equals(groupName, getString(R.string.app_default_group_all_remotes))) {
					fRemoteGroupsPreferencesAdapter.addNewGroup(groupName);
					saveGroupData(fRemoteGroupsPreferencesAdapter.getAdapterData());
					MetricsEventHandler.trackEvent("group_remote_settings", "creating_new_group", groupName, 0);
				}
			}
		} else if (button == BUTTON.NEGATIVE) {
			if (dlg == DIALOG.RENAME_GROUP) {
				MetricsEventHandler.trackEvent("group_remote_settings", "cancel_renaming_group", "", 0);
			} else if (dlg == DIALOG.CREATE_GROUP) {
				MetricsEventHandler.trackEvent("group_remote_settings", "cancel_creating_new_group", "", 0);
			}
		}
	}

	/**
	 * Holds the editable groups. Row positions are indices into fRemoteGroupsPreferenceData.
	 */
	private class RemoteGroupsPreferenceViewAdapter extends BaseAdapter {

		private ArrayList<RemoteGroupDefinition> fRemoteGroupsPreferenceData;
		private LayoutInflater fInflater;
		private AssistantApp fTheApp;
		private int fLayoutResource = R.layout.remotegroup_groups_item;

		public RemoteGroupsPreferenceViewAdapter(LayoutInflater inflater,
												 AssistantApp app) {
			fInflater = inflater;
			fTheApp = app;

			// A shallow copy, so removing the first entry does not touch GroupManager's returned
			// list. The stored list must hold at least one entry, otherwise remove(0) throws
			// IndexOutOfBoundsException.
			fRemoteGroupsPreferenceData = new ArrayList<RemoteGroupDefinition>(
					fGroupManager.loadRemoteGroupDefinitions());

			// The "all remotes" group is kept out of the editable list.
			allRemotesGroup = fRemoteGroupsPreferenceData.remove(0);
		}

		/**
		 * Rejects blank names, the reserved name, and names already used by another row. Stored
		 * names are compared untrimmed against the trimmed input. Example: with rows [Kitchen,
		 * Bedroom], renaming row 0 to " Bedroom " matches row 1 and only shows an alert, while
		 * renaming row 1 to "Bedroom" skips itself and succeeds.
		 */
		public void editItem(final int position, String groupName) {
			groupName = groupName.trim();
			if (groupName.isEmpty() || TextUtils.equals(groupName,
					getString(R.string.app_default_group_all_remotes))) {
				return;
			}
			for (int i = 0; i < fRemoteGroupsPreferenceData.size(); i++) {
				if (i != position && fRemoteGroupsPreferenceData.get(i).getLocalizedName(fTheApp).equals(groupName)) {
					AlertDialog testDialog = new AlertDialog.Builder(getActivity()).create();
					testDialog.setTitle(R.string.settings_remote_groups_edit_name_taken);
					testDialog.setMessage(getActivity().getString(
							R.string.settings_remote_groups_edit_name_taken));
					testDialog.setIcon(android.R.drawable.ic_dialog_alert);
					testDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.alert_dialog_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									testDialog.dismiss();
								}
							});
					testDialog.show();
					return;
				}
			}

			// Edited in place. The renamed group loses its default flag, becomes the active group,
			// and is saved.
			RemoteGroupDefinition newGroupDefinition = fRemoteGroupsPreferenceData.get(position);
			newGroupDefinition.setName(groupName);
			newGroupDefinition.setDefault(false);

			fGroupManager.setActiveGroup(newGroupDefinition);

			saveGroupData(fRemoteGroupsPreferenceData);

			notifyDataSetChanged();
		}

		/**
		 * Returns the live list rather than a copy.
		 */
		public ArrayList<RemoteGroupDefinition> getAdapterData() {
			return fRemoteGroupsPreferenceData;
		}

		/**
		 * The element is removed first, so toPosition indexes the shortened list. Example: [A,B,C]
		 * moved from 0 to 2 gives [B,C] and then [B,C,A]. Each real move is saved immediately.
		 */
		public void onDrop(int fromPosition, int toPosition) {
			if (fromPosition != toPosition) {
				RemoteGroupDefinition remoteGroup = fRemoteGroupsPreferenceData
						.get(fromPosition);
				fRemoteGroupsPreferenceData.remove(fromPosition);
				fRemoteGroupsPreferenceData.add(toPosition, remoteGroup);
				saveGroupData(fRemoteGroupsPreferenceData);
				MetricsEventHandler.trackEvent("group_remote_settings", "reorder_remotes_groups", "", 0);
			}
		}

		/**
		 * Both sides are trimmed, so "Kitchen" is taken by an existing " Kitchen".
		 */
		private boolean checkAvailability(String name) {
			name = name.trim();
			for (RemoteGroupDefinition remoteGroupDefinition : fRemoteGroupsPreferenceData) {
				if (remoteGroupDefinition.getLocalizedName(fTheApp).trim().equals(name)) {
					return false;
				}
			}
			return true;
		}

		public void addNewGroup(String name) {
			boolean availabilityStatus = checkAvailability(name);
			if (availabilityStatus) {
				// New groups are appended, made active, and saved. Duplicates only show an alert.
				fRemoteGroupsPreferenceData.add(new RemoteGroupDefinition(name));
				fGroupManager.setActiveGroup(fRemoteGroupsPreferenceData
						.get(fRemoteGroupsPreferenceData.size() - 1));
				saveGroupData(fRemoteGroupsPreferenceData);
				notifyDataSetChanged();
			} else {
				new AlertDialog.Builder(getActivity()).setTitle(
						R.string.settings_remote_groups_edit_name_taken)
						.setMessage(
								getActivity().getString(
										R.string.settings_remote_groups_edit_name_taken))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(
								getActivity().getString(R.string.alert_dialog_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createViewFromResource(position, convertView, parent, fLayoutResource);
		}

		private View createViewFromResource(int position, View convertView, ViewGroup parent,
				int resource) {
			View view;
			// convertView is ignored, so a new row is inflated on every call.
			view = fInflater.inflate(resource, parent, false);
			view.setTag(fLayoutResource);

			bindView(position, view);
			return view;
		}

		private void bindView(int position, View view) {
			RemoteGroupDefinition groupData = fRemoteGroupsPreferenceData.get(position);
			// A null entry leaves the inflated row without a name.
			if (groupData == null) {
				return;
			}
			TextView tv;
			tv = (TextView) view.findViewById(R.id.remote_name);
			tv.setText(groupData.getLocalizedName(fTheApp));
		}

		@Override
		public int getCount() {
			return fRemoteGroupsPreferenceData.size();
		}

		@Override
		public Object getItem(int position) {
			return fRemoteGroupsPreferenceData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift after a reorder or delete.
			return position;
		}

		public void deleteItem(int position) {
			// Deleting from an empty list is a no-op.
			if (fRemoteGroupsPreferenceData.size() == 0) {
				return;
			}

			// Both names are read before removal so the comparison below still has the deleted
			// group's name.
			String oldName = fRemoteGroupsPreferenceData.get(position).getLocalizedName(fTheApp);
			String activeGroupName = fGroupManager.getActiveGroup().getLocalizedName(fTheApp);

			fRemoteGroupsPreferenceData.remove(position);

			// The active group falls back to the all-remotes group when the last group goes or
			// when the deleted group was active.
			if (fRemoteGroupsPreferenceData.size() == 0 || oldName.equals(activeGroupName)) {
				fGroupManager.setActiveGroup(fGroupManager.getAllRemotesGroup());
			}

			saveGroupData(fRemoteGroupsPreferenceData);
			notifyDataSetChanged();
		}
	}

	@Override
	public void drop(int from, int to) {
		ListAdapter listAdapter = getListAdapter();
		// Reorders only when the current adapter is this screen's own adapter.
		if (listAdapter instanceof PageRemoteGroupsSettingsFragment.RemoteGroupsPreferenceViewAdapter) {
			RemoteGroupsPreferenceViewAdapter adapter = (RemoteGroupsPreferenceViewAdapter) listAdapter;
			adapter.onDrop(from, to);

			adapter.notifyDataSetChanged();
			// Redraws the rows after the data was reordered.
			getListView().invalidateViews();
		}
	}

	@Override
	public IDialogActionListener getDialogActionListener() {
		// Returning this fragment routes dialog button callbacks to onButtonPressed.
		return this;
	}
}

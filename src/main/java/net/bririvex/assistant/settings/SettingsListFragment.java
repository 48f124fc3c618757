/*
 * Shows a fixed list of three settings pages and puts the chosen page's fragment into
 * R.id.details. On non-phone layouts (dual pane) list and page sit side by side with the chosen
 * row highlighted; on phone the page replaces the list, and back restores the list by swapping a
 * stub fragment into the details container and hiding it. The chosen position and whether a page
 * is open are saved across recreation and used in onActivityCreated to rebuild the same view.
 * SettingsActivity calls onBackPressed here when back is pressed while the list is hidden.
 */
package net.bririvex.assistant.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bririvex.assistant.R;
import net.bririvex.assistant.stub.GroupSettingsFragmentStub;
import net.bririvex.utils.MiscUtils;

public class SettingsListFragment extends ListFragment {
	private static String TAG = "SettingsListFragment";

	private boolean fDualPane;
	private int fCurCheckPosition = 0;
	private boolean fSettingScrOpened = false;

	/**
	 * Array order gives list positions and showDetails indices; each class must be a Fragment
	 * implementing ISettingsFragment with a public no-argument constructor, since showDetails
	 * builds it by reflection.
	 */
	private SettingsPage[] farrSettingsPages =
		new SettingsPage[] {
			new SettingsPage(R.drawable.ic_settings_app, R.string.settings_listitem_app, PageAppSettingsFragment.class),
			new SettingsPage(R.drawable.ic_settings_connection, R.string.settings_listitem_connection, PageConnectionSettingsFragment.class),
			new SettingsPage(R.drawable.ic_settings_remotes_groups, R.string.settings_listitem_remote_groups, PageRemoteGroupsSettingsFragment.class),
		};

	private class SettingsPage
	{
		public int 			fIconResID;
		public int 			fNameResID;
		public Class<?>     fFragmentClass;

		public SettingsPage(int iconResID, int nameResID, Class<?> fragmentClass)
		{
			fIconResID = iconResID;
			fNameResID = nameResID;
			fFragmentClass = fragmentClass;
		}
	}

	private class SelectionAdapter extends SimpleAdapter
	{
		/**
		 * Position drawn as selected; getView ignores it in single pane.
		 */
		private int fSelection = 0;

		public SelectionAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
		{
			super(context, data, resource, from, to);
		}

		public void setSelection(int sel)
		{
			fSelection = sel;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View ret = super.getView(position, convertView, parent);

			if (!fDualPane)
				return ret;

			// The background is set on every call because convertView may be a recycled row that
			// was highlighted at another position.
			ret.setBackgroundResource(position != fSelection ? android.R.color.transparent : R.color.settings_list_item_selected_color);
			return ret;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();

		// Keys pair with the icon and text views of settings_list_item; the icon value is a
		// drawable resource ID, which SimpleAdapter sets as the image resource.
		String[] from = new String[] { "icon", "text" };
		int[] to = new int[] { android.R.id.icon, android.R.id.text1 };

		List<Map<String, ?>> pages = new ArrayList<Map<String, ?>>();

		for(SettingsPage curSetting : farrSettingsPages)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", curSetting.fIconResID);
			map.put("text", activity.getString(curSetting.fNameResID));
			pages.add(map);
		}

		setListAdapter(new SelectionAdapter(activity, pages, R.layout.settings_list_item, from, to));

		ListView lv = getListView();
		boolean isPhone = MiscUtils.isPhoneLayout(getString(R.string.selected_configuration));
		
		fDualPane = !isPhone;
		// On restore in single pane, no open page means any restored page is dismissed; an open
		// page hides the list and gives the details full size. Dual pane restores nothing here
		// because showDetails below reselects.
		if (savedInstanceState != null)
		{
			fCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
			fSettingScrOpened = savedInstanceState.getBoolean("settingOpened");
			if (!fDualPane)
			{
				if( !fSettingScrOpened )
					dismissDetailsFragment();
				else
				{
					lv.setVisibility(View.GONE);
	
					activity.findViewById(R.id.details).setLayoutParams(
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	
					((SelectionAdapter) getListAdapter()).setSelection(fCurCheckPosition);
				}
			}
		}
		else if (isPhone)
		{
			// On a fresh phone start the details are hidden and the list fills the screen.
			activity.findViewById(R.id.details).setVisibility(View.GONE);
			lv.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}

		// Dual pane always shows a page, page 0 on a fresh start; firstTime = true skips
		// onFragmentSelected for this automatic display.
		if (fDualPane)
			showDetails(fCurCheckPosition, true);
	}

	public void onBackPressed()
	{
		dismissDetailsFragment();
		ListView lv = getListView();
		lv.setVisibility(View.VISIBLE);
		lv.setSelection(fCurCheckPosition);
		// The position is reset only after scrolling to it, so a later save or layout change
		// starts from the first page.
		fCurCheckPosition = 0;
		fSettingScrOpened = false;
	}

	private void dismissDetailsFragment()
	{
		FragmentTransaction backTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		// A stub replaces the page rather than a plain removal, so R.id.details still holds a
		// fragment while the container is hidden.
		backTransaction.replace(R.id.details, new GroupSettingsFragmentStub());
		backTransaction.commit();
		getActivity().findViewById(R.id.details).setVisibility(View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", fCurCheckPosition);
		outState.putBoolean("settingOpened", fSettingScrOpened);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		fSettingScrOpened = true;
		showDetails(position);
	}

	/**
	 * Helper function to show the details of a selected item, either beside the list in dual pane mode, or in place of
	 * the list on phone layouts.
	 */
	void showDetails(int index)
	{
		showDetails(index, false);
	}
	
	void showDetails(int index, boolean firstTime )
	{
		// Indices outside the array, such as -1 or 3, are ignored with no state change.
		if (index < 0 || index >= farrSettingsPages.length)
			return;

		fCurCheckPosition = index;
		SettingsPage settingPage = farrSettingsPages[index];
		FragmentActivity activity = getActivity();
		Fragment prevFragment = activity.getSupportFragmentManager().findFragmentById(R.id.details);
		if (fDualPane)
			((SelectionAdapter) getListAdapter()).setSelection(index);
		else
		{
			getListView().setVisibility(View.GONE);
			View details = activity.findViewById(R.id.details);
			details.setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			details.setVisibility(View.VISIBLE);
		}

		{
			// Make new fragment to show this selection.
			if (prevFragment != null && prevFragment.getClass().equals(settingPage.fFragmentClass))
				return;
			
			try {
				Fragment detailFragment = (Fragment) settingPage.fFragmentClass.newInstance();
				ISettingsFragment settingsFragment = (ISettingsFragment) detailFragment;
				// Only user clicks notify the fragment, and this runs before the transaction is
				// committed.
				if( !firstTime )
				{
					settingsFragment.onFragmentSelected();
				}
	
				// Execute a transaction, replacing any existing fragment with this one inside the frame.
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.details, detailFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			} catch (java.lang.InstantiationException e) 
			{
				e.printStackTrace();
			} catch (IllegalAccessException e) 
			{
				e.printStackTrace();
			}
		}
	}
}

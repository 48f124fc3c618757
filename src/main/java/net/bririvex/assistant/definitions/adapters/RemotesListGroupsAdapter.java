/*
 * Fills a dropdown with remote group definitions loaded from GroupManager, ignoring the empty list
 * handed to the ArrayAdapter constructor. getCount loads the list only while it is still null, and
 * getItem reloads it on every call. getView reads the cached list without loading it, so it
 * depends on getCount or getItem having run first.
 */
package net.bririvex.assistant.definitions.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.bririvex.assistant.R;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.data.GroupManager;
import net.bririvex.assistant.data.RemoteGroupDefinition;

public class RemotesListGroupsAdapter extends ArrayAdapter<RemoteGroupDefinition> {

	private LayoutInflater						fInflater;
	private AssistantApp						fTheApp;
	private ArrayList<RemoteGroupDefinition>	farrGroups;

	public RemotesListGroupsAdapter(Activity context) {
		super(context, R.layout.menu_item, new ArrayList<RemoteGroupDefinition>());
		fInflater = LayoutInflater.from(context);
		fTheApp = (AssistantApp) context.getApplication();
	}

	@Override
	public int getCount() {
		// Loads the definitions if getItem has not run yet.
		if (farrGroups == null) farrGroups = GroupManager.getInstance(fTheApp).loadRemoteGroupDefinitions();
		return farrGroups.size();
	}

	@Override
	public RemoteGroupDefinition getItem(final int position) {
		// Replaces the cached list with a fresh load on each call, so positions refer to the
		// latest definitions.
		farrGroups = GroupManager.getInstance(fTheApp).loadRemoteGroupDefinitions();
		return farrGroups.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// convertView is not reused; each call inflates a new row.
		View currentRow = fInflater.inflate(R.layout.menu_item, null);
		TextView tv = (TextView) currentRow.findViewById(android.R.id.text1);
		tv.setTextColor(getContext().getResources().getColor(android.R.color.black));
		float textSize = getContext().getResources().getDimension(R.dimen.toolbar_dropdown_text_size);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setTextColor(Color.BLACK);
		tv.setText(R.string.app_remotes);
		// The row ends up showing the group's localized name.
		tv.setText(farrGroups.get(position).getLocalizedName(fTheApp));

		return currentRow;
	}
}

/*
 * Builds the lights list from JSON items keyed by their hash, reusing entries the adapter already
 * holds and creating the rest. On change, only known entries are flagged uninitialized and
 * reported.
 */
package net.bririvex.assistant.fragments;

import java.util.ArrayList;
import java.util.Iterator;

import net.bririvex.assistant.definitions.LightsListData;
import net.bririvex.assistant.definitions.adapters.IListAdapter;
import net.bririvex.assistant.definitions.base.IListData;

import org.json.simple.JSONObject;

public class LightsListFragment extends ListFragment
{
	@Override
	protected void fillListData(ArrayList<?> items, IListAdapter adapter, ArrayList<IListData> listData,
			ArrayList<IListData> uninitializedData)
    {
		for (Iterator<?> iterator = items.iterator(); iterator.hasNext();)
        {
			// Each item must be a JSONObject, or the cast throws ClassCastException.
			JSONObject next = (JSONObject) iterator.next();
			String name = (String) next.get("name");
			String hash = (String) next.get("hash");
			LightsListData data = (LightsListData) adapter.findData(hash);
			if (data == null)
            {
				// createListData may return null; such items are skipped.
				data = (LightsListData) createListData(name, hash);
			}
			if (data != null)
            {
				listData.add(data);
				if (!data.getDataInitialized())
                {
					// Entries still lacking data, whether new or reused, are collected separately.
					uninitializedData.add(data);
				}
			}
		}
	}

	@Override
	protected void fillChgListData(ArrayList<?> items, IListAdapter adapter, ArrayList<IListData> changedData)
    {
		for (Iterator<?> iterator = items.iterator(); iterator.hasNext();)
        {
			JSONObject next = (JSONObject) iterator.next();
			String id = (String) next.get("hash");
			LightsListData data = (LightsListData) adapter.findData(id);
			if (data != null)
            {
				// Unknown hashes are ignored; known entries are flagged uninitialized and listed
				// as changed.
				data.setDataInitialized(false);
				changedData.add(data);
			}
		}
	}
}

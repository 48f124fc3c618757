/*
 * Picks the list adapter subclass matching the remote ID in the fragment's properties, so each
 * remote list gets its own row binding.
 */
package net.bririvex.assistant.definitions.adapters;

import net.bririvex.assistant.definitions.RemoteProperties;
import net.bririvex.assistant.fragments.ListFragment;

public class AdaptersFactory {
	static public AListAdapter getAdapter(ListFragment theLayout){
		
		AListAdapter adapter = null;
		
		switch(theLayout.properties().getID() ){
			case RemoteProperties.DESIGN_LAYERS_REMOTE_ID:
				adapter = new DesignLayersListAdapter(theLayout);
				break;
			case RemoteProperties.SHEET_LAYERS_REMOTE_ID:
				adapter = new SheetLayersListAdapter(theLayout);
				break;
			case RemoteProperties.SAVED_VIEWS_REMOTE_ID:
				adapter = new SavedViewsListAdapter(theLayout);
				break;
			case RemoteProperties.VIEWPORTS_REMOTE_ID:
				adapter = new ViewportsListAdapter(theLayout);
				break;
			case RemoteProperties.LIGHTS_LIST_REMOTE_ID:
				adapter = new LightsListAdapter(theLayout);
				break;
			case RemoteProperties.CAMERAS_LIST_REMOTE_ID:
				adapter = new CamerasListAdapter(theLayout);
				break;
			case RemoteProperties.CLASS_LIST_REMOTE_ID:
				adapter = new ClassListAdapter(theLayout);
				break;
		}	
		
		// An ID with no matching case leaves adapter null, and null is what the caller gets.
		return adapter;
	}
}

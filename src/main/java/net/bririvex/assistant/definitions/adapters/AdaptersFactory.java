package net.bririvex.assistant.definitions.adapters;

import net.bririvex.assistant.fragments.ListFragment;

/**
 * Picks the adapter for the fragment's list ID, 0 to 6. Any other ID yields null.
 */
public class AdaptersFactory {
	static public AListAdapter getAdapter(ListFragment theLayout){
		
		AListAdapter adapter = null;
		
		switch(theLayout.properties().getID() ){
			case 0: // design layers
				adapter = new DesignLayersListAdapter(theLayout);
				break;
			case 1: // sheet layers
				adapter = new SheetLayersListAdapter(theLayout);
				break;
			case 2: // saved views
				adapter = new SavedViewsListAdapter(theLayout);
				break;
			case 3: // viewports
				adapter = new ViewportsListAdapter(theLayout);
				break;
			case 4: // lights
				adapter = new LightsListAdapter(theLayout);
				break;
			case 5: // cameras
				adapter = new CamerasListAdapter(theLayout);
				break;
			case 6: // classes
				adapter = new ClassListAdapter(theLayout);
				break;
		}	
		
		return adapter;
	}
}

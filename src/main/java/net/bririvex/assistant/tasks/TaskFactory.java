package net.bririvex.assistant.tasks;

import java.util.ArrayList;

import net.bririvex.assistant.definitions.RemoteProperties;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.fragments.ListFragment;

public class TaskFactory {

	/**
	 * Command codes handed to the task constructors; this factory only passes COMMAND_GET_DATA.
	 */
	public static final int COMMAND_GET_DATA = 0;
	public static final int COMMAND_ACTIVATE = 1;
	public static final int kCommandSetVisibility = 2;
	public static final int COMMAND_DUPLICATE = 3;
	public static final int COMMAND_TURN_ON_OFF = 4;
	public static final int COMMAND_UPDATE = 5;


	/**
	 * This function creates a new TASK according to the type of list the user wants to update
	 * @param requestFragment - the list that ordered the update
	 * @return a new TASK for asking the server for new data, or null if the task type doesn't exist
	 */
	public static BaseTask newInstance( ListFragment requestFragment, ArrayList<IListData> requestList ) {
		// The list ID picks the task class. Only IDs 0 to 4 are mapped; any other ID returns null,
		// which TasksManager.execute ignores.
		int listKey = requestFragment.properties().getID();
		switch( listKey ) {
		case RemoteProperties.DESIGN_LAYERS_REMOTE_ID:
			return new GetDesignLayersAttributesTask( requestFragment, requestList, COMMAND_GET_DATA );
		case RemoteProperties.SHEET_LAYERS_REMOTE_ID:
			return new GetSheetLayersAttributesTask( requestFragment, requestList, COMMAND_GET_DATA );
		case RemoteProperties.SAVED_VIEWS_REMOTE_ID:
			return new GetSavedViewsAttributesTask( requestFragment, requestList, COMMAND_GET_DATA );
		case RemoteProperties.VIEWPORTS_REMOTE_ID:
			return new GetViewportsAttributesTask( requestFragment, requestList, COMMAND_GET_DATA );
		case RemoteProperties.LIGHTS_LIST_REMOTE_ID:
			return new GetLightsAttributesTask( requestFragment, requestList, COMMAND_GET_DATA );
		default:
			return null;
		}
	}


	/**
	 * This function creates a new TASK according to the type of list the user wants to update
	 * @param requestFragment - the list that ordered the update
	 * @param attributeElement - the specific element the task is for
	 * @param command - the command the task sends, e.g. COMMAND_ACTIVATE
	 * @return a new TASK for asking the server for new data, or null if the task type doesn't exist
	 */
	public static BaseTask newInstance( ListFragment requestFragment, IListData attributeElement, int command ) {
		// Same ID mapping as above, for the single element and the given command. Keep both
		// switches in step when a list type is added.
		int listKey = requestFragment.properties().getID();
		switch( listKey ) {
		case RemoteProperties.DESIGN_LAYERS_REMOTE_ID:
			return new GetDesignLayersAttributesTask( requestFragment, attributeElement, command );
		case RemoteProperties.SHEET_LAYERS_REMOTE_ID:
			return new GetSheetLayersAttributesTask( requestFragment, attributeElement, command );
		case RemoteProperties.SAVED_VIEWS_REMOTE_ID:
			return new GetSavedViewsAttributesTask( requestFragment, attributeElement, command );
		case RemoteProperties.VIEWPORTS_REMOTE_ID:
			return new GetViewportsAttributesTask( requestFragment, attributeElement, command );
		case RemoteProperties.LIGHTS_LIST_REMOTE_ID:
			return new GetLightsAttributesTask( requestFragment, attributeElement, command );
		default:
			return null;
		}
	}
}

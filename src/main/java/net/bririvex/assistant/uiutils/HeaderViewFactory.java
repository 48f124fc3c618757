package net.bririvex.assistant.uiutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.RemoteProperties;

/**
 * Builds the column header shown above each list remote.
 */
public final class HeaderViewFactory {

    private HeaderViewFactory() {
    }

    /**
     * The header for a list remote id of RemoteProperties, or null for an unknown id.
     */
    public static RelativeLayout getHeaderView(int remoteListId, Context context) {
        int layoutId;
        switch (remoteListId) {
            case RemoteProperties.DESIGN_LAYERS_REMOTE_ID:
                layoutId = R.layout.remotedef_layers_list_header;
                break;
            case RemoteProperties.SHEET_LAYERS_REMOTE_ID:
                layoutId = R.layout.remotedef_sheetlayers_list_header;
                break;
            case RemoteProperties.SAVED_VIEWS_REMOTE_ID:
                layoutId = R.layout.remotedef_savedviews_list_header;
                break;
            case RemoteProperties.VIEWPORTS_REMOTE_ID:
                layoutId = R.layout.remotedef_viewports_list_header;
                break;
            case RemoteProperties.LIGHTS_LIST_REMOTE_ID:
                layoutId = R.layout.remotedef_lights_list_header;
                break;
            case RemoteProperties.CAMERAS_LIST_REMOTE_ID:
                layoutId = R.layout.remotedef_cameras_list_header;
                break;
            case RemoteProperties.CLASS_LIST_REMOTE_ID:
                layoutId = R.layout.remotedef_class_list_header;
                break;
            default:
                return null;
        }
        return (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, null, false);
    }
}

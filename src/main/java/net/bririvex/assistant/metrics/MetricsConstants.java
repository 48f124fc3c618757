/*
 * Holds the string constants used as analytics screen names, event categories, actions and labels,
 * and maps numeric list-remote IDs to their category string. Callers pass these strings to the
 * tracking helpers in MetricsEventHandler, which send them as they are. Changing a value changes
 * what is reported, while renaming a field changes nothing that is sent. Every member is static,
 * and the class cannot be created or extended.
 */
package net.bririvex.assistant.metrics;

import net.bririvex.assistant.definitions.RemoteProperties;

public final class MetricsConstants {
    public final static String USER_UPDATE_ACTION = "user_update_action";

    // Screen names
    public final static String ALERT_DIALOG = "TableView Alert Activity";
    public final static String CONNECT_ACTIVITY = "Connect Activity";
    public final static String REMOTES_LIST_ACTIVITY = "Remotes List Activity";
    public final static String SETTINGS = "Settings Pages";
    public final static String QR_CODE_SCANNER = "Camera Scanner";

    /**
     * Category and action keys are lowercase snake_case strings, and the tracker receives the
     * value, not the field name. Editing a value moves future events to a different action or
     * category string.
     */
    public final static String CATEGORY_CONNECTION_STATUS = "connection_status";
    public final static String CONNECTION_LOST = "connection_lost";
    public final static String CLOSE_NESTED_ITEMS = "close_nested_items";
    public final static String REORDER_REMOTES_IN_A_GROUP = "reorder_remotes_in_a_group";
    public final static String SEND_ESC_KEY = "send_ESC_key";

    public final static String ACTIVATE_REMOTE_GROUP = "activate_remote_group";
    public final static String ADD_REMOVE_REMOTE_FROM_GROUP = "add_or_remove_remote_from_group";
    public final static String CREATE_NEW_GROUP = "creating_new_group";
    public final static String START_CREATING_NEW_GROUP = "start_creating_new_group";
    public final static String RENAME_GROUP = "rename_group";
    public final static String DELETE_GROUP = "delete_group";
    public final static String REORDER_REMOTES_GROUPS = "reorder_remotes_groups";
    public final static String CANCEL_NEW_GROUP = "cancel_creating_new_group";
    public final static String CANCEL_RENAME_GROUP = "cancel_renaming_group";
    public final static String CATEGORY_GROUPS_REMOTE_SETTINGS = "group_remote_settings";

    public final static String EDIT_REMOTES_IN_GROUP = "editing_remotes_in_a_group";
    public final static String ADD_REMOTE_TO_GROUP = "add_remote_to_group";
    public final static String REMOVE_REMOTE_FROM_GROUP = "remove_remote_from_group";
    public final static String ACTIVATE_REMOTE = "activate_remote";
    public final static String REFRESH_LIST = "refresh_list";

    public final static String CATEGORY_CONNECTION_SETTINGS = "connection_settings";
    /**
     * MetricsEventHandler sends this one action for both the IP and the port change and tells the
     * two apart only by the label "IP" or "Port".
     */
    public final static String SET_SERVER_IP_AND_PORT = "set_servet_IP_and_PORT";
    /**
     * ON and OFF are separate actions rather than one action with a value; the preference listener
     * picks one of them from the checkbox's new boolean state.
     */
    public final static String USE_LAST_CONNECTION_ON = "use_last_connection_ON";
    public final static String USE_LAST_CONNECTION_OFF = "use_last_connection_OFF";

    public final static String CANNOT_CONNECT = "cannot_connect";
    public final static String PERMISSION_DENY = "permission_deny";
    public final static String CONNECTION_INCOMPATIBLE = "connection_version_incompatible";
    public final static String CATEGORY_PRESENTATION_REMOTE = "presentation_remote";
    public final static String CATEGORY_CONNECTION_DIALOG = "connection_dialog";
    public final static String CONNECT_MANUALLY = "connect_manually";
    public final static String CONNECT_WITH_LAST_CONNECTION = "connect_with_last_connection";
    public final static String CONNECT_WITH_QR = "connect_with_QR";

    public final static String CATEGORY_GENERAL_SETTINGS = "general_settings";
    public final static String CATEGORY_CONNECTION_SCREEN = "connection_screen";

    public final static String MAKE_ITEM_VISIBLE = "make_item_visible";
    public final static String MAKE_ITEM_INVISIBLE = "make_item_invisible";
    public final static String MAKE_ITEM_GRAYED = "make_item_grayed";
    public final static String DESELECT_ITEM = "deselect_item";
    public final static String SELECT_ITEM = "select_item";
    public final static String EDIT_ITEM = "edit_item";
    public final static String TOGGLE_ITEM = "toggle_item";
    public final static String ACTIVATE_ITEM = "activate_item";
    public final static String CREATE_ITEM = "create_item";
    public final static String FIT_TO_PAGE = "fit_to_page";
    public final static String FIT_TO_OBJECTS = "fit_to_objects";
    public final static String SET_TOP_PLAN_VIEW = "set_top_plan_view";
    public final static String EXPAND_ITEMS = "expand_items";
    public final static String COLLAPSE_ITEMS = "collapse_items";
    public final static String DESELECT_ALL = "deselect_all";
    public final static String OPEN_NESTED_ITEMS = "open_nested_items";
    public final static String ACTIVATE_CAMERA_VIEW = "activate_camera_view";
    public final static String SEARCH_ITEM = "search_item";
    public final static String SET_PLAN_VIEW = "set_plan_view";
    public final static String SHOW_ACTIVATE_ITEM = "show_activate_item";


    public final static String SET_FRONT_VIEW = "set_front_view";
    public final static String SET_FRONT_LEFT_VIEW = "set_front_left_view";
    public final static String SET_FRONT_RIGHT_VIEW = "set_front_right_view";
    public final static String SET_LEFT_VIEW = "set_left_view";
    public final static String SET_REAR_LEFT_VIEW = "set_rear_left_view";
    /**
     * Holds the same string as SET_TOP_PLAN_VIEW, so events sent with either constant arrive under
     * one action and cannot be told apart.
     */
    public final static String SET_TOP_VIEW = "set_top_plan_view";
    public final static String SET_RIGHT_VIEW = "set_right_view";
    public final static String SET_BOTTOM_RIGHT_VIEW = "set_bottom_right_view";
    public final static String SET_BOTTOM_RIGHT_REAR_VIEW = "set_bottom_right_rear_view";
    public final static String SET_BACK_VIEW = "set_back_view";
    public final static String SET_BOTTOM_VIEW = "set_bottom_view";
    public final static String SET_PAN_VIEW = "set_pan_view";
    public final static String SET_REAR_RIGHT_VIEW = "set_rear_right_view";
    public final static String SET_BOTTOM_LEFT_REAR_VIEW = "set_bottom_left_rear_view";
    public final static String SET_BOTTOM_LEFT_VIEW = "set_bottom_left_view";
    public final static String QUIT_REMOTE = "quit_remote";
    public final static String SHOW_GENERAL_HELP = "show_general_help";
    public final static String DONT_SHOW_HELP = "dont_show_help";
    public final static String SHOW_OPTIONS_MENU = "show_options_menu";


    public final static String CATEGORY_PANVIEW_REMOTE = "panview_remote";


    public final static String HIDE_HELP = "hide_help";
    public final static String SHOW_HELP = "show_help";
    public final static String RECONNECT_TO_SERVER = "reconnect_to_server";
    public final static String OPEN_SCREEN = "open_screen";

    // Walkthrough remote
    public final static String CATEGORY_WALKTHROUGH_REMOTE = "walkthrough_remote";
    /**
     * These three WALKTROUGH constants carry exactly the same strings as the three WALKTHROUGH
     * constants below. Either spelling reports the identical action, and editing one set alone
     * would split those events across two actions.
     */
    public final static String ACTIVATE_WALKTROUGH_MODE_WALK = "activate_walkthrough_mode_walk";
    public final static String ACTIVATE_WALKTROUGH_MODE_LOOK = "activate_walkthrough_mode_look_around";
    public final static String ACTIVATE_WALKTROUGH_MODE_ELEVATE = "activate_walkthrough_mode_elevator";
    public final static String ACTIVATE_WALKTROUGH_TOOL = "activate_walkthrough_tool";
    public final static String ACTIVATE_WALKTHROUGH_MODE_WALK = "activate_walkthrough_mode_walk";
    public final static String ACTIVATE_WALKTHROUGH_MODE_LOOK_AROUND = "activate_walkthrough_mode_look_around";
    public final static String ACTIVATE_WALKTHROUGH_MODE_ELEVATOR = "activate_walkthrough_mode_elevator";


    // Feedback
    public final static String FEEDBACK_OPENED = "feedback_opened";
    public final static String CATEGORY_FEEDBACK_SCREEN = "feedback_screen";
    public final static String PAN_USED = "pan_used";
    public final static String ZOOM_USED = "zoom_used";

    /**
     * Maps a list-remote ID to its category. Any other ID, including a negative one, returns
     * the empty string.
     */
    public static String getCategoryByID(int categoryID) {
        String category = "";
        // Case labels require each RemoteProperties ID to be a compile-time constant and all seven
        // to be distinct, since two equal IDs would not compile. For example, passing
        // LIGHTS_LIST_REMOTE_ID takes the lights case and returns "lights_list_remote".
        switch (categoryID) {
            // The category fields used in these cases are declared further down the class, which
            // is fine because static final fields can be read from a method whatever their order.
            case RemoteProperties.DESIGN_LAYERS_REMOTE_ID:
                category = CATEGORY_DESIGN_LAYERS_REMOTE;
                break;
            case RemoteProperties.SHEET_LAYERS_REMOTE_ID:
                category = CATEGORY_SHEET_LAYERS_LIST_REMOTE;
                break;
            case RemoteProperties.SAVED_VIEWS_REMOTE_ID:
                category = CATEGORY_SAVED_VIEWS_LIST_REMOTE;
                break;
            case RemoteProperties.VIEWPORTS_REMOTE_ID:
                category = CATEGORY_VIEWPORTS_LIST_REMOTE;
                break;
            case RemoteProperties.LIGHTS_LIST_REMOTE_ID:
                category = CATEGORY_LIGHTS_LIST_REMOTE;
                break;
            case RemoteProperties.CAMERAS_LIST_REMOTE_ID:
                // Unlike the other six list remotes, the cameras ID maps to a value without the
                // "_list" part, so code that matches categories by that suffix would miss it.
                category = CATEGORY_CAMERAS_REMOTE;
                break;
            case RemoteProperties.CLASS_LIST_REMOTE_ID:
                category = CATEGORY_CLASS_LIST_REMOTE;
                break;
        }

        return category;
    }

    /**
     * Paired with the final modifier, the private constructor keeps the class from being
     * instantiated or subclassed, leaving it a holder of static members only.
     */
    private MetricsConstants() { }

    /**
     * The navigation bar, options page, flyover and general remotes categories have no case in
     * getCategoryByID, so callers can only use them directly and never receive them from an ID
     * lookup.
     */
    public static final String CATEGORY_NAVIGATION_BAR = "navigation_bar";
    public static final String CATEGORY_LIGHTS_LIST_REMOTE = "lights_list_remote";
    public static final String CATEGORY_CAMERAS_REMOTE = "cameras_remote";
    public static final String CATEGORY_CLASS_LIST_REMOTE = "class_list_remote";
    public static final String CATEGORY_OPTIONS_MAIN_PAGE = "options_main_page";
    public static final String CATEGORY_FLYOVER_REMOTE = "flyover_remote";
    public static final String CATEGORY_DESIGN_LAYERS_REMOTE = "design_layers_list_remote";
    public static final String CATEGORY_SHEET_LAYERS_LIST_REMOTE = "sheet_layers_list_remote";
    public static final String CATEGORY_SAVED_VIEWS_LIST_REMOTE = "saved_views_list_remote";
    public static final String CATEGORY_VIEWPORTS_LIST_REMOTE = "viewports_list_remote";
    public static final String CATEGORY_GENERAL_REMOTES = "general_remotes";
    public static final String OPEN_REMOTE= "open_remote";
    public static final String CAMERA_PERMISSION_DENIED = "camera_permission_denied";
    public static final String SHOW_SETTINGS = "show_settings";
    public static final String CHANGE_ACTIVE_REMOTE_GROUP = "change_active_remote_group";
    public static final String SHOW_SAVED_VIEWS = "show_saved_views";
    public static final String GROUP_CONNECTION_SETTINGS_MANAGEMENT= "connection_settings_management";
    public static final String GROUP_GENERAL_SETTINGS_MANAGEMENT = "general_settings_management";
    public static final String GROUP_SETTINGS_MANAGEMENT = "group_settings_management";
    public static final String EDIT_REMOTE_GROUP = "edit_remote_group";

    /**
     * These title-cased values differ from the snake_case category keys above even where they name
     * the same remote. For example, CLASSES is "Classes" while CATEGORY_CLASS_LIST_REMOTE is
     * "class_list_remote", so passing one where the other is expected reports a different string.
     */
    public static final String CLASSES = "Classes";
    public static final String CAMERAS = "Cameras";
    public static final String SAVED_VIEWS = "Saved Views";
    public static final String VIEWPORTS = "Viewports";
    public static final String LIGHTS = "Lights";
    public static final String SHEET_LAYERS = "Sheet Layers";
    public static final String DESIGN_LAYERS = "Design Layers";
    public static final String FLYOVER = "Flyover";
    public static final String PAN_VIEW = "Pan View";
    public static final String PRESENTATION = "View Presentation";
    public static final String WALKTHROUGH = "Walkthrough";

    public static final String SHOW_PREVIOUS= "show_previous";
    public static final String SHOW_NEXT = "show_next";

    public static final String SHOW_SHEET_LAYERS = "show_sheet_layers";

}

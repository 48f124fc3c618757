/*
 * Holds the string names that task constructors pass to BaseTask to label each task type. The
 * private constructor keeps the class from being instantiated.
 */
package net.bririvex.assistant.tasks;

public class TasksConstants {

	public static final String TASK_GENERIC = "Generic";
	public static final String TASK_LAYERS_LIST = "LayersList";
	public static final String TASK_PAN_VIEW = "PanView";
	public static final String TASK_ZOOM_VIEW = "ZoomView";
	public static final String TASK_VIEW_MODE_CHECK = "ViewModeCheck";
	public static final String TASK_CAMERAS_LIST = "CamerasList";
	public static final String TASK_CLASSES_LIST = "ClassesList";
	public static final String TASK_LIGHTS_LIST = "LightsList";
	public static final String TASK_VIEWPORTS_LIST = "ViewportsList";
	/**
	 * Used by SetViewTask, while ZoomViewTask and ViewManipulationTask pass TASK_ZOOM_VIEW and
	 * TASK_PAN_VIEW.
	 */
	public static final String TASK_SET_VIEW = "SetView";
	public static final String TASK_PRESS_KEY = "PressKey";
	public static final String TASK_OPEN_URL = "OpenUrl";

    public static final String TASK_CHANGE_TOOL_MODE ="ChangeToolMode";


    private TasksConstants(){}
}

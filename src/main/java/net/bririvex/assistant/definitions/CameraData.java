package net.bririvex.assistant.definitions;

import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.definitions.base.IListData;

/**
 * Holds a camera's name, class and layer as fixed at construction; there are no setters.
 */
public class CameraData implements IListData {
	/**
	 * The camera name
	 */
	private String fName;
	/**
	 * The camera class name
	 */
	private String fClass;
	/**
	 * The camera layer name
	 */
	private String fLayer;

	/**
	 * Constructor.
	 * 
	 * @param in_name
	 *            The camera name
	 * @param in_class
	 *            The camera class name
	 * @param in_layer
	 *            The camera layer name
	 */
	public CameraData(String in_name, String in_class, String in_layer) {
		fName = in_name;
		fClass = in_class;
		fLayer = in_layer;
	}

	/**
	 * Gets the camera name
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Gets the camera class name
	 */
	public String getClassName() {
		return fClass;
	}

	/**
	 * Gets the camera layer name
	 */
	public String getLayerName() {
		return fLayer;
	}

	/**
	 * Every camera compares equal to any other item, so a stable sort keeps the order in which
	 * cameras were added.
	 */
	@Override
	public int compareTo(IListData in_rhs) {
		return 0;
	}

	@Override
	public void parse(MessageReceiver in_mr) {
	}

	public boolean getDataInitialized() {
		return false;
	}

	public void setDataInitialized(boolean in_flag) {
	}
}

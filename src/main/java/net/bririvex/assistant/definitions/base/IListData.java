package net.bririvex.assistant.definitions.base;

import net.bririvex.assistant.data.MessageReceiver;

/**
 * All data rows provided to the AListAdapter must implement this interface for usage at the
 * adapter via ListAdapter object.
 */
public interface IListData extends Comparable<IListData> {

    /**
     * Get the name of the data item - used to sort items alphabetically
     *
     * @return String representing the name of the data item
     */
    String getName();

    /**
     * Parse the request response compiling the according object(s)
     * The result might be either a basic list item like a name and thumbnail per object (list)
     * or a more detailed parameter data (attrs).
     *
     * @param mr received MessageReceiver
     */
    public void parse(MessageReceiver mr);

    /**
     * Used internally as a flag indicating that the object's attribute and parameter data was
     * successfully retrieved at least once
     *
     * @return true if the data has been previously retrieved
     */
    boolean getDataInitialized();

    /**
     * Used internally to flag that this list items' data is based to
     * guide the view to behave differently.
     */
    void setDataInitialized(boolean isInitialized);
}

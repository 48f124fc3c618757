package net.bririvex.assistant.definitions.base;

import java.util.ArrayList;

/**
 * Interface for handling get/set attributes task and parameters results.
 * Contains all the different options that are available at data parsing.
 */
public interface IResultAttrListener {
    /**
     * Called on successful update of the fData ArrayList with the attributes
     *
     * @param numTaskReqs is the number of tasks to report
     * @param fData       ArrayList contains the attributes data
     */
    void onGetAttributesTaskResult(int numTaskReqs, ArrayList<IListData> fData);

    /**
     * Called when the data has been parsed successfully, and there's no data to send back.
     * Used internally.
     *
     * @param taskRequestCount requests count the param values are retrieved from
     */
    void onGetAttributesTaskResult(int taskRequestCount);

    /**
     * Called when the edit is locked
     * Used internally.
     */
    void onError_EditLocked();
}

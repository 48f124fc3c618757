package net.bririvex.assistant.definitions.base;

import java.util.ArrayList;

/**
 * Listener interface used to refresh the list data by using the given ArrayList
 */
public interface IRefreshListListener {
    /**
     * Every row handed over must implement IListData, whatever its concrete type.
     */
    void onGetList_RefreshList(ArrayList<IListData> data);
}

package net.bririvex.assistant.definitions.base;

import java.util.ArrayList;

/**
 * Used to trigger list update from the results parsing.
 */
public interface IResultListListener extends IRefreshListListener {
    /**
     * Called with the list task result: whether only changes were asked for, the active item, the
     * full, changed and deleted lists, and whether the full list came back empty
     */
    void onGetListTaskResult(boolean onlyRefreshList, String activeObject, ArrayList<?> added,
                             ArrayList<?> changed, ArrayList<String> deleted, boolean clearList);
}

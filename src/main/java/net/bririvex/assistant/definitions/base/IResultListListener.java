package net.bririvex.assistant.definitions.base;

import java.util.ArrayList;

/**
 * Used to trigger list update from the results parsing.
 */
public interface IResultListListener extends IRefreshListListener {
    /**
     * Called with the list task result: error flag, message and the resulting data lists
     */
    void onGetListTaskResult(boolean iserror, String msg, ArrayList<?> layersRows,
                             ArrayList<?> refsRows, ArrayList<String> dwgLayers, boolean isSheetlayerspage);
}

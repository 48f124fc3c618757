/*
 * Adds an update-viewport action to the inherited list screen: it takes the active item's name
 * from the list adapter and shows a no-active-viewport alert or runs
 * GetUpdateViewportsAttributesTask with that name.
 */
package net.bririvex.assistant.fragments;

import android.view.MenuItem;

import net.bririvex.assistant.R;
import net.bririvex.assistant.dialogs.AlertDialogFragment;
import net.bririvex.assistant.tasks.GetUpdateViewportsAttributesTask;
import net.bririvex.assistant.tasks.TasksManager;

public class ViewportsListFragment extends ListFragment {

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.remoteDef_base_menuitem_update_viewport) {
      String itemName = getfItemsListAdapter().getActiveObject();
      // A null or empty name shows the alert instead of running the task.
      if (itemName == null || itemName.isEmpty()) {
        AlertDialogFragment.newInstance(AlertDialogFragment.DIALOG.NO_ACTIVE_VIEWPORT)
            .show(getActivity().getSupportFragmentManager(), null);
      } else {
        TasksManager.instance.execute(new GetUpdateViewportsAttributesTask(itemName));
      }
      // The item is handled here and is not passed on to the parent.
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}

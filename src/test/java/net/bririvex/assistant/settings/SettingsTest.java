/*
 * Drives the settings screens and checks what they store, since that storage is what other screens
 * and a restart read. openPage picks a page by its list position: 0 app, 1 connection, 2 remote
 * groups. edit types into a preference dialog and presses OK. The group helpers choose options,
 * type names and drag rows. Connection values are read from the default preferences, and groups
 * from the BririvexRemote file through RemoteGroupDefinition.decode. The last test goes from the
 * remotes screen into settings and back, and checks that the new group reaches the dropdown.
 */
package net.bririvex.assistant.settings;

import static net.bririvex.assistant.HostTestSupport.dialog;
import static net.bririvex.assistant.HostTestSupport.press;
import static net.bririvex.assistant.HostTestSupport.waitForDialog;
import static net.bririvex.assistant.HostTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import net.bririvex.assistant.ConnectActivity;
import net.bririvex.assistant.HostTestSupport;
import net.bririvex.assistant.R;
import net.bririvex.assistant.RemoteActivityMaster;
import net.bririvex.assistant.data.RemoteGroupDefinition;
import net.bririvex.assistant.dialogs.AlertDialogFragment.DIALOG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HostTestSupport {

    private static SharedPreferences prefs() {
        // These are the default preferences, where the preference pages write and the connect
        // screen reads.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens Settings and the page at the given position of its list. */
    private static SettingsActivity openPage(int position) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsListFragment list = (SettingsListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.titles);
        list.getListView().performItemClick(null, position, position);
        // Idling commits the fragment transaction the click started, so page() finds the new page.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static <T> T page(SettingsActivity settings) {
        // The cast is unchecked. The caller's assignment chooses T, and a wrong type fails there
        // with a ClassCastException.
        return (T) settings.getSupportFragmentManager().findFragmentById(R.id.details);
    }

    /** Types the text into the preference's dialog and presses OK, as the user does. */
    private static void edit(PreferenceFragmentCompat page, String key, String text) {
        // The click opens the preference's edit dialog, found through the library's dialog tag.
        // Its text field is android.R.id.edit.
        page.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment editor = (DialogFragment) page.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ((EditText) editor.getDialog().findViewById(android.R.id.edit)).setText(text);
        ((AlertDialog) editor.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the change listener run and the value settle before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void useLastConnectionIsStoredWhereTheConnectScreenReadsIt() {
        PreferenceFragmentCompat page = page(openPage(0));
        page.findPreference("app_use_last_connection").performClick();
        assertTrue(prefs().getBoolean("app_use_last_connection", false));
    }

    @Test
    public void connectionSettingsAreValidatedAndBecomeTheLastConnection() {
        SettingsActivity settings = openPage(1);
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(settings);
        instrumentation.callActivityOnResume(settings);
        PreferenceFragmentCompat page = page(settings);
        // The refused inputs are a host name, a three-part address, and two addresses joined by
        // ';'. The ports 80 and "port" are refused as well.
        for (String refused : new String[] {"localhost", "1.2.3", "127.0.0.1;::1"}) {
            edit(page, "serverIP", refused);
        }
        edit(page, "serverPort", "80");
        edit(page, "serverPort", "port");
        // The fallbacks "" and -1 come back only when nothing was stored, so every input above was
        // refused.
        assertEquals("", prefs().getString("serverIP", ""));
        assertEquals(-1, prefs().getInt("serverPort", -1));

        // An IPv6 address is accepted and also copied to app_last_connection_ip.
        edit(page, "serverIP", "::1");
        assertEquals("::1", prefs().getString("app_last_connection_ip", ""));
        edit(page, "serverIP", "127.0.0.1");
        // The host's real port is stored, so the old-connection button on the connect screen can
        // reach it.
        edit(page, "serverPort", String.valueOf(host.getPort()));
        assertEquals(host.getPort(), prefs().getInt("serverPort", -1));

        ConnectActivity connect = launchConnect();
        connect.findViewById(R.id.connectButtonOldConnection).performClick();
        assertEquals(RemoteActivityMaster.class.getName(), waitForStart(connect).getComponent().getClassName());
    }

    private static List<String> groupNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Group rows are read from fresh views, as in the remotes screen test, so all rows
            // count.
            names.add(((TextView) row.findViewById(R.id.remote_name)).getText().toString());
        }
        return names;
    }

    private static void groupOption(SettingsActivity settings, ListView list, int position, int option) {
        // Options by index, as the tests use them: 0 manages the remotes, 1 renames, 2 deletes.
        list.performItemClick(list.getChildAt(position), position, position);
        waitForDialog(settings, DIALOG.GROUP_OPTIONS);
        ListView options = ((AlertDialog) dialog(settings, DIALOG.GROUP_OPTIONS).getDialog()).getListView();
        options.performItemClick(options.getChildAt(option), option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void typeName(SettingsActivity settings, DIALOG type, String name) {
        waitForDialog(settings, type);
        ((EditText) dialog(settings, type).getDialog().findViewById(R.id.editText)).setText(name);
        press(dialog(settings, type), DialogInterface.BUTTON_POSITIVE);
    }

    /** Drags a row by its grab area and drops it on another row. */
    private static void drag(ListView list, int from, int to) {
        // x = 4 presses in the grab area at the left edge, and each y is 4 px below the top of its
        // row. The three events share one down time and are 50 ms apart.
        float x = 4, fromY = list.getChildAt(from).getTop() + 4, toY = list.getChildAt(to).getTop() + 4;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The groups as stored, which is what the app reads after a restart. */
    private static List<RemoteGroupDefinition> stored() {
        // The count is kept under groupDefsCnt and each group under groupDef_0, groupDef_1 and so
        // on. A missing count gives an empty list.
        SharedPreferences groups = RuntimeEnvironment.getApplication().getSharedPreferences("BririvexRemote", 0);
        List<RemoteGroupDefinition> result = new ArrayList<>();
        for (int i = 0; i < groups.getInt("groupDefsCnt", 0); i++) {
            result.add(RemoteGroupDefinition.decode(groups.getString("groupDef_" + i, null)));
        }
        return result;
    }

    private static List<String> storedGroups() {
        List<String> names = new ArrayList<>();
        for (RemoteGroupDefinition group : stored()) {
            names.add(group.getName());
        }
        return names;
    }

    @Test
    public void groupsAreCreatedRenamedReorderedAndDeletedAndStored() {
        // Stored under the same keys whatever digits the language writes.
        java.util.Locale.setDefault(new java.util.Locale("ar", "EG"));
        SettingsActivity settings = openPage(2);
        ListView list = ((PageRemoteGroupsSettingsFragment) page(settings)).getListView();
        // The page lists only the user's groups. All Remotes shows up only in storage, as entry 0.
        assertEquals(List.of("Presentation", "Design"), groupNames(list));

        settings.findViewById(R.id.edit_remotes_list_button).performClick();
        typeName(settings, DIALOG.CREATE_GROUP, "Design");
        // A duplicate name is refused with a message dialog. The dialog is dismissed before the
        // next attempt.
        assertEquals("This name is taken.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        settings.findViewById(R.id.edit_remotes_list_button).performClick();
        typeName(settings, DIALOG.CREATE_GROUP, "Mine");
        assertEquals(List.of("Presentation", "Design", "Mine"), groupNames(list));

        // Option 1 on row 2 renames "Mine" to "Ours".
        groupOption(settings, list, 2, 1);
        typeName(settings, DIALOG.RENAME_GROUP, "Ours");
        // Dragging row 2 onto row 0 moves "Ours" to the top and shifts the rest down.
        drag(list, 2, 0);
        assertEquals(List.of("Ours", "Presentation", "Design"), groupNames(list));
        // Row 2 is now "Design", and option 2 deletes it once confirmed.
        groupOption(settings, list, 2, 2);
        waitForDialog(settings, DIALOG.DELETE_GROUP);
        press(dialog(settings, DIALOG.DELETE_GROUP), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Ours", "Presentation"), groupNames(list));

        settings.onBackPressed();
        // Storage holds the new order after leaving the page, with All Remotes kept first.
        assertEquals(List.of("All Remotes", "Ours", "Presentation"), storedGroups());
        // The default locale is set back only if every assertion above passed.
        java.util.Locale.setDefault(java.util.Locale.US);
    }

    private static List<String> storedRemotes(int group) {
        List<String> names = new ArrayList<>();
        for (java.util.UUID uuid : stored().get(group).getRemotes()) {
            names.add(RuntimeEnvironment.getApplication().getString(
                    net.bririvex.assistant.definitions.Factory.getRemoteDefinition(uuid).getLocalizedNameResID()));
        }
        return names;
    }

    @Test
    public void theFirstGroupsRemotesArePickedAndReorderedWithoutTouchingAllRemotes() {
        SettingsActivity settings = openPage(2);
        ListView list = ((PageRemoteGroupsSettingsFragment) page(settings)).getListView();
        // Snapshots are taken before the changes. Stored group 0 is All Remotes and 1 is
        // Presentation, which is row 0 on the page.
        List<String> allRemotes = storedRemotes(0);
        List<String> presentation = storedRemotes(1);

        groupOption(settings, list, 0, 0);
        DialogFragment manage = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("manageGroupDialog");
        // The negative button of the manage dialog opens the dialog for picking remotes, tagged
        // "chooseRemotes".
        press(manage, DialogInterface.BUTTON_NEGATIVE);
        DialogFragment choose = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("chooseRemotes");
        ListView remotes = choose.getDialog().findViewById(R.id.remoteslist);
        for (int i = 0; i < remotes.getAdapter().getCount(); i++) {
            View row = remotes.getAdapter().getView(i, null, remotes);
            if (((TextView) row.findViewById(R.id.remote_name)).getText().toString().equals("Classes")) {
                remotes.performItemClick(row, i, i);
            }
        }
        // Back does not close the picker; only its positive button does.
        choose.getDialog().onBackPressed();
        assertTrue(choose.getDialog().isShowing());
        press(choose, DialogInterface.BUTTON_POSITIVE);
        List<String> picked = new ArrayList<>(presentation);
        picked.add("Classes");
        // "Classes" is appended after the group's existing remotes, and All Remotes stays exactly
        // as it was.
        assertEquals(picked, storedRemotes(1));
        assertEquals(allRemotes, storedRemotes(0));
        assertEquals(List.of("All Remotes", "Presentation", "Design"), storedGroups());

        groupOption(settings, list, 0, 0);
        manage = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("manageGroupDialog");
        // Dragging row 1 onto row 0 in the manage dialog swaps its first two remotes.
        drag(manage.getDialog().findViewById(R.id.remotes_in_group_list), 1, 0);
        press(manage, DialogInterface.BUTTON_POSITIVE);
        // The first back leaves the page and the second finishes the activity. The stored order is
        // checked after both.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        java.util.Collections.swap(picked, 0, 1);
        assertEquals(picked, storedRemotes(1));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp")
    public void tabletShowsTheListAndAPageSideBySide() {
        // With the sw600dp qualifier, the app settings page shows at once, and a click swaps the
        // page while the list stays visible beside it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsListFragment list = (SettingsListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.titles);
        assertTrue(page(settings) instanceof PageAppSettingsFragment);
        list.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(settings) instanceof PageConnectionSettingsFragment);
        assertTrue(list.getListView().isShown() && settings.findViewById(R.id.details).isShown());
    }

    @Test
    public void aGroupMadeInSettingsShowsOnTheRemotesScreen() {
        org.robolectric.android.controller.ActivityController<RemoteActivityMaster> remotes =
                remotesScreenController(RemoteActivityMaster.class);
        shadowOf(remotes.get()).clickMenuItem(R.id.remotes_list_activity_menuitem_settings);
        // The settings intent is captured, and the remotes screen is paused and stopped, as when
        // another screen covers it.
        android.content.Intent toSettings = shadowOf(remotes.get()).getNextStartedActivity();
        remotes.pause().stop();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        ((SettingsListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.titles))
                .getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.edit_remotes_list_button).performClick();
        typeName(settings, DIALOG.CREATE_GROUP, "Mine");
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        // The settings result is handed back by hand before the remotes screen restarts.
        shadowOf(remotes.get()).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        remotes.restart().start().resume();
        // A second ListAllowedRemotes request shows that the screen reconnected after returning.
        waitUntil("the reconnection", () -> host.requestCount("ListAllowedRemotes") >= 2);
        List<String> groups = new ArrayList<>();
        waitUntil("the new group in the dropdown", () -> {
            // The list is cleared on each poll, so only the entries shown at that moment count.
            groups.clear();
            android.view.ViewGroup parent = (android.view.ViewGroup) remotes.get().findViewById(R.id.actual_toolbar).getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                ListView popupList = parent.getChildAt(i).findViewById(R.id.listView);
                for (int j = 0; popupList != null && popupList.getAdapter() != null && j < popupList.getAdapter().getCount(); j++) {
                    View item = popupList.getAdapter().getView(j, null, popupList);
                    groups.add(((TextView) item.findViewById(android.R.id.text1)).getText().toString());
                }
            }
            return groups.contains("Mine");
        });
    }
}

/*
 * Drives the remotes list screens against the host that HostTestSupport runs, checking both the
 * screens and what reaches the host. The helpers read list rows by building each adapter view
 * afresh, find rows by their shown name, and click them through performItemClick, as a tap would.
 * shownPopupList searches beside the toolbar for the group dropdown. The tests cover the list and
 * its disallowed rows, the detail screen, switching groups, the tablet panel across recreation,
 * menu commands, fit to page and help, and losing and regaining the host.
 */
package net.bririvex.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.bririvex.assistant.dialogs.AlertDialogFragment.DIALOG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemotesScreenTest extends HostTestSupport {

    /**
     * Names come from freshly built row views rather than the list's children, so rows scrolled
     * off screen are counted too.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) rowView(list, i).findViewById(R.id.remoteName)).getText().toString());
        }
        return names;
    }

    private static View rowView(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row for each call, so no state from a
        // recycled row leaks into the reading.
        return list.getAdapter().getView(position, null, list);
    }

    private static int row(ListView list, String name) {
        // Gives -1 when no row shows that name; a click on -1 would then fail inside the adapter.
        return names(list).indexOf(name);
    }

    private static void click(ListView list, int position) {
        // Passing the row view, position and the list's own id reaches the item click listener as
        // a real tap does.
        list.performItemClick(rowView(list, position), position, list.getItemIdAtPosition(position));
    }

    /** The toolbar popup that is shown, with the list inside it. */
    private static ListView shownPopupList(android.app.Activity screen) {
        // The popup is looked for among the children of the toolbar's parent. The first visible
        // child that holds a listView is taken. The method returns null until one appears, which
        // is why callers poll it.
        android.view.ViewGroup parent = (android.view.ViewGroup) screen.findViewById(R.id.actual_toolbar).getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.findViewById(R.id.listView) != null) {
                return child.findViewById(R.id.listView);
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void listShowsTheActiveGroupGreysDisallowedRemotesAndOpensAllowedOnes() {
        RemoteActivityMaster screen = remotesScreen(RemoteActivityMaster.class);
        ListView list = screen.findViewById(R.id.remotesList);
        // Ten rows for the active group; the same count must come back after clear and reload, so
        // reload rebuilds the rows, not just the view.
        assertEquals(10, list.getAdapter().getCount());
        RemotesListAdapter adapter = (RemotesListAdapter) list.getAdapter();
        adapter.clear();
        assertEquals(0, adapter.getCount());
        adapter.reload();
        assertEquals(10, adapter.getCount());
        int lights = row(list, "Lights");
        // A remote the connection does not allow is marked by the tag "not_allowed" on its row
        // view, and still takes clicks.
        assertEquals("not_allowed", rowView(list, lights).getTag());
        click(list, lights);
        waitForDialog(screen, DIALOG.DISABLED_REMOTE);
        assertEquals("This remote needs one of these licences: Stage licence, Complete licence, Rendering licence",
                message(dialog(screen, DIALOG.DISABLED_REMOTE).getDialog()));
        press(dialog(screen, DIALOG.DISABLED_REMOTE), DialogInterface.BUTTON_POSITIVE);

        int designLayers = row(list, "Design layers");
        click(list, designLayers);
        Intent detail = started(screen);
        assertEquals(RemoteActivityDetail.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the row position as the "position" extra, and builds its
        // title from it.
        assertEquals(designLayers, detail.getIntExtra("position", -1));
        RemoteActivityDetail opened = Robolectric.buildActivity(RemoteActivityDetail.class, detail).setup().get();
        TextView title = opened.findViewById(R.id.title_toolbar);
        assertEquals("Remotes | Design layers", title.getText().toString());
        // Under the xxhdpi qualifier, the title's pixel size must equal the dimension resource,
        // within 1 pixel.
        assertEquals(opened.getResources().getDimension(R.dimen.action_bar_text_size), title.getTextSize(), 1);
        opened.onBackPressed();
        assertTrue(opened.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void toolbarDropdownSwitchesTheGroup() {
        RemoteActivityMaster screen = remotesScreen(RemoteActivityMaster.class);
        ListView list = screen.findViewById(R.id.remotesList);
        // One ACTION_UP inside the title, with no down before it, is what this test sends to open
        // the group dropdown.
        screen.findViewById(R.id.title_toolbar).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 2f, 2f, 0));
        waitUntil("the group dropdown", () -> shownPopupList(screen) != null);
        ListView dropdown = shownPopupList(screen);
        int presentation = -1;
        for (int i = 0; i < dropdown.getAdapter().getCount(); i++) {
            View item = dropdown.getAdapter().getView(i, null, dropdown);
            if (((TextView) item.findViewById(android.R.id.text1)).getText().toString().equals("Presentation")) {
                presentation = i;
            }
        }
        // Only the position matters here; the view is null and the id is 0. If no entry reads
        // "Presentation", the position stays -1.
        dropdown.performItemClick(null, presentation, 0);
        // Fewer than ten rows is taken as the sign that the list has switched to the smaller
        // group.
        waitUntil("the presentation group", () -> list.getAdapter().getCount() < 10);
        assertFalse(names(list).contains("Classes"));
        assertEquals("Remotes | Presentation", ((TextView) screen.findViewById(R.id.title_toolbar)).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletOpensTheRemoteBesideTheListAndKeepsItWhenRecreated() {
        org.robolectric.android.controller.ActivityController<RemoteActivityTablet> controller =
                remotesScreenController(RemoteActivityTablet.class);
        RemoteActivityTablet screen = controller.get();
        ListView list = screen.findViewById(R.id.remotesList);
        click(list, row(list, "Classes"));
        // Both the fragment under tag "frag" and its view must exist before its class is checked.
        waitUntil("the classes remote", () -> screen.getSupportFragmentManager().findFragmentByTag("frag") != null
                && screen.getSupportFragmentManager().findFragmentByTag("frag").getView() != null);
        assertEquals(net.bririvex.assistant.fragments.ClassesListFragment.class,
                screen.getSupportFragmentManager().findFragmentByTag("frag").getClass());
        // Idling for twice the animation duration lets the slide-in finish, so the X read next is
        // the final position.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(RemoteActivityTablet.kAnimationDuration * 2));
        float shownX = screen.findViewById(R.id.remoteContainer).getX();
        assertTrue(shownX > 0);

        RemoteActivityTablet recreated = controller.recreate().get();
        // After recreation, the panel must stand where it stood, within 1 pixel, and the groups
        // dropdown must again hold more than one entry.
        assertEquals(shownX, recreated.findViewById(R.id.remoteContainer).getX(), 1);
        assertTrue(recreated.fRemotesListGroupsAdapter.getCount() > 1);
    }

    @Test
    public void menuCommandsReachTheHostAndTheirScreens() {
        RemoteActivityMaster screen = remotesScreen(RemoteActivityMaster.class);
        shadowOf(screen).clickMenuItem(R.id.remotes_list_activity_menuitem_send_esc);
        // The Esc command must reach the host, which records it as last_key "escape".
        waitForHost("the Esc key", d -> "escape".equals(view(d).get("last_key")));

        shadowOf(screen).clickMenuItem(R.id.remotes_list_activity_menuitem_feedback);
        Intent chooser = started(screen);
        // Feedback starts a chooser; the mail intent is the one wrapped in its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@example.com?subject=Assistant feedback", mail.getDataString());

        shadowOf(screen).clickMenuItem(R.id.remotes_list_activity_menuitem_settings);
        assertEquals(net.bririvex.assistant.settings.SettingsActivity.class.getName(),
                started(screen).getComponent().getClassName());

        shadowOf(screen).clickMenuItem(R.id.remotes_list_activity_menuitem_reconnect);
        Intent connect = started(screen);
        assertEquals(ConnectActivity.class.getName(), connect.getComponent().getClassName());
        // Reconnect must clear the activities above the connect screen, not stack a new one over
        // them.
        assertTrue((connect.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void fitToPageAndRemoteHelpWithARemoteOpen() {
        RemoteActivityMaster screen = remotesScreen(RemoteActivityMaster.class);
        ListView list = screen.findViewById(R.id.remotesList);
        click(list, row(list, "Cameras"));
        RemoteActivityDetail detail = Robolectric.buildActivity(RemoteActivityDetail.class, started(screen)).setup().get();
        shadowOf(detail).clickMenuItem(R.id.remotes_list_activity_menuitem_fit_to_page);
        waitForHost("fit to page", d -> "page".equals(view(d).get("fit")));

        shadowOf(detail).clickMenuItem(R.id.remote_info);
        // The help URL carries the open remote as its topic.
        assertEquals("http://127.0.0.1:8091/help/1.0.0/index.html?topic=cameras_remote", helpUrl(detail));
    }

    @Test
    public void lostConnectionShowsItsDialogAndReconnectsWhenTheHostIsBack() throws Exception {
        RemoteActivityMaster screen = remotesScreen(RemoteActivityMaster.class);
        // "Generic" requests are counted before the stop; two more show that the regular pings are
        // running before the host goes away.
        int before = host.requestCount("Generic");
        waitUntil("two pings", () -> host.requestCount("Generic") >= before + 2);
        int port = host.getPort();
        host.stop();
        waitForDialog(screen, DIALOG.CONNECTION_LOST);
        // A new host starts on the same port with the same document, so the app can reach it again
        // at the address it already holds.
        host = new hoststandin.HostStandIn(port, 8091, "stubs/host/document.json");
        // The negative button of the connection-lost dialog must start a new handshake, seen as a
        // ListAllowedRemotes request.
        press(dialog(screen, DIALOG.CONNECTION_LOST), DialogInterface.BUTTON_NEGATIVE);
        waitUntil("a new handshake", () -> host.requestCount("ListAllowedRemotes") > 0);
    }
}

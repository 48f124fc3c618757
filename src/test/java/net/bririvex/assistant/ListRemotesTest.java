/*
 * These tests open each kind of remote through the connect flow, find rows by their shown text,
 * tap or use the menu, then poll the host's document until the command's effect appears there.
 * Changes made on the host side are written under the document's lock, with host.changed for
 * edited items, and the tests wait for the list to show them. One test checks class containers and
 * style parsing without any screen.
 */
package net.bririvex.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import net.bririvex.assistant.definitions.styles.StyleFactory;
import net.bririvex.assistant.definitions.styles.UndefinedStyle;
import net.bririvex.assistant.view.VisibilityControlView.VISIBILITY;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListRemotesTest extends HostTestSupport {

    private static ListView items(RemoteActivityDetail remote) {
        return remote.findViewById(R.id.itemsList);
    }

    /** The shown row whose text view shows the text, once it is there. */
    private static View row(ListView list, int textId, String text) {
        // Polls, since rows fill only after the host answers. It searches only the list's attached
        // child views, so a row outside the shown range is not found; the array lets the lambda
        // hand the row out.
        View[] found = new View[1];
        waitUntil("a row showing " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView view = list.getChildAt(i).findViewById(textId);
                if (view != null && view.getText().toString().equals(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the document without locking, so it is used only inside waitForHost predicates, which
     * already hold the lock.
     */
    private JSONObject active() {
        return (JSONObject) host.document().get("active");
    }

    @Test
    public void designLayersShowAttributesAndSendVisibilityActivationAndFit() {
        RemoteActivityDetail remote = openRemote("Design layers");
        ListView list = items(remote);
        View layer2 = row(list, R.id.layer_name, "Design Layer-2");
        // The attributes arrive after the name, so the test waits on elevation before reading the
        // other fields.
        waitUntil("the attributes", () -> text(layer2, R.id.layer_elevation).equals("3000"));
        assertEquals("80", text(layer2, R.id.layer_opacity));
        assertEquals("1:100", text(layer2, R.id.layer_scale));
        assertEquals("2800", text(layer2, R.id.layer_wall_height));

        // drawn() renders the visibility view once before the tap; the host then stores "0" under
        // vis, which the test treats as shown.
        tap(drawn(layer2.findViewById(R.id.layer_visibility)), 2, 2);
        waitForHost("the layer shown", d -> "0".equals(hostValue(host, "design_layers", "Design Layer-2", "vis")));
        tap(row(list, R.id.layer_name, "Site").findViewById(R.id.activate_area), 2, 2);
        waitForHost("the layer activated", d -> "Site".equals(active().get("layer")));
        // Fit to objects sets the host view's fit to "objects".
        shadowOf(remote).clickMenuItem(R.id.remotedef_design_layers_menuitem_fit_to_objects);
        waitForHost("fit to objects", d -> "objects".equals(view(d).get("fit")));

        // Under the lock: Layer-1's elevation is edited and flagged with changed(), and a renamed
        // copy of Site is added without any flag; the list must show both.
        synchronized (host.document()) {
            host.find("design_layers", "Design Layer-1").put("elev", "1200");
            host.changed("design_layers", "Design Layer-1");
            JSONObject basement = new JSONObject(host.find("design_layers", "Site"));
            basement.put("name", "Basement");
            ((org.json.simple.JSONArray) host.document().get("design_layers")).add(basement);
        }
        row(list, R.id.layer_name, "Basement");
        waitUntil("the host's change", () -> text(row(list, R.id.layer_name, "Design Layer-1"), R.id.layer_elevation).equals("1200"));
    }

    @Test
    public void searchFiltersTheRowsAndRefreshReloads() {
        RemoteActivityDetail remote = openRemote("Design layers");
        ListView list = items(remote);
        row(list, R.id.layer_name, "Site");
        // The search field is the action view of the search menu item; de-iconifying it lets the
        // queries take effect.
        SearchView search = (SearchView) shadowOf(remote).getOptionsMenu().findItem(R.id.remotedef_list_search).getActionView();
        search.setIconified(false);
        // "sit" matches only "Site", which leaves one row; the case differs, so the match ignores
        // case.
        search.setQuery("sit", false);
        waitUntil("one row", () -> list.getAdapter().getCount() == 1);
        search.setQuery("nothing like it", false);
        waitUntil("no row", () -> list.getAdapter().getCount() == 0);
        TextView empty = remote.findViewById(R.id.empty_list_text);
        assertEquals("Nothing found.", empty.getText().toString());
        assertTrue(empty.isShown());

        // The request count is taken before the refresh, so a higher count proves a new load. The
        // query is cleared first, so all four rows come back.
        int lists = host.requestCount("LayersList");
        search.setQuery("", false);
        shadowOf(remote).clickMenuItem(R.id.remoteDef_base_menuitem_refresh);
        waitUntil("a reload", () -> host.requestCount("LayersList") > lists && list.getAdapter().getCount() == 4);
    }

    /**
     * Collects names from the attached rows, top to bottom.
     */
    private static java.util.List<String> shownNames(ListView list, int textId) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), textId));
        }
        return names;
    }

    @Test
    public void classesShowTheHierarchyAndSendVisibilityActivationAndFit() {
        RemoteActivityDetail remote = openRemote("Classes");
        ListView list = items(remote);
        row(list, R.id.class_name, "Exterior");
        shadowOf(remote).clickMenuItem(R.id.remotedef_class_list_menuitem_collapse_all);
        // After collapse-all, only the five top-level rows remain.
        waitUntil("all collapsed", () -> list.getAdapter().getCount() == 5);
        // "Grid C2" comes before "Grid C10", an order that plain string comparison would reverse.
        assertEquals(java.util.List.of("A", "Grid C2", "Grid C10", "None", "Site"), shownNames(list, R.id.class_name));
        assertEquals("0.10", text(row(list, R.id.class_name, "None"), R.id.class_line_thickness));

        // Class names split at "-", so A-Doors and A-Walls show as Doors and Walls under the
        // container A.
        tap(row(list, R.id.class_name, "A").findViewById(R.id.class_collapse_area), 2, 2);
        waitUntil("A opened", () -> shownNames(list, R.id.class_name).subList(0, 3).equals(java.util.List.of("A", "Doors", "Walls")));
        // Visibility set on container A reaches its classes; the host's A-Doors gets vis "0".
        tap(drawn(row(list, R.id.class_name, "A").findViewById(R.id.class_visibility)), 2, 2);
        waitForHost("A's classes shown", d -> "0".equals(hostValue(host, "classes", "A-Doors", "vis")));
        // Activating the row "Doors" sends the full class name A-Doors.
        tap(row(list, R.id.class_name, "Doors").findViewById(R.id.activate_area), 2, 2);
        waitForHost("Doors activated", d -> "A-Doors".equals(active().get("class")));
        shadowOf(remote).clickMenuItem(R.id.remotedef_class_list_item_button_fit_to_objects);
        waitForHost("fit to objects", d -> "objects".equals(view(d).get("fit")));

        shadowOf(remote).clickMenuItem(R.id.remotedef_class_list_menuitem_collapse_all);
        // After collapsing, show-active opens the path to the active class, so Doors becomes
        // visible again.
        shadowOf(remote).clickMenuItem(R.id.remotedef_class_list_menuitem_show_active);
        waitUntil("the active class shown", () -> shownNames(list, R.id.class_name).contains("Doors"));
        shadowOf(remote).clickMenuItem(R.id.remotedef_class_list_menuitem_expand_all);
        // Expanding everything gives 13 rows.
        waitUntil("all expanded", () -> list.getAdapter().getCount() == 13);
    }

    @Test
    public void sheetLayersShowTheirDataAndActivate() {
        ListView list = items(openRemote("Sheet layers"));
        View sheet = row(list, R.id.sheet_layer_name, "Sheet-2");
        waitUntil("the attributes", () -> text(sheet, R.id.sheet_layer_desc).equals("A-301"));
        assertEquals("300", text(sheet, R.id.sheet_layer_dpi));
        assertEquals("20", text(sheet, R.id.sheet_layer_Y));
        // Tapping the row itself, not an activate area, activates the sheet layer.
        tap(sheet, 2, 2);
        waitForHost("the sheet activated", d -> "Sheet-2".equals(active().get("layer")));
    }

    @Test
    public void viewportsShowTheirDataActivateAndUpdate() {
        RemoteActivityDetail remote = openRemote("Viewports");
        ListView list = items(remote);
        View section = row(list, R.id.viewport_name, "Viewport-2");
        waitUntil("the attributes", () -> text(section, R.id.viewport_scale).equals("1:50"));
        assertEquals("3D", text(section, R.id.is_viewport_2D));
        // Viewport-2 is a section viewport, so the section marker is visible.
        assertTrue(section.findViewById(R.id.is_viewport_section).getVisibility() == View.VISIBLE);
        assertEquals("Sheet-2", text(section, R.id.viewport_layer));
        tap(section, 2, 2);
        waitForHost("the viewport activated", d -> "Viewport-2".equals(active().get("viewport")));
        // The update-viewport menu item makes the host record an "updates" entry on the active
        // viewport.
        shadowOf(remote).clickMenuItem(R.id.remoteDef_base_menuitem_update_viewport);
        waitForHost("the viewport updated", d -> hostValue(host, "viewports", "Viewport-2", "updates") != null);
    }

    @Test
    public void savedViewsShowTheirFlagsAndRestoreOnTheHost() {
        ListView list = items(openRemote("Saved views"));
        View garden = row(list, R.id.saved_view_name, "Garden view");
        waitUntil("the attributes", () -> text(garden, R.id.active_layer).equals("Site"));
        assertEquals(View.VISIBLE, garden.findViewById(R.id.page_location_saved).getVisibility());
        tap(garden, 2, 2);
        // Restoring sets the saved view, its layer Site and standard view 2; the host holds
        // numbers as Long, so the expected value is a Long too.
        waitForHost("the view restored", d -> "Garden view".equals(active().get("saved_view"))
                && "Site".equals(active().get("layer")) && Long.valueOf(2).equals(view(d).get("standard_view")));
    }

    @Test
    public void lightsAreTurnedOnAndActivated() {
        synchronized (host.document()) {
            ((org.json.simple.JSONArray) host.document().get("allowed_remotes")).add("1EACD44D-817B-4C3E-93C4-5D20D2CF42D0");
            JSONObject twin = new JSONObject(host.find("lights", "L2"));
            twin.put("hash", "L9");
            ((org.json.simple.JSONArray) host.document().get("lights")).add(twin);
        }
        ListView list = items(openRemote("Lights"));
        View spot = row(list, R.id.light_name, "Spot 1");
        waitUntil("the attributes", () -> text(spot, R.id.light_layer).equals("Design Layer-1"));
        tap(spot.findViewById(R.id.light_ison), 2, 2);
        waitForHost("the light on", d -> "1".equals(hostValue(host, "lights", "L2", "ison")));
        // Of the two "Spot 1" rows, only one may show the on icon, so toggling L2 leaves its twin
        // L9 off.
        int on = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.ImageView light = list.getChildAt(i).findViewById(R.id.light_ison);
            if (text(list.getChildAt(i), R.id.light_name).equals("Spot 1")
                    && shadowOf(light.getDrawable()).getCreatedFromResId() == R.drawable.ic_light_on) on++;
        }
        assertEquals(1, on);
        // Activating Lamp selects the light with hash L3 on the host.
        tap(row(list, R.id.light_name, "Lamp").findViewById(R.id.activate_area), 2, 2);
        waitForHost("the light selected", d -> "L3".equals(active().get("light")));
    }

    @Test
    public void camerasAreActivatedAndPlanViewSet() {
        RemoteActivityDetail remote = openRemote("Cameras");
        ListView list = items(remote);
        View garden = row(list, R.id.camera_name, "Garden camera");
        assertEquals("Site", text(garden, R.id.camera_layer));
        tap(garden, 2, 2);
        waitForHost("the camera activated", d -> "Garden camera".equals(active().get("camera")));
        synchronized (host.document()) {
            // Setting standard_view to 5 first makes the later 0 prove that plan view changed it;
            // the Long type matches what equals compares.
            view(host.document()).put("standard_view", 5L);
        }
        shadowOf(remote).clickMenuItem(R.id.remotedef_camera_list_menuitem_plan_view);
        waitForHost("the plan view", d -> Long.valueOf(0).equals(view(d).get("standard_view")));
    }

    @Test
    public void classContainersAndStylesFollowWhatTheyHold() {
        // Adding "A-Doors" creates container A with child Doors. The container's visibility
        // follows its children: one invisible gives INVISIBLE, and adding a visible one gives
        // MIXED.
        net.bririvex.assistant.definitions.ClassListData root = new net.bririvex.assistant.definitions.ClassListData();
        root.add("A-Doors", VISIBILITY.INVISIBLE);
        assertEquals(VISIBILITY.INVISIBLE, root.getSubClasses().get(0).getVisibility());
        root.add("A-Walls", VISIBILITY.VISIBLE);
        assertEquals(VISIBILITY.MIXED, root.getSubClasses().get(0).getVisibility());

        // An unknown style name, whether parsed from JSON or passed to newInstance, yields
        // UndefinedStyle.
        assertTrue(StyleFactory.parseStyle("{\"style\": \"solid\"}") instanceof UndefinedStyle);
        assertTrue(StyleFactory.newInstance("tile") instanceof UndefinedStyle);
    }

    @Test
    public void classRefreshAddsChangesAndDeletesWhatTheHostDid() {
        RemoteActivityDetail remote = openRemote("Classes");
        ListView list = items(remote);
        row(list, R.id.class_name, "Exterior");
        shadowOf(remote).clickMenuItem(R.id.remotedef_class_list_menuitem_collapse_all);
        waitUntil("all collapsed", () -> list.getAdapter().getCount() == 5);
        // Under the lock, Grid C2 is removed, a copy of Grid C10 named B-Roof is added, and None's
        // line weight is changed and flagged.
        synchronized (host.document()) {
            org.json.simple.JSONArray classes = (org.json.simple.JSONArray) host.document().get("classes");
            classes.remove(host.find("classes", "Grid C2"));
            JSONObject added = new JSONObject(host.find("classes", "Grid C10"));
            added.put("name", "B-Roof");
            classes.add(added);
            host.find("classes", "None").put("lw", "0.70");
            host.changed("classes", "None");
        }
        // The new container B shows its child Roof, while the other rows stay collapsed, Grid C2
        // is gone, and None shows 0.70.
        waitUntil("the host's changes", () -> shownNames(list, R.id.class_name).equals(java.util.List.of("A", "B", "Roof", "Grid C10", "None", "Site"))
                && text(row(list, R.id.class_name, "None"), R.id.class_line_thickness).equals("0.70"));
    }
}

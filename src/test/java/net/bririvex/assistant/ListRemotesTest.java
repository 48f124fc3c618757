package net.bririvex.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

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

    private JSONObject active() {
        return (JSONObject) host.document().get("active");
    }

    @Test
    public void designLayersShowAttributesAndSendVisibilityActivationAndFit() {
        RemoteActivityDetail remote = openRemote("Design layers");
        ListView list = items(remote);
        View layer2 = row(list, R.id.layer_name, "Design Layer-2");
        waitUntil("the attributes", () -> text(layer2, R.id.layer_elevation).equals("3000"));
        assertEquals("80", text(layer2, R.id.layer_opacity));
        assertEquals("1:100", text(layer2, R.id.layer_scale));
        assertEquals("2800", text(layer2, R.id.layer_wall_height));

        tap(drawn(layer2.findViewById(R.id.layer_visibility)), 2, 2);
        waitForHost("the layer shown", d -> "0".equals(hostValue(host, "design_layers", "Design Layer-2", "vis")));
        tap(row(list, R.id.layer_name, "Site").findViewById(R.id.activate_area), 2, 2);
        waitForHost("the layer activated", d -> "Site".equals(active().get("layer")));
        shadowOf(remote).clickMenuItem(R.id.remotedef_design_layers_menuitem_fit_to_objects);
        waitForHost("fit to objects", d -> "objects".equals(view(d).get("fit")));

        synchronized (host.document()) {
            host.find("design_layers", "Design Layer-1").put("elev", "1200");
            host.changed("design_layers", "Design Layer-1");
        }
        waitUntil("the host's change", () -> text(row(list, R.id.layer_name, "Design Layer-1"), R.id.layer_elevation).equals("1200"));
    }

    @Test
    public void searchFiltersTheRowsAndRefreshReloads() {
        RemoteActivityDetail remote = openRemote("Design layers");
        ListView list = items(remote);
        row(list, R.id.layer_name, "Site");
        SearchView search = (SearchView) shadowOf(remote).getOptionsMenu().findItem(R.id.remotedef_list_search).getActionView();
        search.setIconified(false);
        search.setQuery("sit", false);
        waitUntil("one row", () -> list.getAdapter().getCount() == 1);
        search.setQuery("nothing like it", false);
        waitUntil("no row", () -> list.getAdapter().getCount() == 0);
        TextView empty = remote.findViewById(R.id.empty_list_text);
        assertEquals("Nothing found.", empty.getText().toString());
        assertTrue(empty.isShown());

        int lists = host.requestCount("LayersList");
        search.setQuery("", false);
        shadowOf(remote).clickMenuItem(R.id.remoteDef_base_menuitem_refresh);
        waitUntil("a reload", () -> host.requestCount("LayersList") > lists && list.getAdapter().getCount() == 4);
    }
}

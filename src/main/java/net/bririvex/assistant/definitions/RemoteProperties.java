/*
 * Bundles the resource ids a list remote needs with a small integer id, and carries them through
 * Android Parcels. The resources are the page layout, empty-list text, search menu item, list item
 * layout and nothing-found text. The fields are final and set once, either by the public
 * constructor or by the private Parcel constructor that CREATOR calls. The id also selects a fixed
 * English name used for metrics.
 */
package net.bririvex.assistant.definitions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteProperties implements Parcelable {

    private final int fID;
    private final int fLayoutID;
    private final int fEmptyListStringID;
    private final int fMenuItemSearchID;
    private final int fListItemResourceID;
    private final int fNothingFoundStringID;

    /**
     * These ids are passed as the first constructor argument, and each one is a key in
     * REMOTE_NAMES. They are independent of the Factory list order: design layers is 0 here but
     * the fifth definition there.
     */
    public final static int DESIGN_LAYERS_REMOTE_ID = 0;
    public final static int SHEET_LAYERS_REMOTE_ID = 1;
    public final static int SAVED_VIEWS_REMOTE_ID = 2;
    public final static int VIEWPORTS_REMOTE_ID = 3;
    public final static int LIGHTS_LIST_REMOTE_ID = 4;
    public final static int CAMERAS_LIST_REMOTE_ID = 5;
    public final static int CLASS_LIST_REMOTE_ID = 6;

    /**
     * Wrapped as unmodifiable after filling, so a put on it at runtime throws
     * UnsupportedOperationException.
     */
    private final static Map<Integer, String> REMOTE_NAMES;


    static {
        final Map<Integer, String> names = new HashMap<Integer, String>();
        names.put(DESIGN_LAYERS_REMOTE_ID, "Design Layers");
        names.put(SHEET_LAYERS_REMOTE_ID, "Sheet Layers");
        names.put(SAVED_VIEWS_REMOTE_ID, "Saved Views");
        names.put(VIEWPORTS_REMOTE_ID, "Viewports");
        names.put(LIGHTS_LIST_REMOTE_ID, "Lights");
        names.put(CAMERAS_LIST_REMOTE_ID, "Cameras");
        names.put(CLASS_LIST_REMOTE_ID, "Classes");
        REMOTE_NAMES = Collections.unmodifiableMap(names);
    }

    public RemoteProperties(int id, int layoutID, int emptyListStringID, int menuItemSearchID, int listItemResourceID,
            int nothingFoundStringID) {
        fID = id;
        fLayoutID = layoutID;
        fEmptyListStringID = emptyListStringID;
        fMenuItemSearchID = menuItemSearchID;
        fListItemResourceID = listItemResourceID;
        fNothingFoundStringID = nothingFoundStringID;
    }

    public int getID() {
        return fID;
    }

    public int getLayoutID() {
        return fLayoutID;
    }

    public int getEmptyListStringID() {
        return fEmptyListStringID;
    }

    /**
     * Returns the value passed as menuItemSearchID. The list remotes shown pass a string resource
     * here.
     */
    public int getMenuItemSeadrchID() {
        return fMenuItemSearchID;
    }

    public int getListItemResourceID() {
        return fListItemResourceID;
    }

    public int getNothingFoundStringID() {
        return fNothingFoundStringID;
    }

    /**
     * Returns null for any id outside the seven constants above.
     */
    public String getRemoteMetricsName() {
    	return REMOTE_NAMES.get(getID());
    }

    public static final Parcelable.Creator<RemoteProperties> CREATOR = new Parcelable.Creator<RemoteProperties>() {
        @Override
        public RemoteProperties createFromParcel(Parcel in) {
            return new RemoteProperties(in);
        }

        @Override
        public RemoteProperties[] newArray(int size) {
            return new RemoteProperties[size];
        }
    };

    /**
     * Reads the six ints in exactly the order writeToParcel writes them. Changing either order
     * alone would swap field values after a round trip.
     */
    private RemoteProperties(Parcel in) {
        fID = in.readInt();
        fLayoutID = in.readInt();
        fEmptyListStringID = in.readInt();
        fMenuItemSearchID = in.readInt();
        fListItemResourceID = in.readInt();
        fNothingFoundStringID = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(fID);
        out.writeInt(fLayoutID);
        out.writeInt(fEmptyListStringID);
        out.writeInt(fMenuItemSearchID);
        out.writeInt(fListItemResourceID);
        out.writeInt(fNothingFoundStringID);
    }

}

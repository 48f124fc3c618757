package net.bririvex.assistant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.data.GroupManager;
import net.bririvex.assistant.definitions.base.RemoteDefinition;
import net.bririvex.assistant.uiutils.MiscUIUtils;
import net.bririvex.utils.Log;
import net.bririvex.utils.MiscUtils;

/**
 * Lists the group manager's active remotes. Disallowed rows are disabled and grayed. The last
 * active remote is highlighted only outside the phone layout.
 */
public class RemotesListAdapter extends BaseAdapter {

	public final static String NOT_ALLOWED = "not_allowed";

	private Context fContext;
    private LayoutInflater fInflater;
    private ArrayList<RemoteDefinition> fData;
    /** Resource ID for item layout */
    private int fResource;

    private View fEmptyListView;
    private GroupManager fGroupManager;

    /**
     * Resolved once, at construction.
     */
    private final int kSelectedColor;
    private final int kDisabledTextColor;

    private boolean fIsPhoneLayout;

    public RemotesListAdapter(Context pContext, View pEmptyListView) {

        this.fContext = pContext;
        this.fGroupManager = GroupManager.getInstance((AssistantApp) fContext.getApplicationContext());
        this.fData = fGroupManager.getActiveRemotes();

        Log.i(this, "----------------------" + fData.size() + "---------------------- in RemotesList Adapter Constructor");

        fInflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.fEmptyListView = pEmptyListView;
        this.kSelectedColor = pContext.getResources().getColor(R.color.remoteViewContainerBackground_Selected);
        this.kDisabledTextColor = pContext.getResources().getColor(R.color.remoteRowDisabledText);

        fIsPhoneLayout = MiscUtils.isPhoneLayout(pContext.getString(R.string.selected_configuration));
    }

    /**
     * Empties the shown list only; the group manager's active remotes stay, and the next reload
     * refetches them.
     */
    public void clear() {
        fData = new ArrayList<RemoteDefinition>();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fData.size();
    }

    @Override
    public Object getItem(int position) {
        return fData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the active list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // setResource must be called before the list asks for rows; an unset fResource is 0.
        return createViewFromResource(position, convertView, parent, fResource);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent,
            int resource) {
        View view;

        // A recycled row is reused only if it is tagged with the current resource. Disallowed rows
        // carry NOT_ALLOWED instead and are inflated anew, because bindView never re-enables a row
        // or restores its colors. Every row made here gets a tag.
        if (convertView == null || !convertView.getTag().equals(fResource)) {
            view = fInflater.inflate(resource, parent, false);
            view.setTag(fResource);
        } else {
            view = convertView;
        }

        bindView(position, view);

        return view;
    }

    /**
     * <p>Returns the layout resource ID used for the row views.</p>
     *
     * @return The layout ID for a view
     *
     * @see #setResource(int)
     */
    protected int getResource() {
        return fResource;
    }

    /**
     * Sets the layout resource used to create the row views.
     *
     * @param pResource the layout resource defining the row views
     * @see #getResource()
     * @see #getView(int, View, ViewGroup)
     */
    public void setResource(int pResource) {
    	this.fResource = pResource;
    }


    private void bindView(int pPosition, View pView) {
        RemoteDefinition remote = fData.get(pPosition);

        TextView txt = (TextView) pView.findViewById(R.id.remoteName);
        TextView txt2 = (TextView) pView.findViewById(R.id.remoteDesc);
        ImageView image = (ImageView) pView.findViewById(R.id.remoteIcon);

        if (txt != null) {
            txt.setText(remote.getLocalizedNameResID());
        }

        if (txt2 != null) {
            txt2.setText(remote.getLocalizedDescResID());
        }

        if (image != null) {
            image.setImageResource(remote.getIconResID());
        }

        // Change color of currently active remote row to differentiate for familiarity of display

        UUID lastRemote = ((RemoteActivityBase) fContext).getLastActiveRemote();

        boolean selectedRemote = remote.getID().equals(lastRemote);
        // Color 0 is transparent, which also clears an earlier highlight on a reused row.
        pView.setBackgroundColor(fIsPhoneLayout || !selectedRemote ? 0 : kSelectedColor);

        // Check if the current View is an allowed remote
        if(!remote.isAllowed()) {

            // Disable the entire row view so onClick method won't launch
            pView.setEnabled(false);

            // Make texts appear more faded
            if(txt != null) txt.setTextColor(kDisabledTextColor);
            if(txt2 != null) txt2.setTextColor(kDisabledTextColor);

            // Make the icon appear in grayscale (using ColorMatrix thorugh utility function)
            MiscUIUtils.setGrayScale(image);
            if(image != null) image.setAlpha(0.5F);

            // Our custom tag for the recycling purpose
            pView.setTag(RemotesListAdapter.NOT_ALLOWED);
        }
    }

    public void reload() {
    	
    	fData = fGroupManager.getActiveRemotes();
    	// fEmptyListView must be non-null when reload is called.
    	fEmptyListView.setVisibility(fData.size() == 0 ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {

        // Every notification refetches the active remotes, so changes in the group manager show up
        // without calling reload.
        fData = fGroupManager.getActiveRemotes();
        super.notifyDataSetChanged();
    }

    /**
     * Returns null for a position outside the current data instead of throwing.
     */
    public UUID getDataItemUUID(int position) {

        try {
            return fData.get(position).getID();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}

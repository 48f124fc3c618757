/*
 * Maps a remote's UUID to its fragment class through Factory.getRemoteType and creates a new
 * instance on every call. It then gives the fragment the supplied context and the remote's
 * definition and properties before returning it.
 */
package net.bririvex.assistant.fragments;

import android.content.Context;

import java.util.UUID;

import net.bririvex.assistant.definitions.Factory;
import net.bririvex.assistant.definitions.RemoteProperties;
import net.bririvex.assistant.definitions.base.RemoteDefinition;

/**
 * Creates the fragment for a remote. To add a new remote add it to the switch.
 */
public class RemoteFragmentFactory {

    /**
     * The properties come from the same definition that is passed to setRemoteDef, so the two
     * always match.
     */
    public static BaseFragment getFragment(UUID remoteID, Context context) {

        BaseFragment fragment = null;

        switch (Factory.getRemoteType(remoteID)) {
            case DESIGN_LAYERS:
                fragment = new DesignLayersListFragment();
                break;
            case CLASS_LIST:
                fragment = new ClassesListFragment();
                break;
            case SHEET_LAYERS:
                fragment = new SheetLayersListFragment();
                break;
            case SAVED_VIEWS:
                fragment = new SavedViewsListFragment();
                break;
            case VIEWPORTS:
                fragment = new ViewportsListFragment();
                break;
            case CAMERAS:
                fragment = new CamerasListFragment();
                break;
            case LIGHTS_LIST:
                fragment = new LightsListFragment();
                break;
            case VIEW_PRESENTATION:
                fragment = new ViewPresentationFragment();
                break;
            case FLYOVER:
                fragment = new FlyOverTouchpadFragment();
                break;
            case WALKTHROUGH:
                fragment = new WalkThroughTouchpadFragment();
                break;
        }

        // The context set here is what ListFragment.getContext returns.
        fragment.setContext(context);
        RemoteDefinition def = Factory.getRemoteDefinition(remoteID);
        RemoteProperties properties = def.getRemoteProperties();
        fragment.setProperties(properties);
        fragment.setRemoteDef(def);

        return fragment;
    }
}

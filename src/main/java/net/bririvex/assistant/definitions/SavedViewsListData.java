/*
 * Holds one saved view's entry in the saved-views list. The name is set at construction and is
 * also the key parse uses to read attributes from a MessageReceiver. parse turns "1" flags into
 * booleans, parses the projection and the class and layer options as ints, and copies the active
 * class and layer names. It then marks the entry initialized. Entries sort by name ignoring case,
 * and a private shallowCopy copies every field into another instance.
 */
package net.bririvex.assistant.definitions;

import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.utils.Log;

public class SavedViewsListData implements IListData {

    private String fSavedViewName;
    private boolean fIsDataInitialized;
    private boolean fIsOrientationSaved;
    private boolean fIsPageLocationSaved;
    private int fProjection;
    private String fActiveLayerName;
    private int fClassOptions;
    private int fLayerOptions;
    private String fActiveClassName;

    /**
     * Candidate values for the class and layer option ints. parse stores whatever integer arrives
     * without checking it against these. They are shorts and widen to int when compared with
     * getClassOptions or getLayerOptions.
     */
    public static final short kOptions_ActiveOnly = 1;
    public static final short kOptions_GrayOthers = 2;
    public static final short kOptions_GraySnapOthers = 3;
    public static final short kOptions_ShowOthers = 4;
    public static final short kOptions_ShowSnapOthers = 5;
	public static final short kOptions_ShowSnapModifyOthers = 6;
    
    /**
     * Leaves the name null. parse uses the name as its lookup key, and compareTo calls
     * compareToIgnoreCase on it.
     */
    public SavedViewsListData() {
        fSavedViewName = null;
        fIsDataInitialized = false;
    }
    
    /**
     * The projection and option fields keep the Java default 0, and the active class and layer
     * names stay null until parse runs.
     */
    public SavedViewsListData(String savedViewName) {
        fIsDataInitialized = false;
        fSavedViewName = savedViewName;
        fIsOrientationSaved = false; 
        fIsPageLocationSaved = false;
    }

    /**
     * Overwrites all nine fields of other with this instance's values and returns other. The
     * String fields end up referring to the same objects in both instances.
     */
    private SavedViewsListData shallowCopy(SavedViewsListData other) {
        other.fSavedViewName = fSavedViewName;
        other.fIsOrientationSaved = fIsOrientationSaved;
        other.fIsPageLocationSaved = fIsPageLocationSaved;
        other.fProjection = fProjection;
        other.fActiveLayerName = fActiveLayerName;
        other.fActiveClassName = fActiveClassName;
        other.fClassOptions = fClassOptions;
        other.fLayerOptions = fLayerOptions;
        other.fIsDataInitialized = fIsDataInitialized;
        return other;
    }

    @Override
    public boolean getDataInitialized() {
        return fIsDataInitialized;
    }

    @Override
    public void setDataInitialized(boolean isInitialized) {
        fIsDataInitialized = isInitialized;
    }

    @Override
    public void parse( MessageReceiver msgReceiver ) {
        // Every attribute is looked up by the saved view's name.
        String strIsOrientationSaved = (String)msgReceiver.getObjectAttributeValue(fSavedViewName, "pageOrient"); 
        String strIsPageLocationSaved = (String)msgReceiver.getObjectAttributeValue(fSavedViewName, "pageLoc"); 
        String strProjection = (String)msgReceiver.getObjectAttributeValue(fSavedViewName, "proj"); 
        String strActiveClass = (String)msgReceiver.getObjectAttributeValue(fSavedViewName, "activeClass");
        String strActiveLayer = (String)msgReceiver.getObjectAttributeValue(fSavedViewName, "activeLayer");  
        String strClassOptions = (String)msgReceiver.getObjectAttributeValue(fSavedViewName, "classOpts");  
        String strLayerOptions = (String)msgReceiver.getObjectAttributeValue(fSavedViewName, "layerOpts");  

        // The ints are parsed before the names are set. A bad option value therefore leaves the
        // previous active class and layer names in place. Only the exact string "1" makes a flag
        // true.
        try {
            setIsOrientationSaved( strIsOrientationSaved.equals("1") );
            setIsPageLocationSaved( strIsPageLocationSaved.equals("1") );
            setProjection( Integer.parseInt(strProjection) );
            setLayerOptions( Integer.parseInt(strLayerOptions) );
            setClassOptions( Integer.parseInt(strClassOptions) );
            setActiveClassName(strActiveClass);
            setActiveLayerName(strActiveLayer);
        }
        catch(NumberFormatException e) {
            Log.e("BririvexRemote", "layerName=" + fSavedViewName);
            Log.e("BririvexRemote", "strIsOrientationSaved=" + strIsOrientationSaved);
            Log.e("BririvexRemote", "strIsPageLocationSaved=" + strIsPageLocationSaved);
            Log.e("BririvexRemote", "strProjection=" + strProjection);
            Log.e("BririvexRemote", "strLayerOptions=" + strLayerOptions);
            Log.e("BririvexRemote", "strClassOptions=" + strClassOptions);
            Log.e("BririvexRemote", "strActiveClass=" + strActiveClass);
            Log.e("BririvexRemote", "strActiveLayer=" + strActiveLayer);
            throw e;
        }

        setDataInitialized(true);
    }

    @Override
    public String getName() {
        return fSavedViewName;
    }

    public void setIsOrientationSaved(boolean isOrientationSaved) {
        fIsOrientationSaved = isOrientationSaved;
    }

    public boolean getIsOrientationSaved() {
        return fIsOrientationSaved;
    }

    public boolean getIsPageLocationSaved() {
        return fIsPageLocationSaved;
    }

    public void setIsPageLocationSaved(boolean isPageLocationSaved) {
        fIsPageLocationSaved = isPageLocationSaved;
    }

    public int getProjection() {
        return fProjection;
    }

    public void setProjection(int projection) {
        fProjection = projection;
    }

    public void setActiveLayerName(String activeLayerName) {
        fActiveLayerName = activeLayerName;
    }

    public String getActiveLayerName() {
        return fActiveLayerName;
    }

    public void setClassOptions(int classOptions) {
        fClassOptions = classOptions;
    }

    public int getClassOptions() {
        return fClassOptions;
    }

    public void setLayerOptions(int layerOptions) {
        fLayerOptions = layerOptions;
    }

    public int getLayerOptions() {
        return fLayerOptions;
    }

    public String getActiveClassName() {
        return fActiveClassName;
    }

    public void setActiveClassName(String activeClassName) {
        fActiveClassName = activeClassName;
    }

    @Override
    public int compareTo(IListData otherListData) {
        return fSavedViewName.compareToIgnoreCase( otherListData.getName() );
    }

}

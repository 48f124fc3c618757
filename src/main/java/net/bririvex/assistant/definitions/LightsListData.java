/*
 * Holds one light's entry in the lights list. The name and hash come from construction. parse
 * reads the other attributes as strings keyed by the hash from a MessageReceiver. It turns "1"
 * flags into booleans, parses the type as an int and copies the class and layer as they are, then
 * marks the entry initialized. getDataInitialized lets callers tell whether parse has completed.
 * Entries sort by name, ignoring case.
 */
package net.bririvex.assistant.definitions;

import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.utils.Log;

public class LightsListData implements IListData {
    private String fLightName;
    private boolean fIsDataInitialized = false;
    private boolean fIsLightOn;
    private boolean fIsCastingShadow;
    /**
     * Set only through setIsLayerActive. parse never touches it, so it stays 0 until a caller sets
     * it.
     */
    private int fIsLayerActive;
    private int fLightType;
    private boolean fIsLightingDevice = false;
    private boolean fBelongsToSymbol = false;
    private String fLightClass;
    private String fLightLayer;
    private String fLightHash;

    /**
     * Intended values for fLightType. parse stores whatever integer the type attribute holds
     * without checking it against these.
     */
    public static final int kDirectionalLight = 0;
    public static final int kPointLight = 1;
    public static final int kSpotLight = 2;

    public LightsListData() {

    }

    /**
     * Leaves the hash null. parse looks up every attribute by hash, so call setfLightHash before
     * parsing an entry built this way.
     */
    public LightsListData(String theLightName) {
        fLightName = theLightName;
    }
    
    public LightsListData(String theLightName, String theLightHash) {
        fLightName = theLightName;
        fLightHash = theLightHash;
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
    public String getName() {
        return fLightName;
    }

    public boolean isLightOn() {
        return fIsLightOn;
    }

    public void setIsLightOn(boolean isLightOn) {
        fIsLightOn = isLightOn;
    }

    public boolean isCastingShadow() {
        return fIsCastingShadow;
    }

    public void setIsCastingShadow(boolean isCastingShadow) {
        fIsCastingShadow = isCastingShadow;
    }

    public int getLightType() {
        return fLightType;
    }

    public void setLightType(int lightType) {
        fLightType = lightType;
    }

    public boolean getIsLightingDevice() {
        return fIsLightingDevice;
    }

    public void setIsLightingDevice(boolean isLightingDevice) {
        this.fIsLightingDevice = isLightingDevice;
    }

    public boolean getBelongsToSymbol() {
        return fBelongsToSymbol;
    }

    public void setBelongsToSymbol(boolean belongsToSymbol) {
        this.fBelongsToSymbol = belongsToSymbol;
    }

    public String getLightClass() {
        return fLightClass;
    }

    public void setLightClass(String lightClass) {
        fLightClass = lightClass;
    }

    public String getLightLayer() {
        return fLightLayer;
    }

    public void setLightLayer(String lightLayer) {
        fLightLayer = lightLayer;
    }

    @Override
    public void parse(MessageReceiver msgReceiver) {
        // Attributes are keyed by the light's hash, not its display name.
        String lightHash = getfLightHash();
        String strLightIsOn = (String) msgReceiver.getObjectAttributeValue(lightHash, "ison");
        String strLightCastsShadow = (String) msgReceiver.getObjectAttributeValue(lightHash, "has_shadow");
        String strLightType = (String) msgReceiver.getObjectAttributeValue(lightHash, "type");
        String strLightClass = (String) msgReceiver.getObjectAttributeValue(lightHash, "class");
        String strLightLayer = (String) msgReceiver.getObjectAttributeValue(lightHash, "layer");
        String strIsLightingDevice = (String) msgReceiver.getObjectAttributeValue(lightHash, "isld");
        String strLightIsInSymbol = (String) msgReceiver.getObjectAttributeValue(lightHash, "issym");

        // Only the exact string "1" gives true; "0" or "true" both give false. The setters run in
        // order, so a failure part way leaves the earlier fields updated and the entry still
        // uninitialized. A null flag value would throw NullPointerException from equals, which
        // this catch does not take.
        try {
            setIsLightOn( strLightIsOn.equals("1") );
            setIsCastingShadow( strLightCastsShadow.equals("1") );
            setLightType( Integer.parseInt(strLightType) );
            setLightClass( strLightClass );
            setLightLayer( strLightLayer );
            setIsLightingDevice( strIsLightingDevice.equals("1") );
            setBelongsToSymbol( strLightIsInSymbol.equals("1") );
        }
        catch(NumberFormatException e) {
            Log.e("BririvexRemote", "lightHash=" + lightHash);
            Log.e("BririvexRemote", "strLightIsOn=" + strLightIsOn);
            Log.e("BririvexRemote", "strLightCastsShadow=" + strLightCastsShadow);
            Log.e("BririvexRemote", "strLightType=" + strLightType);
            Log.e("BririvexRemote", "strLightClass=" + strLightClass);
            Log.e("BririvexRemote", "strLightLayer=" + strLightLayer);
            Log.e("BririvexRemote", "strIsLightingDevice=" + strIsLightingDevice);
            Log.e("BririvexRemote", "strLightIsInSymbol=" + strLightIsInSymbol);
            throw e;
        }

        setDataInitialized( true );
    }

    public int getIsLayerActive() {
        return fIsLayerActive;
    }

    public void setIsLayerActive(int isActive) {
        fIsLayerActive = isActive;
    }

    @Override
    public int compareTo(IListData otherListData) {
        return fLightName.compareToIgnoreCase( otherListData.getName() );
    }

    public String getfLightHash() {
        return fLightHash;
    }

    public void setfLightHash(String fLightHash) {
        this.fLightHash = fLightHash;
    }
}

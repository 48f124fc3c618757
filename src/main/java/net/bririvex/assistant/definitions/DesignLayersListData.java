package net.bririvex.assistant.definitions;

import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.styles.DesignLayerStyle;
import net.bririvex.assistant.definitions.styles.StyleFactory;
import net.bririvex.assistant.view.VisibilityControlView.VISIBILITY;
import net.bririvex.utils.Log;

/**
 * Data for design layers to be bound to the listview
 *
 */
public class DesignLayersListData implements IListData {

    /**
     * The name of the design layer
     */
    private String fLayerName = null;
    /**
     * Flag whether or not the data has been initialized
     */
    private boolean fIsDataInitialized = false;
    /**
     * Visibility of the design layer
     */
    private VISIBILITY fLayerVisibility = VISIBILITY.VISIBLE;

    /**
     * The activation status of the design layer
     */
    private int fIsLayerActive;

    /**
     * Design Layer scale
     */
    private String fLayerScale;

    /**
     * Design Layer Height
     */
    private String fLayerHeight;

    /**
     * Design Layer Elevation
     */
    private String fLayerElevation;

    /**
     * Design Layer DPI
     */
    private String fLayerDPI;

    /**
     * Design Layer Opacity
     */
    private int fLayerOpacity;

    /**
     * Is the Design Layer Guest
     */
    private boolean fIsLayerGuest;

    /**
     * Fill and pen styles of the layer
     */
    private DesignLayerStyle fStyle;


    /**
     * Text fields start empty rather than null so getters are usable before the first parse. The
     * no-arg constructor leaves the name and these fields null.
     */
    public DesignLayersListData(String in_layerName) {
        fLayerName = in_layerName;
        fLayerVisibility = VISIBILITY.VISIBLE;
        fLayerScale = "";
        fLayerHeight = "";
        fLayerElevation = "";
        fLayerDPI = "";
    }

    public DesignLayersListData() {

    }

    /**
     * Gets the flag indicating whether or not the data has been initialized
     * @return The flag
     */
    public boolean getDataInitialized() {
        return fIsDataInitialized;
    }

    /**
     * Sets the flag indicating whether or not the data has been initialized
     * @param in_flag The flag
     */
    public void setDataInitialized(boolean in_flag) {
        fIsDataInitialized = in_flag;
    }

    public void setStyle(DesignLayerStyle style) {
        fStyle = style;
    }

    public DesignLayerStyle getStyle() {
        return fStyle;
    }

    /**
     * Parses a message and syncs the data with Bririvex
     * @param in_mr The message
     */
    public void parse(MessageReceiver in_mr) {

        String strVisibility        = (String) in_mr.getObjectAttributeValue(fLayerName, "vis" );
        String strFillColor         = (String) in_mr.getObjectAttributeValue(fLayerName, "clr" );
        DesignLayerStyle style      = (DesignLayerStyle) StyleFactory.fromParams(in_mr, fLayerName, DesignLayerStyle.ATTR_FILL_FORE_COLOR,
                DesignLayerStyle.ATTR_FILL_BACK_COLOR, DesignLayerStyle.ATTR_PEN_FORE_COLOR, DesignLayerStyle.ATTR_PEN_BACK_COLOR);
        String strLayerScale        = (String) in_mr.getObjectAttributeValue(fLayerName, "sc" );
        String strLayerDPI          = (String) in_mr.getObjectAttributeValue(fLayerName, "dpi" );
        String strLayerElevation    = (String) in_mr.getObjectAttributeValue(fLayerName, "elev" );
        String strLayerHeight       = (String) in_mr.getObjectAttributeValue (fLayerName, "hght");
        String strIsGuest           = (String) in_mr.getObjectAttributeValue (fLayerName, "guest");
        String strLayerOpacity      = (String) in_mr.getObjectAttributeValue (fLayerName, "opc");

        if (strVisibility != null) {
            // Setters run in order, so a bad opacity value leaves all earlier fields updated when
            // the exception is rethrown.
            try {
                // The value is an index into VISIBILITY.values(); out-of-range numbers throw
                // ArrayIndexOutOfBoundsException, which is not caught here.
                setVisibility(VISIBILITY.values()[Integer.parseInt(strVisibility)]);
                setStyle(style);
                // Stored with a "1:" prefix, so a raw "50" becomes "1:50".
                setDesignLayerScale(String.format("1:%s", strLayerScale));
                setDeisgnLayerDPI(strLayerDPI);
                setDesignLayerElevation(strLayerElevation);
                setDesignLayerWallHt(strLayerHeight);
                // parseBoolean never throws: only "true", in any case, gives true; anything else,
                // null included, gives false.
                setIsLayerGuest(Boolean.parseBoolean(strIsGuest));
                setDesignLayerOpacity(Integer.parseInt(strLayerOpacity));
            } catch (NumberFormatException e) {
                // Logs the raw values and rethrows so the caller still sees the failure.
                Log.e("BririvexRemote", "layerName=" + fLayerName);
                Log.e("BririvexRemote", "strVisibility=" + strVisibility);
                Log.e("BririvexRemote", "strFillColor=" + strFillColor);
                Log.e("BririvexRemote", "style=" + style);
                Log.e("BririvexRemote", "strLayerScale=" + strLayerScale);
                Log.e("BririvexRemote", "strLayerDPI=" + strLayerDPI);
                Log.e("BririvexRemote", "strLayerElevation=" + strLayerElevation);
                Log.e("BririvexRemote", "strLayerHeight=" + strLayerHeight);
                Log.e("BririvexRemote", "strIsGuest=" + strIsGuest);
                throw e;
            }
        }
        // Marked initialized even when no visibility arrived and nothing was updated.
        setDataInitialized(true);
    }

    /**
     * Gets the visibility of the design layer
     * @return The visibility
     */
    public VISIBILITY getVisibility() {
        return fLayerVisibility;
    }

    /**
     * Sets the visibility of the design layer
     * @param in_visibility The visibility
     */
    public void setVisibility(VISIBILITY in_visibility) {
        // Unlike the class list, a layer has no children or parent to pass visibility on to.
        fLayerVisibility = in_visibility;
    }

    /**
     * Gets the name of the design layer
     */
    public String getName() {
        return fLayerName;
    }

    /**
     * Gets the layer activation status
     *
     * @return The activation status
     */
    public int getIsClassActive() {
        return fIsLayerActive;
    }

    /**
     * Sets the layer activation status
     *
     * @param in_isLayerActive The activation status
     */
    public void setIsClassActive(int in_isLayerActive) {
        fIsLayerActive = in_isLayerActive;

    }

    /**
     * Orders by layer name ignoring case; only getName() is used, so any IListData can be
     * compared.
     */
    public int compareTo(IListData in_rhs) {
        return fLayerName.compareToIgnoreCase(in_rhs.getName());
    }


    /**
     * Get design layer elevation.
     */
    public String getDesignLayerElevation() {
        return fLayerElevation;
    }

    /**
     * Return the designlayer scale.
     */
    public String getDesignLayerScale() {
        return fLayerScale;
    }

    /**
     * Returns the designlayer wall height.
     */
    public String getDesignLayerWallHt() {
        return fLayerHeight;
    }

    /**
     * Set design layer scale.
     */
    public void setDesignLayerScale(String layerscale) {
        fLayerScale = layerscale;
    }

    /**
     * Set design layer wall height.
     */
    public void setDesignLayerWallHt(String layerHt) {
        fLayerHeight = layerHt;
    }

    /**
     * Set design layer elevation.
     */
    public void setDesignLayerElevation(String layerElevation) {
        fLayerElevation = layerElevation;
    }

    /**
     * Set design layer DPI.
     */
    public void setDeisgnLayerDPI(String layerDPI) {
        fLayerDPI = layerDPI;
    }

    /**
     * Get design layer DPI.
     */
    public String getDesignLayerDPI() {
        return fLayerDPI;
    }

    /**
     * Get design layer opacity.
     */
    public int getDesignLayerOpacity() {
        return fLayerOpacity;
    }

    /**
     * Set design layer opacity.
     */
    public void setDesignLayerOpacity(int layerOpacity) {
        fLayerOpacity = layerOpacity;
    }

    /**
     * Set whether this design layer is a guest design layer or not.
     */
    public void setIsLayerGuest(boolean isGuest) {
        fIsLayerGuest = isGuest;
    }

    /**
     * Return whether this design layer is a guest design layer or not.
     */
    public boolean getIsLayerGuest() {
        return fIsLayerGuest;
    }
}

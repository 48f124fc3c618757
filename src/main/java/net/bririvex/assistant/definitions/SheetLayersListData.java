package net.bririvex.assistant.definitions;

import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.utils.Log;

/**
 * This class represents the data that we hold per sheet layer record in our sheet layers remote
 * definition
 * 
 * @see net.bririvex.assistant.definitions.SheetLayersListRemoteDef
 */
public class SheetLayersListData implements IListData {

	/**
	 * Sheet layer name
	 */
	private String fSheetLayerName = null;

	/**
	 * Set true only at the end of parse; it stays false if parse throws first.
	 */
	private boolean fIsDataInitialized = false;
	
	/**
	 * Sheet layer description information
	 */
	private String fSheetLayerDescription;

	/**
	 * Sheet layer origin information
	 */
	private String fSheetLayerXOrigin;
	private String fSheetLayerYOrigin;
	
	private String fSheetLayerDPI;	
	
	/**
	 * Leaves the name null, so compareTo on such an instance throws a NullPointerException.
	 */
	public SheetLayersListData() {
	}
	
	/**
	 * Other fields start as empty strings, so the getters return "" rather than null before parse.
	 */
	public SheetLayersListData(String name) {
		super();
		
		fSheetLayerName = name;
		fSheetLayerDescription = "";
		fSheetLayerXOrigin = "";
		fSheetLayerYOrigin = "";
		fSheetLayerDPI = "";
		
	}
	
	@Override
	public boolean getDataInitialized() {
		return fIsDataInitialized;
	}
	
	@Override
	public void setDataInitialized(boolean aValue){
		fIsDataInitialized = aValue;	
	}

	
	
	/**
	 * Reads the attributes keyed by this layer's name. If "desc" is absent, no field is updated,
	 * yet the record is still marked initialized.
	 */
	@Override
	public void parse(MessageReceiver messageReceiver) {

		// Get the sheet layer DPI, description, origin
		String strLayerDPI = (String) messageReceiver.getObjectAttributeValue(fSheetLayerName,
				"dpi");
		String strLayerDesc = (String) messageReceiver.getObjectAttributeValue(fSheetLayerName,
				"desc");
		String strSheetLayerOriginX = (String) messageReceiver.getObjectAttributeValue(fSheetLayerName,
				"originX");
		String strSheetLayerOriginY = (String) messageReceiver.getObjectAttributeValue(fSheetLayerName,
				"originY");
		
		
		
		if (strLayerDesc != null) {
			
			try {
				setSheetLayerDPI(strLayerDPI);
				
				// Strip the description and only display what's inside the square brackets.
				int leftB = strLayerDesc.lastIndexOf("[");
				// Example: "Sheet 1 [A-101]" gives leftB 8 and rightB 14, so the stored text is
				// "A-101". Both searches use the last bracket, so "a [b] [c]" gives "c".
				int rightB = strLayerDesc.lastIndexOf("]");
				
				// The two indexes can be equal only when both are -1. So the text is kept whole
				// when either bracket is missing or "]" comes before "["; "[]" yields "".
				if (leftB <= rightB && leftB != -1 && rightB != -1) {
					// Make sure the left bracket comes first, and that both brackets exist
					strLayerDesc = strLayerDesc.substring(leftB + 1, rightB);					
				}
				
				setSheetLayerDescription(strLayerDesc);
				setSheetLayerXOrigin(strSheetLayerOriginX);
				setSheetLayerYOrigin(strSheetLayerOriginY);
				
			} catch (NumberFormatException e) {
				Log.e("BririvexRemote", "layerName=" + fSheetLayerName);
				Log.e("BririvexRemote", "strLayerDPI=" + strLayerDPI);
				Log.e("BririvexRemote", "strLayerDesc=" + strLayerDesc);
				Log.e("BririvexRemote", "strSheetLayerOriginX=" + strSheetLayerOriginX);
				Log.e("BririvexRemote", "strSheetLayerOriginY=" + strSheetLayerOriginY);
				
				throw e;
			}
		}

		this.setDataInitialized(true);		
	}

	
	@Override
	public String getName() {
		return fSheetLayerName;
	}

	@Override
	public int compareTo(IListData another) {
		// Ordering ignores case, so "Sheet" and "sheet" compare as equal.
		return fSheetLayerName.compareToIgnoreCase(another.getName());
	}
	
	/**
	 * Set the sheet layer x origin position
	 * @param xOrigin
	 */
	public void setSheetLayerXOrigin(String xOrigin) {
		fSheetLayerXOrigin = xOrigin;
	}
	
	/**
	 * Get the sheet layer x origin position
	 */
	public String getSheetLayerXOrigin() {
		return fSheetLayerXOrigin;
	}

	/**
	 * Set the sheet layer y origin position
	 * @param yOrigin
	 */
	public void setSheetLayerYOrigin(String yOrigin) {
		fSheetLayerYOrigin = yOrigin;
	}
	
	/**
	 * Get the sheet layer y origin position
	 */
	public String getSheetLayerYOrigin() {
		return fSheetLayerYOrigin;
	}
	
	/**
	 * Sets the description of the sheet layer
	 * @param description
	 */
	public void setSheetLayerDescription(String description) {
		fSheetLayerDescription = description;
	}
	
	
	
	/**
	 * Returns the description of the sheet layer
	 */
	public String getSheetLayerDescription(){
		return fSheetLayerDescription;
	}

	/**
	 * Sets the DPI for the sheet layer
	 * @param aDPI
	 */
	public void setSheetLayerDPI(String aDPI) {
		fSheetLayerDPI = aDPI;
	}
	
	/**
	 * Returns the sheet layer's DPI value
	 */
	public String getSheetLayerDPI(){
		return fSheetLayerDPI;
	}
	
}

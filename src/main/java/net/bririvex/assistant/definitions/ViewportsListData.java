/*
 * Holds one viewport's attributes for a list entry. It is created with the viewport's name, and
 * parse then reads each attribute from a MessageReceiver keyed by that name. Parse turns the
 * strings into a scale label, two flags and a type, and stores them through the setters. The
 * initialized flag is set only after an uncorrupted parse succeeds, so callers can tell a filled
 * record from a bare name. Records sort by name without regard to case.
 */
package net.bririvex.assistant.definitions;

import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.utils.Log;

/**
 * This class represents the information we hold for a viewport
 */

public class ViewportsListData implements IListData {

	/**
	 * These are the values stored in the viewport type, and parse maps a missing type attribute to
	 * 0, the sheet layer value.
	 */
	public final static int kViewportType_SheetLayer = 0;
	public final static int kViewportType_DesignLayer = 1;

	private String fViewPortName = null;

	private String fViewportScale; // in form 1:m
	private int fViewportType = kViewportType_SheetLayer; // Sheet layer or design layer
	private boolean fIsViewportPlanar;
	private boolean fIsViewportSection;
	private String fViewportDescription;
	private String fViewportLayer;
	
	/**
	 * Parse sets this only after a complete, uncorrupted parse.
	 */
	private boolean fIsDataInitialized = false;

	public ViewportsListData() {
		super();
	}
	
	/**
	 * Only the name is kept. The other fields stay at their defaults, with the type set to sheet
	 * layer and the strings null, until parse fills them.
	 */
	public ViewportsListData(String name) {
		super();
		fViewPortName = name;
	}

	@Override
	public boolean getDataInitialized() {
		return fIsDataInitialized;
	}
	
	@Override
	public void setDataInitialized(boolean aValue){
		fIsDataInitialized = aValue;	
	}
	
	
	@Override
	public void parse(MessageReceiver messageReceiver) {
		String strIsSectionViewport = (String) messageReceiver.getObjectAttributeValue(fViewPortName,
				"issection");
		String strViewportType = (String) messageReceiver.getObjectAttributeValue(fViewPortName,"type");
		String strViewportScale = (String) messageReceiver.getObjectAttributeValue(fViewPortName,
				"sc");
		String strIsViewportPlanar = (String) messageReceiver.getObjectAttributeValue(fViewPortName,
				"flat");
		String strViewportProjectionType = (String) messageReceiver.getObjectAttributeValue(fViewPortName,
				"projection");
		String strViewportDescription = (String) messageReceiver.getObjectAttributeValue(fViewPortName,
				"description");
		String strLayerName = (String) messageReceiver.getObjectAttributeValue(fViewPortName,
				"layerName");
		
		// The corrupted attribute is cast and unboxed to a boolean, so it must be present as a
		// Boolean for this viewport.
		boolean bCorrupted = (Boolean) messageReceiver.getObjectAttributeValue(fViewPortName,
				"corrupted");

		if (!bCorrupted) {
			try {
				
				
				// Only the exact string "1" counts as true, so "0", "true" or any other text gives
				// false.
				setIsViewportPlanar(strIsViewportPlanar.equals("1"));
				// A scale value of "50" is stored as "1:50".
				setViewportScale(String.format("1:%s", strViewportScale));

				int viewportType = 0;
				if (strViewportType != null){
					// A non-numeric type such as "2a" throws NumberFormatException here. By then
					// the planar flag and scale are already set, while the remaining fields keep
					// their old values. The catch below logs the raw strings and rethrows.
					viewportType = Integer.parseInt(strViewportType);
				}
				setViewportType(viewportType);
				setIsViewportSection(strIsSectionViewport.equals("1"));

				setViewportDescription(strViewportDescription);
				setViewportLayer(strLayerName);
			} catch (NumberFormatException e) {
				Log.e("BririvexRemote", "layerName=" + fViewPortName);
				Log.e("BririvexRemote", "strIsSectionViewport=" + strIsSectionViewport);
				Log.e("BririvexRemote", "strViewportType=" + strViewportType);
				Log.e("BririvexRemote", "strViewportScale=" + strViewportScale);
				Log.e("BririvexRemote", "strIsViewportPlanar=" + strIsViewportPlanar);
				Log.e("BririvexRemote", "strViewportProjectionType=" + strViewportProjectionType);
				Log.e("BririvexRemote", "strViewportDescription=" + strViewportDescription);
				
				throw e;
			}		
			// This line is reached only when every step above succeeded, so a failed parse leaves
			// the flag unchanged.
			this.setDataInitialized(true);
		} else {
			// A corrupted viewport is only logged, and no field or flag changes.
			Log.w(this, "Viewport info is corrupted!", messageReceiver.toString());
		}
	}

	@Override
	public String getName() {
		return fViewPortName;
	}	

	
	public String getViewportScale() {
		return fViewportScale;
	}

	public void setViewportScale(String m) {
		this.fViewportScale = m;
	}

	public void setViewportType(int aType){
		fViewportType = aType;
	}
	
	
	public int getViewportType(){
		return fViewportType;
	}

	public boolean getIsViewportPlanar() {
		return fIsViewportPlanar;
	}

	public void setIsViewportPlanar(boolean pIsViewportPlanar) {
		this.fIsViewportPlanar = pIsViewportPlanar;
	}
	
	public boolean getIsViewportSection() {
		return fIsViewportSection;
	}

	public void setIsViewportSection(boolean pIsViewportSection) {
		this.fIsViewportSection = pIsViewportSection;
	}

	public String getViewportDescription() {
		return fViewportDescription;
	}

	public void setViewportDescription(String fViewportDescription) {
		this.fViewportDescription = fViewportDescription;
	} 
	
	public String getViewportLayer() {
		return fViewportLayer;
	}

	public void setViewportLayer(String fViewportLayer) {
		this.fViewportLayer = fViewportLayer;
	} 

	@Override
	public int compareTo(IListData another) {
		// Names are ordered ignoring case, so "alpha" sorts before "Beta".
		return fViewPortName.compareToIgnoreCase(another.getName());
	}
}

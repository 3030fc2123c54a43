/*
 * Holds eight named fields of a report row, each a fixed German label with a settable value, and
 * renders them as two newline-separated blocks, one of labels and one of values, that align line
 * by line. The label block has its order fixed in the constructor. The value block is rebuilt from
 * the current fields on every getValueList call, so setters can be called in any order before
 * reading. Both blocks use the same order, so line n of the labels belongs to line n of the
 * values.
 */
package com.calmevex.MobileRapport.adapter;

import java.util.ArrayList;

/**************************************************************************************************
 * Tabellentext mit Schlüsseln und zugehörigen Werten
 **************************************************************************************************/
public class TableText {

	/**
	 * Labels are fixed at construction and have no setters, so only the values change.
	 */
	private String mDirectionKey = "Regie";
	/**
	 * Values start empty and print as a dash until set. They should not be set to null, since
	 * getValueList calls length() on each one.
	 */
	private String mDirectionValue = new String();
	private String mEmployeeKey = "Mitarbeiter";
	private String mEmployeeValue = new String();
	private String mFunctionKey = "Tätigkeit";
	private String mFunctionValue = new String();
	/**
	 * Labels in display order, filled by the constructor.
	 */
	private ArrayList<String> mKeyList = new ArrayList<String>();
	private String mMaterialKey = "Material";
	private String mMaterialValue = new String();
	private String mPhotoKey = "Fotos";
	private String mPhotoValue = new String();
	private String mPositionKey = "Position";
	private String mPositionValue = new String();
	private String mProjektKey = "Projekt";
	private String mProjektValue = new String();
	private String mTimestampKey = "Zeitstempel";
	private String mTimestampValue = new String();
	/**
	 * Scratch list that prepareValueList refills on every getValueList call, so it never carries
	 * stale values from one call to the next.
	 */
	private ArrayList<String> mValueList = new ArrayList<String>();

	/**********************************************************************************************
	 * Konstruktor, füllt die Liste mit allen Keys
	 **********************************************************************************************/
	public TableText() {

		// Alle Liste mit allen Keys
		mKeyList.add(mTimestampKey);
		// This order, starting with the timestamp added just above, must match the order in
		// prepareValueList, or labels and values end up on mismatched lines.
		mKeyList.add(mEmployeeKey);
		mKeyList.add(mProjektKey);
		mKeyList.add(mPositionKey);
		mKeyList.add(mFunctionKey);
		mKeyList.add(mDirectionKey);
		mKeyList.add(mMaterialKey);
		mKeyList.add(mPhotoKey);

	}

	/**********************************************************************************************
	 * @return Direction
	 **********************************************************************************************/
	public String getDirectionValue() {
		// Getters return the raw stored value, which is empty rather than a dash when unset.
		return mDirectionValue;
	}

	/**********************************************************************************************
	 * @return Employee
	 **********************************************************************************************/
	public String getEmployeeValue() {
		return mEmployeeValue;
	}

	/**********************************************************************************************
	 * @return Function
	 **********************************************************************************************/
	public String getFunctionValue() {
		return mFunctionValue;
	}

	/**********************************************************************************************
	 * @return All keys
	 **********************************************************************************************/
	public String getKeyList() {

		// Daten
		final StringBuilder tempBuilder = new StringBuilder();

		// Sind wir am Anfang?
		boolean tempFirst = true;

		// Durchlaufen der Daten
		for (String tempData : mKeyList) {

			// ungeachtet aller Daten beim ersten Durchgang
			if (tempFirst) {
				// The separator goes before every element except the first, so the result has no
				// leading or trailing newline: eight labels give seven line breaks.
				tempFirst = false;

			} else {

				// Zeilenumbruch
				tempBuilder.append("\n");
			}

			// Angehängte Daten
			tempBuilder.append(tempData);
		}

		// With the fixed labels this is always the same eight-line text, starting with Zeitstempel
		// and ending with Fotos.
		return tempBuilder.toString();
	}

	/**********************************************************************************************
	 * @return Material
	 **********************************************************************************************/
	public String getMaterialValue() {
		return mMaterialValue;
	}

	/**********************************************************************************************
	 * @return Photos
	 **********************************************************************************************/
	public String getPhotoValue() {
		return mPhotoValue;
	}

	/**********************************************************************************************
	 * @return Position
	 **********************************************************************************************/
	public String getPositionValue() {
		return mPositionValue;
	}

	/**********************************************************************************************
	 * @return Projekt
	 **********************************************************************************************/
	public String getProjektValue() {
		return mProjektValue;
	}

	/**********************************************************************************************
	 * @return Timestamp
	 **********************************************************************************************/
	public String getTimestampValue() {
		return mTimestampValue;
	}

	/**********************************************************************************************
	 * @return Get all values
	 **********************************************************************************************/
	public String getValueList() {

		// Rebuilding first picks up any values set since the last call.
		prepareValueList();

		// Daten
		final StringBuilder tempBuilder = new StringBuilder();

		// Sind wir am Anfang?
		boolean tempFirst = true;

		// Durchlaufen der Daten
		for (String tempData : mValueList) {

			// ungeachtet aller Daten beim ersten Durchgang
			if (tempFirst) {
				// Same separator rule as getKeyList, so both blocks have exactly eight lines.
				tempFirst = false;

			} else {

				// Zeilenumbruch
				tempBuilder.append("\n");
			}

			// Leere Werte werden als Strich ausgegeben
			if (tempData.length() > 0) {
				tempBuilder.append(tempData);
			} else {
				// An empty value still needs its own line to stay aligned with its label. With
				// only the employee set to X, the result is a dash, then X, then six more dashes,
				// one per line.
				tempBuilder.append("-");
			}
		}

		return tempBuilder.toString();
	}

	/**********************************************************************************************
	 * Setzen von: Direction
	 **********************************************************************************************/
	public void setDirectionValue(String theDirection) {
		// Stores the string as given, with no trimming, so whitespace-only text is printed as is
		// rather than as a dash.
		mDirectionValue = theDirection;
	}

	/**********************************************************************************************
	 * Setzen von: Employee
	 **********************************************************************************************/
	public void setEmployeeValue(String theEmployee) {

		mEmployeeValue = theEmployee;
	}

	/**********************************************************************************************
	 * Setzen von: Function
	 **********************************************************************************************/
	public void setFunctionValue(String theFunction) {

		mFunctionValue = theFunction;
	}

	/**********************************************************************************************
	 * Setzen von: Material
	 **********************************************************************************************/
	public void setMaterialValue(String theMaterial) {
		mMaterialValue = theMaterial;
	}

	/**********************************************************************************************
	 * Setzen von: Photo
	 **********************************************************************************************/
	public void setPhotoValue(String thePhoto) {
		mPhotoValue = thePhoto;
	}

	/**********************************************************************************************
	 * Setzen von: Position
	 **********************************************************************************************/
	public void setPositionValue(String thePosition) {
		mPositionValue = thePosition;
	}

	/**********************************************************************************************
	 * Setzen von: Projekt
	 **********************************************************************************************/
	public void setProjektValue(String theProjekt) {
		mProjektValue = theProjekt;
	}

	/**********************************************************************************************
	 * Setzen von: Timestamp
	 **********************************************************************************************/
	public void setTimestampValue(String theTimestamp) {

		mTimestampValue = theTimestamp;
	}

	/**********************************************************************************************
	 * Prepare Value-List
	 **********************************************************************************************/
	private void prepareValueList() {

		// eventuelle alte Daten löschen
		mValueList.clear();

		// Clearing first and then adding in label order keeps exactly eight entries, whose
		// positions line up with mKeyList.
		mValueList.add(mTimestampValue);
		mValueList.add(mEmployeeValue);
		mValueList.add(mProjektValue);
		mValueList.add(mPositionValue);
		mValueList.add(mFunctionValue);
		mValueList.add(mDirectionValue);
		mValueList.add(mMaterialValue);
		mValueList.add(mPhotoValue);
	}
}

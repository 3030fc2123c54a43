package com.calmevex.MobileRapport.lists;

/**
 * Chooses which pair of resource ids a TagsItemList keeps.
 */
public enum ESelectionType {
	/** Typ nicht gesetzt */
	tiltNotType,
	/** spezifiziert, dass die Auswahl per CheckBox anzuzeigen ist */
	tiltCheckBoxType,
	/** spezifiziert, dass nur eine Auswahl anzuzeigen ist */
	tiltRadioButtonType,
};

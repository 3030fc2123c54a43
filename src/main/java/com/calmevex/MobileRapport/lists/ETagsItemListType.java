package com.calmevex.MobileRapport.lists;

/**
 * Has the same constants as ESelectionType, but TagsItemList takes ESelectionType.
 */
public enum ETagsItemListType {
	/** Typ nicht gesetzt */
	tiltNotType,
	/** Typ CheckBox*/
	tiltCheckBoxType,
	/** Typ RadioButton */
	tiltRadioButtonType,
};

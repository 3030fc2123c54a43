/*
 * Maps a scaling factor to Android drawable resource IDs so callers get the icon variant for the
 * current UI scale. One mutable field holds the factor, and each getter switches on it. Each
 * getter returns the base drawable for sfSmall, the _125 drawable for sfMedium and the _150
 * drawable for sfLarge. Each getter first assigns the base drawable, so any enum constant not
 * named in its switch falls back to that. The factor can be replaced at any time through
 * setScalingFactor, and later getter calls use the new value.
 */
package com.calmevex.MobileRapport.tools;

import com.calmevex.MobileRapport.R;

import sd.sdutils.EScalingFactor;

public class ScalingIconAssistant {
	
	/**
	 * The constructor overwrites this sfSmall default at once. Passing null leaves the field null,
	 * and every getter then throws NullPointerException when it switches on it.
	 */
	private EScalingFactor mScalingFactor = EScalingFactor.sfSmall;
	
	/**
	 * Stores the factor as given, with no validation. The instance keeps no other state, so the
	 * factor alone decides every result.
	 */
	public ScalingIconAssistant(EScalingFactor theScalingFactor) {
		mScalingFactor = theScalingFactor;
	}
	
	/**
	 * With sfMedium the switch reaches case sfMedium and returns R.drawable.add_125. With sfSmall
	 * it re-assigns the same base value that the initialiser already set.
	 */
	public int getAddIcon() {
		// This pre-assignment is the fallback for any non-null factor the switch does not list.
		int aResult = R.drawable.add;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.add;
			break;
		case sfMedium:
			aResult = R.drawable.add_125;
			break;
		case sfLarge:
			aResult = R.drawable.add_150;
			break;
		}
		
		return aResult;
	}
	
	public int getAdditionalServiceIcon() {
		int aResult = R.drawable.item_additional_service;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_additional_service;
			break;
		case sfMedium:
			aResult = R.drawable.item_additional_service_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_additional_service_150;
			break;
		}
		
		return aResult;
	}
	
	public int getBarcodeIcon() {
		int aResult = R.drawable.item_barcode;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_barcode;
			break;
		case sfMedium:
			aResult = R.drawable.item_barcode_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_barcode_150;
			break;
		}
		
		return aResult;
	}
	
	/**
	 * Resolves the transparent barcode artwork separately from getBarcodeIcon. The two use
	 * different resource families, so they return different IDs at every scale.
	 */
	public int getBarcodeTransparentIcon() {
		int aResult = R.drawable.item_barcode_transparent;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_barcode_transparent;
			break;
		case sfMedium:
			aResult = R.drawable.item_barcode_transparent_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_barcode_transparent_150;
			break;
		}
		
		return aResult;
	}
	
	/**
	 * Booking history uses three separate families: this plain clock, the draft clock of
	 * getBookingHistoryDraftIcon and the uploaded icon of getBookingHistoryUploadedIcon. Each one
	 * scales through the same three-way switch.
	 */
	public int getBookingHistoryIcon() {
		int aResult = R.drawable.item_history_clock;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_history_clock;
			break;
		case sfMedium:
			aResult = R.drawable.item_history_clock_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_history_clock_150;
			break;
		}
		
		return aResult;
	}
	
	public int getBookingHistoryDraftIcon() {
		int aResult = R.drawable.item_history_clock_draft;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_history_clock_draft;
			break;
		case sfMedium:
			aResult = R.drawable.item_history_clock_draft_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_history_clock_draft_150;
			break;
		}
		
		return aResult;
	}
	
	public int getBookingHistoryUploadedIcon() {
		int aResult = R.drawable.item_history_uploaded;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_history_uploaded;
			break;
		case sfMedium:
			aResult = R.drawable.item_history_uploaded_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_history_uploaded_150;
			break;
		}
		
		return aResult;
	}
	
	public int getCameraIcon() {
		int aResult = R.drawable.item_camera;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_camera;
			break;
		case sfMedium:
			aResult = R.drawable.item_camera_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_camera_150;
			break;
		}
		
		return aResult;
	}
	
	public int getCameraTransparentIcon() {
		int aResult = R.drawable.item_camera_transparent;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_camera_transparent;
			break;
		case sfMedium:
			aResult = R.drawable.item_camera_transparent_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_camera_transparent_150;
			break;
		}
		
		return aResult;
	}
	
	/**
	 * Uses the item_clock family, not the item_history_clock family of getBookingHistoryIcon. The
	 * two clock getters therefore never return the same ID.
	 */
	public int getClockIcon() {
		int aResult = R.drawable.item_clock;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_clock;
			break;
		case sfMedium:
			aResult = R.drawable.item_clock_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_clock_150;
			break;
		}
		
		return aResult;
	}
	
	public int getDeleteIcon() {
		int aResult = R.drawable.item_delete;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_delete;
			break;
		case sfMedium:
			aResult = R.drawable.item_delete_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_delete_150;
			break;
		}
		
		return aResult;
	}
	
	/**
	 * The family here is item_measure_document, while getDocumentHistoryIcon uses
	 * item_document_history. For example, sfLarge gives R.drawable.item_measure_document_150.
	 */
	public int getDocumentIcon() {
		int aResult = R.drawable.item_measure_document;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_measure_document;
			break;
		case sfMedium:
			aResult = R.drawable.item_measure_document_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_measure_document_150;
			break;
		}
		
		return aResult;
	}
	
	public int getDocumentHistoryIcon() {
		int aResult = R.drawable.item_document_history;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_document_history;
			break;
		case sfMedium:
			aResult = R.drawable.item_document_history_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_document_history_150;
			break;
		}
		
		return aResult;
	}
	
	public int getEarphoneIcon() {
		int aResult = R.drawable.item_earphone;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_earphone;
			break;
		case sfMedium:
			aResult = R.drawable.item_earphone_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_earphone_150;
			break;
		}
		
		return aResult;
	}
	
	public int getEmployeeIcon() {
		int aResult = R.drawable.item_employee;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_employee;
			break;
		case sfMedium:
			aResult = R.drawable.item_employee_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_employee_150;
			break;
		}
		
		return aResult;
	}
	
	public int getMapIcon() {
		int aResult = R.drawable.item_map;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_map;
			break;
		case sfMedium:
			aResult = R.drawable.item_map_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_map_150;
			break;
		}
		
		return aResult;
	}
	
	public int getNavigationIcon() {
		int aResult = R.drawable.item_navigation;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_navigation;
			break;
		case sfMedium:
			aResult = R.drawable.item_navigation_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_navigation_150;
			break;
		}
		
		return aResult;
	}
	
	public int getPhaseIcon() {
		int aResult = R.drawable.item_phase;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_phase;
			break;
		case sfMedium:
			aResult = R.drawable.item_phase_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_phase_150;
			break;
		}
		
		return aResult;
	}
	
	public int getPinIcon() {
		int aResult = R.drawable.item_pin;

		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_pin;
			break;
		case sfMedium:
			aResult = R.drawable.item_pin_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_pin_150;
			break;
		}
		
		return aResult;
	}
	
	public int getPositionIcon() {
		int aResult = R.drawable.item_position;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_position;
			break;
		case sfMedium:
			aResult = R.drawable.item_position_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_position_150;
			break;
		}
		
		return aResult;
	}
	
	public int getProjectIcon() {
		int aResult = R.drawable.item_project;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_project;
			break;
		case sfMedium:
			aResult = R.drawable.item_project_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_project_150;
			break;
		}
		
		return aResult;
	}
	
	/**
	 * Unlike the item_ icons, the spinner comes from the progressbar family. For example, sfMedium
	 * returns R.drawable.progressbar_125.
	 */
	public int getSpinnerIcon() {
		int aResult = R.drawable.progressbar;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.progressbar;
			break;
		case sfMedium:
			aResult = R.drawable.progressbar_125;
			break;
		case sfLarge:
			aResult = R.drawable.progressbar_150;
			break;
		}
		
		return aResult;		
	}
	
	/**
	 * Any EScalingFactor constant without a case here falls through the switch and keeps the base
	 * item_wage drawable.
	 */
	public int getWageIcon() {
		int aResult = R.drawable.item_wage;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.item_wage;
			break;
		case sfMedium:
			aResult = R.drawable.item_wage_125;
			break;
		case sfLarge:
			aResult = R.drawable.item_wage_150;
			break;
		}
		
		return aResult;
	}
	
	/**
	 * Replaces the factor in place. IDs already returned are plain ints and stay the same; only
	 * getter calls made after this see the new factor.
	 */
	public void setScalingFactor(EScalingFactor theScalingFactor) {
		mScalingFactor = theScalingFactor;
	}

}

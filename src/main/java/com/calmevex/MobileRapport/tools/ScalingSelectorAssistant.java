/*
 * Resolves the drawable resource ID of a button selector for the current UI scale, using the same
 * scheme as ScalingIconAssistant. One factor field drives a switch in each getter. The switch
 * gives the base drawable for sfSmall, the _125 drawable for sfMedium and the _150 drawable for
 * sfLarge. Each getter pre-assigns the base drawable, and that is what any unlisted factor value
 * returns. The factor is set at construction and can be swapped later through setScalingFactor.
 */
package com.calmevex.MobileRapport.tools;

import com.calmevex.MobileRapport.R;

import sd.sdutils.EScalingFactor;

public class ScalingSelectorAssistant {

	/**
	 * The constructor overwrites this sfSmall default. A null factor makes every getter throw
	 * NullPointerException at its switch.
	 */
	private EScalingFactor mScalingFactor = EScalingFactor.sfSmall;
	
	/**
	 * Takes the factor as it is and stores nothing else, so two instances with the same factor
	 * return identical IDs.
	 */
	public ScalingSelectorAssistant(EScalingFactor theScalingFactor) {
		mScalingFactor = theScalingFactor;
	}
	
	/**
	 * With sfLarge the switch reaches case sfLarge and yields R.drawable.app_selector_150. With
	 * sfSmall it re-assigns app_selector, which the initialiser already set.
	 */
	public int getAppSelector() {
		int aResult = R.drawable.app_selector;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.app_selector;
			break;
		case sfMedium:
			aResult = R.drawable.app_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.app_selector_150;
			break;
		}
		
		return aResult;
	}
	
	public int getBackSelector() {
		int aResult = R.drawable.back_selector;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.back_selector;
			break;
		case sfMedium:
			aResult = R.drawable.back_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.back_selector_150;
			break;
		}
		
		return aResult;
	}
	
	public int getBarcodeSelector() {
		int aResult = R.drawable.barcode_selector;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.barcode_selector;
			break;
		case sfMedium:
			aResult = R.drawable.barcode_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.barcode_selector_150;
			break;
		}
		
		return aResult;
	}
	
	public int getCalendarSelector() {
		int aResult = R.drawable.calendar_selector;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.calendar_selector;
			break;
		case sfMedium:
			aResult = R.drawable.calendar_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.calendar_selector_150;
			break;
		}
		
		return aResult;
	}
	
	public int getCancelSelector() {
		int aResult = R.drawable.cancel_selector;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.cancel_selector;
			break;
		case sfMedium:
			aResult = R.drawable.cancel_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.cancel_selector_150;
			break;
		}
		
		return aResult;
	}
	
	public int getHomeSelector() {
		int aResult = R.drawable.home_selector;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.home_selector;
			break;
		case sfMedium:
			aResult = R.drawable.home_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.home_selector_150;
			break;
		}
		
		return aResult;
	}
	
	public int getInfoSelector() {
		int aResult = R.drawable.info_selector;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.info_selector;
			break;
		case sfMedium:
			aResult = R.drawable.info_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.info_selector_150;
			break;
		}
		
		return aResult;
	}
	
	public int getMailSelector() {
		int aResult = R.drawable.mail_selector;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.mail_selector;
			break;
		case sfMedium:
			aResult = R.drawable.mail_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.mail_selector_150;
			break;
		}
		
		return aResult;
	}
	
	/**
	 * For example, sfMedium gives R.drawable.next_selector_125, and any unlisted factor keeps
	 * next_selector.
	 */
	public int getNextSelector() {
		int aResult = R.drawable.next_selector;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.next_selector;
			break;
		case sfMedium:
			aResult = R.drawable.next_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.next_selector_150;
			break;
		}
		
		return aResult;
	}
	
	public int getOkSelector() {
		int aResult = R.drawable.ok_selector;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.ok_selector;
			break;
		case sfMedium:
			aResult = R.drawable.ok_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.ok_selector_150;
			break;
		}
		
		return aResult;
	}
	
	/**
	 * Refresh uses two resource families: this refresh_selector family, and the refreshanimation
	 * family returned by getRefreshAnimationSelector, whose drawables have no _selector suffix.
	 */
	public int getRefreshSelector() {
		int aResult = R.drawable.refresh_selector;

		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.refresh_selector;
			break;
		case sfMedium:
			aResult = R.drawable.refresh_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.refresh_selector_150;
			break;
		}
		return aResult;
	}
	
	/**
	 * sfMedium gives R.drawable.refreshanimation_125. The fallback set before the switch is the
	 * base refreshanimation drawable.
	 */
	public int getRefreshAnimationSelector() {
		int aResult = R.drawable.refreshanimation;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.refreshanimation;
			break;
		case sfMedium:
			aResult = R.drawable.refreshanimation_125;
			break;
		case sfLarge:
			aResult = R.drawable.refreshanimation_150;
			break;
		}
		
		return aResult;
	}
	
	public int getResizeSelector() {
		int aResult = R.drawable.resize_selector;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.resize_selector;
			break;
		case sfMedium:
			aResult = R.drawable.resize_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.resize_selector_150;
			break;
		}
		
		return aResult;
	}
	
	public int getSendSelector() {
		int aResult = R.drawable.send_selector;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.send_selector;
			break;
		case sfMedium:
			aResult = R.drawable.send_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.send_selector_150;
			break;
		}
		
		return aResult;
	}
	
	public int getSettingsSelector() {
		int aResult = R.drawable.settings_selector;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.settings_selector;
			break;
		case sfMedium:
			aResult = R.drawable.settings_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.settings_selector_150;
			break;
		}
		
		return aResult;
	}
	
	/**
	 * Any EScalingFactor constant without a case here falls through the switch and keeps
	 * sort_selector.
	 */
	public int getSortSelector() {
		int aResult = R.drawable.sort_selector;
		
		switch (mScalingFactor) {
		case sfSmall:
			aResult = R.drawable.sort_selector;
			break;
		case sfMedium:
			aResult = R.drawable.sort_selector_125;
			break;
		case sfLarge:
			aResult = R.drawable.sort_selector_150;
			break;
		}
		
		return aResult;
	}
	
	/**
	 * Changes the factor for later calls only. IDs already handed out stay as they were, so a
	 * caller must call a getter again to get the new scale.
	 */
	public void setScalingFactor(EScalingFactor theScalingFactor) {
		mScalingFactor = theScalingFactor;
	}
	
}

package com.calmevex.MobileRapport.model;

/**
 * The states that booking can get.
 */
public enum EBookingState
{
	/**
	 * Only three states exist, with no undefined value.
	 */
	bDraft,
	bFinished,
	bUploaded;
}

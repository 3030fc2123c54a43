package com.calmevex.MobileRapport.model;

/** The type of the document. A document can be a workorder, a repair order or undefined. */
public enum EDocumentType
{
	/**
	 * The string is the type code; see Document.setDocumentType for accepted input.
	 */
	dtUndefined("-01"), dtRepairOrder("07"), dtWorkOrder("27");
	
	private final String mId;

	EDocumentType(final String theId)
	{
		mId = theId;
	}
	
	
	public String getValue()
	{
		return mId;
	}
}

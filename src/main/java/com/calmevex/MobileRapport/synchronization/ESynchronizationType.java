/*
 * Lists the kinds of data or events a synchronization can handle, plus stNone.
 */
package com.calmevex.MobileRapport.synchronization;

public enum ESynchronizationType {
	stNone,
	stBooking,
	stSignature,
	stActivationConfirmation,
	stConfig,
	stProject,
	stEmployee,
	stWage,
	stMaterial,
	stPurgeData,
}

/*
 * Selects which check CheckAuthentificationTask runs: authentication or activation.
 */
package com.calmevex.MobileRapport.tasks;

public enum ETaskType {
	tCheckAuthentification,
	tCheckActivation,
}

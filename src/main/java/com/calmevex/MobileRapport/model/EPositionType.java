package com.calmevex.MobileRapport.model;

/**
 * The states that position can get.
 */
public enum EPositionType
{
	/**
	 * Three position kinds, with no undefined value.
	 */
	pComp,
	pWage,
	pMaterial
}

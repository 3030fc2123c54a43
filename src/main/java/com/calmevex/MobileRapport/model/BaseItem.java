/*
 * Common serializable base for the model classes; it adds no state or behavior.
 */
package com.calmevex.MobileRapport.model;

import java.io.Serializable;

/**
 * Basis incl. Serializable
 */
public class BaseItem implements Serializable {

	private static final long serialVersionUID = -7605377259625831604L;

	public BaseItem() {

	}
}

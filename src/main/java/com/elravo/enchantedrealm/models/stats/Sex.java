/*
 * Lists three sex values, with UNKNOWN for when neither applies.
 */
package com.elravo.enchantedrealm.models.stats;

public enum Sex {
	MALE,
	FEMAlE, 
	UNKNOWN
}

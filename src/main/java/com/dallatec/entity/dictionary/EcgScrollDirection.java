/*
 * Gives the two directions an ECG trace can move while scrolling.
 */
package com.dallatec.entity.dictionary;

public enum EcgScrollDirection
{
	// LEFT:心电滑动时从右向左; RIGHT从左向右;
	LEFT, RIGHT
}

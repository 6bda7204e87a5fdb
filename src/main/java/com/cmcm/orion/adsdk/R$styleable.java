/*
 * Exposes the attribute-ID array for the CircularProgressView styleable, assigned once by the
 * static initializer when the class loads.
 */
package com.cmcm.orion.adsdk;

public final class R$styleable {
	/**
	 * The reference is final, but callers can still change its elements.
	 */
	public static final int[] CircularProgressView;

	// Builds attribute arrays that are never stored
	static {
		(new int[1])[0] = 2130771986;
		CircularProgressView = new int[] { 2130771989, 2130771990 };
		int[] customTextView = { 2130772000, 2130772001 };
		int[] textView = { 16842948, 2130772008, 2130772009, 2130772010,
				2130772011 };
	}
}

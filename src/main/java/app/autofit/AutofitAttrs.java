/*
 * Holds the styleable attribute id array read by the autofit helper and each attribute's index
 * into it.
 */
package app.autofit;

public final class AutofitAttrs {
	public static final int[] AutofitTextView = new int[] { 2130969157, 2130969222, 2130969277 };

	public static final int AutofitTextView_minTextSize = 0;
	public static final int AutofitTextView_precision = 1;
	public static final int AutofitTextView_sizeToFit = 2;
}

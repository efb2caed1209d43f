/*
 * Shrinks a TextView's text size so its text fits the view's content width and line limit. A
 * helper is built through of or createFor, which read optional XML attributes, then
 * setEnabled(true) attaches a text watcher and a layout listener that both call resizeText.
 * resizeText runs the static autofitText, which measures at the maximum size and, only when the
 * text does not fit, binary-searches a smaller size with findTextSize before clamping to the
 * minimum. The resizing flag brackets that call so setOriginalTextSizeWithUnit ignores sizes the
 * helper sets itself, and registered listeners hear of each resulting size change.
 */
package app.autofit;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class AutofitHelper {
	private TextView textView;
	/**
	 * Both listeners are held in fields so setEnabled(false) can remove the same instances it
	 * added.
	 */
	private TextWatcher textWatcher = new TextChangeWatcher();
	private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();
	
	/**
	 * Scratch paint reused by every measurement; autofitText copies the view's paint into it each
	 * run, and countLines and findTextSize overwrite its size.
	 */
	private TextPaint paint;
	
	/**
	 * -1 means no limit; autofitText does nothing when this is zero or less or Integer.MAX_VALUE.
	 */
	private int maxLines;
	private float originalTextSize;
	private float minTextSize;
	private float maxTextSize;
	private float precision;
	private boolean enabled;
	/**
	 * True only while resizeText is inside autofitText.
	 */
	private boolean resizing;
	/**
	 * Created on the first addListener call, so it stays null while no listener has been added.
	 */
	private ArrayList<OnTextSizeChangeListener> listeners;

	public interface OnTextSizeChangeListener {
		void onTextSizeChange(float textSize, float oldTextSize);
	}
	
	private class TextChangeWatcher implements TextWatcher {
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			resizeText();
		}
		
		@Override
		public void afterTextChanged(Editable s) { }
	}
	
	private class LayoutChangeListener implements View.OnLayoutChangeListener {
		@Override
		public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			resizeText();
		}
	}
	
	/**
	 * Works in pixels throughout. It returns without touching the text size when there is no
	 * usable line limit or no positive content width.
	 */
	public static void autofitText(TextView textView, TextPaint paint, float minTextSize, float maxTextSize, int maxLines, float precision) {
		if(maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
			return;
		}

		// A view's width is zero before it is laid out, so nothing happens until the layout
		// listener fires again.
		final int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

		if(targetWidth <= 0) {
			return;
		}
		
		CharSequence text = textView.getText();
		TransformationMethod method = textView.getTransformationMethod();
		
		if(method != null) {
			// Measuring the transformed text matches what is shown, for example newlines replaced
			// by spaces under a single-line transformation.
			text = method.getTransformation(text, textView);
		}
		
		Context context = textView.getContext();

		final Resources res = (context != null ? context.getResources() : Resources.getSystem());
		final DisplayMetrics metrics = res.getDisplayMetrics();
		
		// Copying the view's paint keeps typeface and style, so only the size differs from what is
		// drawn.
		paint.set(textView.getPaint());
		paint.setTextSize(maxTextSize);
		
		/* Shrink when the text is too wide for a single line or needs more
		 * lines than allowed.
		 */
		
		boolean tooBig;
		
		// tooBig ends up true when the text does not fit at maxTextSize and must shrink.
		if(maxLines == 1) {
			// For one line the full unwrapped width must fit as well, because the line count alone
			// only shows wrapping.
			if(paint.measureText(text, 0, text.length()) <= targetWidth
					&& countLines(text, paint, maxTextSize, targetWidth, metrics) <= maxLines) {
				tooBig = false;
			} else {
				tooBig = true;
			}
		} else {
			if(countLines(text, paint, maxTextSize, targetWidth, metrics) <= maxLines) {
				tooBig = false;
			} else {
				tooBig = true;
			}
		}
		
		if(tooBig) {
			// The search runs from 0 up to the maximum, and its result replaces the local
			// maxTextSize.
			maxTextSize = findTextSize(text, paint, targetWidth, maxLines, 0.0f, maxTextSize, precision, metrics);
		}
		
		float bestTextSize = maxTextSize;
		
		// The minimum wins over fit: if the search returns 6px and the minimum is 12px, 12px is
		// set even though the text then overflows.
		if(bestTextSize < minTextSize) {
			bestTextSize = minTextSize;
		} else {
			bestTextSize = maxTextSize;
		}

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bestTextSize);
	}
	
	/**
	 * Creates a new AutofitHelper for the TextView with default settings.
	 * @param textView
	 * @return A newly created AutofitHelper linked to the TextView.
	 */
	public static AutofitHelper of(TextView textView) {
		return createFor(textView, null, 0);
	} 

	/**
	 * Without attrs only the enabled state is applied; with attrs each attribute falls back to the
	 * helper's current default.
	 */
	public static AutofitHelper createFor(TextView textView, AttributeSet attrs, int defStyle) {
		AutofitHelper helper = new AutofitHelper(textView);
		boolean sizeToFit = true;

		// The cast truncates the default minimum, e.g. 8sp at scaledDensity 1.5 gives 12.0, which
		// becomes 12.
		int minTextSize = (int)helper.getMinTextSize();
		float precision = helper.getPrecision();

		if(attrs != null) {
			Context context = textView.getContext();

			TypedArray ta = context.obtainStyledAttributes(attrs, AutofitAttrs.AutofitTextView, defStyle, 0);
			sizeToFit = ta.getBoolean(AutofitAttrs.AutofitTextView_sizeToFit, sizeToFit);
			minTextSize = ta.getDimensionPixelSize(AutofitAttrs.AutofitTextView_minTextSize, minTextSize);
			precision = ta.getFloat(AutofitAttrs.AutofitTextView_precision, precision);
			ta.recycle();

			// getDimensionPixelSize already returned pixels, so the pixel unit avoids converting
			// twice.
			helper.setMinTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, minTextSize);
			helper.setPrecision(precision);
		}

		// enabled starts false, so true attaches the listeners and resizes at once, while false
		// changes nothing.
		helper.setEnabled(sizeToFit);

		return helper;
	}
	
	private AutofitHelper(TextView textView) {
		// scaledDensity converts sp to px; at 2.0 the 8sp default minimum becomes 16px.
		float sp = textView.getContext().getResources().getDisplayMetrics().scaledDensity;
		
		this.textView = textView;
		this.paint = new TextPaint();
		
		applyOriginalTextSize(textView.getTextSize());
		
		// Read once here; later changes to the view's line limit take effect only through
		// setMaxLines.
		this.maxLines = getMaxLines(textView);

		/* Default minimum is 8sp, default maximum is the original text size.
		 */
		
		this.minTextSize = sp * 8;
		this.maxTextSize = originalTextSize;
		
		/* Binary search stops once the size range is narrower than this.
		 */
		
		this.precision = 0.5f;
	}
	
	/**
	 * Each step halves [low, high] around mid. Example with maxLines 2: low 0, high 40, mid 20
	 * wraps to 3 lines, so the search continues in [0, 20], then tries mid 10, and so on, until
	 * the range is narrower than precision and low is returned.
	 */
	private static float findTextSize(CharSequence text, TextPaint paint, float targetWidth, int maxLines, float low, float high, float precision, DisplayMetrics metrics) {
		/* Binary search for the correct text size between the two points
		 * specified (low and high) to within the precision specified... Or just
		 * until we get it exactly right, in case the precision is zero.
		 */

		float mid = (low + high) / 2.0f;
		
		// Converting with COMPLEX_UNIT_PX leaves the value unchanged, so mid is used as pixels.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, metrics));
		
		// For single-line text no layout is built and lineCount stays 1, so only the width branch
		// below decides.
		int lineCount = 1;
		StaticLayout layout = null;
		
		if(maxLines != 1) {
			layout = new StaticLayout(text, paint, (int)targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
			lineCount = layout.getLineCount();
		}
		
		// Too many lines means the size is too large, so the search moves to the lower half.
		if(lineCount > maxLines) {
			/* Too big. Return now if the difference between high and low is
			 * below precision, as any further checks are unnecessary.
			 */
			
			if((high - low) < precision) {
				return low;
			}
			
			return findTextSize(text, paint, targetWidth, maxLines, low, mid, precision, metrics);
		} else if(lineCount < maxLines) {
			// Fewer lines than allowed leaves room, so the search moves to the upper half.
			return findTextSize(text, paint, targetWidth, maxLines, mid, high, precision, metrics);
		} else {
			/* We might be in the same line, but we might have overflowed the
			 * text beyond the right bound of the TextView. So let's look for
			 * the widest line.
			 */
			
			float maxLineWidth = 0;
			
			if(maxLines == 1) {
				maxLineWidth = paint.measureText(text, 0, text.length());
			} else {
				for(int i = 0; i < lineCount; i ++) {
					if(layout.getLineWidth(i) > maxLineWidth) {
						maxLineWidth = layout.getLineWidth(i);
					}
				}
			}
			
			// The range check comes before the width comparison, so a narrow range returns low
			// even when the width does not match exactly.
			if((high - low) < precision) {
				return low;
			} else if(maxLineWidth > targetWidth) {
				return findTextSize(text, paint, targetWidth, maxLines, low, mid, precision, metrics);
			} else if(maxLineWidth < targetWidth) {
				return findTextSize(text, paint, targetWidth, maxLines, mid, high, precision, metrics);
			} else {
				// An exact width match ends the search at mid.
				return mid;
			}
		}
	}
	
	/**
	 * Also leaves the paint at textSize as a side effect.
	 */
	private static int countLines(CharSequence text, TextPaint paint, float textSize, float targetWidth, DisplayMetrics metrics) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));
		StaticLayout layout = new StaticLayout(text, paint, (int)targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		return layout.getLineCount();
	}
	
	/**
	 * @return Maximum number of lines TextView can display, or -1 if not
       * 		specified.
	 */
	
	@SuppressWarnings("deprecation")
	private static int getMaxLines(TextView textView) {
		// A single-line transformation counts as one line; otherwise the view's limit is read
		// where the API has getMaxLines, and -1 is kept on older versions.
		TransformationMethod method = textView.getTransformationMethod();
		int maxLines = -1; // No limit
		
		if(method != null && method instanceof SingleLineTransformationMethod) {
			maxLines = 1;
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			maxLines = textView.getMaxLines();
		}
		
		return maxLines;
	}
	
	/**
	 * Returns this for chaining; adding the same listener twice notifies it twice.
	 */
	public AutofitHelper addListener(OnTextSizeChangeListener listener) {
		if(listeners == null) {
			listeners = new ArrayList<>();
		}
		
		listeners.add(listener);
		return this;
	}

	/**
	 * Listeners are told only when the view's size actually changed, with the new size first.
	 */
	private void resizeText() {
		float previousSize = textView.getTextSize();
		resizing = true;
		autofitText(textView, paint, minTextSize, maxTextSize, maxLines, precision);
		resizing = false;
		float newSize = textView.getTextSize();

		if(newSize != previousSize) {
			notifyListeners(newSize, previousSize);
		}
	}
	
	public float getMinTextSize() {
		return minTextSize;
	}
	
	public float getMaxTextSize() {
		return maxTextSize;
	}
	
	public float getPrecision() {
		return precision;
	}
	
	private void notifyListeners(float newSize, float oldSize) {
		if(listeners == null) {
			return;
		}
		
		for(OnTextSizeChangeListener listener: listeners) {
        	listener.onTextSizeChange(newSize, oldSize);
        }
	}
	
	/**
	 * Acts only when the state changes. Disabling restores the size recorded as original.
	 */
	public AutofitHelper setEnabled(boolean enabled) {

		if(this.enabled != enabled) {
			this.enabled = enabled;
			
			if(enabled) {
				textView.addTextChangedListener(textWatcher);
				textView.addOnLayoutChangeListener(layoutListener);

				resizeText();
			} else {
				textView.removeTextChangedListener(textWatcher);
				textView.removeOnLayoutChangeListener(layoutListener);

				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
			}
		}
		
		return this;
	}
	
	/**
	 * Setting the same value again does not trigger a resize.
	 */
	public AutofitHelper setMaxLines(int maxLines) {
		if(this.maxLines != maxLines) {
			this.maxLines = maxLines;
			this.resizeText();
		}

		return this;
	}
	
	/**
	 * The value is taken as sp and converted to pixels before it is stored.
	 */
	public AutofitHelper setMaxTextSize(float maxTextSize) {
		setMaxTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
		return this;
	}
	
	public AutofitHelper setMinTextSizeWithUnit(int unit, float minTextSize) {
		Context context = textView.getContext();
		Resources res = (context == null) ? Resources.getSystem() : context.getResources();
		applyMinTextSize(TypedValue.applyDimension(unit, minTextSize, res.getDisplayMetrics()));
		return this;
	}

	public AutofitHelper setMaxTextSizeWithUnit(int unit, float maxTextSize) {
		Context context = textView.getContext();
		Resources res = (context == null) ? Resources.getSystem() : context.getResources();
		applyMaxTextSize(TypedValue.applyDimension(unit, maxTextSize, res.getDisplayMetrics()));
		return this;
	}

	public AutofitHelper setPrecision(float precision) {
		if(this.precision != precision) {
			this.precision = precision;
			resizeText();
		}
		
		return this;
	}

	/**
	 * Stores pixels and resizes only when the value differs.
	 */
	private void applyMinTextSize(float minTextSize) {
		if(minTextSize != this.minTextSize) {
			this.minTextSize = minTextSize;
			resizeText();
		}
	}

	private void applyMaxTextSize(float maxTextSize) {
		if(maxTextSize != this.maxTextSize) {
			this.maxTextSize = maxTextSize;
			resizeText();
		}
	}

	/**
	 * Does not resize, and maxTextSize keeps whatever value it had, so a new original matters only
	 * when setEnabled(false) restores it.
	 */
	private void applyOriginalTextSize(float originalTextSize) {
		if(this.originalTextSize != originalTextSize) {
			this.originalTextSize = originalTextSize;
		}
	}

	/**
	 * Records the size to restore on disable. It is skipped while resizing, since autofitText's
	 * own setTextSize would otherwise be taken as the original.
	 */
	protected void setOriginalTextSizeWithUnit(int unit, float originalTextSize) {
		/* Size changes made by resizeText() itself must not overwrite the
		 * original text size.
		 */
		
		if(resizing) {
			return;
		}
		
		Context context = textView.getContext();
		Resources res = (context == null) ? Resources.getSystem() : context.getResources();
		applyOriginalTextSize(TypedValue.applyDimension(unit, originalTextSize, res.getDisplayMetrics()));
	}
}

package app.quiz.question.view;

import android.widget.LinearLayout;

/**
 * Tag of a movable or selectable item: its position, label, the row holding it, whether it is
 * picked, and the space it takes (width with margins, and height).
 */
public class ChoiceSlot {

	private int index;
	private String label;
	private boolean picked;
	private LinearLayout container;
	private float width;
	private int height;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isPicked() {
		return picked;
	}

	public void setPicked(boolean picked) {
		this.picked = picked;
	}

	public LinearLayout getContainer() {
		return container;
	}

	public void setContainer(LinearLayout container) {
		this.container = container;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}

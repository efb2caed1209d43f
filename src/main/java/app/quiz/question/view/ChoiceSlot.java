package app.quiz.question.view;

import android.widget.LinearLayout;

/**
 * Tag of a movable or selectable item: its position, label, the row holding it, whether it is
 * picked, and the space it takes (weight: width with margins; clearance: height).
 */
public class ChoiceSlot {

	private int index;
	private String label;
	private boolean visible;
	private LinearLayout container;
	private float weight;
	private int clearance;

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

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public LinearLayout getContainer() {
		return container;
	}

	public void setContainer(LinearLayout container) {
		this.container = container;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void clear(int height) {
		this.clearance = height;
	}
}

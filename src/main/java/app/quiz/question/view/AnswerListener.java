package app.quiz.question.view;

import java.util.ArrayList;

/**
 * Told about the choices picked in a multiple-choice question.
 */
public interface AnswerListener {

	void onChoiceToggled(int choiceIndex, boolean isCorrect);

	void onSingleChoice(int choiceIndex);

	/**
	 * The whole current selection, as choice indexes from 0.
	 */
	void onChoicesChanged(ArrayList<Integer> selected);
}

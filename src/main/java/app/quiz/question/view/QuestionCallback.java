package app.quiz.question.view;

/**
 * What a question view tells its fragment about the state of the answer.
 */
public interface QuestionCallback {

	/**
	 * The question holds an answer that can be reset.
	 */
	void onAnswered();

	/**
	 * The answer can be checked.
	 */
	void onCheckAllowed();

	/**
	 * A saved response was restored and is to be checked again.
	 */
	void onReplayRequested();

	/**
	 * Nothing is left to reset.
	 */
	void onResetBlocked();

	/**
	 * The answer was checked; it cannot be checked again.
	 */
	void onCheckBlocked();

	/**
	 * The correct answer is shown (true) or hidden again (false).
	 */
	void onHintChanged(boolean show);

	/**
	 * A choice was moved; like any other change of the answer, it can then be checked.
	 */
	default void onChoiceMoved() {
		onCheckAllowed();
	}
}

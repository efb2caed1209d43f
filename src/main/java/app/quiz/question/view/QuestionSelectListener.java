package app.quiz.question.view;

/**
 * Implemented by the activity hosting the question views; told when a question was answered or
 * reset.
 */
public interface QuestionSelectListener {

	void onQuestionSelected(int index);
}

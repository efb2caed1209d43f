package app.quiz.question.view;

/**
 * Tag of a gap: key holds the result of its last check, value the text that was checked.
 */
public class ViewTag {

	public String key;
	public String value;
}

package app.quiz.question.view;

import android.content.Context;
import android.graphics.Color;
import android.media.SoundPool;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.ResUtils;
import app.core.SettingsPrefs;
import app.database.VocabDatabase;
import bc.leg.us.R;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;

/**
 * Base of the question views. It finds the parts of fragment_question, keeps the grading state
 * and plays the answer sounds. A view that sets a choice click listener gets the default layout
 * from addAnswerButton: prompt, columns and one button per choice, with ids from 2000.
 */
public abstract class QuestionView {

	public Context context;
	public View contentView;
	public RelativeLayout rootLayout;
	public Question question;
	public AnswerListener answerListener;
	public QuestionCallback callback;
	public int questionIndex;
	public int viewWidth, viewHeight;
	public int margin;
	public boolean highlighted;
	public boolean readOnly;
	public boolean submitted;
	public boolean initialized;
	private boolean answerShown;
	public TextView promptView;
	public TextView textQuestion;
	public ImageView detailImage;
	public LinearLayout questionLayout;
	public LinearLayout choiceContainer;
	public ArrayList<BaseElement> commandLabels, leftColumn, rightColumn, choices;
	public String longestChoiceText = "";
	public int longestChoiceLength;
	public View.OnClickListener choiceClickListener;
	public SoundPool soundPool;

	public QuestionView(Context context, int width, int height, AnswerListener answerListener,
			QuestionCallback callback, View root, Question question) {
		this.context = context;
		this.viewWidth = width;
		this.viewHeight = height;
		this.answerListener = answerListener;
		this.callback = callback;
		this.contentView = root;
		this.question = question;

		rootLayout = root.findViewById(R.id.root_question);
		promptView = root.findViewById(R.id.tv_prompt);
		textQuestion = root.findViewById(R.id.tv_question);
		detailImage = root.findViewById(R.id.iv_detail);
		questionLayout = root.findViewById(R.id.q_fib_root);
		choiceContainer = root.findViewById(R.id.choice_container);
		margin = (int) context.getResources().getDimension(R.dimen.margin_content);

		commandLabels = question.getCommandLabel();
		leftColumn = question.getLeftCol();
		rightColumn = question.getQuestionRightCol();
		choices = question.getChoice();
		for (BaseElement choice : choices) {
			if (choice.getData() != null && choice.getData().length() > longestChoiceLength) {
				longestChoiceLength = choice.getData().length();
				longestChoiceText = choice.getData();
			}
		}
	}

	public Question getQuestion() {
		return question;
	}

	public void setQuestionIndex(int index) {
		this.questionIndex = index;
	}

	public boolean isAnswerShown() {
		return answerShown;
	}

	public void setAnswerShown(boolean shown) {
		this.answerShown = shown;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isSubmitted() {
		return submitted;
	}

	public boolean isPlayed() {
		return question.getPlayStatus();
	}

	public void setDimmed(boolean dimmed) {
		rootLayout.setAlpha(dimmed ? 0.5f : 1f);
	}

	public void addAnswerButton() {
		if (initialized || choiceClickListener == null) {
			return;
		}
		renderPrompt();
		renderLeftColumn();
		renderRightColumn();
		addChoiceViews();
		initialized = true;
		restoreUserResponses();
	}

	/**
	 * Shows the first command label, when it is text, as the prompt.
	 */
	public void renderPrompt() {
		if (commandLabels.size() > 0 && "text".equalsIgnoreCase(commandLabels.get(0).getType())) {
			promptView.setText(Html.fromHtml(commandLabels.get(0).getData()));
		} else {
			promptView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the left column, or the question body when it has none: text in the question text
	 * view, an image (a drawable name) in the detail image.
	 */
	public void renderLeftColumn() {
		ArrayList<BaseElement> elements = leftColumn.size() > 0 ? leftColumn : question.getQuestionBody();
		String text = "";
		for (BaseElement element : elements) {
			if ("image".equalsIgnoreCase(element.getType())) {
				detailImage.setImageResource(ResUtils.getDrawableId(element.getData(), context));
				detailImage.setVisibility(View.VISIBLE);
			} else if ("text".equalsIgnoreCase(element.getType())) {
				text += (text.length() > 0 ? "<br/>" : "") + element.getData();
			}
		}
		textQuestion.setText(Html.fromHtml(text));
	}

	/**
	 * Writes the right column into the choice container as one line, a gap shown as a blank.
	 */
	public void renderRightColumn() {
		if (rightColumn.size() == 0) {
			return;
		}
		String text = "";
		for (BaseElement element : rightColumn) {
			text += " " + (element.getData() == null ? "______" : element.getData());
		}
		TextView rightView = new TextView(context);
		rightView.setTextSize(18);
		rightView.setText(Html.fromHtml(text.trim()));
		choiceContainer.addView(rightView);
	}

	/**
	 * One button per choice below the choice container, in two columns for the "2col" layout.
	 */
	public void addChoiceViews() {
		int columns = question.getOptionsLayout().equalsIgnoreCase("2col") ? 2 : 1;
		int width = (viewWidth - margin * (columns + 1)) / columns;
		for (int i = 0; i < choices.size(); i++) {
			TextView choiceView = new TextView(context);
			choiceView.setId(2000 + i);
			choiceView.setText(Html.fromHtml(choices.get(i).getData()));
			choiceView.setTextSize(18);
			choiceView.setTextColor(Color.BLACK);
			choiceView.setGravity(Gravity.CENTER);
			choiceView.setPadding(margin, margin, margin, margin);
			choiceView.setBackgroundResource(R.drawable.bt_choice);
			choiceView.setOnClickListener(choiceClickListener);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, i < columns ? choiceContainer.getId() : 2000 + i - columns);
			if (i % columns > 0) {
				lp.addRule(RelativeLayout.RIGHT_OF, 2000 + i - 1);
			}
			lp.setMargins(margin, margin * 2, 0, 0);
			rootLayout.addView(choiceView, lp);
		}
	}

	public void setChoiceClickListener(View.OnClickListener listener) {
		this.choiceClickListener = listener;
	}

	private View choiceView(int index) {
		return rootLayout.findViewById(2000 + index);
	}

	public void clearChoiceSelection() {
		for (int i = 0; i < choices.size(); i++) {
			choiceView(i).setSelected(false);
		}
	}

	public void dimSelectedChoices() {
		for (int i = 0; i < choices.size(); i++) {
			if (choiceView(i).isSelected()) {
				choiceView(i).setAlpha(0.5f);
			}
		}
	}

	public void disableChoices() {
		for (int i = 0; i < choices.size(); i++) {
			choiceView(i).setEnabled(false);
		}
	}

	public void enableChoices() {
		for (int i = 0; i < choices.size(); i++) {
			choiceView(i).setEnabled(true);
		}
	}

	public void resetChoiceViews() {
		for (int i = 0; i < choices.size(); i++) {
			View choiceView = choiceView(i);
			choiceView.setSelected(false);
			choiceView.setAlpha(1f);
			choiceView.setEnabled(true);
		}
	}

	/**
	 * Grades the question; true once it was graded.
	 */
	public boolean gradeAnswer(int index) {
		return false;
	}

	/**
	 * Grades a multiple-choice selection; true once it was graded.
	 */
	public boolean gradeSelection(int index, ArrayList<Integer> restoredSelection) {
		return false;
	}

	public void onAnswerChanged(boolean isCorrect, int index, Question question) {
	}

	public void onAnswerCorrect() {
		submitted = true;
		question.isCorrect = true;
		playCorrectSound();
	}

	public void onAnswerWrong() {
		submitted = false;
		question.isCorrect = false;
		playIncorrectSound();
	}

	/**
	 * Shows or hides the correct answer.
	 */
	public void toggleAnswer() {
	}

	/**
	 * Saves the current response.
	 */
	public void saveResponse() {
	}

	public void restoreUserResponses() {
	}

	/**
	 * The question counts as not played again, so the views take input once more, and its stored
	 * response goes too, so a later load does not count it as played.
	 */
	public void resetQuestion() {
		markNotPlayed();
	}

	public void resetResponses() {
		markNotPlayed();
	}

	/**
	 * Not resetQuestion itself: the views override it with their whole reset.
	 */
	private void markNotPlayed() {
		question.setPlayStatus(false);
		submitted = false;
		new VocabDatabase(context).deleteUserResponsesByQuestion(question.getqID());
	}

	public void playCorrectSound() {
		playSound(R.raw.correct);
	}

	public void playIncorrectSound() {
		playSound(R.raw.wrong);
	}

	/**
	 * Plays a raw sound once it has loaded, unless sound is switched off in the settings.
	 */
	public final void playSound(int soundRes) {
		if (!SettingsPrefs.isPlaySound(context)) {
			return;
		}
		if (soundPool == null) {
			soundPool = new SoundPool.Builder().setMaxStreams(1).build();
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					if (status == 0) {
						pool.play(sampleId, 1f, 1f, 1, 0, 1f);
					}
				}
			});
		}
		soundPool.load(context, soundRes, 1);
	}

	public void stopAudio() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}
}

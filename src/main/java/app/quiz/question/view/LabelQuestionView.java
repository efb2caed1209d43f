/*
 * Renders a text-labelling question. The first right-column item is split into paragraphs and
 * words, each word becomes a tappable label, and the user picks as many words as there are
 * answers. Picks are held as zero-based label positions in selectedPositions, while correctAnswers
 * holds sorted 1-based positions, so every comparison adds one. addAnswerButton builds the layout
 * through renderRightColumn, which restores stored picks before the labels exist, and then calls
 * gradeAnswer. gradeAnswer marks each pick, locks the question once the counts match, and saves
 * the picks as 1-based positions. toggleAnswer switches between highlighting the correct words,
 * with an optional model paragraph, and showing the graded picks again.
 */
package app.quiz.question.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import app.core.ResUtils;
import app.database.VocabDatabase;
import com.google.gson.JsonPrimitive;
import bc.leg.us.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import leg.bc.models.Question;

/**
 * This class represents a Text Label question type.
 */
public class LabelQuestionView extends QuestionView {
	/**
	 * Right-column text split on line-break tags; renderParagraphs walks it using paragraphIndex.
	 */
	public String[] paragraphs;
	public LayoutInflater inflater;
	public LinearLayout container;
	public FlexboxLayout flexLayout;
	/**
	 * Every label in creation order, so a label's list position equals the index in its ChoiceSlot
	 * tag; every lookup by position depends on this.
	 */
	public ArrayList<View> labelViews = new ArrayList<>();
	public int paragraphIndex = 0;
	/**
	 * Counts across all paragraphs, so word numbering continues from one paragraph into the next.
	 */
	public int labelIndex = 0;
	public int labelPadding;
	public boolean hasSelection;
	public View lastClickedView;
	/**
	 * Sorted 1-based word positions of the correct answers, built once in the constructor.
	 */
	public ArrayList<Integer> correctAnswers = new ArrayList<>();
	/**
	 * Zero-based positions of the picked labels; gradeAnswer sorts it in place.
	 */
	public ArrayList<Integer> selectedPositions = new ArrayList<>();
	public TextView paragraphView;
	
	/**
	 * Constructs a new instance with predefined data
	 */
	public LabelQuestionView
	(
		Context context,
		int width,
		int height, AnswerListener answerListener,
		QuestionCallback callback, View rootLayout, Question q	
	)
	{
		super(context, width, height, answerListener, callback, rootLayout, q);
		this.labelPadding = (int) this.context.getResources().getDimension(R.dimen.text_label_padding_item);
		this.context.getResources().getDimension(R.dimen.text_label_margin_item);
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// get correct answers and store them
		final List<Object> answers = question.getAnswers();
		// An answer that is neither a JsonPrimitive nor a String is added as null.
		for (Object answer : answers) {
			Integer value = null;
			// Answers are either JsonPrimitive objects or numeric strings; "3.0" becomes 3.
			if (answer instanceof JsonPrimitive) {
				final JsonPrimitive answerValue  = (( (JsonPrimitive) answer).getAsJsonPrimitive());
				value = new Integer(answerValue.getAsInt());
			} else if (answer instanceof String) {
				Double encoded = Double.parseDouble((String)answer);
				value = new Integer(encoded.intValue());
			}
			correctAnswers.add(value);
		}
		Collections.sort(correctAnswers);
	}
	
	@Override
	public void toggleAnswer() {
		super.toggleAnswer();
		highlighted = !highlighted;
		
		if (highlighted) {
			clearSelections();

			// Show answer
			int correctAnswerIndex;
			for (int i = 0; i < correctAnswers.size(); i++) {
				// A 1-based answer minus one gives the label index; for example, answer 5
				// highlights labelViews.get(4). The status image is cleared, so only the red
				// highlight shows.
				correctAnswerIndex = correctAnswers.get(i) - 1;
				View answerLabel = labelViews.get(correctAnswerIndex);
				ImageView iv = answerLabel.findViewById(R.id.img_status);
				iv.setImageBitmap(null);
				TextView label = (TextView) answerLabel.findViewById(R.id.tv_text_label);
				label.setBackgroundResource(R.drawable.bg_shape_text_label);
				label.setTextColor(Color.RED);
			}
			
			callback.onResetBlocked();
			callback.onHintChanged(true);

			// A non-empty model paragraph is parsed as HTML and placed below the container; the
			// else branch removes it when the key is hidden.
			if (question.getModelParagraph() != null && question.getModelParagraph().length() > 0) {
				paragraphView = new TextView(this.context);
				this.rootLayout.addView(paragraphView);
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.BELOW, container.getId());
				rlp.addRule(RelativeLayout.ALIGN_LEFT, container.getId());
				rlp.addRule(RelativeLayout.ALIGN_RIGHT, container.getId());
				int margin = ResUtils.dpToPx(20, context);
				rlp.setMargins(0, margin, 0, 0);
				paragraphView.setLayoutParams(rlp);
				paragraphView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_label_size));
				int offset = Math.round(this.labelPadding);
				paragraphView.setPadding(offset, offset, offset, offset);
				paragraphView.setText(Html.fromHtml(question.getModelParagraph()));
			}
		} else {
			// Hide answer
			if (paragraphView != null) {
				rootLayout.removeView(paragraphView);
			}

			clearSelections();
			
			// A played question is graded again to restore the marks that clearSelections removed.
			if (question.getPlayStatus()) {
				this.gradeAnswer(this.questionIndex);
			}

			callback.onAnswered();
			callback.onHintChanged(false);
		}
	}
	
	@Override
	public void addAnswerButton() {
		super.addAnswerButton();
		
		// The labels must exist before gradeAnswer runs, since grading looks labels up by
		// position; picks restored during rendering are graded immediately.
		renderRightColumn();
		renderPrompt();
		initialized = true;
		this.gradeAnswer(this.questionIndex);
	}
	
	@Override
	public void onAnswerChanged(boolean isCorrect, int selectionIndex, Question question) {	
		super.onAnswerChanged(isCorrect, selectionIndex, question);
		// selectionIndex here is a position in selectedPositions, not a label index.
		int selectedPosition = selectedPositions.get(selectionIndex).intValue();
		// For example, with sorted picks [1, 4], a selectionIndex of 1 refers to label 4.
		View answerLabel = labelViews.get(selectedPosition);
		
		// update selected label
		ImageView iv = (ImageView) answerLabel.findViewById(R.id.img_status);
		TextView label = (TextView) answerLabel.findViewById(R.id.tv_text_label);
		label.setBackgroundResource(R.drawable.bg_shape_text_label);
		label.setTextColor(Color.RED);
		
		if (isCorrect)
			iv.setImageResource(R.drawable.correct);
		else
			iv.setImageResource(R.drawable.wrong);
		
		// In read-only mode the mark stays hidden unless the answer key is shown.
		if (readOnly && isAnswerShown() == false) {
			iv.setVisibility(View.INVISIBLE);
		} else {
			iv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * True when the pick count equals the answer count; it says nothing about whether the picks
	 * are correct.
	 */
	public boolean isComplete() {
		return correctAnswers.size() == selectedPositions.size();
	}
	
	/**
	 * Gives every label its unpicked look and clears its picked flag, but leaves selectedPositions
	 * untouched; resetQuestion clears that list separately.
	 */
	public void clearSelections() {
		for (View v : labelViews) {
			ImageView iv = (ImageView) v.findViewById(R.id.img_status);
			iv.setImageBitmap(null);
			iv.setVisibility(View.VISIBLE);
			TextView label = (TextView) v.findViewById(R.id.tv_text_label);
			label.setBackgroundColor(Color.TRANSPARENT);
			label.setTextColor(this.context.getResources().getColor(R.color.black));
			// reset tag
			ChoiceSlot slot = (ChoiceSlot)v.getTag();
			if (slot != null) {
				slot.setPicked(false);
			}
		}
	}

	public final void renderParagraphs() {
		// Renders one paragraph per call and recurses until paragraphIndex reaches the end. The
		// container stays invisible until the last paragraph is added. Because split always
		// returns at least one element, the first call has a paragraph to render.
		container.setVisibility(View.INVISIBLE);
		final String currentParagraph = paragraphs[paragraphIndex];
		// words are split on whitespace
		final String[] words = currentParagraph.split("\\s+");
		addLabels(words);
		paragraphIndex++;
		if (paragraphIndex < paragraphs.length) {
			renderParagraphs();
		} else {
			// Restored picks are announced only once all their labels exist.
			if (selectedPositions.size() > 0) {
				callback.onReplayRequested();
			}
			container.setVisibility(View.VISIBLE);
		}
	}

	public final void addLabels(String[] words) {
		int marginItem = ResUtils.dpToPx(4, context);
		int labelPadding = Math.round(this.labelPadding);
		// Each paragraph gets its own wrapping FlexboxLayout inside the vertical container, so
		// each paragraph starts on a new line.
		flexLayout = new FlexboxLayout(context);
		flexLayout.setFlexWrap(FlexWrap.WRAP);
		this.container.addView(flexLayout);
		
		for (int i = 0; i < words.length; i++) {
			// inflate view and add to screen
			View labelView = inflater.inflate(R.layout.item_text_label, flexLayout, false);
			flexLayout.addView(labelView);
			labelViews.add(labelView);
			labelView.setSoundEffectsEnabled(false);
			labelView.setOnClickListener(labelClickListener);
			// disable any clicks coming from image
			labelView.findViewById(R.id.img_status).setEnabled(false);
			
			// assign tag
			ChoiceSlot tag = new ChoiceSlot();
			tag.setPicked(false);
			tag.setIndex(labelIndex);
			labelView.setTag(tag);
			labelIndex++;
			TextView label = (TextView) labelView.findViewById(R.id.tv_text_label);
			label.setEnabled(false);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_label_size));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(marginItem, marginItem, 0, 0);
			label.setLayoutParams(params);
			
			// set background
			label.setBackgroundColor(Color.TRANSPARENT);

			// set text and padding
			label.setPadding(labelPadding, labelPadding, labelPadding, labelPadding);
			// Each word is parsed as HTML on its own, so entities inside a word render as
			// characters.
			label.setText(Html.fromHtml(words[i]));
		}
	}
	
	public final void showAlert(final String message) {
		// Shows a dialog that cannot be cancelled, whose single OK button only dismisses it.
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.context, R.style.AlertDialogTheme);
			builder.setPositiveButton(R.string.ok, null);
			builder.setMessage(message);
			builder.setCancelable(false);
		        
		        androidx.appcompat.app.AlertDialog alert = builder.create();
		        alert.show();
	}
	
	@Override
	public boolean gradeAnswer(int indexNotNeeded) {
		// Sorting puts the picks in word order, and the indices passed to onAnswerChanged follow
		// that sorted order.
		Collections.sort(selectedPositions);
		boolean complete = false;
		// Grading runs only when the counts match. For example, with answers [3, 7] and picks [2,
		// 5], the positions are 3 and 6; 6 is not an answer, so the question is marked incorrect.
		if (correctAnswers.size() == selectedPositions.size()) {
			Integer position;
			int index;
			boolean hasIncorrectAnswer = false; 
			boolean isCorrect;
			for (index = 0; index < selectedPositions.size(); index++) {
				position = selectedPositions.get(index) + 1;
				isCorrect = correctAnswers.contains(position);
				if (isCorrect) {
					onAnswerChanged(true, index, question);
				} else {
					onAnswerChanged(false, index, question);
					hasIncorrectAnswer = true;
				}
			}

			if (hasIncorrectAnswer) {
				playIncorrectSound();
				submitted = false;
				complete = true;
				question.isCorrect = false;
			} else {
				playCorrectSound();
				submitted = true;
				complete = true;
				question.isCorrect = true;
			}

			question.setPlayStatus(true);
			callback.onCheckBlocked();
			((QuestionSelectListener)context).onQuestionSelected(this.questionIndex);
			saveResponse();
		} else {
			// A partial selection triggers an alert; with no picks nothing happens, which is the
			// usual case when addAnswerButton grades a fresh question.
			if (selectedPositions.size() > 0 && selectedPositions.size() != correctAnswers.size()) {

				callback.onResetBlocked();
				callback.onCheckAllowed();
				// the number of selected words doesn't match the number of answers
				String message = this.context.getString(R.string.TEXT_LABELLING_NO_WORD);
				showAlert(message);
			}
		}

		return complete;
	}
	
	public View.OnClickListener labelClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			// A played question ignores taps.
			if (question.getPlayStatus())
				return;
			TextView text = (TextView) view.findViewById(R.id.tv_text_label);
			lastClickedView = view;

			ChoiceSlot tag = (ChoiceSlot) lastClickedView.getTag();
			// Below the limit, a tap toggles the word. At the limit, only unpicking is allowed, so
			// with two answers and two picks a tap on a third word shows the limit alert.
			if (selectedPositions.size() < question.getAnswers().size()) {
				if (tag.isPicked()) {
					tag.setPicked(false);

					// reset background
					text.setBackgroundColor(Color.TRANSPARENT);
					text.setTextColor(LabelQuestionView.this.context.getResources().getColor(R.color.black));
					// Boxing makes remove delete by value, not by list index.
					selectedPositions.remove(new Integer(tag.getIndex()));
				} else {
					selectedPositions.add(new Integer(tag.getIndex()));
					tag.setPicked(true);

					text.setBackgroundResource(R.drawable.bg_shape_text_label);
					text.setTextColor(Color.RED);
				}
				hasSelection = true;
				callback.onCheckAllowed();
				callback.onAnswered();
			} else {
				if (selectedPositions.contains(new Integer(tag.getIndex()))) {
					tag.setPicked(false);

					// reset background
					text.setBackgroundColor(Color.TRANSPARENT);
					text.setTextColor(LabelQuestionView.this.context.getResources().getColor(R.color.black));
					selectedPositions.remove(new Integer(tag.getIndex()));
				} else {
					showAlert(LabelQuestionView.this.context.getString(R.string.TEXT_LABELLING_LIMIT));
				}
			}

			// Emptying the selection blocks both check and reset.
			if (selectedPositions.size() == 0) {
				hasSelection = false;
				callback.onCheckBlocked();
				callback.onResetBlocked();
			}
		}
	};

	/**
	 * Retain original layout (i.e. paragraphs underneath the prompt)
	 */
	@Override
	public void renderRightColumn() {
		this.container = new LinearLayout(context);
		// The fixed id lets the model paragraph be placed below the container with a
		// RelativeLayout rule.
		container.setId(232321);
		container.setOrientation(LinearLayout.VERTICAL);
		this.rootLayout.addView(container);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int containerMargin = ResUtils.dpToPx(10, context);
		lp.setMargins(containerMargin, containerMargin, containerMargin, containerMargin);
		lp.addRule(RelativeLayout.BELOW, promptView.getId());
		container.setLayoutParams(lp);
		
		// Render paragraphs
		String content = "";
		
		// Only the first right-column item is used. Restoring runs before rendering so that
		// renderParagraphs sees the restored picks when it finishes.
		if (rightColumn.size() > 0) {
			content = rightColumn.get(0).getData();
			
			// split into paragraphs
			String[] dirtyContents = content.split("(<br />)|(<br/>)");
			paragraphs = dirtyContents;
			restoreUserResponses();
			renderParagraphs();
		}
	}
	
	@Override
	public void restoreUserResponses() {
		super.restoreUserResponses();
		final String selectedChoicesString = question.getUserResponses();
		if (question.getPlayStatus() || isAnswerShown()) {
			// extract and break array string in terms of their responses
			
			String cleanedUpSelectedChoicesString = selectedChoicesString.replaceAll("\"", "");
			cleanedUpSelectedChoicesString = cleanedUpSelectedChoicesString.replaceAll("\\[", "").replaceAll("\\]", "");

			String[] selectedAnswerArray = cleanedUpSelectedChoicesString.split("(,)|(, )");
			int selectedAnswerIndex = 0;
			for (int i = 0; i < selectedAnswerArray.length; i++) {
				try {
					selectedAnswerIndex = Integer.parseInt(selectedAnswerArray[i].trim());
				} catch (ClassCastException | NumberFormatException cce) {
				}
				selectedAnswerIndex--;			
				if (selectedAnswerIndex >= 0) { // skip empty string
					selectedPositions.add( new Integer(selectedAnswerIndex));
				}
			}			

			// When the restored count is zero or does not match the answer count, the stored
			// string on the question is cleared, but the parsed picks stay in selectedPositions.
			if (selectedPositions.size() <= 0 || selectedPositions.size() != question.getAnswers().size()) {
				question.setUserResponses("");
			}
		}
	}
	
	@Override
	public void resetQuestion() {
		super.resetQuestion();
		clearSelections();
		selectedPositions.clear();
	}
	
	@Override
	public void resetResponses() {
		super.resetResponses();

		Integer position;
		int index;
		boolean hasIncorrectAnswer = false; 
		boolean isCorrect;
		ArrayList<Integer> incorrectAnswers = new ArrayList<>();
		// Correct picks stay highlighted with their status image cleared; wrong picks get their
		// plain look back and are unpicked. For example, with answers [3] and picks [2, 4],
		// position 3 is kept and position 5 is dropped.
		for (index = 0; index < selectedPositions.size(); index++) {
			position = selectedPositions.get(index) + 1;
			isCorrect = correctAnswers.contains(position);
			if (isCorrect) {
				int selectedPosition = selectedPositions.get(index).intValue();
				View answerLabel = labelViews.get(selectedPosition);
				// update selected label
				ImageView iv = (ImageView) answerLabel.findViewById(R.id.img_status);
				iv.setImageBitmap(null);
				iv.setVisibility(View.VISIBLE);

				TextView label = (TextView) answerLabel.findViewById(R.id.tv_text_label);
				label.setBackgroundResource(R.drawable.bg_shape_text_label);
				label.setTextColor(Color.RED);
			} else {
				int selectedPosition = selectedPositions.get(index).intValue();
				incorrectAnswers.add(selectedPositions.get(index));

				// clear label
				View answerLabel = labelViews.get(selectedPosition);
				// update selected label
				ImageView iv = (ImageView) answerLabel.findViewById(R.id.img_status);
				iv.setImageBitmap(null);
				iv.setVisibility(View.VISIBLE);

				TextView label = (TextView) answerLabel.findViewById(R.id.tv_text_label);
				label.setBackgroundColor(Color.TRANSPARENT);
				label.setTextColor(this.context.getResources().getColor(R.color.black));
				// unselect the label
				ChoiceSlot slot = (ChoiceSlot)answerLabel.getTag();
				slot.setPicked(false);
				hasIncorrectAnswer = true;
			}
		}

		// Wrong picks are removed after the loop so the loop's indices do not shift, and the boxed
		// Integer removes by value.
		for (Integer incorrectAnswer : incorrectAnswers) {
			// Remove incorrect answers
			selectedPositions.remove(incorrectAnswer);
		}

		// A check is allowed only when no pick was removed.
		if (hasIncorrectAnswer == false) {
			callback.onCheckAllowed();
		}
	}
	
	@Override
	public void saveResponse() {
		super.saveResponse();
		// For example, picks [1, 4] become "[2, 5]" through ArrayList.toString, the form
		// restoreUserResponses parses.
		ArrayList<Integer> storedPositions = new ArrayList<>(selectedPositions.size());

		// convert to 1-based positions
		for (int i = 0; i < selectedPositions.size(); i++) {
			int renderedPosition = selectedPositions.get(i).intValue() + 1;
			storedPositions.add(new Integer(renderedPosition));
		}

		Log.v(LabelQuestionView.class.getName(), storedPositions.toString());
		if (selectedPositions.size() > 0 && readOnly == false) {
			// Only a full selection is saved and set on the question, which restores it when the
			// question is shown again; a partial one is neither.
			if (selectedPositions.size() == question.getAnswers().size()) {
				VocabDatabase database = new VocabDatabase(context);
				database.saveUserResponse(question.getqID(), question.gettID(), storedPositions.toString(), isSubmitted());
				question.setUserResponses(storedPositions.toString());
			}
		} else
			this.question.setUserResponses(storedPositions.toString());
	}
}

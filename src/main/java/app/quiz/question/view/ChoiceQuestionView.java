/*
 * Renders a multiple-choice question and tracks the picked choices as zero-based indices in
 * selectedIndices. Each choice view has id 2000 plus its index. The click listener built in the
 * constructor toggles picks when the question has several answers and replaces the pick when it
 * has one, then tells the callback whether a check is allowed. gradeSelection compares the picks
 * with the stored answers, which count from 1. It puts a correct or wrong image on each pick,
 * locks the choices and calls saveResponse, which stores the picks as JSON. restoreUserResponses
 * parses that JSON back, and toggleAnswer switches between showing the answer key and showing the
 * graded picks.
 */
package app.quiz.question.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bc.leg.us.R;

import java.util.ArrayList;
import java.util.List;

import app.database.VocabDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import leg.bc.models.Question;

/**
 * Renders a multiple-choice question.
 */
public class ChoiceQuestionView extends QuestionView {
	
	/**
	 * Attached to every choice through setChoiceClickListener; it depends on each choice view's id
	 * being 2000 plus the choice's zero-based index.
	 */
	public View.OnClickListener clickListener;
	
	/**
	 * Zero-based indices of the picked choices, in click order; grading, saving, restoring and the
	 * answer-key toggle all read or rewrite this list.
	 */
	public ArrayList<Integer> selectedIndices = new ArrayList<>();

	/**
	 * Constructs a new instance with the provided data.
	 */
	public ChoiceQuestionView
	(
			Context context,
			int width,
			int height, AnswerListener answerListener,
			QuestionCallback callback, View rootLayout, Question q	
	)
	{
		super(context, width, height, answerListener, callback, rootLayout, q);
		clickListener = new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// choice views use ids offset by 2000
				int index = view.getId() - 2000;
				// With more than one answer the choices act as a multi-select; with one answer the
				// else branch makes them single-select.
				if (question.getAnswers().size() > 1) {
					// toggle selection
					if (view.isSelected() == false) {
						view.setSelected(true);
					} else {
						view.setSelected(false);
					}
					
					// Boxing into Integer makes remove drop the matching value rather than the
					// element at that position.
					if (selectedIndices.contains(new Integer(index))) {
						selectedIndices.remove(new Integer(index));
					} else {
						// While the answer key is shown, a click changes only the view's selected
						// state and records no pick.
						if (isAnswerShown() == false)
							selectedIndices.add(new Integer(index));
					}
					int selectedCount = selectedIndices.size();
					// The question counts as answered only when as many choices are picked as
					// there are answers; any other count blocks both check and reset instead.
					if (selectedCount == question.getAnswers().size()) {
						ChoiceQuestionView.this.callback.onCheckAllowed();
						ChoiceQuestionView.this.callback.onAnswered();
					} else {
						ChoiceQuestionView.this.callback.onCheckBlocked();
						ChoiceQuestionView.this.callback.onResetBlocked();
					}
				} else {
					// Single-select: every other choice is cleared before this one is marked, and
					// the list is reset to just this index, so one click always completes the
					// answer.
					clearChoiceSelection();
					view.setSelected(true);
					selectedIndices.clear();
					if (isAnswerShown() == false)
						selectedIndices.add(new Integer(index));
					ChoiceQuestionView.this.callback.onCheckAllowed();
					ChoiceQuestionView.this.callback.onAnswered();
				}
			}
		};
		
		setChoiceClickListener(clickListener);
	}
	
	@Override
	public void toggleAnswer() {
		// Flips between showing the answer key and showing the user's graded picks; choices are
		// cleared first so neither view's selection state leaks into the other.
		super.toggleAnswer();
		highlighted = !highlighted;
		
		clearChoiceSelection();
		
		// With the key shown, check marks are hidden and the user's picks are set to full opacity.
		// The correct choices are then set to 0.5, so a pick that is also correct ends at 0.5.
		if (highlighted) {
			setCheckMarksHidden(true);
			// set selected items
			if (selectedIndices.size() > 0) {
				for (Integer index : selectedIndices) {
					((TextView)rootLayout.findViewById(index + 2000)).setAlpha(1);
				}
			}
			// Answers are either JsonElement objects or boxed doubles counting from 1; answer 2.0 maps to
			// index 1 and view id 2001. Any other type fails the double cast.
			for (Object answer : question.getAnswers()) {
				double choiceIndex = -1;
				if (answer instanceof JsonElement)
					choiceIndex = ((JsonElement) answer).getAsDouble() -1;
				else
					choiceIndex = ((double) answer) -1;
				rootLayout.findViewById((int)choiceIndex + 2000).setAlpha(0.5f);
			}
			callback.onHintChanged(true);
		} else { // unhighlighted
			for (Object answer : question.getAnswers()) {
				double choiceIndex = -1;
				if (answer instanceof JsonElement)
					choiceIndex = ( (JsonElement) answer).getAsDouble() -1;
				else
					choiceIndex = ( (double) answer) -1;
				// A stored answer of 1 or less gives an index below zero; such an answer changes
				// no view and is only logged.
				if (choiceIndex >= 0) {
					TextView choiceView = rootLayout.findViewById( (int)choiceIndex + 2000 );
					if (choiceView != null)
						choiceView.setAlpha(1f);
				} else {
					Log.v(ChoiceQuestionView.class.getName(), "#showAnswer>>getAnswer went wrong");
				}
			}
			// For a graded question, the marks reappear, gradeSelection runs again on the current
			// picks, and the picks are set back to 0.5 opacity.
			if (question.getPlayStatus()) {
				setCheckMarksHidden(false);
				gradeSelection(questionIndex, selectedIndices);
				if (selectedIndices.size() > 0) {
					for (Integer index : selectedIndices) {
						((TextView)rootLayout.findViewById(index + 2000)).setAlpha(0.5f);
					}
				}
			} else {
				setCheckMarksHidden(true);
			}

			callback.onHintChanged(false);
		}
	}
	
	@Override
	public void addAnswerButton() {
		super.addAnswerButton();
		// A played question is graded with no restore list, so it depends on selectedIndices
		// already holding the picks; otherwise the choices are enabled or disabled by whether the
		// key is shown.
		if (question.getPlayStatus()) {
			gradeSelection(questionIndex, null);
		} else {
			if (this.isAnswerShown()) {
				disableChoices();
			} else {
				enableChoices();
			}
		}
	}
	
	@Override
	public void onAnswerChanged(boolean isCorrect, int choiceIndex, Question question) {
		super.onAnswerChanged(isCorrect, choiceIndex, question);
		// The image is tagged only when the key is not highlighted, so setCheckMarksHidden and
		// removeCheckMarks reach only those images. A choiceIndex of -1 adds nothing to the
		// layout.
		ImageView imageView = new ImageView(context);
		if (!highlighted) {
			imageView.setTag("answer:image:check");
		}
		if (choiceIndex != -1) {
			if (isCorrect)
				imageView.setImageResource(R.drawable.correct);
			else
				imageView.setImageResource(R.drawable.wrong);
			// add to view
			TextView selectedChoice= rootLayout.findViewById(choiceIndex+2000);
			selectedChoice.setTag("answer");
			rootLayout.addView(imageView);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ABOVE, selectedChoice.getId());
			lp.addRule(RelativeLayout.ALIGN_LEFT, selectedChoice.getId());
			// The negative bottom margin of twice the margin pulls the image down so it overlaps
			// the top of the choice.
			lp.setMargins(0, 0, 0, -this.margin * 2);
			imageView.setLayoutParams(lp);
			
			// de-select for answer view
			selectedChoice.setSelected(false);
			selectedChoice.setAlpha(0.5f);
			
			// In read-only mode the mark is still added but kept invisible.
			if (readOnly == true) {
				imageView.setVisibility(View.INVISIBLE);
			} else {
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Get the number of selected answers.
	 * @return the number of selected indices
	 */
	public int getSelectedCount() {
		return this.selectedIndices.size();
	}
	
	public final void setCheckMarksHidden(boolean hidden) {
		// Tagged children are collected before any visibility change, so the scan by child index
		// sees a fixed layout.
		int childCount = rootLayout.getChildCount();
		ArrayList<View> ivs = new ArrayList(question.getAnswers().size());
		for (int index = 0; index < childCount; index++) {
			View childView = rootLayout.getChildAt(index);
			Object tag  = childView.getTag();
			if (tag instanceof String) {
				if ("answer:image:check".equalsIgnoreCase((String)tag)) {
					ivs.add(childView);
				}
			}
		}
		
		for (View v : ivs) {
			if (hidden) {
				v.setVisibility(View.INVISIBLE);
			} else {
				v.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void removeCheckMarks() {
		int childCount = rootLayout.getChildCount();
		ArrayList<View> ivs = new ArrayList(question.getAnswers().size());
		// Views are collected first and removed afterwards, because removing while indexing by
		// child position would shift later children and skip some of them.
		for (int index = 0; index < childCount; index++) {
			View childView = rootLayout.getChildAt(index);
			Object tag  = childView.getTag();
			if (tag instanceof String) {
				if ("answer:image:check".equalsIgnoreCase((String)tag)) {
					ivs.add(childView);
				}
			}
		}
		
		for (View v : ivs) {
				rootLayout.removeView(v);
		}
	}
	
	/**
	 * Rebuild the selection, keeping only the selected choices that are correct answers.
	 */
	public void rebuildSelection() {
		// rebuild choices; so that user selections can be selectable
		this.enableChoices();
		
		// The picks are copied because the live list is cleared and refilled. With answers [2, 4]
		// and picks [1, 2], the answer indices are 1 and 3, so pick 1 is kept and pick 2 is
		// dropped.
		ArrayList<Integer> tempChoices = new ArrayList<>();
		tempChoices.addAll(selectedIndices);
		selectedIndices.clear();
		for (Integer selected : tempChoices) {
			boolean containThisChoice = false;
			for (int index = 0; index < question.getAnswers().size(); index++) {
				final double answerIndex = Double.parseDouble(question.getAnswers().get(index).toString()) - 1;
				if (selected.intValue() == answerIndex) {
					containThisChoice = true;
					break;
				}
			}
			if (containThisChoice) {
				selectedIndices.add(selected);
				TextView tv = (TextView) rootLayout.findViewById(selected+2000);
				if (tv != null) {
					tv.setSelected(true);
					tv.setAlpha(1f);
				}
			}
		}
		
		// The listener receives the trimmed list, which holds only the correct picks.
		this.answerListener.onChoicesChanged(this.selectedIndices);
	}
	
	@Override
	public boolean gradeSelection(int questionIndex, ArrayList<Integer> restoredUserSelection) {
		super.gradeSelection(questionIndex, restoredUserSelection);
		boolean doneAnswering = false;
		
		// While the key is shown on an unplayed question, the picks are discarded and nothing is
		// graded.
		if (this.isAnswerShown() && question.getPlayStatus() == false) {
			this.selectedIndices.clear();
			return doneAnswering;
		}
		
		// Restored picks are used only when there are no live picks.
		if (selectedIndices.isEmpty()) {
			if (restoredUserSelection != null)
				if (restoredUserSelection.size() > 0) {
					selectedIndices.addAll(restoredUserSelection);
				}
		}
		
		final List<Object> answers = question.getAnswers();
		
		// compute for one answer only
		if (answers.size() == 1 && selectedIndices.size() > 0) {
			
			String indexString = answers.get(0).toString().trim() + "";
			final double answerIndex = Double.valueOf(indexString).doubleValue() - 1;
			double selected = selectedIndices.get(0).intValue();
			boolean isCorrect = answerIndex == selected;
			this.onAnswerChanged(isCorrect, (int)selected, question);
			if (!isCorrect) {
				playIncorrectSound();
				submitted = false;
				doneAnswering = true;
			} else {
				playCorrectSound();
				submitted = true;
				doneAnswering = true;
			}
		} else if (selectedIndices.size() > 0){
			// More than one answer
			boolean hasIncorrectAnswer = false;
			// Every pick gets its own mark. A single wrong pick makes the whole question
			// incorrect, and the number of picks is not compared with the number of answers here.
			for (int i = 0; i < selectedIndices.size(); i++) {
				double selected = 0;
				boolean isCorrect = false;
				for (Object answer : answers) {
					String indexString = answer.toString().trim();
					// Brackets are stripped so that an answer whose string form is "[3]" parses as
					// 3, which is answer index 2.
					indexString = indexString.replaceAll("\\[", "").trim();
					indexString = indexString.replaceAll("\\]", "").trim();
					final double answerIndex = Double.valueOf(indexString).doubleValue() - 1;
					selected = selectedIndices.get(i);
					isCorrect = answerIndex == selected;
					if (isCorrect) {
						break;
					}
					isCorrect = false;
				}
				if (isCorrect) {
					this.onAnswerChanged(isCorrect, (int)selected, question);
				} else {
					this.onAnswerChanged(isCorrect, (int)selected, question);
					hasIncorrectAnswer = true;
				}
			}
						
			if (hasIncorrectAnswer) {
				playIncorrectSound();
				submitted = false;
				doneAnswering = true;
				question.isCorrect = false;
			} else {
				playCorrectSound();
				submitted = true;
				doneAnswering = true;
				question.isCorrect = true;
			}
		}
			
		// After grading, the choices are locked, the question is marked played, and saveResponse
		// stores the selection.
		if (doneAnswering == true){
			// Reached only when at least one pick was graded. The context must implement
			// QuestionSelectListener, or the cast below throws.
			this.dimSelectedChoices();
			this.disableChoices();
			question.setPlayStatus(true);
			callback.onCheckBlocked();
			((QuestionSelectListener) context).onQuestionSelected(this.questionIndex);
			saveResponse();
		}
		
		return doneAnswering;
	}

	/**
	 * Restores the selected indices from the stored user responses once the
	 * question has been played or its answer is shown.
	 */
	@Override
	public void restoreUserResponses() {
		super.restoreUserResponses();
		final String selectedChoicesString = question.getUserResponses();
		if (question.getPlayStatus() || isAnswerShown()) {
			// extract and break array string in terms of their responses
			
			boolean withQuotes = selectedChoicesString.contains("\"");
			// Unquoted stored JSON such as [0,2] from saveResponse gives indices 0 and 2. A quoted
			// form such as ["1","3"] is read as 1-based and shifted to 0 and 2.
			String cleanedUpSelectedChoicesString = selectedChoicesString.replaceAll("\"", "");
			cleanedUpSelectedChoicesString = cleanedUpSelectedChoicesString.replaceAll("\\[", "").replaceAll("\\]", "");
			
			String[] selectedAnswerArray = cleanedUpSelectedChoicesString.split("(,)|(, )");
			this.selectedIndices.clear();
			for (int i = 0; i < selectedAnswerArray.length; i++) {
				int selectedAnswerIndex = 0;
				try {
					// An entry that does not parse is skipped, so an empty stored string restores
					// no entry.
					selectedAnswerIndex = Integer.parseInt(selectedAnswerArray[i].trim());
				} catch (NumberFormatException nfe) {
					continue;
				}
				if (withQuotes) {
					selectedAnswerIndex--;			}
				
				selectedIndices.add( new Integer(selectedAnswerIndex));
			}
			int selectedCount = selectedIndices.size();
			// Called whenever restoring runs, even if no entry parsed.
			callback.onReplayRequested();
		}
	}
	
	@Override
	public void resetQuestion() {
		super.resetQuestion();
		// Check marks are removed, the picks are cleared and reported to the listener, and the
		// stored responses for this question are deleted from the database.
		removeCheckMarks();
		highlighted = false;
		
		selectedIndices.clear();
		this.answerListener.onChoicesChanged(this.selectedIndices);
		this.resetChoiceViews();
		
		// delete from db
		VocabDatabase database = new VocabDatabase(context);
		database.deleteUserResponsesByQuestion(question.getqID());
		
		((QuestionSelectListener)context).onQuestionSelected(this.questionIndex);
	}
	
	@Override
	public void resetResponses() {
		super.resetResponses();
		// Unlike resetQuestion, this keeps the correct picks through rebuildSelection and clears
		// only the wrong ones.
		removeCheckMarks();
		rebuildSelection();
		highlighted = false;
		
		VocabDatabase database = new VocabDatabase(context);
		database.deleteUserResponsesByQuestion(question.getqID());
		
		((QuestionSelectListener)context).onQuestionSelected(this.questionIndex);
	}
	
	@Override
	public void saveResponse() {
		super.saveResponse();
		Gson gson = new Gson();
		// Gson writes the list as an unquoted array such as [0,2], which restoreUserResponses
		// reads back without the 1-based shift.
		String json = gson.toJson(selectedIndices);
		Log.v(ChoiceQuestionView.class.getName(), json);
		// Only a non-empty selection outside read-only mode is written to the database; it is
		// always kept on the question, which restores it when the question is shown again.
		if (selectedIndices.size() > 0 && readOnly == false) {
			VocabDatabase database = new VocabDatabase(context);
			database.saveUserResponse(question.getqID(), question.gettID(), json, isSubmitted());
		}
		this.question.setUserResponses(json);
	}
}

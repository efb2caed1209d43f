package app.quiz.question.view;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.database.VocabDatabase;
import bc.leg.us.R;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;

/**
 * Defines a spinner view to hold a fill-in-the-blanks question with a drop
 * down list for the selection
 */
public class SpinnerQuestionView extends QuestionView {

	public Spinner choiceSpinner;
	public ImageView resultIcon;
	public int spinnerWidth;
	public int spinnerHeight;
    public int selectedIndex = -1;
    public double answerValue;
    public boolean hasResponse;
    public boolean spinnerTouched;

	public SpinnerQuestionView(Context context, int width, int height,
														 AnswerListener ansListener, QuestionCallback callback, View layout, Question ques) {
		super(context, width, height, ansListener, callback, layout, ques);
	}

	public AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// Type has to be elaborated in order to apply textSize to the selected item.
			TextView selectedView = (TextView)parent.getChildAt(0);
			selectedView.setTextSize(18);

			// While the answer is shown, the programmatic selection of the correct option must not
			// overwrite the user's choice.
			if (!highlighted) {
				selectedIndex = position;
			}

            // Allow a check when the user changes the selection
            if (position != 0 && !stopped && (!hasResponse || spinnerTouched)) {
                // A check is allowed only for a real option, before toggleAnswer has run, and, once a
                // response was restored, only after the user has touched the spinner. This keeps
                // the setSelection calls made while restoring from allowing a check.
                callback.onCheckAllowed();
            }
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

    public boolean stopped = false;


    @Override
	public void addAnswerButton() {
        super.addAnswerButton();

        // Return if the question is already initialized
        if (initialized)
            return;

		renderRightColumn();

		// Add the prompt words to the prompt portion of the layout
		renderPrompt();

		renderLeftColumn();

		// Add a spinner for selecting a choice
		addChoiceSpinner();

        initialized = true;

		// Add an image view to display appropriate result icon if user selects
		// an answer
		resultIcon = new ImageView(context);
		rootLayout.addView(resultIcon);

        // Restore user previous responses
        restoreUserResponses();
	}

	// Set the result icon
	@Override
	public void onAnswerChanged(boolean isCorrect, int posChoice,
			Question questionObject) {
		if (isCorrect) {
			// display correct icon
			resultIcon.setImageResource(R.drawable.correct);

		} else {
			// display wrong icon
			resultIcon.setImageResource(R.drawable.wrong);
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 5000 is the id given to the choice spinner
		lp.addRule(RelativeLayout.ABOVE, 5000);
		// Since the spinner is centred, this left margin lines the icon up with its left edge. The
		// negative bottom margin pulls the icon down over the spinner's top half. For example,
		// viewWidth 600 and spinnerWidth 200 give a left margin of 200. spinnerWidth stays 0 until
		// the first layout pass.
		lp.setMargins((viewWidth - this.spinnerWidth) / 2, 0, 0,
				-(spinnerHeight / 2));
		resultIcon.setLayoutParams(lp);
        // In read-only mode the result stays hidden unless the answer is being shown.
        if (readOnly && !isAnswerShown()) {
            resultIcon.setVisibility(View.INVISIBLE);
        } else {
            resultIcon.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Add a spinner which displays the choice available for a drop list
	 * question
	 */
	public final void addChoiceSpinner() {

		// Design the question related view objects
		textQuestion.setTextSize(18);
		textQuestion.setLineSpacing(0, 1.2f);
		detailImage.setVisibility(View.GONE);

		// Add multiple options to the list

		ArrayList<BaseElement> thisChoice = question.getChoice();
		// Slot 0 holds the placeholder, so spinner position i shows choice i-1 and selectedIndex
		// and stored answers are 1-based. For example, three choices give an array of four with
		// real options at positions 1 to 3.
		String[] options = new String[thisChoice.size() + 1];
		options[0] = ""; // We need an empty placeholder here because the first
							// item in the list will not be displayed (it's
							// display view will be made GONE i.e. invisible) as
							// the user either has to make a choice by
							// selecting an option from the list or leave it
							// unanswered. Thus, we need an 'empty' option to
							// start with and this 'empty' option will serve as
							// a filler for the time being while the user is
							// selecting one of the remaining, noninvisible
							// options.

		int i = 1;
		for (BaseElement possChoice : thisChoice) {
			options[i] = possChoice.getData();
			i++;
		}

		// Use the Adapter to hide the first option
		HidingSpinnerAdapter sAdapter = new HidingSpinnerAdapter(context,
				R.layout.tv_spinner, options, 0);

		// Create the spinner view
		choiceSpinner = new Spinner(context);
		// The result icon is placed ABOVE this id in onAnswerChanged, so both places must use the
		// same value.
		choiceSpinner.setId(5000);
		rootLayout.addView(choiceSpinner);

		// Set the height of the spinner
		spinnerHeight = (int) context.getResources().getDimension(
				R.dimen.spinner_height);

		// Set layout parameters of the spinner
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, spinnerHeight);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.BELOW, choiceContainer.getId());
		lp.setMargins(0, 20, 0, 0);
		choiceSpinner.setLayoutParams(lp);

		// Setup adapter for the spinner
		choiceSpinner.setAdapter(sAdapter);

		// Trigger the selection of a new choice
		choiceSpinner.setOnItemSelectedListener(itemSelectedListener);

		// Record when spinner is touched
        choiceSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motionEvent) {
                spinnerTouched = true;
                // Returning false lets the spinner still handle the touch and open its list.
                return false;
            }
        });

		// Get spinner width for resultImage view positioning
		recordWidthOnLayout(choiceSpinner);
	}

	// Find the width of the view and assign it to 'spinnerWidth'
	public final void recordWidthOnLayout(final View view) {

		// Usual horrendously convoluted Android way to query on the size of
		// a view in its original size
		ViewTreeObserver.OnGlobalLayoutListener widthListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				// The measured width is only valid after layout. The listener removes itself, so
				// the width is recorded once.
				spinnerWidth = view.getMeasuredWidth();
				ViewTreeObserver obs = view.getViewTreeObserver();

				// Below API 16 only the older, deprecated method name exists.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeGlobalOnLayoutListener(this);
				} else {
					obs.removeOnGlobalLayoutListener(this);
				}
			}

		};

		// Attach the listener to the spinner
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(widthListener);
	}

	// Check the selected choice against the possible answers.
	@Override
	public boolean gradeAnswer(int posChoice) {

		// If an option was selected (as opposed to the first 'empty' option
		// which was used internally), proceed to find out if the selection
        if (selectedIndex == 0) {
            // The placeholder is never marked. An index of -1, meaning no selection yet, still
            // goes on to be marked.
            return false;
        }

		// was a correct one.

        boolean correct = true;

		@SuppressWarnings("rawtypes")
		ArrayList correctAnswer = question.getAnswers();

		// Consider the possible answers

		int currentAnswer = 0;
		// Each answer is parsed as a number after dropping brackets, so "[2]" gives 2.0 and
		// matches spinner position 2. A non-numeric answer throws NumberFormatException.
		for (Object eachAnswer : correctAnswer) {

			// Get the current possible answer
			answerValue = Double.parseDouble(eachAnswer.toString()
					.replace("[", "").replace("]", ""));

			// Is the selected choice, at the beginning of marking, correct?
			boolean isCorrect = selectedIndex == answerValue;


			choiceSpinner.setEnabled(false);
			onAnswerChanged(isCorrect, currentAnswer, question);

			// The selection counts as correct only if it equals every listed answer. An empty
			// answer list counts as correct, and the icon reflects the last answer checked.
			if (!isCorrect) {
                correct = false;
			}

			currentAnswer++;
		}

        if (correct) {
            playCorrectSound();
            submitted = true;
            question.isCorrect = true;

        } else {
            playIncorrectSound();
            submitted = false;
            question.isCorrect = false;
        }
        question.setPlayStatus(true);

        // Mark this question as selected
        ((QuestionSelectListener) context).onQuestionSelected(questionIndex);

        // Record user responses
        saveResponse();

		// Always send next question request
        callback.onCheckBlocked();

        return true;
	}

    @Override
    public void toggleAnswer() {
        super.toggleAnswer();

        // Demonstrate answer
        stopped = true;
        // Each call toggles between showing the correct option and restoring the user's selection.
        // answerValue is whatever gradeAnswer parsed last.
        highlighted = !highlighted;
        if (highlighted) {
            resultIcon.setVisibility(View.INVISIBLE);
            choiceSpinner.setSelection((int) answerValue);
            callback.onHintChanged(true);
        } else {
            resultIcon.setVisibility(View.VISIBLE);
            choiceSpinner.setSelection(selectedIndex);
            callback.onAnswered();
            callback.onHintChanged(false);
        }
    }

    @Override
    public void restoreUserResponses() {
        super.restoreUserResponses();

        String selectedAnswer = question.getUserResponses();

        // A response is restored only if the question was played or the answer is shown.
        if (!question.getPlayStatus() && !isAnswerShown()) {
            hasResponse = false;
            return;

        } else {

            // Positive (provided) user response
            hasResponse = true;
            int index;
            String raw = selectedAnswer.replaceAll("\"", "")
                    .replaceAll("\\[", "").replaceAll("\\]", "");

            // "[3, 1]" becomes "3, 1", then ["3", " 1"]. Only the first value is used, after
            // trimming. A non-integer leaves selectedIndex unchanged.
            String[] result = raw.split("(,)|(, )");

            if (result.length > 0) {
                raw = result[0].trim();
                try {
                    index = Integer.parseInt(raw);
                    selectedIndex = index;
                    choiceSpinner.setSelection(index);

                } catch (Exception e) {
                    // User response is not an integer
                }
            }

            // Initiate replay
            callback.onReplayRequested();
        }
    }

    @Override
    public void resetQuestion() {
        super.resetQuestion();
        choiceSpinner.setEnabled(true);
        resultIcon.setImageBitmap(null);
        resultIcon.setVisibility(View.INVISIBLE);
        choiceSpinner.setSelection(0);
        question.setPlayStatus(false);
        stopped = false;
    }

    @Override
    public void saveResponse(){

        List<Integer> answerList = new ArrayList<Integer>(1);

        // Since SpinnerQuestionView only takes one answer, we save
        // a value with one element in the array
        int currentAnswer = selectedIndex;
        answerList.add(new Integer(currentAnswer));

        // Every response is kept on the question, which restores it when the question is shown
        // again. A real option outside read-only mode is also saved to the database in the "[n]"
        // form that restoreUserResponses parses.
        if (selectedIndex == 0 || readOnly) {
            question.setUserResponses(answerList.toString());

        } else {
            // Answer this question
            VocabDatabase vocabDatabase = new VocabDatabase(context);
            vocabDatabase.saveUserResponse(question.getqID(), question.gettID(), answerList.toString(), isSubmitted());
            question.setUserResponses(answerList.toString());

        }
    }

    public class HidingSpinnerAdapter extends ArrayAdapter<String> {

		public int hiddenPos;

		public HidingSpinnerAdapter(Context context, int textViewResourceId,
				String[] objects, int pos) {
			super(context, textViewResourceId, objects);
			this.hiddenPos = pos;
		}

		// Hide the the 'hiddenPos' view in the spinner's drop down list
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			View v;

			// The hidden row gets a fresh GONE view, and real rows pass null instead of
			// convertView so a recycled GONE view is never reused for a visible row.
			if (position == hiddenPos) {
				// Return a dummy (invisible) view for the one we want to hide
				TextView tv = new TextView(getContext());
				tv.setVisibility(View.GONE);
				v = tv;
			} else {
				// We aren't hiding this row. Return the real view
				v = super.getDropDownView(position, null, parent);
			}

			return v;
		}
	}
}

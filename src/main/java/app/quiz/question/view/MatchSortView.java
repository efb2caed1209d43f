/*
 * Shows a matching or reordering question as two overlapping single-column grids of copied
 * choices. setupGrids builds and shuffles the user's draggable choice grid and keeps an unshuffled
 * answer grid. addAnswerButton lays out prompt, optional right-column labels or question text and
 * both grids, then restores any saved order. gradeAnswer compares the choice grid position by
 * position with question.getChoice(), marks each item "1" or "0" and saves the order as JSON,
 * which restoreUserResponses parses back. The responsesLoaded flag is shared by these steps: it
 * gates grading and database writes, and drag events, restore, reset and grading change it.
 */
package app.quiz.question.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.database.VocabDatabase;
import app.quiz.fragment.grid.DynamicAdapter;
import bc.leg.us.R;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;

import org.askerov.dynamicgrid.DynamicGridView;

public class MatchSortView extends QuestionView {
	public static final String TAG = "MatchSortView";
	/**
	 * choiceGrid holds the user's arrangement; answerGrid holds the choices in
	 * question.getChoice() order and is shown in place of choiceGrid while the answer is
	 * highlighted.
	 */
	public DynamicGridView choiceGrid, answerGrid;
	public DynamicAdapter choiceAdapter, answerAdapter;
	public LinearLayout contentLayout;
	/**
	 * With one column, row i of the choice grid is the item that gradeAnswer compares with choice
	 * i.
	 */
	public int numColumns = 1;
	/**
	 * Set by computeItemWidth as the measured width of the longest text divided by minCellDp in
	 * pixels, rounded up.
	 */
	public int textLineCount;
	public ScrollView scrollView;
	/**
	 * Computed in addChoiceViews and used as the height of both grids and of contentLayout.
	 */
	public int gridHeight;
	public boolean dragging, reordering;
	/**
	 * While false, gradeAnswer returns false without grading, and saveResponse keeps responses
	 * only on the question object.
	 */
	public boolean responsesLoaded;
	public TextView questionText;

	/**
	 * Sizes in dp; computeItemWidth overwrites minCellDp with its pixel value.
	 */
	public int minCellDp = 99;
	/**
	 * Row height is maxItemDp when the longest text needs more than one cell width, fallbackDp
	 * when it fits in one.
	 */
	public int maxItemDp = 100;
	public int fallbackDp = 65;
	public int itemWidth;
	public boolean editMode;
	/**
	 * Cleared by renderRightColumn for matching questions, so addChoiceViews aligns the grids
	 * right, beside the labels.
	 */
	public boolean leftItemsShown = true;
	public int statusBarHeight = 0;

	public MatchSortView(Context context, int width, int height, AnswerListener answerListener, QuestionCallback viewCallback, View contentView, Question q) {
		super(context, width, height, answerListener, viewCallback, contentView, q);

		// getIdentifier returns 0 when the dimen is not found, so statusBarHeight then stays 0.
		int resourceId = this.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = this.context.getResources().getDimensionPixelSize(resourceId);
		}
	}

	/**
	 * Uses only the first command label, and only when its type is "text" in any case; "<br />"
	 * tags become newlines before HTML parsing. With no labels the prompt is hidden; a non-text
	 * first label leaves it unchanged.
	 */
	@Override
    public void renderPrompt() {
		if (commandLabels.size() > 0) {
			BaseElement prompt = commandLabels.get(0);
			if (prompt.getType().equalsIgnoreCase("text")) {
				String html = prompt.getData();
				html = html.replace("<br />", "\n");

				promptView.setText(Html.fromHtml(html));
				Log.i(TAG, "setRubric # getLineCount: " + String.valueOf(promptView.getLineCount()));
				promptView.getLineCount();
			}
		}
		else {
			promptView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call flips highlighted. Showing swaps in the answer grid and blocks reset; hiding
	 * regrades and swaps back only when the question has been played, otherwise visibility stays
	 * as it was. Both grids end disabled and unfocusable either way, and scrollToTop runs again
	 * 200 ms later through a Handler on the calling thread's looper.
	 */
	@Override
    public void toggleAnswer() {
		super.toggleAnswer();
		highlighted = !highlighted;
		if (highlighted) {
			answerGrid.setVisibility(View.VISIBLE);
			choiceGrid.setVisibility(View.INVISIBLE);
			callback.onResetBlocked();
			callback.onHintChanged(true);
		} else {
			if(question.getPlayStatus()) {
				gradeAnswer(questionIndex);
				choiceGrid.setVisibility(View.VISIBLE);
				answerGrid.setVisibility(View.INVISIBLE);
				callback.onAnswered();
				callback.onHintChanged(false);
			}
		}
		choiceGrid.setEnabled(false);
		answerGrid.setEnabled(false);
		choiceGrid.scrollTo(0, 0);
		answerGrid.scrollTo(0, 0);
		answerGrid.setFocusable(false);
		choiceGrid.setFocusable(false);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				scrollToTop();
        	}
		}, 200);
		promptView.requestFocus();
	}

	/**
	 * Builds the layout on the first call only; later calls just regrade and scroll up. The order
	 * matters: setupGrids sets reordering and itemWidth, which renderRightColumn and
	 * addChoiceViews read; contentLayout must exist before labels are added to it; questionText
	 * must exist before addChoiceViews places grids below it; restoreUserResponses writes into
	 * choiceAdapter items, so it runs last.
	 */
	@Override
    public void addAnswerButton() {
		super.addAnswerButton();
		if (initialized) {
			gradeAnswer(questionIndex);
			scrollToTop();
			return;
		} else {
			initialized = true;
		}

		setupGrids();

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// For REORDERING, contentLayout is created but never attached to rootLayout.
		if(!question.getQuestionType().equalsIgnoreCase("REORDERING")){
			renderRightColumn();
			rootLayout.addView(contentLayout);
		}
		
		// The first question-body element is shown as plain text, without HTML parsing, under
		// tv_question; addChoiceViews then places the grids below it.
		if(reordering){
			ArrayList<BaseElement> choice = question.getQuestionBody();
			if (choice.size() > 0) {
				String questionStr = choice.get(0).getData();
				questionText = new TextView(context);
				questionText.setText(questionStr);
				questionText.setId(232323);
				RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rParam.addRule(RelativeLayout.BELOW, rootLayout.findViewById(R.id.tv_question).getId());
				rParam.addRule(RelativeLayout.ALIGN_LEFT, rootLayout.findViewById(R.id.tv_question).getId());
				rParam.addRule(RelativeLayout.ALIGN_RIGHT, rootLayout.findViewById(R.id.tv_question).getId());
				int padding = dpToDensityPx(10);
				rParam.setMargins(padding, padding, padding, padding);
				rootLayout.addView(questionText);
				questionText.setLayoutParams(rParam);
			}
		}
		addChoiceViews();
		choiceGrid.measure(0, 0);
        // contentLayout is half the view width and gridHeight tall, with 20 dp side margins, below
        // tv_question.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth / 2, gridHeight);

        params.addRule(RelativeLayout.BELOW, rootLayout.findViewById(R.id.tv_question).getId());
        int padLeft = dpToPx(20);

		params.setMargins(padLeft, 0, padLeft, 0);
		contentLayout.setLayoutParams(params);
		renderPrompt();

		restoreUserResponses();
		if (isAnswerShown()) {
			choiceGrid.setEnabled(false);
		}
	}

	/**
	 * Picks the longest text by character count across choices and question body; ties keep the
	 * earlier item and, across lists, the choice. At least one of the two lists must be non-empty,
	 * since index -1 is read otherwise. Example at density 2: minCellDp 99 becomes 198 px; a text
	 * measured at 250 px gives ceil(250/198) = 2, so itemWidth = dpToDensityPx(100); a 150 px text
	 * gives 1 and dpToDensityPx(65).
	 */
	public final void computeItemWidth() {
		ArrayList<BaseElement> choices = question.getChoice();
		ArrayList<BaseElement> answers = question.getQuestionBody();

		int longestChoice = 0, longestChoiceIndex = -1;
		for (int i = 0; i < choices.size(); i++ ) {
			String choice = choices.get(i).getData();
			if (longestChoice == 0) {
				longestChoice = choice.length();
				longestChoiceIndex = i;
			} else if (longestChoice < choice.length()) {
				longestChoice = choice.length();
				longestChoiceIndex = i;
			}
		}

		int longestAnswer = 0, longestAnswerIndex = -1;
		for (int i = 0; i < answers.size(); i++ ) {
			String answer = answers.get(i).getData();
			if (longestAnswer == 0) {
				longestAnswer = answer.length();
				longestAnswerIndex = i;
			} else if (longestAnswer < answer.length()) {
				longestAnswer = answer.length();
				longestAnswerIndex = i;
			}
		}

		TextView textView = new TextView(context);
		if (longestChoice < longestAnswer) {
			textView.setText(answers.get(longestAnswerIndex).getData());
		} else {
			textView.setText(choices.get(longestChoiceIndex).getData());
		}

		int padding = dpToDensityPx(5);
		textView.setPadding(padding, padding, padding, padding);
		// measure(0, 0) passes UNSPECIFIED for both sides, so the width is the text's unwrapped
		// width plus padding.
		textView.measure(0, 0);
		int textWidth = textView.getMeasuredWidth();

		Resources r = context.getResources();
		float px = minCellDp * (r.getDisplayMetrics().density);
		// From here minCellDp holds pixels.
		minCellDp = (int) px;
		textLineCount = (int) Math.ceil((double) textWidth / (double) minCellDp);
		if (textLineCount == 1) {
			itemWidth = dpToDensityPx(fallbackDp);
		} else {
			itemWidth = dpToDensityPx(maxItemDp);
		}
	}

	/**
	 * Scales by the physical horizontal dpi rather than the density bucket, then rounds; with xdpi
	 * 320, 10 gives 20 px.
	 */
	public final int dpToDensityPx(int value) {
		Resources r = context.getResources();
		float scale = (r.getDisplayMetrics().xdpi / 160f);
		return Math.round(value * scale);
	}

	/**
	 * Each adapter gets its own copies of every choice, so marks written on choice items leave the
	 * answer grid and question.getChoice(), the grading reference, untouched. Only the choice list
	 * is shuffled at the end, giving a scrambled start while the answer grid keeps question order.
	 * A press on an item before the question is played starts a drag; a drop ends edit mode.
	 */
	public final void setupGrids() {
		List<Object> data = new ArrayList<>();
		List<Object> answerItems = new ArrayList<>();
		for (int i = 0; i < question.getChoice().size(); i++) {
			BaseElement element = question.getChoice().get(i);
			BaseElement choiceCopy = new BaseElement();
			BaseElement answerCopy = new BaseElement();
			choiceCopy.setData(element.getData());
			choiceCopy.setType(element.getType());
			answerCopy.setData(element.getData());
			answerCopy.setType(element.getType());
			data.add(choiceCopy);
			answerItems.add(answerCopy);
		}

		ArrayList<BaseElement> choice = question.getQuestionBody();

		if(question.getQuestionType().equalsIgnoreCase("REORDERING")){
			reordering = true;
		}else{
			reordering = false;
		}
		choiceAdapter = new DynamicAdapter(context, data, numColumns, reordering);
		answerAdapter = new DynamicAdapter(context, answerItems, numColumns, reordering);
		// Status display follows isAnswerShown, but any editable view turns it on regardless.
		choiceAdapter.setShowStatus(isAnswerShown());
		if(!readOnly){
			choiceAdapter.setShowStatus(true);
		}
		//If there is no left column
		if (choice.size() <= 0) {
			choiceAdapter.setEndAligned();
			answerAdapter.setEndAligned();
		}
		choiceGrid = new DynamicGridView(context);
		answerGrid = new DynamicGridView(context);

		choiceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		choiceGrid.setEditModeEnabled(false);
		choiceGrid.setNumColumns(numColumns);
		choiceGrid.setColumnWidth(GridView.AUTO_FIT);

		answerGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		answerGrid.setEditModeEnabled(false);
		answerGrid.setNumColumns(numColumns);
		answerGrid.setColumnWidth(GridView.AUTO_FIT);

		if(question.getQuestionType().equalsIgnoreCase("REORDERING")){
			reordering = true;
			choiceAdapter.setHalfWidth();
			answerAdapter.setHalfWidth();
		}

		choiceGrid.setAdapter(choiceAdapter);
		answerGrid.setAdapter(answerAdapter);

		computeItemWidth();

		// itemWidth serves as the row height of both adapters.
		choiceAdapter.setRowHeight(itemWidth);
		choiceAdapter.notifyDataSetChanged();

		answerAdapter.setRowHeight(itemWidth);

		//if just right column
		if (choice.size() <= 0) {
			choiceAdapter.setEndAligned();
		}

		choiceGrid.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragPositionsChanged(int originalPosition, int currentPosition) {
				Log.d(TAG, String.format("drag item position changed from %d to %d", originalPosition, currentPosition));
				choiceAdapter.notifyDataSetChanged();
			}
			@Override
			public void onDragStarted(int position) {
				Log.d(TAG, "drag started at position "+position);
			}
		});
		choiceGrid.setOnDropListener(new DynamicGridView.OnDropListener() {
			@Override
			public void onActionDrop() {
				choiceGrid.stopEditMode();
				editMode = false;
				choiceGrid.setEditModeEnabled(false);
				dragging = false;
				choiceAdapter.notifyDataSetChanged();
			}
		});
		// Returning false lets the grid still handle every touch itself.
		choiceGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		choiceAdapter.setListener(new DynamicAdapter.ItemTouchListener() {
			@Override
			public void onItemPress(int position) {
				// Once played, presses do nothing; otherwise a press also reports to the callback
				// that checking is allowed.
				if(!question.getPlayStatus()) {
					dragging = true;
					choiceGrid.setEditModeEnabled(true);
					choiceGrid.setPositionDrag(position);
					choiceGrid.setWobbleInEditMode(false);
					choiceGrid.startEditMode();
					callback.onCheckAllowed();
					callback.onAnswered();
				}
			}
			@Override
			public void onItemRelease() {
				choiceGrid.setEditModeEnabled(false);
			}
		});
		choiceGrid.setOnEditModeChangeListener(new DynamicGridView.OnEditModeChangeListener() {
			@Override
			public void onEditModeChanged(final boolean inEditMode) {
				// Any edit-mode change, start or end, marks responses loaded, so the first drag
				// enables grading.
				responsesLoaded = true;
				choiceAdapter.notifyDataSetChanged();
			}
		});
		// Shuffles the list returned by getItems; the answer adapter stays in choice order.
		Collections.shuffle(choiceAdapter.getItems());
	}

	/**
	 * Rounds to nearest by adding 0.5 before truncation; at density 2.75, 10 dp gives 27.5 + 0.5 =
	 * 28 px.
	 */
	public final int dpToPx(int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int px = (int) (dp * displayMetrics.density + 0.5);
		return px;
	}

	//Scrolls the enclosing scroll view back to the top
	public void scrollToTop() {
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
	}

	/**
	 * A null view keeps the previous scroll view; a view that is not a ScrollView throws
	 * ClassCastException.
	 */
	public void setScrollView(View view) {
		if (view != null) {
			scrollView = (ScrollView)view;
		}
	}

	public void enableDragMode() {
		choiceAdapter.setShowStatus(true);
	}

	/**
	 * Marks each choice item with its result;
	 * results[i] belongs to the item at position i
	 */
	public final void applyResults(int[] results) {
		// Read-only views only receive marks while the answer is shown.
		if (readOnly && !isAnswerShown()) {
			return;
		}
		// results must not be longer than the adapter's item count.
		for (int i = 0; i < results.length; i++) {
			int newIndex = results[i];
			BaseElement e = (BaseElement) choiceAdapter.getItem(i) ;
			e.setType(newIndex+"");
		}
		choiceAdapter.notifyDataSetChanged();
	}

	/**
	 * Compares item i of the choice grid with question choice i after trimming, ignoring case.
	 * Example: choices A, B, C placed as A, C, B give results 1, 0, 0, so the incorrect sound
	 * plays and submitted is false. Afterwards the question is marked played, the Context, which
	 * must implement QuestionSelectListener, is notified, and the order is saved.
	 */
	@Override
	public boolean gradeAnswer(int index) {
		if (!responsesLoaded) return false;

		ArrayList<BaseElement> leftChoices = question.getChoice();
		// One result per question choice; the choice adapter needs at least that many items.
		int results[] = new int[leftChoices.size()];
		boolean hasError = false;
		for (int i=0; i<leftChoices.size(); i++) {
			BaseElement expected = leftChoices.get(i);
			BaseElement placed = (BaseElement) choiceAdapter.getItem(i);
			String chosen = placed.getData();
			String correct = expected.getData();
			if (chosen.trim().equalsIgnoreCase(correct.trim())) {
				placed.setType("1");
				results[i] = 1;
			} else {
				placed.setType("0");
				results[i] = 0;
				hasError = true;
			}
		}

		applyResults(results);

		if (hasError) {
			playIncorrectSound();
			this.submitted = false;
			question.isCorrect = false;
		} else {
			playCorrectSound();
			this.submitted = true;
			question.isCorrect = true;
		}

		choiceGrid.setEnabled(false);
		callback.onCheckBlocked();
		if (responsesLoaded) {
			question.setPlayStatus(true);
			((QuestionSelectListener) context).onQuestionSelected(questionIndex);
			saveResponse();
		}
		return true;
	}

	@Override
	public void addChoiceViews() {
		detailImage.setVisibility(View.GONE);

		int height = 0;
		int total = question.getChoice().size();
		// Each row takes itemWidth plus 10 dp.
		height = itemWidth + dpToPx(10);

		// Starts from the view height minus twice the status bar and 107 density-scaled px, then
		// grows to fit every row plus 50 dp. Example at density 2: itemWidth 200 gives 220 per
		// row; 6 choices need 1320, so a 1100 start becomes 1320 + 100 = 1420.
		gridHeight = viewHeight - statusBarHeight * 2 - dpToDensityPx(107);
		int fullHeight = (height * total);
		if (gridHeight < fullHeight) {
			gridHeight = fullHeight + dpToPx(50);
		}
		RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(viewWidth, gridHeight);
		rParam.setMargins(0, 0, 0, 0);
	    RelativeLayout.LayoutParams canvasParam = new RelativeLayout.LayoutParams(viewWidth, gridHeight);
	    canvasParam.setMargins(0, 0, 0, 0);

	    // Centered when there is no label column or for reordering; otherwise right aligned beside
	    // contentLayout.
	    if(leftItemsShown || reordering){
		    rParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    	canvasParam.addRule(RelativeLayout.CENTER_HORIZONTAL);	    
	    }else{
		    rParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    canvasParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    }
	    // Grids go below the reordering text when it exists, otherwise below tv_question.
	    if(questionText != null){
		    rParam.addRule(RelativeLayout.BELOW, questionText.getId());
		    canvasParam.addRule(RelativeLayout.BELOW, questionText.getId());
	    }else{
	    	rParam.addRule(RelativeLayout.ALIGN_TOP, contentLayout.getId());
			canvasParam.addRule(RelativeLayout.ALIGN_TOP, contentLayout.getId());
			canvasParam.addRule(RelativeLayout.ALIGN_BOTTOM, contentLayout.getId());
			rParam.addRule(RelativeLayout.BELOW, rootLayout.findViewById(R.id.tv_question).getId());
			canvasParam.addRule(RelativeLayout.BELOW, rootLayout.findViewById(R.id.tv_question).getId());
	    }
		
		// The answer grid is added first, so the choice grid draws over it where both are visible.
		rootLayout.addView(answerGrid);
		rootLayout.addView(choiceGrid);
		rootLayout.setPadding(0, 0, 0, 0);
		rootLayout.measure(0, 0);

		// Both grids share one LayoutParams and so occupy the same area.
		answerGrid.setLayoutParams(canvasParam);
		choiceGrid.setLayoutParams(canvasParam);
		// The answer grid stays hidden until toggleAnswer swaps the two grids.
		answerGrid.setVisibility(View.GONE);

		choiceGrid.setVerticalScrollBarEnabled(false);
		answerGrid.setVerticalScrollBarEnabled(false);
		choiceGrid.setHorizontalScrollBarEnabled(false);
		answerGrid.setHorizontalScrollBarEnabled(false);
		
		scrollToTop();
	}


	@Override
	public void renderRightColumn() {
		ArrayList<BaseElement> choice = question.getQuestionBody();
		if(!question.getQuestionType().equalsIgnoreCase("REORDERING")){
			leftItemsShown = false;
			for (BaseElement el : choice) {
				RelativeLayout viewWrapper = new RelativeLayout(context);
				LayoutInflater reorderInflator = LayoutInflater.from(context);
				View inflatedView = reorderInflator.inflate(R.layout.item_grid_left,  viewWrapper, true);
				TextView choiceTV = (TextView)inflatedView.findViewById(R.id.item_tv);
				String text = el.getData();
				choiceTV.setText(text);
				choiceTV.setTextSize(16);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemWidth);
				int padding = dpToPx(5);
				params.setMargins(0, padding, 0, padding);
				choiceTV.setLayoutParams(params);
				choiceTV.setGravity(Gravity.CENTER_VERTICAL);

				// Remove from other views if attached
				ViewGroup parentView = (ViewGroup) inflatedView.getParent();
				if (parentView != null) { parentView.removeView(inflatedView); }

				contentLayout.addView(inflatedView);
			}

		}
	}


	@Override
	public void restoreUserResponses() {
		super.restoreUserResponses();
		String userRes = question.getUserResponses();
		// Saved responses are only applied once the question was played or the answer is shown.
		// They count as loaded only once played; otherwise gradeAnswer refuses to check.
		if (!question.getPlayStatus() && !isAnswerShown()) {
			responsesLoaded = false;
		} else {
            String tempStr = "";
            try {
                JsonParser parser = new JsonParser();
                // Clean up
                userRes = userRes.replaceAll("\\[", "");
                userRes = userRes.replaceAll("\\]", "");
                // Splits only between two objects, so a comma inside an item's text stays; the
                // space after the comma is left on the next piece, and the trim below removes it.
                String regex = "(?<=\\}),(?=\\s*\\{)";
                String responses[] = userRes.split(regex);
                // create element after element, by getting nested element data
                for (int i = 0; i < responses.length; i++) {
                    // Kept so the parse-error handler can write the piece that failed.
                    tempStr = responses[i];
                    JsonObject e = parser.parse(responses[i].trim()).getAsJsonObject();
                    String data = e.get("data").getAsString();

                    ArrayList<BaseElement> originalQielements = question.getChoice();
                    //If elements equal, set it to 1. else 0.
                    String boo = "0";
                    if (originalQielements.get(i).getData().equalsIgnoreCase(data)) {
                        boo = "1";
                    }
                    BaseElement testElement = (BaseElement) choiceAdapter.getItem(i);
                    testElement.setData(data);
                    testElement.setType(boo);
                }

                if (!question.getQuestionType().equalsIgnoreCase("REORDERING")) {
                    reordering = false;
                } else {
                    reordering = true;
                    choiceAdapter.setHalfWidth();
                    answerAdapter.setHalfWidth();
                }


                // A saved order shown only because the answer is visible does not enable grading.
                responsesLoaded = question.getPlayStatus();
                callback.onReplayRequested();
                choiceAdapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
                File test = new File("sdcard/tempMatchSort.text");
                try {
                    test.createNewFile();
                } catch (IOException createError) {
                    e.printStackTrace();
                }
                try {
                    org.apache.commons.io.FileUtils.writeStringToFile(test, tempStr + "userResponses \n" + e.toString(), "utf-8");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                File test = new File("sdcard/tempMatchSort.text");
                try {
                    test.createNewFile();
                } catch (IOException createError) {
                    e.printStackTrace();
                }
                try {
                    org.apache.commons.io.FileUtils.writeStringToFile(test, userRes + "\n" + e.toString(), "utf-8");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        }
	}

	@Override
	public void resetQuestion() {
		super.resetQuestion();
		responsesLoaded = false;
		question.setPlayStatus(false);
		List<Object> temp = choiceAdapter.getItems();
		for (int i = 0; i < temp.size(); i++) {
			BaseElement el = (BaseElement) choiceAdapter.getItem(i);
			el.setType("Text");
		}
		Collections.shuffle(temp);
		Handler handler = new Handler();

		choiceGrid.setEnabled(true);
		choiceGrid.setEditModeEnabled(true);
		choiceAdapter.notifyDataSetChanged();
	}

	@Override
	public void resetResponses() {
		super.resetResponses();
		responsesLoaded = false;
		question.setPlayStatus(false);
		List<Object> temp = choiceAdapter.getItems();
		List<String> items = new LinkedList();
		for (int i = 0; i < temp.size(); i++) {
			BaseElement el = (BaseElement) temp.get(i);
			if (el.getType().equalsIgnoreCase("0")) {
				items.add(el.getData());
			}
			el.setType("Text");
		}
		if (items.size() > 2) {
			for (int i = 0, j = 0; i < temp.size(); i++) {
				BaseElement el = (BaseElement) temp.get(i);
				if (items.contains(el.getData())) {
					try {
						el.setData(items.get(j));
					} catch (IndexOutOfBoundsException e) {
					}
					j++;
				}
			}
		}
		choiceGrid.setEnabled(true);
		choiceGrid.setEditModeEnabled(true);
		choiceAdapter.notifyDataSetChanged();
		// With no wrong items left, a check is allowed and the responses count as loaded again.
		if(items.size() <= 0){
			callback.onCheckAllowed();
			responsesLoaded = true;
		}
	}
	
	@Override
	public void saveResponse(){
		super.saveResponse();
		List<JsonObject> responses = new ArrayList<>();
		List<Object> temp = choiceAdapter.getItems();
		for (int i = 0; i < temp.size(); i++) {
			Object obj = temp.get(i);
			if(obj instanceof BaseElement){
		        BaseElement el = (BaseElement) obj;
		        JsonObject jsonObject = new JsonObject();
		        jsonObject.addProperty("data", el.getData());
		        responses.add(jsonObject);
			}
		}
		// ArrayList.toString gives "[a, b]". restoreUserResponses strips the brackets and splits
		// on the commas between the objects, so the two must keep the same shape.
		String responseStr = responses.toString();
		Log.v(MatchSortView.class.getName(), responseStr);
		// Responses are written to the database only once loaded and when editable. They always
		// stay on the question object, which restores them when the question is shown again.
		if (responsesLoaded && !readOnly) {
			new VocabDatabase(context).saveUserResponse(question.getqID(), question.gettID(), responseStr, isSubmitted());
			question.setUserResponses(responseStr);
		}
		else {
			question.setUserResponses(responseStr);
		}
	}

	@Override
	public void renderLeftColumn() {
		super.renderLeftColumn();
	}

}

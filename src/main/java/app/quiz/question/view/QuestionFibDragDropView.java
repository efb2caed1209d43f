/*
 * Renders a fill-in-the-blank question: the prompt is wrapped into rows with tappable gaps, and
 * the choices sit in a grid below. In a question with several gaps, a gap is filled by tapping a
 * choice and a gap in either order. The constructor measures the longest choice to size the gaps
 * and turns the stored answers into 1-based choice indices in correctIndices. addAnswerButton
 * builds the layout once and then calls restoreUserResponses to refill gaps from the saved index
 * list. gradeAnswer compares gap text with correctIndices, marks each gap, locks the question
 * through its play status and calls saveResponse, which writes the gap contents back as a JSON
 * list of choice indices. A gap view's tag holds its committed text, or "gap" when empty, which
 * toggleAnswer uses to restore text after showing the hint.
 */
package app.quiz.question.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.database.VocabDatabase;
import bc.leg.us.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;

public class QuestionFibDragDropView extends QuestionView {

    public LayoutInflater inflater;

    /**
     * Width in pixels given to every gap: the measured width of the longest choice text plus two
     * average characters.
     */
    public float gapWidth;
    /**
     * Average character width of the longest choice, its measured width divided by its length;
     * renderRightColumn multiplies it by a word's length to estimate how much room the word needs.
     */
    public float charWidth;
    /**
     * The gap tapped first while a choice is awaited; it stays dimmed until a choice fills it or
     * another gap replaces it.
     */
    public TextView selectedGap;
    /**
     * The choice tapped most recently; when choiceSelected is set, a following gap tap copies its
     * text into that gap.
     */
    public TextView selectedChoice;
    /**
     * True while a gap has been tapped and awaits a choice; the choice branch of the click
     * listener fills a gap only when this is set.
     */
    public boolean draggingGap;
    public ArrayList<View> choiceViews;
    public View currentGapView;
    /**
     * The text view that prompt words are currently appended to during layout; createTextView
     * replaces it on each call.
     */
    public TextView currentText;
    public ArrayList<LinearLayout> choiceRows;
    public float gapSpacing;
    /**
     * Choice text put into the only gap when the question has one answer; toggleAnswer writes it
     * back when the hint is hidden.
     */
    public String singleGapAnswer;
    /**
     * Gap views keyed by the question index as a decimal string, filled at the end of
     * renderRightColumn and read by clearGaps.
     */
    public HashMap<String, ArrayList<View>> gapsByQuestion = new HashMap<>();
    /**
     * True when restoreUserResponses ran for an already played question; it lets gradeAnswer grade
     * even though no gap was filled in this session.
     */
    public boolean showingResponses;
    /**
     * Appended to in renderRightColumn and never recreated, unlike gapViews; saveResponse,
     * restoreUserResponses and the hiding path of toggleAnswer iterate this list.
     */
    public ArrayList<View> allGapViews = new ArrayList<>();
    public boolean choiceSelected;
    public int currentRowWidth = 0;
    /**
     * 1-based choice indices of the correct answers, in gap order. A list-valued answer adds
     * several entries, which makes this list longer than the answers list and switches gradeAnswer
     * to accepting any listed choice in any gap.
     */
    public ArrayList<Integer> correctIndices;

    /**
     *  Fill in the blank with drag and drop layout
     */
    public QuestionFibDragDropView(Context context, int width, int height,
                                   AnswerListener answerListener, QuestionCallback callback, View rootLayout, Question question) {
        super(context, width, height, answerListener, callback, rootLayout, question);

        // An invisible TextView at the same text size as the gaps is added to the root layout only
        // so its paint can measure the longest choice.
        TextView temp = new TextView(context);
        String str = this.longestChoiceText;
        temp.setText(str);
        temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_fib_size));
        this.rootLayout.addView(temp);
        temp.setVisibility(View.INVISIBLE);
        Rect bound = new Rect();
        Paint textPaint = temp.getPaint();
        textPaint.getTextBounds(str, 0, str.length(), bound);
        gapWidth = bound.width();
        // Example: a 10-character longest choice measured at 200 px gives charWidth 20 and a
        // gapWidth of 240.
        charWidth = gapWidth / str.length();
        gapWidth += charWidth * 2;
        gapSpacing = context.getResources().getDimension(R.dimen.fib_space_row);
        setChoiceClickListener(gapChoiceClickListener);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        float marginFloat = context.getResources().getDimension(R.dimen.margin_content);
        Math.ceil(marginFloat);

        // Correct answers are stored as 1-based choice indices. A string answer that isn't a
        // number names its choice by text and counts as that choice's index; one that names no
        // choice ends parsing at that point.
        List<Object> correctChoices = this.question.getAnswers();
        correctIndices = new ArrayList<>();
        try {
            Object o;
            for (Object correctChoice : correctChoices) {
                o = correctChoice;
                if (o instanceof String) {
                    int correctNum = choiceNumber((String) o);
                    correctIndices.add(correctNum);
                } else if (o instanceof List) {
                    for (Object choiceAnswer : (List<?>) o) {
                        correctIndices.add(choiceNumber(choiceAnswer.toString()));
                    }
                } else if (o instanceof JsonElement){
                    // A JSON array adds one index per element, in order, and a single JSON value
                    // adds one. Both are read with getAsInt directly, so unlike plain strings they
                    // are not matched against choice text.
                    if (((JsonElement) o).isJsonArray()) {
                        for (JsonElement choiceAnswer : ((JsonElement) o).getAsJsonArray()) {
                            int correctNum = choiceAnswer.getAsInt();
                            correctIndices.add(correctNum);
                        }
                    }
                    else {
                        int correctNum = ((JsonElement) o).getAsInt();
                        correctIndices.add(correctNum);
                    }
                }
            }
        } catch (NumberFormatException ex) {
            //answer not a number
        }
    }

    /**
     * Turns an answer into a 1-based choice index. A trimmed integer string is returned unchanged.
     * Otherwise the first choice whose trimmed text equals it, ignoring case, gives its position
     * plus one. If none matches, the original NumberFormatException is rethrown. Example: with
     * choices cat and dog, both "2" and " DOG " give 2.
     */
    private int choiceNumber(String answer) {
        try {
            return Integer.parseInt(answer.trim());
        } catch (NumberFormatException ex) {
            for (int i = 0; i < question.getChoice().size(); i++) {
                if (question.getChoice().get(i).getData().trim().equalsIgnoreCase(answer.trim())) {
                    return i + 1;
                }
            }
            throw ex;
        }
    }

    /**
     * Handles taps on both gaps and choices and tells them apart by the tag: renderRightColumn
     * tags each gap with "gap", and addChoiceViews sets no tag on choices. In multi-gap questions,
     * tapping a gap first dims it and sets draggingGap, while tapping a choice first sets
     * choiceSelected. The second tap of the pair fills the gap, clears the selection state and
     * reports the answer through callback.
     */
    public View.OnClickListener gapChoiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After gradeAnswer sets the play status, every tap is ignored here.
            if (question.getPlayStatus())
                return;
            if (v.getTag() != null) {

                // With a single answer, taps on gaps are ignored; the choice branch below fills
                // gap 0 directly.
                if (question.getAnswers().size() == 1) {
                    return;
                }
                // Only one gap can be pending, so the previously tapped gap gets its normal look
                // back before this one is dimmed.
                if (selectedGap != null) {
                    selectedGap.setAlpha(1f);
                    selectedGap.setBackgroundResource(R.drawable.bg_shape_gap);
                }

                ((TextView) v).setAlpha(0.4f);
                ((TextView) v).setBackgroundResource(R.drawable.bg_shape_drag_drop);
                selectedGap = (TextView) v;
                draggingGap = true;
                if (choiceSelected) {
                    // Text and tag are set together because toggleAnswer rebuilds a gap's text
                    // from its tag when the hint is hidden.
                    if (selectedChoice != null) {
                        ((TextView) v).setText(selectedChoice.getText().toString().trim());
                        ((TextView) v).setTag(selectedChoice.getText().toString().trim());
                        selectedChoice.setSelected(false);
                    }
                    ((TextView) v).setAlpha(1f);
                    ((TextView) v).setBackgroundResource(R.drawable.bg_shape_gap);
                    selectedChoice = null;
                    selectedGap = null;
                    choiceSelected = false;
                    draggingGap = false;
                    gapAnswered = true;
                    callback.onAnswered();
                    callback.onCheckAllowed();
                }
            }
            else {
                // A new choice replaces any earlier one as the pending selection.
                if (selectedChoice != null) {
                    selectedChoice.setSelected(false);
                }
                ((TextView) v).setSelected(true);
                selectedChoice = (TextView) v;
                choiceSelected = true;

                // A one-answer question needs no gap tap: the choice goes straight into the first
                // gap. choiceSelected stays set, so a later choice tap simply overwrites that gap.
                if (question.getAnswers().size() == 1) {
                    View gapView = gapViews.get(0);

                    TextView gapText = gapView.findViewById(R.id.bt_gap);
                    gapText.setText(((TextView) v).getText().toString());
                    gapText.setTag(((TextView) v).getText().toString());
                    singleGapAnswer = ((TextView) v).getText().toString();
                    gapAnswered = true;
                    callback.onAnswered();
                    callback.onCheckAllowed();
                }
                else {
                    // A gap is filled now only if one was tapped first; otherwise the choice stays
                    // selected and the next gap tap fills it.
                    if (draggingGap) {
                        if (selectedGap != null) {
                            selectedGap.setText(((TextView) v).getText().toString().trim());
                            // The tag is updated only when the trimmed text is not empty, so a
                            // blank choice leaves the gap's previous tag in place.
                            if (selectedGap.getText().toString().trim().length() > 0) {
                                selectedGap.setTag(((TextView) v).getText().toString().trim());
                            }
                            selectedGap.setAlpha(1f);
                            selectedGap.setBackgroundResource(R.drawable.bg_shape_gap);

                            gapAnswered = true;
                            callback.onAnswered();
                            callback.onCheckAllowed();
                        }

                        selectedChoice.setBackgroundResource(R.drawable.bt_choice);
                        selectedChoice.setSelected(false);
                        selectedChoice = null;
                        draggingGap = false;
                        choiceSelected = false;
                        selectedGap = null;
                    }
                }
            }
        }
    };

    /**
     * Drops the selected state and restores the default background on every choice built by
     * addChoiceViews.
     */
    @Override
    public void clearChoiceSelection() {
        for(int i = 0; i < choiceViews.size(); i++){
            choiceViews.get(i).setSelected(false);
            choiceViews.get(i).setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.bt_choice));
        }
    }

    /**
     *  Use to show/hide the hint
     */
    @Override
    public void toggleAnswer() {
        // Showing the hint writes each correct choice text into the gaps in gapViews order,
        // matching correctIndices position by position. Only the text changes; the tags keep the
        // user's own entries.
        highlighted = !highlighted;
        if (highlighted) {
            int questionNum = 0;
            for (View gapView : gapViews) {
                TextView gapText = gapView.findViewById(R.id.bt_gap);
                ImageView iv = gapView.findViewById(R.id.img_status);
                iv.setVisibility(View.INVISIBLE);
                int newIndex = correctIndices.get(questionNum);
                // correctIndices are 1-based, so one is subtracted to index the choice list.
                newIndex--;
                BaseElement baseElement = (BaseElement) question.getChoice().get(newIndex);

                gapText.setText((baseElement).getData());
                callback.onHintChanged(true);
                questionNum++;
            }
        } else {
            if (gapViews.size() == 1) {
                TextView gapText = gapViews.get(0).findViewById(R.id.bt_gap);
                gapText.setText(singleGapAnswer);
            }
            // Hiding the hint rebuilds each gap's text from its tag, where "gap" means empty,
            // which brings back what the user had entered.
            for (View gapView : allGapViews) {
                TextView gapText = gapView.findViewById(R.id.bt_gap);
                // Status icons come back only for a question that has already been graded.
                if (question.getPlayStatus()) {
                    ImageView iv = gapView.findViewById(R.id.img_status);
                    iv.setVisibility(View.VISIBLE);
                }
                if (((String) (gapText.getTag() == null ? "" : gapText.getTag())).equalsIgnoreCase("gap")) {
                    gapText.setText("");
                } else {
                    gapText.setText((String) (gapText.getTag() == null ? "" : gapText.getTag()));
                }
            }
            // Regrading after the hint is hidden redraws the correct and wrong marks from the
            // restored text.
            gradeAnswer(this.questionIndex);
            callback.onHintChanged(false);
            callback.onAnswered();
        }
    }

    /**
     * Set once any gap is filled or kept as correct. While it is false and no saved responses are
     * shown, gradeAnswer returns false without grading.
     */
    public boolean gapAnswered;

    @Override
    public void addAnswerButton() {

        // Every call after the first finds the views already built, so only grading runs.
        if (initialized) {
            gradeAnswer(this.questionIndex);
            return;
        }

        // renderRightColumn creates the gap lists that restoreUserResponses reads, so the restore
        // runs last.
        renderLeftColumn();
        renderRightColumn();
        addChoiceViews();
        renderPrompt();
        initialized = true;

        restoreUserResponses();
    }

    /**
     * Empties every gap that renderRightColumn stored for this question index. The text is
     * cleared, the tag goes back to "gap" so toggleAnswer treats the gap as empty, and the status
     * icon is hidden. The index must already have been rendered, because the map lookup has no
     * fallback.
     */
    public void clearGaps(int questionIndex) {
        ArrayList<View> viewList = gapsByQuestion.get("" + questionIndex);
        for (View gapView : viewList) {
            View gap = gapView.findViewById(R.id.bt_gap);
            View imgStatus = gapView.findViewById(R.id.img_status);
            if (gapView != null) {
                ((TextView)gap).setText("");
                gap.setTag("gap");
            }
            if (imgStatus != null) {
                imgStatus.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Matching here is case-insensitive. Correct gaps keep their text, and wrong ones are cleared
     * back to "gap". onCheckAllowed fires only if at least one gap was kept.
     */
    public void markWrongGaps() {
        boolean correctAnswer = false;
        int questionNum = 0;
        // Gaps are checked in gapViews order against correctIndices position by position, using
        // trimmed text.
        for (View gapView : gapViews) {
            int newIndex = correctIndices.get(questionNum);
            newIndex--;
            BaseElement baseElement = (BaseElement) question.getChoice().get(newIndex);

            TextView gapText = gapView.findViewById(R.id.bt_gap);
            ImageView iv = gapView.findViewById(R.id.img_status);
            String text = gapText.getText().toString().trim();
            if ((baseElement).getData().equalsIgnoreCase(text)) {
                // Retagging with the trimmed text makes the kept answer the one that toggleAnswer
                // restores.
                gapText.setTag(text);
                gapAnswered = true;
                correctAnswer = true;
            } else {
                iv.setImageResource(R.drawable.wrong);
                gapText.setText("");
                gapText.setTag("gap");
            }
            // The status image is then emptied for each gap, whichever branch ran, so no mark
            // stays visible after this reset.
            iv.setImageBitmap(null);
            questionNum++;
        }
        if (correctAnswer) {
            callback.onCheckAllowed();
        }
    }

    /**
     * Builds a text view for prompt words at the gap height and fib text size and also stores it
     * in currentText. The top padding is 45% of 7 dp, rounded up: at density 2, dpToPx(7) is 14,
     * and 14 × 0.45 = 6.3 becomes 7 px.
     */
    public final TextView createTextView() {
        int height = (int) context.getResources().getDimension(R.dimen.height_gap);
        float paddingFl = dpToPx(7) * 0.45f;
        int paddingTop = (int) Math.ceil(paddingFl);
        currentText = new TextView(context);
        currentText.setPadding(0, paddingTop, 0, 0);
        currentText.setTextColor(Color.BLACK);
        currentText.setGravity(Gravity.CENTER_VERTICAL);
        currentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_fib_size));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        currentText.setLayoutParams(textParams);
        return currentText;
    }

    /**
     * A full-width row whose bottom margin is gapSpacing. LinearLayout's default horizontal
     * orientation lets words and gaps sit side by side.
     */
    public final LinearLayout createRow() {
        LinearLayout newRow = new LinearLayout(context);
        LinearLayout.LayoutParams newRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newRowParams.setMargins(0, 0, 0, (int) gapSpacing);
        newRowParams.gravity = Gravity.CENTER_VERTICAL;
        newRow.setLayoutParams(newRowParams);
        return newRow;
    }

    /**
     * gradeAnswer calls this to lock the choice grid, and both resets call it to unlock it.
     */
    public final void setChoicesDisabled(boolean disabled) {
        for (View choice : choiceViews) {
            if (disabled) {
                choice.setEnabled(false);
            } else {
                choice.setEnabled(true);
            }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 7 dp at density 1.5 is 10.5,
     * which becomes 11 px.
     */
    public final int dpToPx(int dp) {
        float density = context.getResources()
                .getDisplayMetrics()
                .density;
        return (int) ((double) (dp * density) + 0.5d);
    }

    @Override
    public boolean gradeAnswer(int position) {
        // Returns false without grading when nothing is filled. Otherwise it marks every gap,
        // records correctness on the question, locks the question, saves the response and returns
        // true.
        super.gradeAnswer(position);

        // Whatever the outcome, any pending choice loses its highlight and a dimmed gap regains
        // full opacity.
        if (selectedChoice != null) {
            selectedChoice.setSelected(false);
        }
        if (selectedGap != null) {
            selectedGap.setAlpha(1f);
        }

        // showingResponses lets a question restored from a saved attempt be graded even though no
        // tap happened in this session.
        if (!gapAnswered && !showingResponses) {
            if (selectedChoice != null)
                selectedChoice.setSelected(false);

            return false;
        }

        // At least one gap must hold text before anything is marked.
        boolean hasGapWithInput = false;
        for (View gapView: gapViews) {
            if(((TextView) gapView.findViewById(R.id.bt_gap)).getText().length() > 0) {
                hasGapWithInput = true;
                break;
            }
        }

        if (!hasGapWithInput) {
            return false;
        }

        boolean isWrongAnswer = false;
        int correctIndex = 0;
        for (View gapView : gapViews) {
            // More indices than answers means some answer listed several acceptable choices. In
            // that case a gap is accepted if its trimmed text equals any listed choice exactly,
            // case included. Example: answers [[2,3]] give indices 2 and 3; a gap holding choice
            // 3's text fails against 2, passes against 3, and the loop stops with the correct
            // icon.
            if (correctIndices.size() > question.getAnswers().size()) {
                boolean isWrongGap = false;
                for(Integer num : correctIndices) {
                    num--;
                    BaseElement baseElement = (BaseElement) question.getChoice().get(num);

                    TextView gapText = gapView.findViewById(R.id.bt_gap);
                    ImageView iv = gapView.findViewById(R.id.img_status);
                    String text = gapText.getText().toString().trim();
                    gapText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_fib_size));

                    // Icons are shown unless the view is read-only and the answer is not shown.
                    if (!readOnly || isAnswerShown())
                        iv.setVisibility(View.VISIBLE);

                    if ((baseElement).getData().equals(text)) {
                        iv.setImageResource(R.drawable.correct);
                        isWrongGap = false;
                        break;
                    } else {
                        iv.setImageResource(R.drawable.wrong);
                        isWrongGap = true;
                    }
                }
                isWrongAnswer |= isWrongGap;
            } else {
                // Otherwise gap i must equal the choice at correctIndices[i] exactly. This
                // comparison is case-sensitive, while markWrongGaps ignores case.
                int newIndex = correctIndices.get(correctIndex);
                newIndex--;
                BaseElement baseElement = (BaseElement) question.getChoice().get(newIndex);

                TextView gapText = gapView.findViewById(R.id.bt_gap);
                ImageView iv = gapView.findViewById(R.id.img_status);
                String text = gapText.getText().toString().trim();
                gapText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_fib_size));
                if ((baseElement).getData().equals(text))
                    iv.setImageResource(R.drawable.correct);
                else {
                    iv.setImageResource(R.drawable.wrong);
                    isWrongAnswer = true;
                }
                if (!readOnly || isAnswerShown())
                    iv.setVisibility(View.VISIBLE);
                correctIndex++;
            }
        }

        // One wrong gap makes the whole question incorrect and leaves it not submitted.
        if (isWrongAnswer) {
            playIncorrectSound();
            submitted = false;
            question.isCorrect = false;
        } else {
            playCorrectSound();
            submitted = true;
            question.isCorrect = true;
        }
        setChoicesDisabled(true);
        // Setting the play status is what makes gapChoiceClickListener ignore further taps.
        question.setPlayStatus(true);

        ((QuestionSelectListener) context).onQuestionSelected(this.questionIndex);

        // saveResponse is what saves the current gap contents as the user response.
        saveResponse();
        return true;
    }

    @Override
    public void addChoiceViews() {
        // Lays the choices out as a grid of centered rows: two columns for the "2col" options
        // layout and three for any other value.
        choiceViews = new ArrayList<>();
        int columnCount;
        if (question.getOptionsLayout().equalsIgnoreCase("2col"))
            columnCount = 2;
        else
            columnCount = 3;

        // Cell height is 8% of the view height, truncated: 1920 px gives 153.
        float heightFloatOriginal = viewHeight * 0.080f;
        heightFloatOriginal = (int) heightFloatOriginal;

        final ArrayList<BaseElement> choice = question.getChoice();

        // Example: 7 choices in 3 columns need ceil(7/3) = 3 rows, and choice index 4 goes to row
        // 4/3 = 1.
        int rowCount = (int) Math.ceil(choice.size() / (float) columnCount);
        choiceRows = new ArrayList<>(rowCount);
        LinearLayout choiceLayout = new LinearLayout(context);
        choiceLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(choiceLayout);

        for (int i = 0; i < rowCount; i++) {
            LinearLayout newRow = new LinearLayout(context);
            choiceRows.add(newRow);
            choiceLayout.addView(newRow);
            LinearLayout.LayoutParams newRowParams = new LinearLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            newRowParams.gravity = Gravity.CENTER_HORIZONTAL;
            newRow.setLayoutParams(newRowParams);
        }

        // Integer column width, each cell slightly narrower than its column
        float colWidth = viewWidth / columnCount;
        colWidth *= 0.85f;
        colWidth = (int) Math.floor(colWidth);
        int airHeight = (int) Math.ceil(heightFloatOriginal);
        // With a view width of 1080 and three columns, a cell is 1080/3 × 0.85 = 306 px wide, with
        // 21 px side margins (2% of the width).
        int airMargin = (int) (viewWidth * 0.02f);

        for (int i = 0; i < choice.size(); i++) {
            int rowIndex = i / columnCount;
            LinearLayout newRow = choiceRows.get(rowIndex);
            newRow.setGravity(Gravity.CENTER);

            // Each choice is inflated into its own RelativeLayout wrapper, and the wrapper becomes
            // the row's child. That is why the cell size is applied to the inner TextView with
            // RelativeLayout params.
            RelativeLayout viewForInflation = new RelativeLayout(context);
            View view = inflater.inflate(R.layout.item_group, viewForInflation, true);
            RelativeLayout.LayoutParams clsLayoutParams = new RelativeLayout.LayoutParams((int) colWidth, airHeight);
            clsLayoutParams.setMargins(airMargin, 0, airMargin, 0);

            TextView newChoiceItem = view.findViewById(R.id.tv_group);
            newChoiceItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_fib_size));
            // Choices get no tag, which is how the shared click listener tells them apart from
            // gaps.
            newChoiceItem.setOnClickListener(gapChoiceClickListener);
            choiceViews.add(newChoiceItem);
            newChoiceItem.setGravity(Gravity.CENTER);
            newChoiceItem.setBackgroundResource(R.drawable.bt_choice);
            String str = choice.get(i).getData();
            newChoiceItem.setText(str);
            newRow.addView(view);
            newChoiceItem.setLayoutParams(clsLayoutParams);

            Log.d("QuestionFibDragDropView", "createAnswerLayout # str: " + str);

        }

        RelativeLayout.LayoutParams choiceLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The grid is placed below the view with id q_fib_root, so rootLayout must contain a view
        // with that id.
        choiceLayoutParams.addRule(RelativeLayout.BELOW, rootLayout.findViewById(R.id.q_fib_root).getId());
        choiceLayout.setLayoutParams(choiceLayoutParams);
    }

    public ArrayList<View> gapViews;
    @Override
    public void renderRightColumn() {
        // Walks rightColumn in order and appends prompt words and gaps to horizontal rows inside
        // questionLayout. A new row opens when the estimated width would overflow viewWidth.
        // Elements with null data and type "gap" become gap views; every other element with data
        // is text.
        gapViews = new ArrayList<>();
        LinearLayout currentRow = createRow();

        questionLayout.addView(currentRow);

        currentText = createTextView();

        for (int i = 0; i < rightColumn.size(); i++) {
            BaseElement baseElement = rightColumn.get(i);
            int marginTopBottom = dpToPx(3);
            int height = (int) context.getResources().getDimension(R.dimen.height_gap);
            if (baseElement.getData() == null) {
                if (baseElement.getType().equalsIgnoreCase("gap")) {
                    RelativeLayout viewForInflation = new RelativeLayout(context);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    currentGapView = inflater.inflate(R.layout.gap_fib_multiple, viewForInflation, true);
                    RelativeLayout.LayoutParams gapParams = new RelativeLayout.LayoutParams((int) gapWidth, height);
                    gapParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    gapParams.setMargins(marginTopBottom, marginTopBottom, marginTopBottom, (int) gapSpacing);

                    TextView tvGap = currentGapView.findViewById(R.id.bt_gap);
                    tvGap.setGravity(Gravity.CENTER_VERTICAL);

                    tvGap.setLayoutParams(gapParams);
                    // The "gap" tag marks an empty gap for the click listener, toggleAnswer and
                    // markWrongGaps.
                    tvGap.setTag("gap");
                    tvGap.setGravity(Gravity.CENTER);
                    tvGap.setOnClickListener(gapChoiceClickListener);
                    tvGap.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_fib_size));
                    gapViews.add(currentGapView);
                    allGapViews.add(currentGapView);
                    // The row is measured unconstrained to learn how much width its children
                    // already use.
                    currentRow.measure(0, 0);
                    int used = currentRow.getMeasuredWidth();
                    float remain;
                    // Example: viewWidth 1080, 700 px used, margin 30 and charWidth 20 leave 1080
                    // − 700 − 60 − 40 = 280 px. A 200 px gap fits, and since the slack of 80 is
                    // not under 55 it joins this row. With 750 px used, the slack is 30, which is
                    // under 55, so the gap opens a new row.
                    remain = viewWidth - used - margin * 2 - charWidth * 2;
                    if (remain > gapWidth) {
                        if (Math.abs(remain - gapWidth) < 55) {
                            currentRow = new LinearLayout(context);
                            LinearLayout.LayoutParams newRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            newRowParams.setMargins(0, 0, 0, (int) gapSpacing);
                            newRowParams.weight = 1;
                            currentRow.setLayoutParams(newRowParams);
                            questionLayout.addView(currentRow);
                            currentRow.addView(currentGapView);
                            currentRow.setLayoutParams(newRowParams);
                            currentRowWidth = 0;
                        } else {
                            if (currentText != null) {
                                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                                textParams.gravity = Gravity.CENTER_VERTICAL;
                                currentText.setLayoutParams(textParams);
                            }
                            currentRow.addView(currentGapView);
                        }
                    }
                    else {
                        // With no room, the gap starts a new full-width row, and the next text
                        // element continues on that row.
                        currentRow = new LinearLayout(context);
                        LinearLayout.LayoutParams newRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        newRowParams.setMargins(0, 0, 0, (int) gapSpacing);
                        newRowParams.weight = 1;
                        currentRow.setLayoutParams(newRowParams);
                        questionLayout.addView(currentRow);
                        currentRow.addView(currentGapView);
                        currentRow.setLayoutParams(newRowParams);
                        currentRowWidth = 0;
                    }
                    currentRowWidth += gapWidth;
                }
            } else {
                // Each text element gets a fresh text view on the current row; words are then
                // appended to it, each after a space, until one does not fit.
                currentText = createTextView();
                currentRow.addView(currentText);
                String str = baseElement.getData();

                // Both break-tag spellings become newlines before the text is split into
                // space-separated words, so line breaks take the newline branch below.
                str = str.replaceAll("<br />|<br/>", "\n");
                String[] texts = str.split(" ");

                if (str.contains("\n")) {
                    for (String text : texts) {
                        currentRow.measure(0, 0);
                        int currentWidth = currentRow.getMeasuredWidth();
                        // This branch reserves 3.5 margins for the row, while the other branch
                        // reserves two margins plus two characters.
                        float margins = margin * 3.5f;
                        float remain = viewWidth - currentWidth - margins;

                        // Within a word that holds line breaks, the part before the first break
                        // stays on the current row if it fits, and each later part begins a row of
                        // its own. Example: "end.\nNext" appends "end." and puts "Next" on a new
                        // row.
                        if (text.contains("\n")) {
                            String[] splitText = text.split("\n");
                            for (int j = 0; j < splitText.length; j++) {
                                if (j == 0) {
                                    final String trimmedText = splitText[j].trim();
                                    final int textLength = trimmedText.length();
                                    // A word's width is estimated, not measured: its character
                                    // count times charWidth, plus the 3 dp margin as slack.
                                    float textSize = textLength * charWidth + marginTopBottom;
                                    if (textSize < remain) {
                                        currentText.setText(currentText.getText().toString() + " " + trimmedText);
                                    }
                                    else {
                                        currentRow = createRow();
                                        questionLayout.addView(currentRow);
                                        currentText = createTextView();
                                        currentRow.addView(currentText);
                                        currentText.setText(" " +trimmedText);
                                    }
                                } else {
                                    currentRow = createRow();
                                    questionLayout.addView(currentRow);
                                    currentText = createTextView();
                                    currentRow.addView(currentText);
                                    currentText.setText(" " + splitText[j].trim());
                                }
                            }

                        } else {
                            float textSize = text.trim().length() * charWidth + marginTopBottom;
                            if (textSize < remain) {
                                currentText.setText(currentText.getText().toString() + " " + text.trim());
                            } else {
                                currentRow = createRow();
                                questionLayout.addView(currentRow);
                                currentText = createTextView();
                                currentText.setText(" " + text.trim());
                                currentRow.addView(currentText);
                            }
                        }
                    }

                } else {
                    for (String text : texts) {
                        if (text.length() > 0) {
                            if (!text.equalsIgnoreCase("<br/><br/>") && !text.startsWith("<br/><br/>")) {
                                float textSize = text.trim().length() * charWidth + marginTopBottom;
                                currentRow.measure(0, 0);
                                int currentWidth = currentRow.getMeasuredWidth();
                                float remain = viewWidth - currentWidth - margin * 2 - charWidth * 2;

                                // A word containing <word> markup has its tags stripped and is
                                // placed alone on a row in its own TextView. A fresh row and text
                                // view then take the following words.
                                Pattern wordPattern = Pattern.compile("<word>\\w+");
                                Pattern brPattern = Pattern.compile("\n");
                                Matcher wordMatch = wordPattern.matcher(text);
                                Matcher brMatch = brPattern.matcher(text);
                                if (wordMatch.find()) {
                                    String wordText = text.replaceAll("<word>|</word>|<br/>", "");
                                    TextView boldView = new TextView(context);
                                    String[] textsWithBr = text.split("<br/>");
                                    if (textsWithBr.length > 1) {
                                        try {
                                            final String leadingText = textsWithBr[0];
                                            final String markedText = textsWithBr[2];
                                            String processedText = markedText.replaceAll("<word>|</word>", "");
                                            currentText.setText(currentText.getText().toString() + " " +leadingText);
                                            boldView.setText(" " + processedText);
                                        } catch (IndexOutOfBoundsException e){
                                            e.getMessage();
                                        }
                                    } else {
                                        boldView.setText(" " + wordText);
                                    }


                                    currentRow = new LinearLayout(context);
                                    LinearLayout.LayoutParams newRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    newRowParams.setMargins(0, 0, 0, (int) gapSpacing);
                                    newRowParams.gravity = Gravity.CENTER_VERTICAL;
                                    questionLayout.addView(currentRow);
                                    currentRow.addView(boldView);
                                    currentRow.setLayoutParams(newRowParams);

                                    currentRow = createRow();
                                    questionLayout.addView(currentRow);
                                    currentText = createTextView();
                                    currentRow.addView(currentText);
                                } else if (remain > textSize) {
                                    if (brMatch.find()) {
                                        final String[] splitText = text.split("<br/>");

                                        if (splitText.length > 0) {
                                            currentText.setText(currentText.getText().toString() + " " + splitText[0]);
                                            if (splitText.length > 1) {
                                                currentRow = createRow();
                                                currentText = createTextView();
                                                currentText.setText(" " + splitText[1]);
                                                currentRow.addView(currentText);
                                                questionLayout.addView(currentRow);
                                            }

                                        }
                                    } else {
                                        // A word that fits is appended to the current text view
                                        // after a space.
                                        currentText.setText(currentText.getText().toString() + " " + text.trim());
                                    }
                                } else {
                                    if (brMatch.find()) {
                                        final String trim = text.trim();
                                        final String[] splitText = trim.split("<br/>");

                                        if (splitText.length > 0) {
                                            currentRow.measure(0, 0);
                                            int rowWidth = currentRow.getMeasuredWidth();
                                            float rowRemain = viewWidth - rowWidth - margin * 2 - charWidth * 2;
                                            String originalText = splitText[0].trim();
                                            float firstPartWidth = originalText.length() * charWidth;
                                            currentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_fib_size));


                                                if (rowRemain > firstPartWidth) {
                                                    String shownText = currentText.getText().toString();
                                                    String concat = shownText + " " + originalText;
                                                    currentText.setText(concat);
                                                }
                                                else {
                                                    currentRow = createRow();
                                                    questionLayout.addView(currentRow);
                                                    currentText = createTextView();
                                                    currentText.setText(" " + originalText);
                                                    currentRow.addView(currentText);
                                                }


                                            if (splitText.length > 1) {
                                                currentRow = createRow();
                                                questionLayout.addView(currentRow);
                                                currentText = createTextView();
                                                currentText.setText(" " + splitText[1].trim());
                                                currentRow.addView(currentText);
                                            }
                                        }
                                    } else {
                                        // A word that does not fit starts a new row. The fresh
                                        // text view is empty, so it shows the word after one
                                        // space.
                                        currentRow = createRow();
                                        questionLayout.addView(currentRow);
                                        currentText = createTextView();
                                        String originalText = currentText.getText().toString() + " " + text.trim();
                                        currentText.setText(originalText);
                                        currentRow.addView(currentText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The map entry is the allGapViews list itself, so clearGaps works on the same views that
        // saveResponse reads.
        gapsByQuestion.put(String.valueOf(questionIndex), allGapViews);
    }

    @Override
    public void restoreUserResponses() {
        super.restoreUserResponses();
        String userResp = question.getUserResponses();
        // Gaps are refilled only for a question that is already graded or whose answer is shown.
        // showingResponses copies the play status so that gradeAnswer can regrade the restored
        // entries.
        if (question.getPlayStatus() || isAnswerShown()) {
            showingResponses = question.getPlayStatus();
            // The saved string is the JSON list written by saveResponse; with the brackets removed
            // it splits on commas, and trim removes any leftover space. Example: "[2,0,3]" gives
            // 2, 0 and 3, so gap 1 shows choice 2, gap 2 is left untouched and gap 3 shows choice
            // 3.
            userResp = userResp.replaceAll("\\[", "").replaceAll("\\]", "");
            String userResponsesSplit[] = userResp.split("(,)|(, )");

            // If the stored count differs from the number of gaps, nothing is restored and
            // onReplayRequested is not called. showingResponses keeps that value.
            if (userResponsesSplit.length != allGapViews.size()) {
                return;
            }

            for (int i = 0; i < allGapViews.size(); i++) {
                View gapView = allGapViews.get(i);
                TextView gapText = gapView.findViewById(R.id.bt_gap);
                try {
                    // Entries are 1-based, and 0 marks an unmatched gap, which is left as it is.
                    // An empty entry clears the gap, and a non-numeric or out-of-range entry
                    // clears it through the catch.
                    if (userResponsesSplit[i].length() > 0) {
                        int pos = Integer.parseInt(userResponsesSplit[i].trim());
                        pos--;
                        if (pos >= 0) {
                            BaseElement baseElement = (BaseElement) question.getChoice().get(pos);
                            gapText.setText(baseElement.getData());
                            // Setting the tag too lets toggleAnswer bring the restored text back
                            // after a hint.
                            gapText.setTag(baseElement.getData());
                        }
                    } else {
                        gapText.setText("");
                    }
                } catch (Exception e) {
                    gapText.setText("");
                }
            }
            callback.onReplayRequested();
        }
    }

    @Override
    public void resetQuestion() {
        super.resetQuestion();
        // Full reset: choices are re-enabled and every gap is emptied, unlike resetResponses,
        // which keeps the gaps that match the answer.
        setChoicesDisabled(false);
        gapAnswered = false;
        clearGaps(this.questionIndex);
        highlighted = false;
    }

    @Override
    public void resetResponses() {
        super.resetResponses();

        // markWrongGaps runs after gapAnswered is cleared, so it can set it back to true when some
        // gap is kept as correct.
        setChoicesDisabled(false);
        gapAnswered = false;
        markWrongGaps();
        highlighted = false;
    }

    @Override
    public void saveResponse() {
        super.saveResponse();
        // Builds 1-based choice indices in allGapViews order by exact trimmed text match, with 0
        // for a gap that matches no choice. Every matching choice adds its own index. Example:
        // with choices cat and dog, gaps holding "dog" and nothing give [2,0].
        ArrayList<Integer> lAnswerReArrange = new ArrayList<>(question.getChoice().size());
        for (int i = 0; i < allGapViews.size(); i++) {
            View gapView = allGapViews.get(i);
            TextView gapText = gapView.findViewById(R.id.bt_gap);
            boolean matched = false;
            String text = gapText.getText().toString();
            for (int j = 0; j < question.getChoice().size(); j++) {
                BaseElement choice = (BaseElement) question.getChoice().get(j);
                String s = choice.getData();
                if (text.trim().equals(s.trim())) {
                    Integer k = new Integer(j + 1);
                    lAnswerReArrange.add(k);
                    matched = true;
                }
            }
            if (!matched) {
                Integer k = 0;
                lAnswerReArrange.add(k);
            }
        }

        // Gson serializes the list as a JSON array such as [2,0], the form restoreUserResponses
        // parses back.
        String indicies = "";
        if(lAnswerReArrange.size() > 0) {
            Gson ser = new Gson();
            indicies = ser.toJson(lAnswerReArrange);
            Log.v(QuestionFibDragDropView.class.getName(), indicies);
        }
        // Read-only views skip the database, but the string is still kept on the question for
        // later restores.
        if (!readOnly) {
            VocabDatabase db = new VocabDatabase(context);
            db.saveUserResponse(question.getqID(), question.gettID(), indicies, isSubmitted());
        }
        question.setUserResponses(indicies);
    }
}

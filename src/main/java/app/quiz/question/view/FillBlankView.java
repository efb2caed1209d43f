/*
 * Builds and runs a fill-in-the-blank question: text fragments are laid out in wrapped rows with
 * an editable gap wherever a gap element appears, and typed entries are graded against
 * comma-separated answer lists. The constructor sizes every gap from the longest accepted answer,
 * and renderRightColumn then lays out the rows and records the gap views in rowGaps under the
 * current question index, which every later method reads. addAnswerButton drives the first render,
 * then restores any saved answers and grades them. Each gap's ViewTag holds the entry being graded
 * and its correct or wrong mark, and gradeAnswer turns the entries into a JSON list that
 * saveResponse stores.
 */
package app.quiz.question.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ResUtils;
import app.database.VocabDatabase;

import bc.leg.us.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import leg.bc.models.BaseElement;
import leg.bc.models.Question;

public class FillBlankView extends QuestionView {
    /**
     * Set by computeLongestAnswer and used only to size the gaps, so every gap gets the same
     * width.
     */
    public String longestAnswer = "";
    public ArrayList<View> gapViews = new ArrayList<>();
    public EditText lastGap;
    public float gapSpacing, gapWidth, charWidth;
    public int gapHeight;
    public View gapView;
    public boolean hasAnswers;
    public boolean checked;
    /**
     * Maps the question index, as a string, to the gap views built for it; renderRightColumn must
     * run before anything reads it.
     */
    public HashMap<String, ArrayList<View>> rowGaps = new HashMap<>();
    /**
     * One entry per gap from the last grading, in gap order, with "s+" for an empty gap.
     */
    public ArrayList<String> responses = new ArrayList<>();

    public FillBlankView(Context context, int width, int height, AnswerListener answerListener, QuestionCallback callback, View root, Question question) {
        super(context, width, height, answerListener, callback, root, question);

        // Needs the question's answers, so it runs before any measuring. Example: the longest
        // answer "kitten" measuring 60 px gives charWidth 10 and gapWidth 80, a two-character
        // margin.
        computeLongestAnswer();
        String s = longestAnswer;
        float textSize = this.context.getResources().getDimension(R.dimen.text_fib_size);
        gapSpacing = this.context.getResources().getDimension(R.dimen.fib_space_row_text);
        TextView tv = new TextView(this.context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setVisibility(View.INVISIBLE);
        // The measuring view is attached invisibly, so it is never seen but still belongs to the
        // root layout.
        rootLayout.addView(tv);
        Rect bounds = new Rect();
        Paint paint = tv.getPaint();
        paint.getTextBounds(s, 0, s.length(), bounds);
        gapWidth = bounds.width();
        charWidth = gapWidth / longestAnswer.length();
        gapWidth += charWidth * 2;
        // Answers of one or two characters get a fixed 40 dp gap instead of the measured width.
        if (s.length() <= 2){
            gapWidth = ResUtils.dpiToPx(40, this.context);
        }

        // The context must be an Activity. The keyboard starts hidden, and the window pans rather
        // than resizes, so the focused gap stays visible above the keyboard.
        Activity activity = (Activity) this.context;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void renderPrompt() {
        // Only the first command label is used, and only a "text" label is shown, as HTML; with no
        // labels the prompt is hidden.
        if (commandLabels.size() > 0) {
            BaseElement prompt = commandLabels.get(0);
            if (prompt.getType().equalsIgnoreCase("text")) {
                String promptContent = prompt.getData();
                promptView.setText(Html.fromHtml(promptContent));
            }
        }
        else {
            promptView.setVisibility(View.GONE);
        }
    }

    @Override
    public void toggleAnswer() {
        super.toggleAnswer();

        highlighted = !highlighted;
        // The gap list must already be built by renderRightColumn.
        ArrayList<View> gaps = rowGaps.get("" + questionIndex);

        if (highlighted) {
            int i = 0;
            String[] correctAnswers;

            for (View view : gaps) {
                // Gap i reads answer entry i, so there must be at least as many answer entries as
                // gaps. For an entry "[cat, kitten]" the split gives "[cat" and " kitten]", and
                // the first becomes "cat" once brackets are stripped and it is trimmed.
                correctAnswers = question.getAnswers().get(i).toString().split(",");

                // When there are more answer entries than gaps, the whole answer list becomes the
                // candidate array, so its first entry is the one shown.
                if (question.getAnswers().size() > gaps.size())
                {
                    correctAnswers = new String[question.getAnswers().size()];
                    for (int j=0; j<correctAnswers.length; j++)
                    {
                        correctAnswers[j] = question.getAnswers().get(j).toString();
                    }
                }

                String correctAnswer = correctAnswers[0];
                correctAnswer = correctAnswer.replace("[", "");
                correctAnswer = correctAnswer.replace("]","");
                correctAnswer = correctAnswer.trim();

                EditText gap = view.findViewById(R.id.ed_gap);
                ImageView status = view.findViewById(R.id.img_status);

                gap.setText(correctAnswer);
                // While the answer is shown the status icons are hidden; gapWatcher ignores these
                // text changes because isAnswerShown is then true.
                status.setVisibility(View.INVISIBLE);
                i++;
            }

            callback.onHintChanged(true);
        }
        else {
            for (View view : gaps) {
                EditText gap = view.findViewById(R.id.ed_gap);
                gap.setText("");
                // Putting back the value saved at grading time restores what the user typed, and
                // regrading then redraws the icons.
                ViewTag tag = (ViewTag) gap.getTag();
                gap.setText(tag.value);
            }
            gradeAnswer(questionIndex);
            callback.onHintChanged(false);
        }
    }

    @Override
    public void addAnswerButton() {
        // The order matters: the gaps must exist before restoreUserResponses and gradeAnswer look
        // them up in rowGaps.
        renderRightColumn();
        renderPrompt();
        renderLeftColumn();
        initialized = true;
        restoreUserResponses();
        gradeAnswer(questionIndex);
    }

    @Override
    public void onAnswerChanged(boolean isCorrect, int gapIndex, Question question) {
        super.onAnswerChanged(isCorrect, gapIndex, question);

        // In read-only mode icons appear only while the answer is shown.
        if (readOnly) {
            if (!isAnswerShown()) {
                return;
            }
        }

        ArrayList<View> gapViews = rowGaps.get(String.valueOf(questionIndex));

        if (gapViews == null) {
            return;
        }

        View gapView = gapViews.get(gapIndex);
        EditText gap = gapView.findViewById(R.id.ed_gap);
        ImageView status = gapView.findViewById(R.id.img_status);

        status.setVisibility(View.VISIBLE);
        ViewTag tag = (ViewTag) gap.getTag();

        if (isCorrect) {
            status.setImageResource(R.drawable.correct);
            // The key is read back by clearGaps to decide which gaps to empty.
            tag.key = "correct";
        } else {
            status.setImageResource(R.drawable.wrong);
            tag.key = "wrong";
            if (tag.value!=null){
                if (tag.value.length()>0){
                    // A wrong gap goes back to the entry that was graded, replacing any text shown
                    // in the meantime.
                    gap.setText(tag.value);
                }
            }
        }
    }

    /**
     * Keeps correctly answered gaps, empties wrong ones and reopens all of them for editing. If
     * any gap was correct, checking is allowed again straight away.
     */
    public void clearGaps() {
        ArrayList<View> gaps = rowGaps.get(questionIndex + "");

        boolean correctResponse = false;

        for (View gapView : gaps) {
            EditText gapEditText = gapView.findViewById(R.id.ed_gap);
            gapEditText.setEnabled(true);
            ImageView status = gapView.findViewById(R.id.img_status);
            status.setVisibility(View.INVISIBLE);

            try {
                ViewTag tag = (ViewTag) gapEditText.getTag();
                String tagvalue = tag.key;

                if ("wrong".equalsIgnoreCase(tagvalue)) {
                    gapEditText.setText("");
                } else if ("correct".equalsIgnoreCase(tagvalue)) {
                    correctResponse = true;
                }
            }
            catch (ClassCastException e) {
                // A tag that is not a ViewTag is treated as unanswered and emptied.
                gapEditText.setText("");
            }
            // A fresh tag drops the stored value, so the next grading reads the gap text again.
            gapEditText.setTag(new ViewTag());
        }

        if (correctResponse) {
            callback.onCheckAllowed();
        }
    }

    @Override
    public boolean gradeAnswer(int gapClicked) {
        super.gradeAnswer(gapClicked);

        // Grading is skipped until some gap holds text, and the previous checked flag is returned.
        if (!hasAnswers) {
            return checked;
        }

        checked = true;
        ArrayList<View> gViews = rowGaps.get(String.valueOf(questionIndex));
        responses.clear();
        boolean foundWrong = false;

        for (int i = 0; i < gViews.size(); i++) {
            if (!(gViews.get(i).findViewById(R.id.ed_gap) instanceof EditText)) {
                continue;
            }

            EditText gapEditText = gViews.get(i).findViewById(R.id.ed_gap);
            ImageView status = gViews.get(i).findViewById(R.id.img_status);
            // Graded gaps are locked until clearGaps or resetQuestion enables them again.
            gapEditText.setEnabled(false);
            String[] correctAnswers = question.getAnswers().get(i).toString().split(",");

            if (question.getAnswers().size() > gViews.size())
            {
                correctAnswers = new String[question.getAnswers().size()];
                for (int j=0; j<correctAnswers.length; j++)
                {
                    correctAnswers[j] = question.getAnswers().get(j).toString();
                }
            }

            if (!readOnly || isAnswerShown()) {
                status.setVisibility(View.VISIBLE);
            }

            ViewTag tag = (ViewTag) gapEditText.getTag();
            //FIND CORRECT ANSWER for IS CORRECT
            boolean isCorrect = false;
            String gapEditTextString;
            // A value stored in the tag takes priority over the gap text, so text written by
            // toggleAnswer is never graded as the user's entry.
            if (tag.value!=null&& tag.value.length()>0) gapEditTextString = tag.value;
            else{
                gapEditTextString = gapEditText.getText().toString().trim();
                tag.value = gapEditTextString;
            }

            // Matching is case-insensitive after brackets and spaces are removed, and stops at the
            // first match. Example: "Cat" against "[cat" and " kitten]" matches "cat" and marks
            // the gap correct. submitted and question.isCorrect are overwritten on every
            // comparison, so they end up reflecting the last gap.
            for (String correctAnswer: correctAnswers)
            {
                correctAnswer = correctAnswer.replace("[", "");
                correctAnswer = correctAnswer.replace("]","");
                correctAnswer = correctAnswer.trim();

                if (!correctAnswer.equalsIgnoreCase(gapEditTextString)) {
                    tag.key = "wrong";
                    submitted = false;
                    isCorrect = false;
                    question.isCorrect = false;
                } else {
                    tag.key = "correct";
                    submitted = true;
                    question.isCorrect = true;
                    isCorrect = true;
                    break;
                }
            }
            // A single wrong or empty gap makes the whole question wrong.
            foundWrong |= !isCorrect;

            if (!readOnly || isAnswerShown()) {
                onAnswerChanged(isCorrect, i, question);
            }
            // "s+" stands for an empty gap in the stored responses.
            String userResponse = gapEditTextString.length() == 0 ? "s+" : gapEditTextString;
            responses.add(userResponse);
        }

        if (foundWrong) {
            // The result for the whole question depends on every gap.
            onAnswerWrong();
        } else {
            onAnswerCorrect();
        }
        // Marking the question played lets restoreUserResponses refill it later. The context must
        // implement QuestionSelectListener, and saveResponse then persists the responses.
        question.setPlayStatus(true);
        ((QuestionSelectListener) context).onQuestionSelected(questionIndex);
        // Save answers to db.
        saveResponse();

        // checked is true on every path that reaches this line.
        return checked;
    }

    @Override
    public void renderRightColumn() {
        int editMargin = dpToPx(7);
        // Word views use this height, so they line up vertically with the gaps.
        gapHeight =
                (int) context.getResources().getDimension(R.dimen.height_gap)
                        + ResUtils.dpiToPx(10, context);

        // The first row is added before the loop, so the first items have a row to go into.
        LinearLayout linearLayout = newRowLayout();
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        choiceContainer.addView(linearLayout);

        float gapViewHeight = context.getResources().getDimension(R.dimen.height_gap);

        for (int i = 0; i < rightColumn.size(); i++) {
            BaseElement element = rightColumn.get(i);

            // An element with no data and a "gap" type becomes an input gap; an element with no
            // data and any other type adds nothing.
            if (element.getData() == null) {
                if (element.getType().equalsIgnoreCase("gap")) {
                    RelativeLayout gapRoot = new RelativeLayout(context);
                    LayoutInflater inflater = (LayoutInflater) this.context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    gapView = inflater.inflate(R.layout.gap_text_view, gapRoot, true);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            (int) gapWidth, (int) gapViewHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.setMargins(editMargin, editMargin, editMargin,
                            (int) gapSpacing);
                    lastGap = gapView.findViewById(R.id.ed_gap);
                    lastGap.setGravity(Gravity.CENTER_HORIZONTAL
                            | Gravity.CENTER_VERTICAL);
                    lastGap.setLayoutParams(layoutParams);
                    lastGap.addTextChangedListener(gapWatcher);
                    ViewTag tag = new ViewTag();
                    lastGap.setTag(tag);
                    lastGap.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    gapViews.add(gapView);

                    // Measuring with zero specs gives the row's current content width, which the
                    // fit check needs.
                    linearLayout.measure(0, 0);
                    int measureWidth = linearLayout.getMeasuredWidth();

                    // Put the gap on the current row if it still fits, else start a new row.
                    if (viewWidth - measureWidth - margin * 2 - charWidth * 2 > gapWidth) {

                        linearLayout.addView(gapView);
                    } else {
                        linearLayout = new LinearLayout(context);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        rowParams.setMargins(0, 0, 0, (int) gapSpacing);
                        rowParams.weight = 1;
                        rowParams.gravity = Gravity.CENTER_VERTICAL;
                        linearLayout.setLayoutParams(rowParams);
                        choiceContainer.addView(linearLayout);
                        linearLayout.addView(gapView);
                        linearLayout.setLayoutParams(rowParams);

                    }

                    // Runs after every added gap, so the final count equals the number of gaps.
                    this.question.setNumGap(gapViews.size());
                }
            } else {
                String dataWithLessBreaks =
                        element.getData().replaceAll("<br />|<br/>", "<br/>");

                String[] splitString = dataWithLessBreaks.split("<br/> |<br/>");

                for (String string : splitString) {

                    // Segments containing a <word> tag lose their word tags and get a full-width
                    // row of their own.
                    if (string.contains("<word>")) {

                        string = string.replaceAll("<word>|</word>", "");
                        TextView tv = new TextView(context);
                        tv.setText(string);
                        LinearLayout ll = new LinearLayout(context);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 0, (int) gapSpacing);
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        ll.addView(tv);
                        ll.setLayoutParams(lp);
                        choiceContainer.addView(ll);

                    } else if (string.isEmpty()) {
                        // Two breaks next to each other leave an empty piece, which is skipped.
                        continue;
                    } else {
                        // An estimate from the character count rather than a real measurement.
                        // Example: "the dog" with charWidth 10 and editMargin 14 gives 84 px.
                        float measureViewWidth = string.trim().length() * charWidth + editMargin;

                        linearLayout.measure(0, 0);
                        int measureWidth = linearLayout.getMeasuredWidth();

                        // The margin taken off here is larger than in the gap check. A segment
                        // containing ":" always starts a new row.
                        if (viewWidth - measureWidth - margin * 3.5f - charWidth * 2 > measureViewWidth && !string.contains(":")) {
                            TextView tv = newWordView();
                            tv.setText(string);
                            linearLayout.addView(tv);
                        } else {
                            TextView tv = newWordView();
                            tv.setText(string);
                            linearLayout = newRowLayout();
                            linearLayout.addView(tv);
                            choiceContainer.addView(linearLayout);
                        }
                    }
                }
            }
        }
        // The stored list is the gapViews field itself, so both names refer to the same views.
        rowGaps.put(String.valueOf(questionIndex), gapViews);
    }

    public final LinearLayout newRowLayout() {
        LinearLayout rowLayout = new LinearLayout(context);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, 0, 0, (int) gapSpacing);
        rowParams.gravity = Gravity.CENTER_VERTICAL;
        rowLayout.setLayoutParams(rowParams);
        return rowLayout;
    }

    public final TextView newWordView() {
        // Example: at density 2, dpToPx(7) is 14, and 14 times 0.45 is 6.3, which rounds up to 7
        // px of top padding.
        int textPaddingTop = (int) Math.ceil(dpToPx(7) * .45f);
        TextView wordView = new TextView(context);
        wordView.setPadding(0, textPaddingTop, 0, 0);
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                .getDimension(R.dimen.text_fib_size));
        wordView.setTextColor(Color.BLACK);
        wordView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, gapHeight);
        lp.gravity = Gravity.CENTER_VERTICAL;
        wordView.setLayoutParams(lp);
        return wordView;
    }

    public final int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 7 dp at density
        // 1.5 is 10.5, which becomes 11.
        return (int) ((dp * density) + 0.5);
    }

    public final void computeLongestAnswer() {
        // Lengths are counted after brackets are removed but before trimming, so a leading space
        // counts. For "[cat, kitten]" the pieces "cat" (3) and " kitten" (7) make " kitten" the
        // longest. With a tie the first piece is kept, and with no answers longestAnswer stays
        // empty.
        longestChoiceLength = Integer.MIN_VALUE;

        for (int j = 0; j < question.getAnswers().size(); j++) {
            String[] correctAnswers = question.getAnswers().get(j).toString().split(",");

            for (String correctAnswer : correctAnswers) {
                correctAnswer = correctAnswer.replace("[", "");
                correctAnswer = correctAnswer.replace("]", "");

                if (longestChoiceLength < correctAnswer.length()) {
                    longestChoiceLength = correctAnswer.length();
                    longestAnswer = correctAnswer;
                }
            }
        }
    }

    public void hideKeyboard() {
        // Hides the keyboard once for each gap, using that gap's window token.
        ArrayList<View> gViews = rowGaps.get("" + questionIndex);

        for (View view : gViews) {
            EditText gapEditText = view.findViewById(R.id.ed_gap);
            InputMethodManager imm =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(gapEditText.getWindowToken(), 0);
        }
    }

    public TextWatcher gapWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Ignores the text that toggleAnswer fills in, so a shown answer never counts as the
            // user's input.
            if (isAnswerShown()) {
                return;
            }

            ArrayList<View> gViews = rowGaps.get("" + questionIndex);

            for (View view : gViews) {
                EditText gap = view.findViewById(R.id.ed_gap);

                // hasAnswers becomes true as soon as any gap holds non-blank text.
                if (gap.getText().toString().trim().length() > 0) {
                    hasAnswers = true;
                    break;
                } else {
                    hasAnswers = false;
                }
            }

            // Once a question is graded, typing no longer changes whether checking or reset is
            // allowed.
            if (!checked) {
                if (hasAnswers) {
                    callback.onCheckAllowed();
                    callback.onAnswered();
                } else {
                    callback.onCheckBlocked();
                    callback.onResetBlocked();
                }
            }
        }
    };

    @Override
    public void restoreUserResponses() {
        super.restoreUserResponses();
        String response = question.getUserResponses();

        // Answers are restored only for a question that was played or whose answer is shown.
        if (!question.getPlayStatus()&&!isAnswerShown()) {
            return;
        }

        // Quotes and brackets are removed from the stored JSON, then it is split on commas.
        // Example: ["cat","s+"] gives "cat" and "s+". A saved entry that itself contains a comma
        // produces more pieces than there are gaps.
        String[] userAnswers =
                response.replaceAll("\"", "").replaceAll("\\[", "").replaceAll("\\]", "")
                        .split("(,)|(, )");

        ArrayList<View> gViews = rowGaps.get("" + questionIndex);

        // If the count does not match the gaps, nothing is restored and the replay callback is
        // skipped.
        if (userAnswers.length != gViews.size()) {
            return;
        }

        int i = 0;

        for (View view : gViews) {
            EditText gapEditText = view.findViewById(R.id.ed_gap);

            // "s+" marks an empty gap, so the gap is left blank.
            if (userAnswers[i].equalsIgnoreCase("s+")){

                gapEditText.setText("");
            }else if (userAnswers[i].trim().length()>0){
                gapEditText.setText(userAnswers[i]);
                hasAnswers = true;
            }
            // Restored gaps stay locked, like graded ones.
            gapEditText.setEnabled(false);
            i++;
        }

        callback.onReplayRequested();
    }

    @Override
    public void resetQuestion() {
        super.resetQuestion();
        checked = false;
        highlighted = false;
        // Unlike resetResponses, this empties every gap, including correct ones, and removes the
        // status images.
        question.setPlayStatus(false);
        ArrayList<View> gViews = rowGaps.get("" + questionIndex);

        for (View view : gViews) {
            EditText gapEditText = view.findViewById(R.id.ed_gap);
            gapEditText.setEnabled(true);
            gapEditText.setText("");
            gapEditText.setTag(new ViewTag());
            ImageView status = view.findViewById(R.id.img_status);
            status.setImageBitmap(null);
            status.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void resetResponses() {
        super.resetResponses();
        checked = false;
        highlighted = false;
        question.setPlayStatus(false);
        // clearGaps keeps correct entries, so only the wrong gaps have to be answered again.
        clearGaps();
    }

    @Override
    public void saveResponse() {
        super.saveResponse();

        // In read-only mode responses are kept only on the question object; otherwise they are
        // also written to the database together with the submitted flag from the last grading.
        if (!readOnly) {
            // With no graded gaps nothing is saved, so an earlier saved response stays in place.
            if (responses.size() > 0) {
                String jsonString = new Gson().toJson(responses);
                Log.v(FillBlankView.class.getName(), jsonString);
                question.setUserResponses(jsonString);
                VocabDatabase db = new VocabDatabase(context);
                db.saveUserResponse(question.getqID(), question.gettID(), jsonString, isSubmitted());
            }
        }
        else {
            if (responses.size() > 0) {
                String jsonString = new Gson().toJson(responses);
                Log.v(FillBlankView.class.getName(), jsonString);
                question.setUserResponses(jsonString);
            }
        }
    }
}

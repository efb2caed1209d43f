/*
 * Shows one quiz question inside a fragment. newInstance packs the mode and question into the
 * arguments, onViewCreated reads them, and inflateQuestion picks a QuestionView subclass from the
 * question type and response type. Choice events arrive through answerListener, which records
 * picked indices per question index in answersByIndex, and through tabListener, which switches the
 * Check, Reset and Answer buttons. Check, Next, Previous and the top-right action all grade
 * through validateAnswer, which sets the question's play status and correctness. Next and Previous
 * then post a delayed request to the host activity, which must implement QuestionListener.
 */
package app.quiz.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsTracker;
import app.core.InstructionImages;
import app.core.ResUtils;
import app.core.SettingsPrefs;
import app.quiz.question.view.AnswerListener;
import app.quiz.question.view.ChoiceQuestionView;
import app.quiz.question.view.FillBlankView;
import app.quiz.question.view.GroupSortView;
import app.quiz.question.view.LabelQuestionView;
import app.quiz.question.view.MatchSortView;
import app.quiz.question.view.QuestionCallback;
import app.quiz.question.view.QuestionFibDragDropView;
import app.quiz.question.view.QuestionView;
import app.quiz.question.view.ReorderQuestionView;
import app.quiz.question.view.SpinnerQuestionView;

import bc.leg.us.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import leg.bc.models.Question;

/**
 * Fragment that shows a single quiz question. Use the {@link QuestionFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class QuestionFragment extends BaseQuizFragment {
    /**
     * Argument keys written by newInstance and read back in onViewCreated; ARG_PACK_ID and
     * ARG_PACK_GUID both receive the same guid.
     */
    public static String ARG_PRACTICE = "practice";
    public static String ARG_PACK_ID = "packId";
    public static String ARG_PACK_GUID = "packGUID";
    public static String ARG_PACK_NAME = "packName";
    public static String ARG_LOCALE_PACK_NAME = "localePackName";
    public static String ARG_TOPIC_NAME = "topicName";
    public static String ARG_TOPIC_ID = "topicID";
    public static String ARG_TOTAL_QUESTION = "total_question";
    public static String ARG_QUESTION = "question";
    public static String ARG_FILENAME = "filename";
    /**
     * Keys put into the Bundle sent to the host's onQuestionUpdate to ask for the next or previous
     * question; each is set to true.
     */
    public static String NEXT_KEY = "next";
    public static String PREV_KEY = "prev";
    /**
     * lastIndex is totalCount - 1 and is compared with currentIndex to dim Next on the last
     * question; totalCount holds -1 from onCreate until the arguments are read.
     */
    int lastIndex, totalCount;

    String localePackName, topicName;
    private LayoutInflater inflater;
    QuestionListener listener;
    QuestionView questionView;
    /**
     * Maps a question index, written as a decimal string, to the choice indices picked so far; for
     * example, picking choices 0 and 3 on index 2 stores "2" -> {0, 3}.
     */
    HashMap<String, HashSet<Integer>> answersByIndex = new HashMap<>();
    /**
     * Position of this question in the set, -1 until setCurrentIndex runs; the counter shows
     * currentIndex + 1, and 0 dims Previous.
     */
    int currentIndex = -1;
    int screenWidth, screenHeight;
    private boolean initialized;
    /**
     * Runs the delayed next and previous moves; onDestroy clears everything posted to it.
     */
    private Handler handler = new Handler();
    private Runnable nextRunnable;
    String packGuid;

    /**
     * Only the MCQ views (button and picker) receive this listener; FIB views get
     * noOpAnswerListener and the other types get null.
     */
    private AnswerListener answerListener = new AnswerListener() {
        @Override
        public void onChoiceToggled(int choiceIndex, boolean isCorrect) {
            // The set is updated before the size test, so the toggle that brings the count up to
            // the answer count unlocks Check. Example: a question with 2 answers, choices 1 and 4
            // toggled on gives size 2, so Check is allowed and onAnswered enables Reset; toggling
            // 4 off drops to size 1 and disables both.
            updateAnswerSet(choiceIndex, isCorrect);
            // updateAnswerSet always stores a set for currentIndex, so this lookup finds one.
            if (answersByIndex.get(String.valueOf(currentIndex)).size() == questionView.getQuestion().getAnswers().size()) {
                tabListener.onCheckAllowed();
                tabListener.onAnswered();
            } else {
                // Both buttons are disabled here in practice and test mode alike.
                setViewEnabled(checkLayout, false);
                setViewEnabled(resetLayout, false);

            }
        }

        @Override
        public void onSingleChoice(int choiceIndex) {
            // A single pick completes the question at once, with no count check.
            tabListener.onCheckAllowed();
            tabListener.onAnswered();
        }

        @Override
        public void onChoicesChanged(ArrayList<Integer> selected) {
            // The whole set is replaced by the current selection rather than added to, and
            // repeated indices collapse; unlike onChoiceToggled, a count below the answer count
            // leaves Check and Reset as they are.
            HashSet<Integer> answers = new HashSet<Integer>();
            for (Integer s : selected) {
                answers.add(s);
            }
            answersByIndex.put(String.valueOf(currentIndex), answers);
            if (answersByIndex.get(String.valueOf(currentIndex)).size() == questionView.getQuestion().getAnswers().size()) {
                tabListener.onCheckAllowed();
                tabListener.onAnswered();
            }
        }
    };
    /**
     * Callbacks from the question view to the tab bar; inflateQuestion hands this object to the
     * view when it is built.
     */
    private QuestionCallback tabListener = new QuestionCallback() {
        @Override
        public void onAnswered() {
            // onAnswered only enables Reset, because handleSubmit(true) does nothing else.
            handleSubmit(true);
        }

        @Override
        public void onCheckAllowed() {
            // Check is only enabled in practice mode; in test mode this leaves it unchanged.
            if (isPractice) {
                setViewEnabled(checkLayout, true);
            }
        }

        @Override
        public void onReplayRequested() {
            // A replay request runs the same path as tapping Check, including the play count
            // increase.
            onCheckClicked();
        }

        @Override
        public void onResetBlocked() {
            setViewEnabled(resetLayout, false);
        }

        @Override
        public void onCheckBlocked() {
            if (isPractice) {
                setViewEnabled(checkLayout, false);
            }
        }

        @Override
        public void onHintChanged(boolean isCorrect) {
            // In practice mode Answer is enabled; a correct result shows the YOUR_ANSWER_TABBAR
            // icon and label, otherwise the ANSWER_TABBAR pair.
            if (isPractice) {
                answerLayout.setEnabled(true);
                answerLayout.setAlpha(1.0f);
                ImageView icon = answerLayout.findViewById(R.id.icon_answer);
                TextView lbl = answerLayout.findViewById(R.id.lbl_answer);
                if (isCorrect) {
                    icon.setImageResource(R.drawable.bt_your_answer);
                    lbl.setText(getString(R.string.YOUR_ANSWER_TABBAR));
                } else {
                    icon.setImageResource(R.drawable.bt_answer);
                    lbl.setText(getString(R.string.ANSWER_TABBAR));
                }
            }
        }
    };

    /**
     * The question travels as a Parcelable and the guid is stored under both pack keys. The
     * "firstTitle" and "review" keys read later are not set here, so they read as "" and false
     * unless the caller adds them to the arguments.
     */
    public static QuestionFragment newInstance(String guid, String localePackName, String topicName, int totalQuestion, boolean practice, Question question) {
        Bundle args = new Bundle();
        QuestionFragment fragment = new QuestionFragment();
        args.putBoolean(ARG_PRACTICE, practice);
        args.putString(ARG_PACK_ID, guid);
        args.putString(ARG_PACK_GUID, guid);
        args.putString(ARG_LOCALE_PACK_NAME, localePackName);
        args.putString(ARG_TOPIC_NAME, topicName);
        args.putInt(ARG_TOTAL_QUESTION, totalQuestion);
        args.putParcelable(ARG_QUESTION, question);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used by the posted runnables to build the navigation Bundle.
     */
    public static String getNextKey() {
        return NEXT_KEY;
    }

    public static String getPrevKey() {
        return PREV_KEY;
    }

    /**
     * Android recreates fragments through this no-argument constructor, so all state has to come
     * from the arguments set by newInstance.
     */
    public QuestionFragment() {
        // Required empty public constructor
    }

    /**
     * Given to FIB views so that their choice events leave answersByIndex and the Check and Reset
     * buttons untouched.
     */
    private AnswerListener noOpAnswerListener = new AnswerListener() {
        @Override
        public void onChoiceToggled(int choiceIndex, boolean isCorrect) {

        }

        @Override
        public void onSingleChoice(int choiceIndex) {

        }

        @Override
        public void onChoicesChanged(ArrayList<Integer> selected) {

        }
    };

    /**
     * isCorrect true adds the choice to the set for currentIndex and false removes it, creating a
     * set when none exists; the put stores the same set object back. Example: with currentIndex 0
     * and set {2}, toggling 5 on gives {2, 5}, then toggling 2 off gives {5}.
     */
    private void updateAnswerSet(int choiceIndex, boolean isCorrect) {
        if (isCorrect) {   //add answer to set
            if (answersByIndex.get(String.valueOf(currentIndex)) != null) {
                HashSet<Integer> answerSet = answersByIndex.get(String.valueOf(currentIndex));
                answerSet.add(choiceIndex);
                answersByIndex.put(String.valueOf(currentIndex), answerSet);
            } else {
                HashSet<Integer> answers = new HashSet<>();
                answers.add(choiceIndex);
                answersByIndex.put(String.valueOf(currentIndex), answers);

            }
        } else {
            if (answersByIndex.get(String.valueOf(currentIndex)) != null) {
                HashSet<Integer> answerSet = answersByIndex.get(String.valueOf(currentIndex));
                answerSet.remove(choiceIndex);
                answersByIndex.put(String.valueOf(currentIndex), answerSet);
            } else {
                HashSet<Integer> answers = new HashSet<>();
                answers.remove(choiceIndex);
                answersByIndex.put(String.valueOf(currentIndex), answers);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement QuestionListener; if it does not, attaching throws
            // a ClassCastException that names the activity.
            listener = (QuestionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks that the arguments have not been read yet; onViewCreated overwrites it.
        totalCount = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for inflateQuestion, which runs later from onViewCreated.
        this.inflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removes every move still posted by scheduleNext and schedulePrevious.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onDestroy runs before onDetach and removes the pending moves that call this listener
        // before it is cleared here.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any audio the question view is playing when the fragment leaves the foreground.
        stopPlayback();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen size in pixels is passed to each question view's constructor.
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        if (savedInstanceState == null && !initialized) {
            initialized = true;
        }

        Bundle arg = getArguments();
        // Without arguments nothing is shown: no question, no title and no counter.
        if (arg == null) return;

        isPractice = arg.getBoolean(ARG_PRACTICE, false);
        packGuid = arg.getString(ARG_PACK_GUID, "");
        localePackName = arg.getString(ARG_LOCALE_PACK_NAME, "");
        topicName = arg.getString(ARG_TOPIC_NAME, "");
        Question question = arg.getParcelable(ARG_QUESTION);

        totalCount = arg.getInt(ARG_TOTAL_QUESTION, 0);
        // For example, a totalCount of 10 gives a lastIndex of 9.
        lastIndex = totalCount - 1;

        if (isPractice) {
            titleView.setText(localePackName);
            subtitleView.setText(topicName);
        } else {
            // Test mode shows the "firstTitle" argument instead of the pack name and hides the
            // subtitle.
            String firstTitle = getArguments().getString("firstTitle", "");
            titleView.setText(firstTitle);
            subtitleView.setVisibility(View.GONE);
        }

        inflateQuestion(question);

        // Reads currentIndex as set before the view was created; the first question dims Previous
        // to 60%, the last dims Next, and a one-question set (totalCount 1, index 0) dims both.
        if (currentIndex == 0) {
            previousLayout.setEnabled(false);
            previousLayout.setAlpha(0.6f);
        }
        if (lastIndex == currentIndex) {
            nextLayout.setEnabled(false);
            nextLayout.setAlpha(0.6f);
        }

        updateCounter();

        if (isPractice) {
            AnalyticsTracker.Companion.getInstance().logPracticePageViewed(getActivity(), packGuid, topicName);
        } else {
            AnalyticsTracker.Companion.getInstance().logTestPageViewed(getActivity(), packGuid);
        }

    }

    private void updateCounter() {
        // For example, a currentIndex of 4 and a totalCount of 12 show "5 / 12".
        totalQuestionView.setText(String.format("%1$d / %2$d", currentIndex + 1, totalCount));
    }

    /**
     * A view built earlier keeps the callback it was given at construction, while answerListener
     * reads this field on every event and uses the new one at once.
     */
    public void setTabListener(QuestionCallback tabListener) {
        this.tabListener = tabListener;
    }

    private void inflateQuestion(Question question) {
        // Inflated without a parent and then added to fragmentContainer, so each call adds one
        // more question layout to the container.
        View root = inflater.inflate(R.layout.fragment_question, null);
        fragmentContainer.addView(root);

        LinearLayout content = root.findViewById(R.id.q_fib_root);
        content.removeAllViews();

        QuestionView questionView = null;
        // A missing question type or response type leaves an empty layout and questionView null;
        // the null checks in onCheckClicked, onAnswerClicked and the navigation handlers then skip
        // grading.
        if (question.getQuestionType() == null) {
            return;
        } else {
            if (question.getResponseType() == null) {
                return;
            }
        }
        // MCQ takes the button or picker view; FIB takes the drag-drop view for "button" and
        // "dragdrop" and the typed view for "text"; REORDERING splits by layout. A combination
        // matched by no branch, such as MCQ with "text", builds no view, and only the MCQ views
        // get answerListener.
        if (question.getQuestionType().equalsIgnoreCase("MCQ") && question.getResponseType().equalsIgnoreCase("button")) {
            questionView = new ChoiceQuestionView(getActivity(), screenWidth, screenHeight, answerListener, tabListener, root, question);
        } else if (question.getQuestionType().equalsIgnoreCase("MCQ") && question.getResponseType().equalsIgnoreCase("picker")) {
            questionView = new SpinnerQuestionView(getActivity(), screenWidth, screenHeight, answerListener, tabListener, root, question);
        } else if (question.getQuestionType().equalsIgnoreCase("FIB")) {
            if (question.getResponseType().equalsIgnoreCase("button")) {
                questionView = new QuestionFibDragDropView(getActivity(), screenWidth, screenHeight, noOpAnswerListener, tabListener, root, question);
            } else if (question.getResponseType().equalsIgnoreCase("text")) {
                questionView = new FillBlankView(getActivity(), screenWidth, screenHeight, noOpAnswerListener, tabListener, root, question);
                // Only the typed-answer variant attaches keyboard hiding to the container, just as
                // hideTextKeyboard only acts on FillBlankView.
                attachKeyboardHider(fragmentContainer);
            } else if (question.getResponseType().equalsIgnoreCase("dragdrop")) {
                questionView = new QuestionFibDragDropView(getActivity(), screenWidth, screenHeight, noOpAnswerListener, tabListener, root, question);
            }
        } else if (question.getQuestionType().equalsIgnoreCase("REORDERING")) {
            // Horizontal reordering uses ReorderQuestionView; any other layout reuses
            // MatchSortView in reordering mode with the scroll view.
            if (question.getQuestionLayout().equalsIgnoreCase("horizontal")) {
                questionView = new ReorderQuestionView(getActivity(), screenWidth, screenHeight, null, tabListener, root, question);
            } else {
                questionView = new MatchSortView(getActivity(), screenWidth, screenHeight, null, tabListener, root, question);
                ((MatchSortView) questionView).reordering = true;
                ((MatchSortView) questionView).setScrollView(root.findViewById(R.id.root_scroll));
            }
        } else if (question.getQuestionType().equalsIgnoreCase("MATCHSORT")) {
            // MATCHSORT also stores the scroll view in the scrollView field through the assignment
            // inside the call, which the REORDERING branch does not do.
            questionView = new MatchSortView(getActivity(), screenWidth, screenHeight, null, tabListener, root, question);
            ((MatchSortView) questionView).setScrollView(scrollView = root.findViewById(R.id.root_scroll));
        } else if (question.getQuestionType().equalsIgnoreCase("LABELLING")) {
            questionView = new LabelQuestionView(getActivity(), screenWidth, screenHeight, null, tabListener, root, question);
        } else if (question.getQuestionType().equalsIgnoreCase("GROUPING")) {
            questionView = new GroupSortView(getActivity(), screenWidth, screenHeight, null, tabListener, root, question);
        }

        if (questionView != null) {
            this.questionView = questionView;
            // A true flag under this key shows the answer from the start.
            if (getArguments().getBoolean("review")) {
                this.questionView.setAnswerShown(true);
            }
            // Test mode makes the view read-only; validateAnswer sets the flag again on every
            // grade.
            questionView.readOnly = !isPractice;
            // currentIndex is handed over here, so setCurrentIndex has to run before
            // onViewCreated.
            questionView.setQuestionIndex(currentIndex);
            questionView.addAnswerButton();
        }
    }

    /**
     * answered true means the question was just answered: reset is enabled and nothing else happens.
     * answered false is a reset request. It resets the whole question when nothing was played yet or
     * when a non-GROUPING question has a single answer. Otherwise the remembered whole/partial
     * choice applies, or the dialog asks when none is remembered.
     */
    private void handleSubmit(boolean answered) {
        final Question question = questionView.getQuestion();
        // Reset follows answered: true enables it, false disables it before any reset runs.
        setViewEnabled(resetLayout, answered);

        if (!answered) {
            // A question whose play status is false is reset whole without asking.
            if (!question.getPlayStatus()) {
                questionView.resetQuestion();
            } else if (question.getAnswers().size() == 1 && !question.getQuestionType().equalsIgnoreCase("GROUPING")) {
                questionView.resetQuestion();
            } else {
                if (question.getQuestionType().equalsIgnoreCase("FIB")) {
                    if (question.getAnswers().size() == 1) {
                        questionView.resetQuestion();
                    } else {
                        // When remembering is on, the stored whole or partial choice decides;
                        // otherwise the dialog asks, and resetClickListener stores what the user
                        // picks.
                        if (SettingsPrefs.isRememberSetting(getActivity())) {
                            if (SettingsPrefs.isSettingWhole(getActivity())) {
                                questionView.resetQuestion();
                            } else {
                                questionView.resetResponses();
                            }
                        } else {
                            showResetDialog(resetClickListener);
                        }
                    }
                } else {
                    // Read-only (test mode) questions of types other than FIB always reset whole,
                    // without the dialog.
                    if (questionView.readOnly) {
                        questionView.resetQuestion();
                    } else {
                        if (SettingsPrefs.isRememberSetting(getActivity())) {
                            if (SettingsPrefs.isSettingWhole(getActivity())) {
                                questionView.resetQuestion();
                            } else {
                                questionView.resetResponses();
                            }
                        } else {
                            showResetDialog(resetClickListener);
                        }
                    }
                }
            }
        }
    }

    /**
     * Grades the current question by type, then records the result on the question and updates the
     * buttons. It returns true only when the view's grading returned true.
     */
    public boolean validateAnswer(Question question, int index) {
        boolean validate = false;
        final String qType = question.getQuestionType();
        // readOnly is derived again from the mode on every call.
        if (!isPractice) {
            questionView.readOnly = true;
        } else {
            questionView.readOnly = false;
        }
        if (qType.equalsIgnoreCase("MCQ")) {
            if (question.getAnswers().size() == 1) {
                if (question.getResponseType().equalsIgnoreCase("picker")) {
                    validate = questionView.gradeAnswer(index);
                } else {
                    if (question.getResponseType().equalsIgnoreCase("button")) {
                        validate = questionView.gradeSelection(index, null);
                    }
                }
            } else {
                // Several answers are graded only when enough are selected; for example, 3 answers
                // with 2 selected skips grading and returns false.
                if (((ChoiceQuestionView) questionView).getSelectedCount() == question.getAnswers().size()) {
                    validate = questionView.gradeSelection(index, null);
                }
            }
            noOp();
        } else if (qType.equalsIgnoreCase("FIB")) {
            if (question.getResponseType().equalsIgnoreCase("button")) {
                validate = questionView.gradeAnswer(index);
                if (validate) {
                    question.setPlayStatus(true);
                }
            } else if (question.getResponseType().equalsIgnoreCase("text")) {
                validate = questionView.gradeAnswer(index);
                if (validate) {
                    question.setPlayStatus(true);
                }
            } else if (question.getResponseType().equalsIgnoreCase("dragdrop")) {
                validate = questionView.gradeAnswer(index);
                if (validate) {
                    question.setPlayStatus(true);
                }
            }

            noOp();
        } else if (qType.equalsIgnoreCase("REORDERING")) {
            validate = questionView.gradeAnswer(index);
            if (validate) {
                question.setPlayStatus(true);
            }
        } else if (qType.equalsIgnoreCase("MATCHSORT")) {
            validate = questionView.gradeAnswer(index);
            if (validate) {
                question.setPlayStatus(true);
            }
        } else if (qType.equalsIgnoreCase("LABELLING")) {
            LabelQuestionView view = ((LabelQuestionView) questionView);
            // After Check, LABELLING grades at once; otherwise it grades only a complete labelling
            // and clears a partial one. A failed grade also disables Answer.
            if (checkClicked) {
                validate = questionView.gradeAnswer(index);
                if (validate) question.setPlayStatus(true);
                else {
                    question.setPlayStatus(false);
                    setViewEnabled(answerLayout, false);
                }
            } else {
                if (view.isComplete()) {
                    validate = questionView.gradeAnswer(index);
                    if (validate) question.setPlayStatus(true);
                    else {
                        question.setPlayStatus(false);
                        setViewEnabled(answerLayout, false);
                    }
                } else {
                    view.clearSelections();
                }
            }
        } else if (qType.equalsIgnoreCase("GROUPING")) {
            validate = questionView.gradeAnswer(index);
            if (validate) {
                question.setPlayStatus(true);
            }
        }

        // Correctness comes from isSubmitted and not from validate, and both the field and
        // setIsCorrect get the same value. Play status ends equal to validate whatever the
        // branches above set, so a failed grade leaves it false.
        questionView.getQuestion().isCorrect = questionView.isSubmitted();
        question.setPlayStatus(validate);
        question.setIsCorrect(questionView.isSubmitted());
        // A correct grade in read-only mode dims the view.
        if(validate){
            if(questionView.readOnly) {
                questionView.setDimmed(true);
            }
        }

        // After a correct grade, practice mode moves to the answer state and test mode enables
        // Reset.
        if (validate) {
            if (isPractice) {
                showAnswerState();
            } else {
                setViewEnabled(resetLayout, true);
            }
        }
        return validate;
    }

    @Override
    public void onAnswerClicked() {
        super.onAnswerClicked();
        stopPlayback();
        if (questionView != null) {
            questionView.toggleAnswer();
        }
    }

    @Override
    public boolean onCheckClicked() {
        super.onCheckClicked();
        stopPlayback();
        if (questionView != null) {
            // A play is counted when Check or Reset is enabled, then grading runs either way.
            // Example: a stored count of 7 with Check enabled becomes 8; with both disabled the
            // count stays 7.
            if (checkLayout.isEnabled()){
                int count = SettingsPrefs.getNumQuestionPlay(getContext());
                count = count+1;
                SettingsPrefs.setNumQuestionPlay(getContext(),count);
            } else if (resetLayout.isEnabled()){
                int count = SettingsPrefs.getNumQuestionPlay(getContext());
                count = count+1;
                SettingsPrefs.setNumQuestionPlay(getContext(),count);
            }
            return validateAnswer(questionView.getQuestion(), currentIndex);
        } else {
            return false;
        }
    }

    private void stopPlayback() {
        if (questionView != null) {
            questionView.stopAudio();
        }
    }

    @Override
    public void onNextClicked() {
        // A question not yet played is graded first through onCheckClicked, which also counts a
        // play. If it passes, the move waits 1500 ms, otherwise 1 ms; a question already played is
        // not graded again.
        long delay = 1;
        if (questionView != null) {
            Question question = questionView.getQuestion();
            if (!question.getPlayStatus()) {
                if (onCheckClicked()) {
                    delay = 1500;
                }
            }
        }
        scheduleNext(delay);
    }

    @Override
    public void onPreviousClicked() {
        // Uses the same grading and delay rule as onNextClicked, then asks for the previous
        // question.
        long delay = 1;
        if (questionView != null) {
            Question question = questionView.getQuestion();
            if (!question.getPlayStatus()) {
                if (onCheckClicked()) {
                    delay = 1500;
                }
            }
        }
        schedulePrevious(delay);
    }

    @Override
    public void onTopRightClicked() {
        super.onTopRightClicked();
        stopPlayback();
        hideTextKeyboard();
        Question question = questionView != null ? questionView.getQuestion() : null;
        // In practice mode a question not yet played is checked here. A played question then locks
        // Check and unlocks Answer and Reset. A question that no view shows is skipped.
        if (question != null && !question.getPlayStatus()) {
            if (isPractice) {
                if (validateAnswer(question, currentIndex)) {
                    setViewEnabled(checkLayout, false);
                    setViewEnabled(answerLayout, true);
                    setViewEnabled(resetLayout, true);
                }
            }
        }
        // Whether it was played earlier or graded just now, a played question ends with Check off
        // and Answer and Reset on.
        if (question != null && question.getPlayStatus()) {
            setViewEnabled(checkLayout, false);
            setViewEnabled(answerLayout, true);
            setViewEnabled(resetLayout, true);
        }

        // In practice mode the host gets a Bundle with only the practice flag and no next or
        // previous key.
        if (isPractice) {
            Bundle args = new Bundle();
            args.putBoolean(ARG_PRACTICE, isPractice);
            listener.onQuestionUpdate(args);
        }
    }

    @Override
    public void showResetState() {
        super.showResetState();
        stopPlayback();
        // Runs the reset rules of handleSubmit, which disables Reset first.
        handleSubmit(false);
        noOp();
    }

    /**
     * Both moves are posted to the handler field, so onDestroy can remove every pending move to
     * the next or previous question.
     */
    public void scheduleNext(long delay) {
        // nextRunnable holds only the latest next move; each call posts a new one, so two calls
        // post two moves.
        nextRunnable =  new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                args.putBoolean(getNextKey(), true);
                listener.onQuestionUpdate(args);
            }
        };
        handler.postDelayed(nextRunnable, delay);
    }

    /**
     * The previous move is not kept in a field and is removed only by clearing all of the
     * handler's messages.
     */
    public void schedulePrevious(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                args.putBoolean(getPrevKey(), true);
                listener.onQuestionUpdate(args);
            }
        }, delay);
    }

    @Override
    public void onInfoClicked() {
        super.onInfoClicked();
        // Does nothing when the fragment is detached or no question view is shown.
        if (!isAdded() || questionView == null) return;
        final Question question = questionView.getQuestion();
        final int localeIndex = SettingsPrefs.getLocaleIndex(getContext());
        // Uppercasing lets the switch match any letter case, as equalsIgnoreCase does elsewhere.
        // Example: "fib" becomes "FIB" and type 4, which gives the gap-fill image; a type outside
        // the six keeps -1 and gets the default MCQ image.
        final String type = question.getQuestionType().toUpperCase();
        int imageType = -1;
        switch (type) {
            case "GROUPING":
                imageType = 0;
                break;
            case "LABELLING":
                imageType = 1;
                break;
            case "MATCHSORT":
                imageType = 2;
                break;
            case "MCQ":
                imageType = 3;
                break;
            case "FIB":
                imageType = 4;
                break;
            case "REORDERING":
                imageType = 5;
                break;
        }
        Bitmap bitmap;
        switch (imageType) {
            case 0:
                // Images come from the factory for the stored locale index; the MCQ, FIB and
                // REORDERING cases pass the question so the image can depend on it.
                bitmap = ResUtils.loadAssetBitmap(getContext(), InstructionImages.InstructionImagesFactory.forLanguage(localeIndex).getGroupingImage());
                break;
            case 1:
                bitmap = ResUtils.loadAssetBitmap(getContext(), InstructionImages.InstructionImagesFactory.forLanguage(localeIndex).getTextLabellingImage());
                break;
            case 2:
                bitmap = ResUtils.loadAssetBitmap(getContext(), InstructionImages.InstructionImagesFactory.forLanguage(localeIndex).getMatchingVerticalImage());
                break;
            case 3:
                bitmap = ResUtils.loadAssetBitmap(getContext(), InstructionImages.InstructionImagesFactory.forLanguage(localeIndex).getMcqImage(question));
                break;
            case 4:
                bitmap = ResUtils.loadAssetBitmap(getContext(), InstructionImages.InstructionImagesFactory.forLanguage(localeIndex).getGapFillImage(question));
                break;
            case 5:
                bitmap = ResUtils.loadAssetBitmap(getContext(), InstructionImages.InstructionImagesFactory.forLanguage(localeIndex).getReorderingImage(question));
                break;
            default:
                bitmap = ResUtils.loadAssetBitmap(getContext(), InstructionImages.InstructionImagesFactory.forLanguage(localeIndex).getMcqDefaultImage());
        }
        showHint(bitmap);
    }

    private void showHint(Bitmap bitmap) {
        // A null bitmap shows no dialog.
        if (bitmap == null) return;
        if (!isAdded()) return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_hint, null);
        ImageView imageView = view.findViewById(R.id.iv_instruction);
        view.setBackgroundColor(Color.TRANSPARENT);
        imageView.setImageBitmap(bitmap);
        alertDialogBuilder.setView(view);

        resetDialog = alertDialogBuilder.create();
        resetDialog.show();
    }

    /**
     * Handles the two reset dialog buttons: partial resets only the responses, and whole resets
     * everything and empties the recorded choices for this index. Each stores the pick as the
     * whole-or-partial setting that handleSubmit reads when remembering is on; other view ids do
     * nothing.
     */
    private View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read before the switch; null when no choice was recorded for this index.
            final HashSet<Integer> answers = answersByIndex.get(String.valueOf(currentIndex));
            switch (view.getId()) {
                case R.id.bt_some_reset:
                    questionView.resetResponses();
                    resetDialog.dismiss();
                    SettingsPrefs.setSettingWhole(getActivity(), false);
                    break;
                case R.id.bt_whole_reset:
                    questionView.resetQuestion();
                    resetDialog.dismiss();
                    SettingsPrefs.setSettingWhole(getActivity(), true);
                    if (answers != null) {
                        answers.clear();
                    }
                    break;
            }
        }
    };

    /**
     * Only the typed-answer view has a keyboard to hide.
     */
    public void hideTextKeyboard() {
        if (questionView instanceof FillBlankView) {
            ((FillBlankView) questionView).hideKeyboard();
        }
    }

    /**
     * Has to run before onViewCreated, since inflateQuestion, the button dimming and the counter
     * read currentIndex there.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Grades without the play count or navigation delay of onCheckClicked and discards the result.
     */
    public void checkCurrentAnswer() {
        if (questionView != null) validateAnswer(questionView.getQuestion(), currentIndex);
    }

    /**
     * Clearing play status makes the next Next or Previous tap grade the question again.
     */
    public void clearPlayStatus() {
        if (questionView != null) questionView.getQuestion().setPlayStatus(false);
    }

    private void noOp() {
    }

    /**
     * The Bundle holds NEXT_KEY or PREV_KEY set to true, or only ARG_PRACTICE when sent from
     * onTopRightClicked.
     */
    public interface QuestionListener {
        void onQuestionUpdate(Bundle args);
    }

}

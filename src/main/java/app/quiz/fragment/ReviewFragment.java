/*
 * Shows one quiz question either in review mode or as a normal question, on top of the
 * QuestionFragment base. onAttach registers reviewTabListener with the base class, and
 * onViewCreated reads the "review" argument to choose a path. Review mode blocks touches, shows
 * the answer and brings up a bottom bar of four buttons wired to answerClickListener. Two of those
 * buttons switch between the user's answer and the correct one through setReviewMode; the other
 * two forward to the base class's previous and next controls. setTouchBlocked owns a full-screen
 * overlay that swallows clicks, and both navigation handlers re-apply it when the next question
 * has been played.
 */
package app.quiz.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.analytics.AnalyticsTracker;
import app.core.ResUtils;
import app.quiz.question.view.MatchSortView;
import app.quiz.question.view.QuestionCallback;

import bc.leg.us.R;

import leg.bc.models.Question;

public class ReviewFragment extends QuestionFragment {

    /**
     * Only the answered and reset-blocked events do anything, enabling or disabling the reset
     * control; the other callbacks are left empty.
     */
    public QuestionCallback reviewTabListener = new QuestionCallback() {
        @Override
        public void onAnswered() {
            setViewEnabled(resetLayout,true);
        }

        @Override
        public void onResetBlocked() {
            setViewEnabled(resetLayout,false);
        }
        @Override
        public void onCheckBlocked() {

        }
        @Override
        public void onReplayRequested() {

        }
        @Override
        public void onHintChanged(boolean show) {

        }
        @Override
        public void onCheckAllowed() {

        }
    };

    /**
     * Taken from the "review" argument in onViewCreated, and left false when there are no
     * arguments.
     */
    public boolean isReview;
    /**
     * Updated only by showTimeText, and sent back as "time_seconds" by onTopRightClicked.
     */
    public int timeSeconds;

    /**
     * The review argument is stored under "review", which onViewCreated reads to pick review
     * mode; "practice" is always written as false here.
     */
    public static ReviewFragment newInstance(String packGuid, String topicName, String categoryName, int count, Question question,boolean review) {
        Bundle arguments = new Bundle();

        ReviewFragment fragment = new ReviewFragment();

        arguments.putString(QuestionFragment.ARG_PACK_GUID, packGuid);
        arguments.putString(QuestionFragment.ARG_TOPIC_NAME, topicName);
        // The category name is stored under the literal key "firstTitle" rather than a
        // QuestionFragment constant, so whatever reads it must use the same string.
        arguments.putString("firstTitle", categoryName);
        arguments.putInt(QuestionFragment.ARG_TOTAL_QUESTION, count);
        arguments.putBoolean(QuestionFragment.ARG_PRACTICE, false);
        arguments.putParcelable(QuestionFragment.ARG_QUESTION, question);
        arguments.putBoolean("review",review);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Undoes showReviewLayout. It restores full opacity, drops the review frame's click handler,
     * brings the normal bottom bar back in front and lifts the touch block. onViewCreated calls it
     * for unplayed questions, and showResetState calls it after a reset.
     */
    public void hideReviewLayout() {
        FrameLayout fragmentContainer = rootView.findViewById(R.id.fragment_container);
        fragmentContainer.setAlpha(1f);
        View reviewFrame = rootView.findViewById(R.id.frame_review);
        reviewFrame.setOnClickListener(null);
        reviewFrame.setVisibility(View.GONE);
        View view = rootView.findViewById(R.id.bottomBar);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
        }
        setTouchBlocked(false);
    }

    public void setAnswerShown(boolean answerShown) {
        if (questionView != null) questionView.setAnswerShown(answerShown);
    }

    /**
     * Hides the normal bottom bar with INVISIBLE, which keeps its space in the layout. It then
     * shows the review bar, dims the question to 0.6 and routes all four review buttons through
     * answerClickListener.
     */
    public void showReviewLayout() {
        View view = rootView.findViewById(R.id.bottomBar);
        if (view != null) view.setVisibility(View.INVISIBLE);
        View reviewBar = rootView.findViewById(R.id.bottomBar_review_layout);
        if (reviewBar != null) {
            reviewBar.setVisibility(View.VISIBLE);
            reviewBar.bringToFront();
        }

        FrameLayout fragmentContainer = rootView.findViewById(R.id.fragment_container);
        fragmentContainer.setAlpha(0.6f);

        View yourAnsButton = rootView.findViewById(R.id.bt_your_ans);
        View reviewAnsButton = rootView.findViewById(R.id.bt_review_ans);
        View reviewPrevButton = rootView.findViewById(R.id.bt_review_prev);
        View reviewNextButton = rootView.findViewById(R.id.bt_review_next);
        yourAnsButton.setOnClickListener(answerClickListener);
        reviewAnsButton.setOnClickListener(answerClickListener);
        reviewPrevButton.setOnClickListener(answerClickListener);
        reviewNextButton.setOnClickListener(answerClickListener);

        // Each button gets a quarter of the screen so the four fill one row; for example, a screen
        // 1080 px wide gives 270 px per button.
        int viewWidth = (screenWidth / 4);
        yourAnsButton.measure(0, 0);
        int bottomHeight = (int) getActivity().getResources().getDimension(R.dimen.bottom_menu_review_size);
        ResUtils.dpiToPx(5, getActivity());

        // The RIGHT_OF rules chain the buttons left to right: previous (no rule), correct answer,
        // your answer, next.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.RIGHT_OF, reviewAnsButton.getId());
        layout.addRule(RelativeLayout.CENTER_VERTICAL);
        yourAnsButton.setLayoutParams(layout);
        yourAnsButton.setLayoutParams(layout);

        layout = new RelativeLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.RIGHT_OF, reviewPrevButton.getId());
        layout.addRule(RelativeLayout.CENTER_VERTICAL);
        reviewAnsButton.setLayoutParams(layout);
        reviewAnsButton.setLayoutParams(layout);

        layout = new RelativeLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        reviewPrevButton.setLayoutParams(layout);
        layout.addRule(RelativeLayout.CENTER_VERTICAL);
        reviewPrevButton.findViewById(R.id.bt_review_prev).setLayoutParams(layout);

        layout = new RelativeLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.RIGHT_OF, yourAnsButton.getId());
        layout.addRule(RelativeLayout.CENTER_VERTICAL);
        reviewNextButton.setLayoutParams(layout);


        // These shadows sit behind the two answer buttons at the same width and the review menu's
        // height. answerClickListener colours one of them to mark the active choice.
        ImageView shadowView = rootView.findViewById(R.id.bt_shadow_your_answer);
        ImageView shadowAnsView = rootView.findViewById(R.id.bt_shadow_answer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, bottomHeight);
        params.addRule(RelativeLayout.RIGHT_OF, reviewAnsButton.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, 0, 0);
        shadowView.setLayoutParams(params);
        shadowView.setLayoutParams(params);


        params = new RelativeLayout.LayoutParams(viewWidth, bottomHeight);
        params.addRule(RelativeLayout.RIGHT_OF, reviewPrevButton.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, 0, 0);
        shadowAnsView.setLayoutParams(params);
        shadowAnsView.setLayoutParams(params);

        // On the first question Previous is disabled, and Next is disabled when currentIndex
        // equals lastIndex; a one-question set disables both.
        if (currentIndex == 0) {
            reviewPrevButton.setEnabled(false);
            reviewPrevButton.setAlpha(0.6f);
        }
        if (currentIndex == lastIndex) {
            reviewNextButton.setEnabled(false);
            reviewNextButton.setAlpha(0.6f);
        }

        yourAnsButton.setSoundEffectsEnabled(false);
        reviewAnsButton.setSoundEffectsEnabled(false);
        reviewPrevButton.setSoundEffectsEnabled(false);
        reviewNextButton.setSoundEffectsEnabled(false);
        shadowView.setSoundEffectsEnabled(false);
        shadowAnsView.setSoundEffectsEnabled(false);

        //click yourself answer button by default
        yourAnsButton.performClick();
    }

    /**
     * timeSeconds changes only when countView exists; otherwise it keeps its earlier value.
     */
    public void showTimeText(String message, int seconds) {
        if (countView != null) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(message);
            countView.bringToFront();
            timeSeconds = seconds;
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Registered here, before the view exists, so base-class events from the first layout
        // onward reach reviewTabListener.
        setTabListener(reviewTabListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Three cases. In review, touches are blocked, the answer is shown and the review bar
        // appears. A question already played is blocked, its reset control is enabled and it is
        // checked again. Anything else gets the normal, unblocked layout.
        Bundle args = getArguments();
        if (args != null) {
            isReview = args.getBoolean("review", false);
        }
        if (isReview) {
            setTouchBlocked(true);
            setAnswerShown(true);
            showReviewLayout();
        } else if(questionView != null && questionView.getQuestion().getPlayStatus()) {
            setTouchBlocked(true);
            reviewTabListener.onAnswered();
            // Posting with a 50 ms delay runs onCheckClicked after onViewCreated has returned,
            // rather than during view creation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCheckClicked();
                }
            }, 50);
        } else {
            hideReviewLayout();
        }
        // The check and answer controls end up disabled on all three paths.
        setViewEnabled(checkLayout,false);
        setViewEnabled(answerLayout,false);

    }

    /**
     * Checks and saves the current response, then reports a non-practice bundle to the listener.
     * The bundle holds the count text exactly as shown plus timeSeconds.
     */
    @Override
    public void onTopRightClicked() {
        super.onTopRightClicked();
        checkCurrentAnswer();
        if (questionView != null) questionView.saveResponse();
        Bundle bundle = new Bundle();
        bundle.putBoolean(QuestionFragment.ARG_PRACTICE, false);
        bundle.putString("time", countView.getText().toString());
        bundle.putInt("time_seconds", timeSeconds);
        listener.onQuestionUpdate(bundle);
    }

    /**
     * The highlight follows enable, but toggleAnswer runs on every call whatever enable is.
     */
    public final void setReviewMode(boolean enable) {
        if (questionView == null) return;
        questionView.setHighlighted(enable);
        questionView.toggleAnswer();
    }

    /**
     * When blocked, the overlay's empty click handler consumes taps and the container is dimmed to
     * 0.5. Unblocking only hides the overlay and leaves the alpha as it was; hideReviewLayout
     * resets the alpha to 1 itself.
     */
    public final void setTouchBlocked(boolean blocked) {
        FrameLayout fragmentContainer = rootView.findViewById(R.id.fragment_container);
        FrameLayout blockFrame = rootView.findViewById(R.id.prevent_touch);
        if (blocked) {
            fragmentContainer.setAlpha(0.5f);
            blockFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //-- intercept touch
                }
            });
            blockFrame.setVisibility(View.VISIBLE);
        } else {
            blockFrame.setVisibility(View.GONE);
        }
    }

    /**
     * A question left unanswered is checked before moving on. In practice mode its analytics event
     * is ignored under the tag packGuid_topicName_index, for example "p1_Verbs_3". Touch is
     * blocked again if the question view reports it has been played.
     */
    @Override
    public void onNextClicked() {
        if(questionView!= null){
            if(!questionView.getQuestion().getPlayStatus()){
                onCheckClicked();
                if(isPractice){
                    String uniqueTag = packGuid+"_"+topicName+"_"+currentIndex;
                    AnalyticsTracker.Companion.getInstance().ignorePackTopicQuestionEvent(uniqueTag);
                }
            }
        }
        scheduleNext(1);
        if (questionView != null && questionView.isPlayed()) {
            setTouchBlocked(true);
        }
    }

    /**
     * Same order as onNextClicked, without the analytics step: check an unplayed question,
     * schedule the move, then block if played.
     */
    @Override
    public void onPreviousClicked() {
        if(questionView != null && !questionView.getQuestion().getPlayStatus()){
            onCheckClicked();
        }
        schedulePrevious(1);
        if (questionView != null && questionView.isPlayed()) {
            setTouchBlocked(true);
        }
    }

    /**
     * Your-answer marks its shadow off-white, turns on drag mode for MatchSortView questions and
     * calls setReviewMode(true). Correct-answer marks the other shadow and calls
     * setReviewMode(false). Previous and next fire the base class's previousLayout and nextLayout
     * clicks.
     */
    public View.OnClickListener answerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView shadowView = rootView.findViewById(R.id.bt_shadow_your_answer);
            ImageView shadowAnsView = rootView.findViewById(R.id.bt_shadow_answer);
            switch (v.getId()) {
                case R.id.bt_your_ans:
                    shadowView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity().getApplicationContext(), R.color.off_white));
                    shadowAnsView.setBackgroundColor(Color.TRANSPARENT);
                    if(questionView instanceof MatchSortView) {
                        ((MatchSortView)questionView).enableDragMode();
                    }
                    setReviewMode(true);
                    break;
                case R.id.bt_review_ans:
                    shadowAnsView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity().getApplicationContext(), R.color.off_white));
                    shadowView.setBackgroundColor(Color.TRANSPARENT);
                    setReviewMode(false);
                    break;
                case R.id.bt_review_prev:
                    previousLayout.performClick();
                    break;
                case R.id.bt_review_next:
                    nextLayout.performClick();
                    break;
            }

        }
    };

    /**
     * After the base reset, the review bar, dimming and touch block are cleared.
     */
    @Override
    public void showResetState() {
        super.showResetState();
        hideReviewLayout();
    }
}

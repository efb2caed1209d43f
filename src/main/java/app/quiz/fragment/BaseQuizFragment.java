/*
 * Base quiz screen that inflates a shared layout with a toolbar and a bottom bar of previous,
 * next, answer, check and reset buttons. All five buttons, plus a top-right view, share one click
 * listener. That listener dispatches by view id to hook methods that subclasses override; next and
 * previous throw unless overridden. setViewEnabled changes enabled, selected and alpha together,
 * and showResetState and showAnswerState use it for the answer, check and reset buttons. The view
 * fields are null until onViewCreated runs, so the state helpers must only be called after it.
 * Helpers hide the keyboard when touching a view tree and show a locale-dependent reset dialog.
 */
package app.quiz.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import bc.leg.us.R;

import app.core.SettingsPrefs;

import java.util.Locale;

import leg.bc.learnenglishgrammar.activity.MainActivity;
import leg.bc.learnenglishgrammar.activity.TestModeActivity;

public class BaseQuizFragment extends Fragment {
    public FrameLayout fragmentContainer;
    public View rootView;
    public Toolbar toolbar;
    public TextView countView;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView infoIcon;
    public TextView totalQuestionView;
    public ScrollView scrollView;
    /**
     * Reset to false on every bar click and set true only for the check button, just before
     * onCheckClicked, so the hook can read it.
     */
    public boolean checkClicked;
    /**
     * When true, toolbar back finishes the activity without reporting a quit to it.
     */
    public boolean finishOnBack;
    public boolean isPractice;
    /**
     * Holds the dialog from the latest showResetDialog call; each call replaces it.
     */
    public Dialog resetDialog;
    public View nextLayout, previousLayout, answerLayout, checkLayout, resetLayout;


    /**
     * Disables reset, answer and check, and leaves next and previous as they are.
     */
    public void showResetState(){
        setViewEnabled(resetLayout, false);
        setViewEnabled(answerLayout, false);
        setViewEnabled(checkLayout, false);
    }

    public void showAnswerState(){
        setViewEnabled(answerLayout, true);
        setViewEnabled(resetLayout, true);
        setViewEnabled(checkLayout, false);
    }

    /**
     * A null activity does nothing. The catch covers a window with no focused view.
     */
    public final void hideKeyboard(Activity activity){
        if(activity != null){
            try{
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            } catch (NullPointerException e){
                // no view has focus
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        fragmentContainer = view.findViewById(R.id.fragment_container);

        nextLayout = view.findViewById(R.id.bottomBar_next_layout);
        previousLayout = view.findViewById(R.id.bottom_previous_layout);
        answerLayout = view.findViewById(R.id.bottom_answer_layout);
        checkLayout = view.findViewById(R.id.bottomBar_check_layout);
        resetLayout = view.findViewById(R.id.bottomBar_reset_layout);

        totalQuestionView = view.findViewById(R.id.total_question_textView);
        countView = view.findViewById(R.id.count_textView);


        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(finishOnBack) {
                    getActivity().finish();
                } else {
                    // A MainActivity or TestModeActivity host is told about the quit before the
                    // back press. Any other host only gets the back press.
                    Activity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).onSessionAction("quit");
                    } else if (activity instanceof TestModeActivity) {
                        ((TestModeActivity) activity).trackExit("quit");
                    }
                    activity.onBackPressed();
                }
            }
        });
        titleView = toolbar.findViewById(R.id.title_textView);
        subtitleView = toolbar.findViewById(R.id.subtitle_textView);
        infoIcon = view.findViewById(R.id.icon_info);

        previousLayout.setOnClickListener(clickListener);
        nextLayout.setOnClickListener(clickListener);
        answerLayout.setOnClickListener(clickListener);
        checkLayout.setOnClickListener(clickListener);
        resetLayout.setOnClickListener(clickListener);

        // Only navigation starts enabled. Plain setEnabled is used here, so alpha and selected
        // keep their layout values until setViewEnabled is first called.
        resetLayout.setEnabled(false);
        answerLayout.setEnabled(false);
        checkLayout.setEnabled(false);
        nextLayout.setEnabled(true);
        previousLayout.setEnabled(true);

        resetLayout.setSoundEffectsEnabled(false);
        answerLayout.setSoundEffectsEnabled(false);
        checkLayout.setSoundEffectsEnabled(false);
        nextLayout.setSoundEffectsEnabled(false);
        previousLayout.setSoundEffectsEnabled(false);

        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInfoClicked();
            }
        });

        // The info label and the info icon both lead to onInfoClicked.
        View infoTextView = view.findViewById(R.id.label_info_textView);
        infoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                onInfoClicked();
            }
        });


        // Shares clickListener; its id routes to onTopRightClicked.
        View topRightLayout = view.findViewById(R.id.top_right_textView);
        topRightLayout.setOnClickListener(clickListener);

    }

    /**
     * Ids not listed in the switch do nothing beyond clearing checkClicked.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkClicked = false;
            switch (v.getId()) {
                case R.id.bottom_previous_layout:
                    onPreviousClicked();
                    break;
                case R.id.bottom_answer_layout:
                    // Reset is disabled before the hook runs, so a subclass can re-enable it
                    // inside onAnswerClicked.
                    setViewEnabled(resetLayout, false);
                    onAnswerClicked();
                    break;
                case R.id.bottomBar_check_layout:
                    checkClicked = true;
                    onCheckClicked();
                    break;
                case R.id.bottomBar_next_layout:
                    onNextClicked();
                    break;
                case R.id.bottomBar_reset_layout:
                    // Reset only changes button states locally; no subclass hook is called.
                    showResetState();
                    break;
                case R.id.top_right_textView:
                    onTopRightClicked();
                    break;
            }
        }
    };

    /**
     * The view must be non-null. Enabled gives selected and alpha 1.0; disabled gives unselected
     * and alpha 0.5.
     */
    public void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setSelected(enabled);

        if(enabled){
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(0.5f);
        }
    }

    /**
     * Walks the tree recursively. Every non-EditText view, including each ViewGroup, gets a touch
     * listener that hides the keyboard and returns false, so the touch still reaches the view's
     * normal handling. Any touch listener those views already had is replaced. EditText views keep
     * theirs, so tapping a field does not close its keyboard.
     */
    public void attachKeyboardHider(View view){
        if(!(view instanceof EditText)){
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(getActivity());
                    return false;
                }
            });
        }

        if(view instanceof ViewGroup){
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++){
                View child = ((ViewGroup) view).getChildAt(i);
                attachKeyboardHider(child);
            }
        }
    }

    public void showResetDialog(View.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String defaultLanguage = Locale.getDefault().getLanguage();

        Activity activity = getActivity();

        View resetDialogView;
        // An index of -1 follows the device language: "es" picks the Spanish layout, Japanese
        // picks the Japanese layout, and anything else picks the default. An explicit index of 5
        // picks Japanese, 6 picks Spanish, and any other picks the default. For example, -1 on a
        // Japanese device gives reset_dialog_ja.
        int localeIndex = SettingsPrefs.getLocaleIndex(getActivity());
        //When locale setting is default
         if(localeIndex == -1){
            if(defaultLanguage.equalsIgnoreCase("es")) {
                resetDialogView = activity.getLayoutInflater().inflate(R.layout.reset_dialog_es, null);
            }else if(defaultLanguage.equalsIgnoreCase(Locale.JAPANESE.getLanguage())){
                resetDialogView = activity.getLayoutInflater().inflate(R.layout.reset_dialog_ja, null);
            } else {
                resetDialogView = activity.getLayoutInflater().inflate(R.layout.reset_dialog, null);

            }

            //when locale setting is set in options
        }else {
            if (localeIndex == 5) {
                resetDialogView = activity.getLayoutInflater().inflate(R.layout.reset_dialog_ja, null);
            } else if (localeIndex == 6) {
                //SPANISH
                resetDialogView = activity.getLayoutInflater().inflate(R.layout.reset_dialog_es, null);
            } else {
                resetDialogView = activity.getLayoutInflater().inflate(R.layout.reset_dialog, null);

            }
        }
        builder.setView(resetDialogView);
        // Not cancelable, so the dialog closes only through its buttons' listener, which can reach
        // it through resetDialog.
        builder.setCancelable(false);

        resetDialog = builder.create();
        resetDialog.show();

        // The views are looked up after show(), in the inflated view passed to the builder.
        final Button partButton = resetDialogView.findViewById(R.id.bt_some_reset);
        Button wholeButton = resetDialogView.findViewById(R.id.bt_whole_reset);
        CheckBox checkBox = resetDialogView.findViewById(R.id.checkBox);

        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Saved on every toggle, whichever button is pressed afterwards.
                SettingsPrefs.setRememberSetting(getActivity(), isChecked);
            }
        });

        // Both buttons share one listener, so the caller tells them apart by view id.
        partButton.setOnClickListener(listener);
        wholeButton.setOnClickListener(listener);
    }

    /**
     * Throws unless overridden, so a subclass whose next button is reachable must override it.
     */
    public void onNextClicked() {

        throw new NullPointerException();
    }

    public void onPreviousClicked() {
        throw new NullPointerException();
    }

    public void onAnswerClicked() {

    }

    /**
     * clickListener ignores the returned value.
     */
    public boolean onCheckClicked() {
        return false;

    }

    public void onTopRightClicked(){}

    public void onInfoClicked(){

    }
}

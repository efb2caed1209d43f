/*
 * Shows the settings screen and keeps each toggle in step with SettingsPrefs. initViews reads the
 * stored values into fields and icons, and one shared click listener dispatches on the view id,
 * flipping or setting a value, writing it back and redrawing its icon. The language row opens a
 * dialog whose list reports taps through onItemClick, which only stages the chosen index in
 * langIndex, and the adapter draws the check mark from that same field. OK applies and stores the
 * index, then restarts this screen so it reloads in the new locale, while Cancel restores
 * langIndex from the stored value.
 */
package leg.bc.learnenglishgrammar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.core.os.ConfigurationCompat;

import bc.leg.us.R;

import app.analytics.AnalyticsTracker;
import app.core.LocaleHelper;
import app.core.SettingsPrefs;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingActivity extends BaseActivity  implements AdapterView.OnItemClickListener {
    /**
     * Mirrors of the stored remember and sound flags, flipped in place on each tap so the next tap
     * toggles from the current state.
     */
    private boolean remember;
    private boolean sound;
    private ImageView rememberImage;
    private ImageView resetWholeImage;
    private ImageView resetIncorrectImage;
    private ImageView soundImage;
    private TextView currentLangText;
    /**
     * Language index marked with a check in the dialog: -1 until initViews loads the stored index,
     * then the stored index except while the dialog holds an unconfirmed pick.
     */
    private int langIndex = -1;
    /**
     * Created afresh each time the language row is tapped; the OK and Cancel branches dismiss this
     * instance.
     */
    private Dialog dialog;
    /**
     * Labels from setting_lang_array, rebuilt each time the dialog opens; the OK branch reads the
     * current label from it, which works because OK exists only inside that dialog.
     */
    private ArrayList<String> languages;
    private LanguageAdapter languageAdapter;


    /**
     * Turns the confirmed position into a locale string for the analytics event; only positions 5
     * and 6 get their own string, so position 2 sends the locale_en value.
     */
    private void logLocaleChosen(int localeIndex) {
        String locale = "";

        // index 5 is Japanese, 6 is Spanish, every other index falls back to English
        switch (localeIndex) {
            case 5:
                locale = getString(R.string.locale_ja);
                break;
            case 6:
                locale = getString(R.string.locale_es);
                break;
            default:
                locale = getString(R.string.locale_en);
                break;
        }

        AnalyticsTracker.Companion.getInstance().logLanguageChosen(locale);
    }
    /**
     * Closes the screen instead of the default back handling, and sets the slide transition right
     * after finish so it applies to this closing screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Logs a view on every start, so coming back from HelpActivity or the email app counts
        // again, as does the restart after a language change.
        AnalyticsTracker.Companion.getInstance().logSettingsViewed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Needs the layout set first, since initViews looks up its views in it.
        initViews();
    }

    /**
     * Binds the seven rows to the shared clickListener, sets up the toolbar, and loads the stored
     * settings into fields and icons.
     */
    private void initViews(){
        findViewById(R.id.setting_resetIncorrectAnswers_relative).setOnClickListener(clickListener);
        findViewById(R.id.setting_resetWhole_relative).setOnClickListener(clickListener);
        findViewById(R.id.setting_settingRemember_relative).setOnClickListener(clickListener);
        findViewById(R.id.setting_help_relative).setOnClickListener(clickListener);
        findViewById(R.id.setting_sound_relative).setOnClickListener(clickListener);
        findViewById(R.id.setting_feedback_relative).setOnClickListener(clickListener);
        findViewById(R.id.setting_aboutSetting_relative).setOnClickListener(clickListener);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The toolbar arrow goes through onBackPressed, so arrow and back key close with the same
        // animation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setTitle(getString(R.string.SETTINGS_HOMESCREEN));
        toolbar.setTitleTextColor(Color.WHITE);

        // Loaded here so the help row and the dialog's check mark start from the stored index.
        langIndex = SettingsPrefs.getLocaleIndex(getApplicationContext());
        rememberImage = findViewById(R.id.setting_resetRemember_imageView);
        resetWholeImage = findViewById(R.id.setting_resetWhole_imageView);
        resetIncorrectImage = findViewById(R.id.setting_resetIncorrectAnswers_imageView);
        soundImage = findViewById(R.id.setting_resetSound_imageView);
        currentLangText = findViewById(R.id.setting_currentLang_textView);
        String[] arr=getResources().getStringArray(R.array.setting_lang_array);
        // The stored index selects the label, so it must lie within setting_lang_array; index 6,
        // for example, shows the seventh entry.
        currentLangText.setText(arr[SettingsPrefs.getLocaleIndex(getApplicationContext())]);
        sound = SettingsPrefs.isPlaySound(getApplicationContext());
        remember = SettingsPrefs.isRememberSetting(getApplicationContext());
        if(remember) rememberImage.setImageResource(R.drawable.setting_checked);
        else rememberImage.setImageResource(R.drawable.setting_unchecked);
        // Exactly one of the two reset checks is visible: a stored true shows the whole-reset
        // check, false shows the incorrect-answers check.
        if(SettingsPrefs.isSettingWhole(getApplicationContext())) {
            resetWholeImage.setImageResource(R.drawable.icon_check_green);
            resetWholeImage.setVisibility(View.VISIBLE);
            resetIncorrectImage.setVisibility(View.INVISIBLE);
        }
        else {
            resetWholeImage.setVisibility( View.INVISIBLE );
            resetIncorrectImage.setImageResource(R.drawable.icon_check_green);
            resetIncorrectImage.setVisibility(View.VISIBLE);
        }
        if(sound) soundImage.setImageResource(R.drawable.setting_checked);
        else soundImage.setImageResource(R.drawable.setting_unchecked);
    }

    /**
     * A field initializer, so it exists before onCreate calls initViews; the seven rows and both
     * dialog buttons share it, and each case returns after its work.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.bt_cancel:
                    // bt_cancel exists only inside the dialog, and the dialog is created before
                    // its buttons get this listener, so dialog is set here. Cancel writes nothing
                    // to SettingsPrefs and drops the staged index for the stored one.
                    langIndex = SettingsPrefs.getLocaleIndex(getApplicationContext());
                    dialog.dismiss();
                    return;
                case R.id.bt_ok:

                    // Applies the staged index before storing it, then reads it back from
                    // SettingsPrefs to pick the label shown on the row.
                    LocaleHelper.applyLocale(getApplicationContext(),langIndex);
                    SettingsPrefs.setLocaleIndex(SettingActivity.this, langIndex);
                    currentLangText.setText(languages.get(SettingsPrefs.getLocaleIndex(getApplicationContext())));
                    logLocaleChosen(langIndex);
                    dialog.dismiss();
                    // Starts a fresh copy of this screen without animation and finishes the old
                    // one, so the rebuilt layout reads its strings in the new locale.
                    Intent intent = new Intent(getApplicationContext(), SettingActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    return;
                case R.id.setting_aboutSetting_relative:

                    // show popup dialog when click on the button
                    DisplayMetrics displayMetrics=new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // Sizes the dialog at 90% of the screen width and 80% of its height; on a 1080
                    // by 1920 display that is 972 by 1536 pixels.
                    int width=displayMetrics.widthPixels;
                    int height=displayMetrics.heightPixels;

                    // creating dialog
                    dialog = new Dialog(SettingActivity.this);
                    // Must come before setContentView, since a window feature cannot be requested
                    // once content is set.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // setting custom layout to dialog
                    dialog.setContentView(R.layout.dialog_languages);

                    //adjust width and height of dialog
                    dialog.getWindow().setLayout(Math.round(width * 0.9f), Math.round(height * 0.8f));

                    ListView mListView = dialog.findViewById(R.id.lang_lv);
                    // Row taps go to onItemClick, which only stages the index until OK.
                    mListView.setOnItemClickListener(SettingActivity.this);

                    String[] arr=getResources().getStringArray(R.array.setting_lang_array);
                    languages = new ArrayList<>(Arrays.asList(arr));
                    languageAdapter = new LanguageAdapter(getApplicationContext(), languages);

                    mListView.setAdapter(languageAdapter);
                    languageAdapter.notifyDataSetChanged();

                    dialog.show();
                    // Taps outside the dialog do not close it.
                    dialog.setCanceledOnTouchOutside(false);

                    // The buttons are looked up in the dialog's own layout and given the shared
                    // listener, which is what makes the bt_cancel and bt_ok cases reachable.
                    TextView cancelButton = dialog.findViewById(R.id.bt_cancel);
                    TextView yesButton = dialog.findViewById(R.id.bt_ok);

                    cancelButton.setOnClickListener(clickListener);
                    yesButton.setOnClickListener(clickListener);

                    return;

                case R.id.setting_feedback_relative:

                    AnalyticsTracker.Companion.getInstance().logFeedbackClicked();

                    // The footer names the device model, OS release, system language and the app
                    // language label from setting_lang_item at the stored index, so that array
                    // needs an entry for every index.
                    int langId = SettingsPrefs.getLocaleIndex(getApplicationContext());
                    String [] langArray = getResources().getStringArray(R.array.setting_lang_item);
                    String footerString = getString(
                            R.string.label_footer,
                            "3.11.1",
                            Build.MODEL,
                            Build.VERSION.RELEASE,
                            ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage(),
                            langArray[langId]);


                    // ACTION_SENDTO with a mailto URI limits the choice to email apps; recipient,
                    // subject and a body ending in the footer are prefilled.
                    Intent emailIntent  = new Intent(Intent.ACTION_SENDTO);
                    emailIntent .setData(Uri.parse("mailto:"));
                    emailIntent .putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
                    emailIntent .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_email_feedback));
                    emailIntent .putExtra(Intent.EXTRA_TEXT, "My feedback:\n\n\n\n\n\n\n" + footerString);

                    // Without a matching app startActivity would throw, so the tap then does
                    // nothing.
                    if(emailIntent .resolveActivity(getPackageManager()) != null)
                        startActivity(emailIntent );

                    return;
                case R.id.setting_help_relative:
                    String[] languages=getResources().getStringArray(R.array.setting_lang_array);
                    // This uses langIndex, which outside the dialog holds the stored index, since
                    // Cancel drops a staged one and OK stores it.
                    String language=languages[langIndex];

                    HelpActivity.start(SettingActivity.this, language);

                    return;
                case R.id.setting_sound_relative:
                    // Flips the cached flag, persists it and swaps the icon, so the field and the
                    // stored value stay equal; the remember row below works the same way.
                    sound = !sound;
                    SettingsPrefs.setPlaySound(getApplicationContext(), sound);
                    if(sound) soundImage.setImageResource(R.drawable.setting_checked);
                    else soundImage.setImageResource(R.drawable.setting_unchecked);
                    return;

                case R.id.setting_resetWhole_relative:
                    // Both reset rows write one flag, true here and false below, and swap which
                    // check is visible, matching the rule in initViews.
                    SettingsPrefs.setSettingWhole(getApplicationContext(), true);
                    resetWholeImage.setImageResource(R.drawable.icon_check_green);
                    resetWholeImage.setVisibility(View.VISIBLE);
                    resetIncorrectImage.setVisibility(View.INVISIBLE);
                    return;

                case R.id.setting_resetIncorrectAnswers_relative:
                    SettingsPrefs.setSettingWhole(getApplicationContext(), false);
                    resetWholeImage.setVisibility( View.INVISIBLE );
                    resetIncorrectImage.setImageResource(R.drawable.icon_check_green);
                    resetIncorrectImage.setVisibility(View.VISIBLE);
                    return;

                case R.id.setting_settingRemember_relative:
                    remember=!remember;
                    SettingsPrefs.setRememberSetting(getApplicationContext(), remember);
                    if(remember) rememberImage.setImageResource(R.drawable.setting_checked);
                    else rememberImage.setImageResource(R.drawable.setting_unchecked);
                    return;

            }
        }
    };

    /**
     * Stages the tapped position without storing it; notifyDataSetChanged redraws the rows so the
     * check moves, for example from row 0 to row 3 after tapping the fourth language.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        langIndex = position;
        languageAdapter.notifyDataSetChanged();
    }

    /**
     * Passes 0 as the layout resource because getView inflates item_language itself.
     */
    private class LanguageAdapter extends ArrayAdapter<String> {
        public LanguageAdapter(Context context, ArrayList<String> languages) {
            super(context, 0, languages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only a missing one is inflated; each call still builds
            // a fresh holder from the row's views.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_language, parent, false);
            }

            LanguageViewHolder viewHolder = new LanguageViewHolder();
            viewHolder.root = convertView.findViewById(R.id.root_item_layout);
            viewHolder.langText = convertView.findViewById(R.id.lang_tv);
            viewHolder.checkMark = convertView.findViewById(R.id.lang_check_mark);

            bindView(viewHolder, position);

            return convertView;
        }

        private void bindView(LanguageViewHolder viewHolder, int position) {
            String lang = getItem(position);

            viewHolder.langText.setText(lang);

            // Covers a draw before langIndex was loaded by falling back to the stored index.
            if (langIndex == -1){
                langIndex = SettingsPrefs.getLocaleIndex(getApplicationContext());
            }

            // Only the row equal to langIndex shows the check; every other row hides it with
            // INVISIBLE, keeping its space.
            if(position == langIndex) viewHolder.checkMark.setVisibility(View.VISIBLE);
            else viewHolder.checkMark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Groups the views of one language row for bindView.
     */
    public class LanguageViewHolder{
        RelativeLayout root;
        TextView langText;
        ImageView checkMark;
    }
}

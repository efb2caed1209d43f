/*
 * Shows help text read from an asset file, which is picked by the language name passed in the
 * intent. The text is rendered as HTML in a scrolling TextView under a toolbar with a back arrow.
 * Both the toolbar arrow and the system back button leave with a slide-out animation. Every
 * onStart logs a help view.
 */
package leg.bc.learnenglishgrammar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import bc.leg.us.R;

import app.analytics.AnalyticsTracker;
import app.core.PackLoader;

import java.util.Locale;

public class HelpActivity extends BaseActivity
{

	/**
	 * Entry point that sets the "lang" extra onCreate compares against. Any string is accepted;
	 * one that matches no entry keeps the default path.
	 */
	public static void start(Context context, String lang)
	{
		Intent intent = new Intent(context, HelpActivity.class);
		intent.putExtra("lang", lang);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The transition is overridden after super.onBackPressed has finished the activity, so the
		// exit uses these animations.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HelpActivity.this.onBackPressed();
			}
		});
		toolbar.setTitle(getString(R.string.HOW_CAN_THIS_APP_HELP_ME));
		toolbar.setTitleTextColor(Color.WHITE);

		// Default path, used when there is no extra or no match. It keeps the literal %s
		// placeholder, which is passed unchanged to readAsset.
		String helpFile = "helpme/%s.txt";
		Intent intent = getIntent();
		if (intent.hasExtra("lang")) {
			String lang = intent.getStringExtra("lang");
			// The branches rely on this array's order: index 0 maps to arabic_help, 1 to
			// chinese_trad_help, and so on up to 6 for spanish_help. Comparisons ignore case, and
			// a shorter array throws once the chain reaches a missing index.
			String[] langs = getResources().getStringArray(R.array.setting_lang_array);
			if (lang.equalsIgnoreCase(langs[0])) {
				helpFile = String.format(Locale.US, "helpme/%s.txt", "arabic_help");
			} else if (lang.equalsIgnoreCase(langs[1])) {
				helpFile = String.format(Locale.TRADITIONAL_CHINESE, "helpme/%s.txt", "chinese_trad_help");
			} else if (lang.equalsIgnoreCase(langs[2])) {
				helpFile = String.format(Locale.SIMPLIFIED_CHINESE, "helpme/%s.txt", "chinese_simp_help");
			} else if (lang.equalsIgnoreCase(langs[3])) {
				helpFile = String.format(Locale.US, "helpme/%s.txt", "english_help");
			} else if (lang.equalsIgnoreCase(langs[4])) {
				helpFile = String.format(Locale.ITALIAN, "helpme/%s.txt", "italian_help");
			} else if (lang.equalsIgnoreCase(langs[5])) {
				helpFile = String.format(Locale.JAPANESE, "helpme/%s.txt", "japanese_help");
			} else if (lang.equalsIgnoreCase(langs[6])) {
				helpFile = String.format(Locale.US, "helpme/%s.txt", "spanish_help");
			}
		}
		TextView helpText = findViewById(R.id.tv_help);
		String helpMessage = PackLoader.readAsset(getApplicationContext(), helpFile);
		// The asset's contents are treated as HTML markup, not plain text.
		helpText.setText(Html.fromHtml(helpMessage));
		// ScrollingMovementMethod lets the TextView scroll on its own, without a ScrollView.
		helpText.setMovementMethod(new ScrollingMovementMethod());
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Logged on every start, so returning to this screen from the background counts again.
		AnalyticsTracker.Companion.getInstance().logHelpViewed(this);
	}
}

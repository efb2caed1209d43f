/*
 * Robolectric tests of the help and about screens as reached from the home screen. homeButton
 * installs the packs, starts the home screen, clicks one of its buttons and returns the intent
 * that click started. start then builds that activity and runs its pending main-thread work. The
 * help test restarts HelpActivity once per entry of the settings language array and looks for that
 * language's mark in the shown text. The about test checks the rows of the about list and the link
 * each one opens.
 */
package leg.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import bc.leg.us.R;
import leg.bc.learnenglishgrammar.activity.AboutUsActivity;
import leg.bc.learnenglishgrammar.activity.HelpActivity;
import leg.bc.learnenglishgrammar.activity.SettingActivity;
import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity;

public class HelpAboutTest extends AppTest {

    @Test
    public void helpShowsTheFileOfTheChosenLanguage() {
        // The settings screen is reached through the home screen's settings button, so the test
        // runs on installed packs.
        Activity settings = start(SettingActivity.class, homeButton(R.id.firstPage_bgSettings_imageView));
        settings.findViewById(R.id.setting_help_relative).performClick();
        Intent help = shadowOf(settings).getNextStartedActivity();
        // Before any language is chosen, help is asked for in English.
        assertEquals("English", help.getStringExtra("lang"));

        String[] languages = app.getResources().getStringArray(R.array.setting_lang_array);
        // The marks follow the order of setting_lang_array: the i-th mark must appear in the text
        // shown for the i-th language.
        String[] marks = {"(Arabic)", "(Traditional Chinese)", "(Simplified Chinese)", "English help",
                "(Italian)", "(Japanese)", "(Spanish)"};
        for (int i = 0; i < languages.length; i++) {
            // Passing the name in upper case means the help screen must match the language without
            // regard to case.
            help.putExtra("lang", languages[i].toUpperCase());
            String shown = text(start(HelpActivity.class, help), R.id.tv_help);
            assertTrue(languages[i] + ": " + shown, shown.contains(marks[i]));
        }
        // A language not in the array gives an empty text, not the English one.
        help.putExtra("lang", "Klingon");
        assertEquals("", text(start(HelpActivity.class, help), R.id.tv_help));
    }

    @Test
    public void aboutShowsHeaderAndAppsAndOpensEachLink() {
        AboutUsActivity about = start(AboutUsActivity.class, homeButton(R.id.icon_about));
        RecyclerView list = about.findViewById(R.id.aboutUs_item_recyclerView);
        // One header row at position 0 and two app rows.
        assertEquals(3, list.getAdapter().getItemCount());

        View header = row(list, 0);
        assertEquals("Version 3.11.1 (1130)", text(header, R.id.aboutUs_version_textView));
        assertFalse(text(header, R.id.aboutUs_fid_textView).isEmpty());
        assertEquals("More apps (English)", text(header, R.id.aboutUs_downloadMore_textView));
        assertEquals("Learn English online", text(header, R.id.aboutUs_learnOnline_textView));
        assertOpens(about, header.findViewById(R.id.aboutUs_learnOnline_relativeLayout), "https://learn.publisher.example/");
        assertOpens(about, header.findViewById(R.id.aboutUs_visitWebsite_relativeLayout), "https://www.publisher.example/");
        assertOpens(about, header.findViewById(R.id.aboutUs_joinFb_relativeLayout), "https://social.example/publisher");
        assertOpens(about, header.findViewById(R.id.aboutUs_rateApp_relativeLayout), "https://app.example/rate");
        assertOpens(about, header.findViewById(R.id.aboutUs_privacyPolicy_relativeLayout),
                "https://www.publisher.example/privacy-cookies/data-protection");

        // Row 2 is checked field by field; row 1 only for the link it opens.
        View second = row(list, 2);
        assertEquals("Listening", text(second, R.id.aboutUs_nameApp_textView));
        assertEquals("Practise listening", text(second, R.id.aboutUs_detailApp_textView));
        ImageView icon = second.findViewById(R.id.aboutUs_iconApp_imageView);
        assertEquals(R.drawable.app_listening, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertOpens(about, second, "https://app.example/listening");
        assertOpens(about, row(list, 1), "https://app.example/vocabulary");
    }

    private Intent homeButton(int buttonId) {
        installPacks();
        FirstActivity home = start(FirstActivity.class, new Intent(app, FirstActivity.class));
        // Drops what the home screen started during setup, so the next started activity is the one
        // from this click.
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(buttonId).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and idling lets the list bind and lay out that row; without a bound holder
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void assertOpens(Activity activity, View view, String url) {
        view.performClick();
        // getNextStartedActivity takes the intent off the queue, so each check sees only the one
        // its own click started.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }

    private static String text(Activity activity, int viewId) {
        return text(activity.getWindow().getDecorView(), viewId);
    }

    private static String text(View root, int viewId) {
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }
}

/*
 * Saves pack progress both in VocabDatabase and in the arranged-pack list kept as JSON in the
 * default shared preferences. Resets a topic by zeroing its progress and deleting its stored
 * answers.
 */
package app.quiz.topic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bc.leg.us.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.database.VocabDatabase;
import leg.bc.models.Pack;

public class PreferenceProgressStore implements ProgressStore {

    public Context context;

    public PreferenceProgressStore(Context context) {
        this.context = context;
    }

    @Override
    public void saveProgress(String packId, String categoryId, int progress) {
        VocabDatabase vocabDatabase = new VocabDatabase(this.context);
        vocabDatabase.updatePackProgress(progress, categoryId);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
        // With no saved list the string is null, Gson returns null and only the database is
        // updated.
        String value = pref.getString(this.context.getResources().getString(R.string.pref_arranged_packs), null);
        Gson serializer = new Gson();
        Type listType = (new TypeToken<ArrayList<Pack>>() {
        }).getType();
        ArrayList<Pack> packs = serializer.fromJson(value, listType);
        if (packs != null) {
            for (Pack pack : packs) {
                // Every pack whose guid matches, ignoring case, gets the progress stored as a
                // string.
                if (pack.getGuid().equalsIgnoreCase(packId)) {
                    pack.setProgress(String.valueOf(progress));
                }
            }
            SharedPreferences.Editor editor = pref.edit();
            String serialized = new Gson().toJson(packs);
            editor.putString(this.context.getResources().getString(R.string.pref_arranged_packs), serialized);
            // commit writes synchronously before returning.
            editor.commit();
        }
    }

    @Override
    public void resetTopic(String topicId) {
        VocabDatabase db = new VocabDatabase(this.context);
        // Progress goes to 0 first, then the topic's responses are removed.
        db.updateTopicProgress(0, topicId);
        db.deleteUserResponsesByTopic(topicId);
    }
}

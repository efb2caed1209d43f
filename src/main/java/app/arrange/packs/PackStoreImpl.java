/*
 * Clears a pack's stored progress in two places: the database and the arrangement JSON in shared
 * preferences. deletePack resets topic progress and deletes user responses topic by topic.
 * updateProgress writes the new progress to the database, then rewrites matching packs in the
 * saved arrangement so that list agrees with it.
 */
package app.arrange.packs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bc.leg.us.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.database.VocabDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import leg.bc.models.Pack;

public class PackStoreImpl implements PackStore
{
    public Context context;

    public PackStoreImpl(Context context)
    {
        this.context = context;
    }

    @Override
    public void updateProgress(String packGuid, String packId, int progress)
    {
        VocabDatabase db = new VocabDatabase(context);
        db.updatePackProgress(progress, packId);

        // update progress in SharedPrefrences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        Gson jsonSerializer = new Gson();
        // A missing key gives null JSON, which Gson turns into a null list, so nothing is written
        // when no order is saved.
        String arrangedPackJson = sharedPref.getString(this.context.getResources().getString(R.string.pref_arranged_packs), null);
        Type packType = new TypeToken<ArrayList<Pack>>() {}.getType();
        ArrayList<Pack> arrangedPacks = jsonSerializer.fromJson(arrangedPackJson, packType);

        // Pack processing
        if(arrangedPacks != null)
        {
            // Progress is stored as a string, so 0 becomes "0"; every pack whose guid matches
            // ignoring case is updated.
            for(Pack pack : arrangedPacks)
                if(pack.getGuid().equalsIgnoreCase(packGuid))
                    pack.setProgress(String.valueOf(progress));

            SharedPreferences.Editor editor = sharedPref.edit();
            jsonSerializer = new Gson();
            String packs_string = jsonSerializer.toJson(arrangedPacks);
            editor.putString(this.context.getResources().getString(R.string.pref_arranged_packs), packs_string);
            editor.commit();
        }
    }

    @Override
    public void deletePack(String packId)
    {
        VocabDatabase db = new VocabDatabase(context);

        // Updates
        db.resetTopicProgress(packId);

        // Delete user responses
        List<String> topic_ids = db.getTopicIdsByPack(packId);

        // Responses are deleted one topic at a time, and a pack with no topics deletes nothing.
        for(String topic_id : topic_ids)
        {
            db.deleteUserResponsesByTopic(topic_id);
        }
    }
}

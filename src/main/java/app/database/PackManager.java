/*
 * Builds the user's ordered pack list when constructed and then brings the vocabulary database up
 * to pack version 5. It deletes three fixed pack ids from the database. It then reads the saved
 * order as JSON from default SharedPreferences, or from Pack.findPacks when nothing is saved yet.
 * Catalog packs whose guid is not in that list are refreshed, numbered after the last stored qpID
 * and appended, and the list is written back. Migrations then run from the stored version, version
 * 5 is recorded, and the listener hears onLoadComplete. The packs field is shared:
 * loadArrangedPacks clears and reassigns it, and the constructor keeps working on the result.
 */
package app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bc.leg.us.R;

import com.google.gson.Gson;

import app.core.PackCatalog;
import app.core.PackLoader;
import app.core.PrefsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import leg.bc.models.Pack;

public class PackManager {
    public List<Pack> packs = new ArrayList<>();
    public PackLoadListener listener;

    public PackManager(Context context, PackLoadListener listener) {
        this.listener = listener;

        // Runs on every construction, before the stored order is read, so these three pack ids are
        // deleted from the database each time.
        deletePack(context, "1");
        deletePack(context, "2");
        deletePack(context, "3");

        PackCatalog catalog = new PackCatalog();
        ArrayList<Pack> catalogPacks = catalog.getPacks();


        // Starting value when nothing is stored, so the first appended pack gets qpID "4"; if the
        // stored list ends with qpID "7", the next one gets "8".
        int tempQpID = 3;
        this.packs = loadArrangedPacks(context);

        if (this.packs == null) {
            this.packs = new ArrayList<>();
        }

        if(this.packs.size() > 0){
            // Numbering continues from the last element rather than the highest qpID, and a
            // non-numeric qpID makes parseInt throw NumberFormatException here.
            tempQpID = Integer.parseInt(this.packs.get(this.packs.size()-1).getQpID());
        }

        // Append catalog packs that are not stored yet, numbering them after the last stored one
        for(int i = 1; i <= catalogPacks.size() ; i++){
            if(!containsGuid(this.packs, catalogPacks.get(i-1).getGuid())){
                // The first argument is the 1-based catalog position, not a count of added packs,
                // so progress can skip numbers when packs are already stored.
                listener.onPackProgress(i, catalogPacks.size());
                PackLoader.refreshPack(context, catalogPacks.get(i-1));
                tempQpID++;
                // The qpID is set on the catalog's own Pack object, and that same object is stored
                // and later saved.
                catalogPacks.get(i-1).setQpID(Integer.toString(tempQpID));
                this.packs.add(catalogPacks.get(i-1));
            }
        }

        saveArrangedPacks(context, this.packs);

        // The default of 5 means that when no version is stored, no migration runs.
        int versionCode = PrefsHelper.getInt(context, "current_pack_version", 5);

        VocabDatabase vocabDatabase = new VocabDatabase(context);
        if(versionCode < 5) {
            // Each case runs every later migration in order. For example, stored version 3 runs
            // migrateToV4 then migrateToV5. Only version 1 also calls verifyDatabase first. Values
            // of 0, below 0, or 5 and above match no case.
            switch(versionCode) { //versioncode will be 5 after
                case 1:
                    vocabDatabase.verifyDatabase();
                    vocabDatabase.migrateToV3();
                    vocabDatabase.migrateToV4();
                    vocabDatabase.migrateToV5();
                    break;
                case 2:
                    vocabDatabase.migrateToV3();
                    vocabDatabase.migrateToV4();
                    vocabDatabase.migrateToV5();
                    break;
                case 3:
                    vocabDatabase.migrateToV4();
                    vocabDatabase.migrateToV5();
                    break;
                case 4:
                    vocabDatabase.migrateToV5();
                    break;
            }
        }

        // at the end - PUT NEW PACK VERSIONS
        PrefsHelper.putInt(context, "current_pack_version", 5);
        listener.onLoadComplete();
    }

    /**
     * Both guids are trimmed and compared ignoring case, so " AB1" matches "ab1". Null entries are
     * skipped, but a pack with a null guid, or a null guid argument, would throw.
     */
    public final boolean containsGuid(Collection<Pack> packs, String guid){
        for(Pack p : packs){
            if(p != null && p.getGuid().trim().equalsIgnoreCase(guid.trim())){
                return true;
            }
        }
        return false;
    }

    /**
     * Each call opens its own VocabDatabase instance.
     */
    public final void deletePack(Context context, String packId){
        VocabDatabase vocabDatabase = new VocabDatabase(context);
        vocabDatabase.deletePack(packId);
    }

    /**
     * Keeps only packs whose name does not contain the case-sensitive substring "Free", and
     * returns a new list without changing the input.
     */
    public final List<Pack> removeFreePacks(List<Pack> storedPacks){
            ArrayList<Pack> newList = new ArrayList<Pack>();
        for(Pack p : storedPacks){
            if(!p.getName().contains("Free")){
                newList.add(p);
            }
        }
        return newList;
    }

    public final List<Pack> loadArrangedPacks(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson serializer = new Gson();
        String json = prefs.getString(context.getResources().getString(R.string.pref_arranged_packs), null);
        Type type = new com.google.gson.reflect.TypeToken<ArrayList<Pack>>() {
        }.getType();
        // Empties the list currently held in the field before the field is replaced below, so any
        // caller still holding the old list sees it cleared.
        packs.clear();

        if (json == null) {
            packs = Pack.findPacks(context);
        } else {
            // Gson can return null for JSON text "null". The constructor's null check turns that
            // into an empty list. The "Free" filter is applied only on this stored-JSON path.
            packs = serializer.fromJson(json, type);
            packs = removeFreePacks(packs);
        }
        return packs;
    }

    public final void saveArrangedPacks(Context context, List<Pack> packs) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson serializer = new Gson();
        String json = serializer.toJson(packs);
        editor.putString(context.getResources().getString(R.string.pref_arranged_packs), json);
        // commit writes synchronously, so the saved order is persisted before the migrations
        // start.
        editor.commit();
    }
}

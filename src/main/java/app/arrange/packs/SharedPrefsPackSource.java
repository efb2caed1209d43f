/*
 * Reads the saved pack order from the arranged-packs preference written by ArrangementStoreImpl
 * and deserializes it with Gson into a list of packs.
 */
package app.arrange.packs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bc.leg.us.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import leg.bc.models.Pack;

public class SharedPrefsPackSource implements PackSource
{

    public Context context;

    public SharedPrefsPackSource(Context context)
    {
        this.context = context;
    }

    @Override
    public ArrayList<Pack> loadArrangedPacks()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        Gson jsonSerializer = new Gson();
        String arrangedPackJson = sharedPref.getString(this.context.getResources().getString(R.string.pref_arranged_packs), null);
        // The TypeToken lets Gson build Pack elements rather than generic maps.
        Type type = new TypeToken<ArrayList<Pack>>() {}.getType();
        // Stays null when the key is absent, which tells the presenter to fall back to every pack
        // found.
        ArrayList<Pack> packs = null;

        if(arrangedPackJson != null)
            packs = jsonSerializer.fromJson(arrangedPackJson, type);

        return packs;
    }

}

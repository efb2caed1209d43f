/*
 * Saves the user's pack order by dropping the empty items from the displayed list. The remaining
 * packs are serialized to JSON with Gson and written under the arranged-packs preference key,
 * which SharedPrefsPackSource reads back.
 */
package app.arrange.packs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bc.leg.us.R;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import leg.bc.models.Pack;
import leg.bc.models.PackItem;

public class ArrangementStoreImpl implements ArrangementStore {

    public Context context;

    public ArrangementStoreImpl(Context context) {
        this.context = context;
    }

    @Override
    public void saveArrangement(List<PackItem> items) {
        List<Pack> packs = new ArrayList<>();

        // convert items to packs; the empty items between them hold none
        for(PackItem item : items)
            if(item.getPack() != null)
                packs.add(item.getPack());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = sharedPref.edit();
        Gson jsonSerializer = new Gson();
        String packs_string = jsonSerializer.toJson(packs);
        editor.putString(this.context.getResources().getString(R.string.pref_arranged_packs), packs_string);
        // commit writes to storage before it returns, so the new order is stored before the
        // presenter rebuilds its items from it.
        editor.commit();
    }
}

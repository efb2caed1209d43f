/*
 * Carries one pack's identity, storage path and progress, all as strings, and passes between
 * components as a Parcelable. findPacks builds the list from the database cursor. The Parcel
 * constructor and writeToParcel must keep the same five-field order.
 */
package leg.bc.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.database.VocabDatabase;

/**
 * A question pack: a row of questionPack, or a PackCatalog entry kept in the saved pack order.
 */
public class Pack implements Parcelable {
    private String guid;
    private String name;
    private String path;
    private String qpID;
    /**
     * Progress as the text of a whole number; PackAdapter parses it and treats null as 0.
     */
    private String progress;

    public Pack(String guid, String name) {
        this.guid = guid;
        this.name = name;
    }

    protected Pack(Parcel in) {
        guid = in.readString();
        name = in.readString();
        path = in.readString();
        qpID = in.readString();
        progress = in.readString();
    }

    /**
     * Reads every row of getAllPacks in cursor order; path stays null because no column fills it.
     * The cursor is closed in finally, even if a column lookup throws.
     */
    public static ArrayList<Pack> findPacks(Context context) {
        ArrayList<Pack> packs = new ArrayList<>();
        Cursor cursor = new VocabDatabase(context).getAllPacks();
        try {
            while (cursor.moveToNext()) {
                Pack pack = new Pack(cursor.getString(cursor.getColumnIndex("qpGUID")),
                        cursor.getString(cursor.getColumnIndex("qpTitle")));
                // qpID and qpProgress are read as ints and turned into text, so a qpProgress of 40
                // becomes "40".
                pack.qpID = "" + cursor.getInt(cursor.getColumnIndex("qpID"));
                pack.progress = "" + cursor.getInt(cursor.getColumnIndex("qpProgress"));
                packs.add(pack);
            }
        } finally {
            cursor.close();
        }
        return packs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads them; swapping two lines would put values
        // into the wrong fields.
        dest.writeString(guid);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(qpID);
        dest.writeString(progress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Pack> CREATOR = new Creator<Pack>() {
        @Override
        public Pack createFromParcel(Parcel in) {
            return new Pack(in);
        }

        @Override
        public Pack[] newArray(int size) {
            return new Pack[size];
        }
    };

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getQpID() {
        return qpID;
    }

    public void setQpID(String qpID) {
        this.qpID = qpID;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}

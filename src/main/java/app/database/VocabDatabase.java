/*
 * Gives the app access to a prebuilt SQLite database of question packs, topics, questions and user
 * responses. The database ships in the assets and is copied into app storage the first time a
 * VocabDatabase is built. Each data method opens its own connection on DB_PATH + DB_NAME rather
 * than using the helper's managed database. Packs own topics through qpID, questionMappings links
 * questions to topics, and userResponses are keyed by qID and topicID. The migrateToV methods
 * patch single questions in place by calling updateQuestion through wrappers, each with a fixed
 * code.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import app.pack.util.QuestionUpdateKt;

import leg.bc.models.ItemPack;
import leg.bc.models.Question;
import leg.bc.models.Topic;

public class VocabDatabase extends SQLiteOpenHelper {

    /**
     * Static, and overwritten by setDatabasePath in every constructor, so all instances share the
     * last path set. Every raw open in this class uses DB_PATH + DB_NAME.
     */
    public static String DB_PATH = "";
    /**
     * Also the name of the asset file copied by copyDatabaseFromAssets, and the name handed to
     * SQLiteOpenHelper.
     */
    public static String DB_NAME = "vocab1212";

    public final Context context;

    public VocabDatabase(Context context) {
        // onCreate and onUpgrade are empty, so the schema comes entirely from the copied asset
        // file, not from SQL run by the helper.
        super(context, DB_NAME, null, 1);
        this.context = context;
        this.setDatabasePath(context);
        // The path must be set before this call, because ensureDatabase checks and copies to
        // DB_PATH + DB_NAME; the first construction therefore copies the asset before any query
        // can run.
        ensureDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //////////////////data manipulation methods/////////////////
    public Cursor getAllPacks() {
        // Returns a live cursor that the caller must close. The read-only connection is left open
        // here because the cursor reads through it.
        String queryString = "SELECT * FROM questionPack";
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        return db.rawQuery(queryString, null);
    }

    /**
     * Writes a pack with all its topics and questions in one transaction: first the pack row, then
     * each topic using the pack's row ID, then each question and its mapping to that topic. Any
     * exception leads to endTransaction without setTransactionSuccessful, which discards the whole
     * pack.
     */
    public void insertPack(ItemPack pack) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.beginTransaction();
            //start inserting data
            SQLiteStatement packStatement = db.compileStatement("INSERT INTO questionPack(qpGUID,qpTitle) VALUES (?,?)");
            packStatement.bindString(1, pack.getGuid());
            packStatement.bindString(2, pack.getTitle());
            // executeInsert returns the new row ID, or -1 on failure; that value is bound as qpID
            // on every topic row of this pack.
            long packID = packStatement.executeInsert();
            List<Topic> topics = pack.getTopics();
            // Statements are compiled once and rebound for each row; every parameter is bound
            // again on each pass, so no value carries over from the previous row.
            SQLiteStatement topicStatement = db.compileStatement("INSERT INTO topics(qpID,topicTitle,enabled) VALUES (?,?,?)");
            SQLiteStatement questionStatement = db.compileStatement("INSERT INTO questions " +
                    "(qType,qRubric,qText,qLeftCol,qRightCol,qLayout,qOpLayout,qResponseType,qOptions,qAnswers,modelParagraph)" +
                    "VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            SQLiteStatement mappingStatement = db.compileStatement("INSERT INTO questionMappings(qID,topicID) VALUES (?,?)");
            for (Topic topic : topics) {
                topicStatement.bindLong(1, packID);
                topicStatement.bindString(2, topic.getTitle());
                // A topic is stored as enabled (1) only when it has at least one question; an
                // empty question list gives 0.
                int isEnabled = (topic.getQuestion().size() > 0) ? 1 : 0;
                topicStatement.bindLong(3, isEnabled);
                long topicID = topicStatement.executeInsert();
                // A failed topic insert is only logged. Its questions are still inserted, but they
                // get no mapping because topicID is -1 and fails the check further down.
                if (topicID < 0) {
                    Log.v(getClass().getName(), "# insertData >>cannot insert into topics");
                }
                for (Question question : topic.getQuestion()) {
                    String qType = question.getQuestionType();
                    String qRubric = question.getCommandLabel().toString();
                    // Body, column, choice and answer content are stored as UTF-8 blobs of their
                    // toString() form, while type, layout and response fields are stored as plain
                    // strings.
                    byte[] qText = question.getQuestionBody().toString().getBytes(Charset.forName("UTF-8"));
                    byte[] qLeftCol = question.getLeftCol().toString().getBytes(Charset.forName("UTF-8"));
                    byte[] qRightCol = question.getQuestionRightCol().toString().getBytes(Charset.forName("UTF-8"));
                    String qLayout = question.getQuestionLayout();
                    String qOpLayout = question.getOptionsLayout();
                    String responseType = question.getResponseType();
                    byte[] choice = question.getChoice().toString().getBytes(Charset.forName("UTF-8"));
                    byte[] answers = question.getAnswers().toString().getBytes(Charset.forName("UTF-8"));
                    String modelParagraph = question.getModelParagraph();

                    questionStatement.bindString(1, qType);
                    questionStatement.bindString(2, qRubric);
                    questionStatement.bindBlob(3, qText);
                    questionStatement.bindBlob(4, qLeftCol);
                    questionStatement.bindBlob(5, qRightCol);
                    questionStatement.bindString(6, qLayout);
                    questionStatement.bindString(7, qOpLayout);
                    questionStatement.bindString(8, responseType);
                    questionStatement.bindBlob(9, choice);
                    questionStatement.bindBlob(10, answers);
                    // bindString throws IllegalArgumentException on null, so a null string field
                    // on any question aborts the whole transaction through the catch.
                    questionStatement.bindString(11, modelParagraph);
                    long qID = questionStatement.executeInsert();
                    if (qID < 0) {
                        Log.v(getClass().getName(), "# insertData >>cannot insert into questions");
                    }
                    // The mapping row is written only when both the question insert and the topic
                    // insert returned positive IDs.
                    if (qID > 0 && topicID > 0) {
                        mappingStatement.bindLong(1, qID);
                        mappingStatement.bindLong(2, topicID);
                        long mappingID = mappingStatement.executeInsert();
                        if (mappingID > 0) {
                            Log.v(getClass().getName(), "# insertData >>can insert into questionMappings");
                        } else {
                            Log.v(getClass().getName(), "# insertData >>cannot insert into questionMappings");
                        }
                    }
                }
            }
            // Reached only when every step succeeded; marking success before endTransaction is
            // what commits the work.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Ends without marking success, so the transaction rolls back and no part of the pack
            // is kept.
            db.endTransaction();
        } finally {
            db.close();
        }
    }

    public Cursor getTopicsByPack(String ID) {
        String queryString = "SELECT * FROM topics " +
                " where topics.qpID = ?";
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        // The caller closes the cursor. The ID is passed as a bound argument, not spliced into the
        // SQL.
        return db.rawQuery(queryString, new String[]{ID});
    }

    public Cursor getQuestionsByTopic(String ID) {
        // With one bound argument, in (?) matches a single topic ID. The join returns the columns
        // of both questions and questionMappings.
        String queryString = "select * from questions, questionMappings where questions.qID = questionMappings.qID and questionMappings.topicID in (?)";
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        return db.rawQuery(queryString, new String[]{ID});
    }

    public void saveUserResponse(String qId, String topicId, String responseJson, boolean correct) {
        // Removes any earlier answer for this qID first, whatever its topic, so each question
        // keeps at most one stored response. The delete opens and closes its own connection before
        // this one opens.
        deleteUserResponsesByQuestion(qId);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            SQLiteStatement qStatement = db.compileStatement("INSERT INTO userResponses(qID,topicID,responseData,isCorrect) VALUES (?,?,?,?)");
            // parseInt throws on non-numeric IDs; the catch then skips the insert, but the earlier
            // delete has already taken effect.
            qStatement.bindLong(1, Integer.parseInt(qId));
            qStatement.bindLong(2, Integer.parseInt(topicId));
            // The response is stored as a UTF-8 blob, and isCorrect is stored as 1 or 0.
            qStatement.bindBlob(3, responseJson.getBytes("utf-8"));
            qStatement.bindLong(4, correct ? 1 : 0);
            qStatement.executeInsert();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    public Cursor getUserResponses(String qID) {
        String queryString = "SELECT * FROM userResponses where qID=?";
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        // Caller closes the cursor; the connection stays open for it.
        return db.rawQuery(queryString, new String[]{qID});
    }

    public void deleteUserResponsesByQuestion(String qId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.delete("userResponses", "qID=?", new String[]{qId});
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.v(getClass().getName(), "# deleteUserResponsesbyQID >>cannot delete row in userResponses");
        } finally {
            db.close();
        }
    }

    public void deleteUserResponsesByIds(List<String> questionIds) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // One delete per ID on a shared connection; an exception stops the loop, so later IDs
            // keep their responses. An empty list deletes nothing.
            for (String questionId : questionIds) {
                db.delete("userResponses", "qID=?", new String[]{questionId});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    public void deleteUserResponsesByTopic(String topicID) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // Removes every response recorded under the topic, across all its questions.
            db.delete("userResponses", "topicID=?", new String[]{topicID});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Collects the qID of every response in the topic as strings; for example, rows with qID 5 and
     * 12 give ["5", "12"]. Errors are swallowed and whatever was gathered so far is returned, so
     * the result is never null and is empty when nothing matches.
     */
    public List<String> getAnsweredQuestionIds(String topicID) {
        String queryString = "select qID from userResponses where topicID=?";
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor;
        List<String> ids = new ArrayList<String>();
        try {
            cursor = db.rawQuery(queryString, new String[]{topicID});
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("qID"));
                    ids.add("" + id);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
        } finally {
            db.close();
        }

        return ids;
    }

    /**
     * Same read pattern as getAnsweredQuestionIds, but lists the topic IDs of one pack; it returns
     * an empty list on no rows or on error.
     */
    public List<String> getTopicIdsByPack(String packId) {
        String queryString = "select topicID from topics where qpID=?";
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor;
        List<String> ids = new ArrayList<String>();
        try {
            cursor = db.rawQuery(queryString, new String[]{packId});
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("topicID"));
                    ids.add("" + id);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
        } finally {
            db.close();
        }

        return ids;
    }

    /**
     * Stores prg as the pack's qpProgress exactly as given; a failure is only logged.
     */
    public void updatePackProgress(int prg, String packId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            ContentValues cv = new ContentValues();
            cv.put("qpProgress", prg);
            db.update("questionPack", cv, "qpID=?", new String[]{packId});
        } catch (Exception ex) {
            Log.v(VocabDatabase.class.getName(), "# updatePAckProgress >>cannot update into topics");
        } finally {
            db.close();
        }
    }

    /**
     * Stores prg as the topicProgress of a single topic; a failure is only logged.
     */
    public void updateTopicProgress(int prg, String topicId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            ContentValues cv = new ContentValues();
            cv.put("topicProgress", prg);
            db.update("topics", cv, "topicID=?", new String[]{topicId});
        } catch (Exception ex) {
            Log.v(VocabDatabase.class.getName(), "# updateTopicProgress >>cannot update into topics");
        } finally {
            db.close();
        }
    }

    /**
     * Sets topicProgress to 0 on every topic of the pack in one update; the pack's own qpProgress
     * is left as it is.
     */
    public void resetTopicProgress(String packId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            ContentValues cv = new ContentValues();
            cv.put("topicProgress", 0);
            db.update("topics", cv, "qpID=?", new String[]{packId});
        } catch (Exception ex) {
            Log.v(VocabDatabase.class.getName(), "# updateTopicProgress >>cannot update into topics");
        } finally {
            db.close();
        }
    }

    /**
     * Deletes children before parents. For each topic it removes the questions and their
     * responses; then it removes all mappings, the topics and finally the pack. Question IDs are
     * read from questionMappings, so the mappings must survive the loop and are deleted only after
     * it. Each helper runs on its own connection with no shared transaction, so a failure partway
     * leaves the earlier deletes in place.
     */
    public void deletePack(String packId) {
        List<String> topicIDs = getTopicIdsByPack(packId);
        List<String> qIds;
        for (String id : topicIDs) {
            qIds = getQuestionIdsByTopic(id);
            deleteQuestionsByIds(qIds);
            deleteUserResponsesByIds(qIds);
        }
        deleteMappingsByTopicIds(topicIDs);
        deleteTopicsByPack(packId);
        deletePackById(packId);
    }

    /**
     * One delete per topic ID on a single connection; an empty list deletes nothing.
     */
    public final void deleteMappingsByTopicIds(List<String> topicIDs) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            for (String id : topicIDs) {
                db.delete("questionMappings", "topicID=?", new String[]{id});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Finds questions through the mapping table, not the questions table, so a question with no
     * mapping row is not returned.
     */
    public final List<String> getQuestionIdsByTopic(String topicID) {
        String queryString = "select qID from questionMappings where topicID=?";
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor;
        List<String> qIds = new ArrayList<String>();
        try {
            cursor = db.rawQuery(queryString, new String[]{topicID});
            if (cursor.moveToFirst()) {
                do {
                    int qId = cursor.getInt(cursor.getColumnIndex("qID"));
                    qIds.add("" + qId);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return qIds;
    }

    /**
     * One delete per question ID; an exception stops the loop and the remaining IDs stay.
     */
    public final void deleteQuestionsByIds(List<String> questionIds) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            for (String id : questionIds) {
                db.delete("questions", "qID=?", new String[]{id});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }


    public final void deleteTopicsByPack(String packId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.delete("topics", "qpID=?", new String[]{packId});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    public final void deletePackById(String packId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.delete("questionPack", "qpID=?", new String[]{packId});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }
    ///////// end manipulation methods////////////

    //////////////database exist methods/////////////////
    public final void ensureDatabase() {
        boolean dbExist = databaseExists();
        if (!dbExist) {
            try {
                copyDatabaseFromAssets();
                this.getWritableDatabase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Treats the database as existing only if the file is present and opens read-write. A file
     * that throws SQLiteException on open counts as missing, so ensureDatabase copies over it.
     */
    public final boolean databaseExists() {
        SQLiteDatabase tempDB = null;
        try {
            String dbPath = DB_PATH + DB_NAME;
            File f = new File(dbPath);
            if (f.exists())
                tempDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
        }
        if (tempDB != null)
            tempDB.close();
        // tempDB is non-null only when the open succeeded, so after being closed it still serves
        // as the result.
        return tempDB != null;
    }

    public void setDatabasePath(Context context) {
        // Builds the path from the package name; for a package x.y it gives
        // /data/data/x.y/app_database/. The path goes into the static field, so it applies to
        // every instance.
        DB_PATH = "/data/data/" + context.getPackageName() + "/app_database/";
    }

    /**
     * Streams the asset to DB_PATH + DB_NAME in 1024-byte chunks. It creates the folder and file
     * if needed, and FileOutputStream truncates any existing content.
     */
    public final void copyDatabaseFromAssets() throws IOException {
        InputStream mInput = context.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        File dir = new File(DB_PATH);
        if (!dir.exists()) {
            dir.mkdirs();

        }
        File f = new File(outFileName);
        if (!f.exists()) {
            f.createNewFile();
        }
        OutputStream mOutput = new FileOutputStream(outFileName);
        byte[] mBuffer = new byte[1024];
        int mLength;
        while ((mLength = mInput.read(mBuffer)) > 0) {
            // Only the bytes read on each pass are written, so the last short chunk is not padded
            // out to 1024.
            mOutput.write(mBuffer, 0, mLength);
        }
        // The streams are closed only on success; an IOException thrown earlier goes straight to
        // ensureDatabase.
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    public void verifyDatabase() {
        // Opens read-write and closes at once; if the file cannot be opened, openDatabase throws
        // SQLiteException to the caller.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        db.close();
    }

    public void migrateToV3() {
        // Both updates run on this single connection, which each wrapper passes through to
        // updateQuestion.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            int count = 0;
            // count adds up the values returned by updateQuestion. The log line is written
            // only when the total is above zero.
            count += migrateQuestion103(db, "acqp0001", "Used to", 21,
                    "[[use], [used to], [get used]]");
            count += migrateQuestion103(db, "bcqp0001", "Simple Present", 22,
                    "[[don't, do not, can't, cannot, mustn't, must not]]");
            if (count > 0) {
                Log.v(getClass().getName(), "# question base migrated to v3 updated: " + count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    public void migrateToV4() {
        // Applies ten updates across several packs on one connection. Some questions get more than
        // one code: Reported Speech number 8 gets 102 then 103, and question 4 of the habit topic
        // gets 104 then 105. An exception skips the remaining calls and the log line, but earlier
        // updates stay, since no transaction wraps them.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            int count = 0;
            count += migrateQuestion103(db, "bcqp0001", "Questions", 22,
                    "[[do]]");
            count += migrateQuestion103(db, "bcqp0001", "Questions", 23,
                    "[[don't, do not]]");
            count += migrateQuestion103(db, "ecqp0001", "Going to", 19,
                    "[[I'm not, I am not]]");
            count += migrateQuestion103(db, "acqp0001", "Used to", 21,
                    "[[use], [used to], [get used]]");
            count += migrateQuestion101(db, "bcqp0001", "Questions", 10,
                    "[{\"data\":\"A: \",\"type\":\"text\"},\"GAP\",{\"data\":\" you Salem?<br />B: No, I \",\"type\":\"text\"},\"GAP\",{\"data\":\".\",\"type\":\"text\"}]"
                    );
            count += migrateQuestion103(db, "bcqp0001", "Simple Present", 22,
                    "[[don't, do not, can't, cannot, mustn't, must not]]");

            count += migrateQuestion102(db,"icqp0001","Reported Speech",8,
                    "[{\"data\":\"said\",\"type\":\"text\"},{\"data\":\"asked\",\"type\":\"text\"},{\"data\":\"told\",\"type\":\"text\"},{\"data\":\"explained\",\"type\":\"text\"}]");
            count += migrateQuestion103(db,"icqp0001","Reported Speech",8,
                    "[[1,4]]");

            count += migrateQuestion104(db,"icqp0001","Would expressing habit in the past",4,"2COL");

            count += migrateQuestion105(db,"icqp0001","Would expressing habit in the past",4,"");
            if (count > 0) {
                Log.v(getClass().getName(), "# question base migrated to v4 updated: " + count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    public void migrateToV5() {
        // Two code-102 updates on one connection. As in the other migrations, a failure stops the
        // later call without undoing the earlier one.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            int count = 0;
            count += migrateQuestion102(db,"icqp0002","Possibility (might, may, will, probably)",19,
                    "[{\"type\":\"text\",\"data\":\"She\"},{\"type\":\"text\",\"data\":\"probably\"},{\"type\":\"text\",\"data\":\"won't\"},{\"type\":\"text\",\"data\":\"take\"},{\"type\":\"text\",\"data\":\"a\"},{\"type\":\"text\",\"data\":\"vacation\"},{\"type\":\"text\",\"data\":\"this\"},{\"type\":\"text\",\"data\":\"year.\"}]");
            count += migrateQuestion102(db,"icqp0001","Would expressing habit in the past",4,
                    "[{\"type\":\"text\",\"data\":\"dressed up\"},{\"type\":\"text\",\"data\":\"dress up\"},{\"type\":\"text\",\"data\":\"to dress up\"},{\"type\":\"text\",\"data\":\"dressing up\"}]");
            if (count > 0) {
                Log.v(getClass().getName(), "# question base migrated to v5 updated: " + count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * These wrappers differ only in the fixed code passed to updateQuestion. Each returns
     * that call's result so migrations can add up their counts.
     */
    public final int migrateQuestion101(SQLiteDatabase db, String pack, String title, int number, String data) {
        // Passes the caller's open connection, so the update runs on the migration's own handle.
        return QuestionUpdateKt.updateQuestion(db, pack, title, number, 101, data);
    }

    public final int migrateQuestion102(SQLiteDatabase db, String pack, String title, int number, String data) {
        return QuestionUpdateKt.updateQuestion(db, pack, title, number, 102, data);
    }

    public final int migrateQuestion103(SQLiteDatabase db, String pack, String title, int number, String data) {
        return QuestionUpdateKt.updateQuestion(db, pack, title, number, 103, data);
    }


    public final int migrateQuestion104(SQLiteDatabase db, String pack, String title, int number, String data) {
        return QuestionUpdateKt.updateQuestion(db, pack, title, number, 104, data);
    }

    public final int migrateQuestion105(SQLiteDatabase db, String pack, String title, int number, String data) {
        return QuestionUpdateKt.updateQuestion(db, pack, title, number, 105, data);
    }

    @Override
    public synchronized void close() {
        super.close();
    }

}

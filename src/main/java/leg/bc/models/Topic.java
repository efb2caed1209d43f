/*
 * Builds topics in two ways: from a JSON topic object, taking its title and questions, or from a
 * row of the topics table, taking id, title, progress and enabled flag but no questions.
 * findTopics turns each row VocabDatabase returns for a pack into a topic. setQuestiontoTopic must
 * then be called on a topic to fill its questions and mark those with a stored response as played.
 * A JSON-built topic keeps id 0, progress 0 and enabled false.
 */
package leg.bc.models;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.util.ArrayList;

import app.database.VocabDatabase;

/**
 * A topic of a pack: a row of topics, or a topic object of an allpack file with its questions.
 */
public class Topic {
    private int topicId;
    private String title;
    private int progress;
    private boolean enabled;
    /**
     * Starts empty, so a topic read from a row has an empty list rather than null until
     * setQuestiontoTopic fills it.
     */
    private ArrayList<Question> question = new ArrayList<>();

    /**
     * Reads {"title": ..., "questions": [...]}.
     */
    public Topic(JsonObject json) {
        title = json.get("title").getAsString();
        for (JsonElement item : json.getAsJsonArray("questions")) {
            question.add(new Question(item.getAsJsonObject()));
        }
    }

    public Topic(Cursor cursor) {
        topicId = cursor.getInt(cursor.getColumnIndex("topicID"));
        title = cursor.getString(cursor.getColumnIndex("topicTitle"));
        progress = cursor.getInt(cursor.getColumnIndex("topicProgress"));
        // Only a stored 1 counts as enabled; 0 or any other number reads as false.
        enabled = cursor.getInt(cursor.getColumnIndex("enabled")) == 1;
    }

    /**
     * The topics of the pack with this qpID, without their questions.
     */
    public static ArrayList<Topic> findTopics(Context context, String qpID) {
        ArrayList<Topic> topics = new ArrayList<>();
        Cursor cursor = new VocabDatabase(context).getTopicsByPack(qpID);
        try {
            while (cursor.moveToNext()) {
                topics.add(new Topic(cursor));
            }
        } finally {
            // Closing in finally releases the cursor even if building a topic from a row throws.
            cursor.close();
        }
        return topics;
    }

    /**
     * Loads the topic's questions, each with its stored user response: a question with a response
     * counts as played.
     */
    public static void setQuestiontoTopic(Context context, Topic topic) {
        VocabDatabase db = new VocabDatabase(context);
        ArrayList<Question> questions = new ArrayList<>();
        Cursor cursor = db.getQuestionsByTopic("" + topic.topicId);
        try {
            while (cursor.moveToNext()) {
                questions.add(new Question(cursor));
            }
        } finally {
            cursor.close();
        }
        // Responses are queried one question at a time, after the question cursor has been closed.
        for (Question q : questions) {
            Cursor responses = db.getUserResponses(q.getqID());
            try {
                // Only the first response row is read; a question with none keeps its default play
                // status.
                if (responses.moveToFirst()) {
                    byte[] data = responses.getBlob(responses.getColumnIndex("responseData"));
                    q.setUserResponses(new String(data, Charset.forName("UTF-8")));
                    q.setPlayStatus(true);
                    q.setIsCorrect(responses.getInt(responses.getColumnIndex("isCorrect")) == 1);
                }
            } finally {
                responses.close();
            }
        }
        // The list is replaced, not refilled, so a list taken earlier from getQuestion keeps the
        // old questions.
        topic.question = questions;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isEnable() {
        return enabled;
    }

    public ArrayList<Question> getQuestion() {
        return question;
    }
}

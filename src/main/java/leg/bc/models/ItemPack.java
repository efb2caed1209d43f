package leg.bc.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * A pack read from an allpack file: {"guid": ..., "title": ..., "topics": [...]}. Gson fills guid
 * and title; the topics come through setTopics.
 */
public class ItemPack {
    private String guid;
    private String title;
    private transient ArrayList<Topic> topics = new ArrayList<>();

    public void setTopics(JsonArray array) {
        topics = new ArrayList<>();
        for (JsonElement item : array) {
            topics.add(new Topic(item.getAsJsonObject()));
        }
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Topic> getTopics() {
        return topics;
    }
}

/*
 * Builds one question from any of three sources, JSON, a database cursor or a Parcel, and turns
 * each into the same fields. Element lists pass through the elements helpers. Answers pass through
 * answers: directly from JSON, or, for stored or parcelled text, after answerArray rebuilds them.
 * writeToParcel writes the lists with toString, so the Parcel constructor must parse that text
 * back in the same field order. QuestionView later sets playStatus and isCorrect on the instance.
 */
package leg.bc.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One question, read from a question object of an allpack file or from a row of the questions
 * table. Both use the same keys: qType, qResponseType, qLayout, qOpLayout, modelParagraph (text),
 * qRubric, qText, qLeftCol, qRightCol, qOptions (lists of BaseElement) and qAnswers.
 * <p>
 * Answers keep the forms the views read: a whole number is a JsonPrimitive, a list of whole
 * numbers a JsonArray, any other list an ArrayList of String, anything else a String. Their
 * toString is the text stored in qAnswers, such as [2], [[1, 2, 1, 2]] or [[don't, do not]].
 */
public class Question implements Parcelable {
    /**
     * The ids are filled only from a cursor or a Parcel; a question built from JSON keeps empty
     * ids.
     */
    private String qID = "";
    private String tID = "";
    private String questionType = "";
    private String responseType = "";
    private String questionLayout = "";
    private String optionsLayout = "";
    private String modelParagraph = "";
    private ArrayList<BaseElement> commandLabel = new ArrayList<>();
    private ArrayList<BaseElement> questionBody = new ArrayList<>();
    private ArrayList<BaseElement> leftCol = new ArrayList<>();
    private ArrayList<BaseElement> questionRightCol = new ArrayList<>();
    private ArrayList<BaseElement> choice = new ArrayList<>();
    private ArrayList<Object> answers = new ArrayList<>();
    /**
     * Response state is read neither from JSON nor from the cursor. It starts empty and false, is
     * set by callers, and survives a trip through a Parcel.
     */
    private String userResponses = "";
    private boolean playStatus;
    public boolean isCorrect;
    private int numGap;

    /**
     * Missing or null text keys become "", and missing list keys become empty lists; without
     * qAnswers the answer list stays empty.
     */
    public Question(JsonObject json) {
        questionType = string(json, "qType");
        responseType = string(json, "qResponseType");
        questionLayout = string(json, "qLayout");
        optionsLayout = string(json, "qOpLayout");
        modelParagraph = string(json, "modelParagraph");
        commandLabel = elements(json.get("qRubric"));
        questionBody = elements(json.get("qText"));
        leftCol = elements(json.get("qLeftCol"));
        questionRightCol = elements(json.get("qRightCol"));
        choice = elements(json.get("qOptions"));
        if (json.has("qAnswers")) {
            answers = answers(json.getAsJsonArray("qAnswers"));
        }
    }

    /**
     * Reads a row of questions joined with questionMappings; the stored lists are UTF-8 text.
     */
    public Question(Cursor cursor) {
        qID = "" + cursor.getInt(cursor.getColumnIndex("qID"));
        tID = "" + cursor.getInt(cursor.getColumnIndex("topicID"));
        questionType = cursor.getString(cursor.getColumnIndex("qType"));
        responseType = cursor.getString(cursor.getColumnIndex("qResponseType"));
        questionLayout = cursor.getString(cursor.getColumnIndex("qLayout"));
        optionsLayout = cursor.getString(cursor.getColumnIndex("qOpLayout"));
        modelParagraph = cursor.getString(cursor.getColumnIndex("modelParagraph"));
        // Unlike the other list columns, qRubric is read with getString rather than as a blob.
        commandLabel = elements(cursor.getString(cursor.getColumnIndex("qRubric")));
        questionBody = elements(blob(cursor, "qText"));
        leftCol = elements(blob(cursor, "qLeftCol"));
        questionRightCol = elements(blob(cursor, "qRightCol"));
        choice = elements(blob(cursor, "qOptions"));
        // qAnswers holds the toString of the answer list, not JSON, so it goes through answerArray
        // first.
        answers = answers(answerArray(blob(cursor, "qAnswers")));
    }

    protected Question(Parcel in) {
        qID = in.readString();
        tID = in.readString();
        questionType = in.readString();
        responseType = in.readString();
        questionLayout = in.readString();
        optionsLayout = in.readString();
        modelParagraph = in.readString();
        // Lists were written as the toString of an ArrayList of BaseElement, which joins each
        // element's own JSON inside brackets, such as [{"type":"text","data":"She"}, "GAP"]. That
        // text parses back as a JSON array.
        commandLabel = elements(in.readString());
        questionBody = elements(in.readString());
        leftCol = elements(in.readString());
        questionRightCol = elements(in.readString());
        choice = elements(in.readString());
        // Answers come back through the same text path as the database column, so both sources
        // yield the same answer forms.
        answers = answers(answerArray(in.readString()));
        userResponses = in.readString();
        // Booleans travel as bytes, 1 for true; any nonzero byte reads back as true.
        playStatus = in.readByte() != 0;
        isCorrect = in.readByte() != 0;
        numGap = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qID);
        dest.writeString(tID);
        dest.writeString(questionType);
        dest.writeString(responseType);
        dest.writeString(questionLayout);
        dest.writeString(optionsLayout);
        dest.writeString(modelParagraph);
        dest.writeString(commandLabel.toString());
        dest.writeString(questionBody.toString());
        dest.writeString(leftCol.toString());
        dest.writeString(questionRightCol.toString());
        dest.writeString(choice.toString());
        // Written as plain toString, so string answers lose their quotes, which is why the read
        // side uses answerArray rather than a JSON parser.
        dest.writeString(answers.toString());
        dest.writeString(userResponses);
        dest.writeByte((byte) (playStatus ? 1 : 0));
        dest.writeByte((byte) (isCorrect ? 1 : 0));
        dest.writeInt(numGap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // A JSON null counts as missing and gives "".
        return (value == null || value.isJsonNull()) ? "" : value.getAsString();
    }

    private static String blob(Cursor cursor, String column) {
        byte[] bytes = cursor.getBlob(cursor.getColumnIndex(column));
        // A null blob gives "", which elements turns into an empty list and answerArray into an
        // empty array.
        return bytes == null ? "" : new String(bytes, Charset.forName("UTF-8"));
    }

    private static ArrayList<BaseElement> elements(String text) {
        // Blank or null text gives an empty list without parsing.
        if (text == null || text.trim().length() == 0) {
            return new ArrayList<>();
        }
        return elements(JsonParser.parseString(text));
    }

    /**
     * Objects become elements as they are; the string "GAP" becomes a gap.
     */
    private static ArrayList<BaseElement> elements(JsonElement json) {
        ArrayList<BaseElement> list = new ArrayList<>();
        // A missing key or a value that is not an array gives an empty list.
        if (json == null || !json.isJsonArray()) {
            return list;
        }
        Gson gson = new Gson();
        for (JsonElement item : json.getAsJsonArray()) {
            if (item.isJsonObject()) {
                list.add(gson.fromJson(item, BaseElement.class));
            } else {
                BaseElement gap = new BaseElement();
                gap.setType("gap");
                list.add(gap);
            }
        }
        return list;
    }

    /**
     * Sorts each answer into its form. For example, [2, [1, 2], ["don't", "do not"], "is"] gives
     * the number primitive 2, the JsonArray [1,2], the string list [don't, do not] and the String
     * is.
     */
    private static ArrayList<Object> answers(JsonArray json) {
        ArrayList<Object> list = new ArrayList<>();
        for (JsonElement item : json) {
            if (item.isJsonArray()) {
                if (isNumbers(item.getAsJsonArray())) {
                    list.add(item);
                } else {
                    ArrayList<String> alternatives = new ArrayList<>();
                    for (JsonElement alternative : item.getAsJsonArray()) {
                        alternatives.add(alternative.getAsString());
                    }
                    list.add(alternatives);
                }
            } else if (item.isJsonPrimitive() && item.getAsJsonPrimitive().isNumber()) {
                list.add(item);
            } else {
                list.add(item.getAsString());
            }
        }
        return list;
    }

    private static boolean isNumbers(JsonArray array) {
        for (JsonElement item : array) {
            if (!item.isJsonPrimitive() || !item.getAsJsonPrimitive().isNumber()) {
                return false;
            }
        }
        // An empty array does not count as a number list, so answers stores it as an empty list of
        // strings.
        return array.size() > 0;
    }

    /**
     * Reads the stored answer text, which is not JSON when it holds words: [[don't, do not], [is]]
     * gives two lists of strings, [2, 4] two numbers.
     */
    private static JsonArray answerArray(String text) {
        // Example: "[[don't, do not], [is]]" loses its outer brackets, leaving "[don't, do not],
        // [is]". The first bracketed group splits on commas into "don't" and "do not"; the lone
        // space before "[is]" matches as a bare token, trims to nothing and is skipped. "[2, 4]"
        // gives the bare tokens 2 and 4.
        JsonArray array = new JsonArray();
        String inner = text.trim();
        if (inner.startsWith("[") && inner.endsWith("]")) {
            inner = inner.substring(1, inner.length() - 1);
        }
        // The first alternative captures one bracketed group with no nesting inside it. The second
        // captures a bare token up to the next comma or bracket. A comma between items matches
        // neither alternative and is passed over.
        Matcher matcher = Pattern.compile("\\[([^\\]]*)\\]|([^,\\[\\]]+)").matcher(inner);
        while (matcher.find()) {
            if (matcher.group(1) != null) {
                JsonArray group = new JsonArray();
                for (String token : matcher.group(1).split(",")) {
                    if (token.trim().length() > 0) {
                        group.add(answerToken(token));
                    }
                }
                array.add(group);
            } else if (matcher.group(2).trim().length() > 0) {
                array.add(answerToken(matcher.group(2)));
            }
        }
        return array;
    }

    private static JsonPrimitive answerToken(String token) {
        String value = token.trim();
        try {
            // Numeric text becomes a number primitive, so answers keeps "2" as a number;
            // BigDecimal keeps it as 2 rather than 2.0, so writing and reading again gives the
            // same text. Anything else, such as "don't", stays a string.
            return new JsonPrimitive(new BigDecimal(value));
        } catch (NumberFormatException e) {
            return new JsonPrimitive(value);
        }
    }

    public String getqID() {
        return qID;
    }

    public String gettID() {
        return tID;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getResponseType() {
        return responseType;
    }

    public String getQuestionLayout() {
        return questionLayout;
    }

    public String getOptionsLayout() {
        return optionsLayout;
    }

    public String getModelParagraph() {
        return modelParagraph;
    }

    public ArrayList<BaseElement> getCommandLabel() {
        return commandLabel;
    }

    public ArrayList<BaseElement> getQuestionBody() {
        return questionBody;
    }

    public ArrayList<BaseElement> getLeftCol() {
        return leftCol;
    }

    public ArrayList<BaseElement> getQuestionRightCol() {
        return questionRightCol;
    }

    public ArrayList<BaseElement> getChoice() {
        return choice;
    }

    public ArrayList<Object> getAnswers() {
        return answers;
    }

    public String getUserResponses() {
        return userResponses;
    }

    public void setUserResponses(String userResponses) {
        this.userResponses = userResponses;
    }

    public boolean getPlayStatus() {
        return playStatus;
    }

    /**
     * QuestionView's reset sets this back to false and also deletes the stored responses; its
     * isPlayed reads this value.
     */
    public void setPlayStatus(boolean playStatus) {
        this.playStatus = playStatus;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    /**
     * QuestionView writes the public field directly in onAnswerCorrect and onAnswerWrong; this
     * setter has the same effect.
     */
    public void setIsCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    public void setNumGap(int numGap) {
        this.numGap = numGap;
    }
}

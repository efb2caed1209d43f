/*
 * Loads question packs from JSON into ItemPack objects, reading the text either from a file path
 * or from the app assets, and stores asset packs in the vocabulary database. refreshPack maps a
 * pack guid to its asset path, loadPack reads and parses that text, and VocabDatabase receives the
 * result. Both read helpers return an empty string on failure, which loadPack turns into a null
 * result.
 */
package app.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.database.VocabDatabase;
import leg.bc.models.ItemPack;
import leg.bc.models.Pack;

public class PackLoader {

    public static ItemPack loadPack(Context context, String fileName, boolean isAsset) {
        String data = "";
        if (!isAsset) {
            data = PackLoader.readFile(context, fileName);
        } else {
            data = PackLoader.readAsset(context, fileName);
        }

        // An empty string means the read failed or the source was missing, so no parsing is tried.
        if (data.length() <= 0) {
            return null;
        }

        // DEBUG DATA STORE
        DebugLog.logDebug("DataStore#getQuestionMultiChoice", data);
        // Gson fills the typed fields; the topics array is then taken from a second parse of the
        // same text and set separately on the pack.
        Gson gson = new Gson();
        ItemPack itemPack = gson.fromJson(data, ItemPack.class);
        JsonParser parser = new JsonParser();
        JsonObject root = parser.parse(data).getAsJsonObject();
        JsonArray array = root.getAsJsonArray("topics");
        itemPack.setTopics(array);
        return itemPack;
    }

    /**
     * Prefixes the allpack/ folder, the same folder AssetLoader reads images from.
     */
    public static String assetPath(String fileName) {
        return "allpack/"+ fileName;
    }

    /**
     * fileName is a full path inside the assets, such as the one assetPath builds. Each line is
     * joined again with a trailing newline.
     */
    public static String readAsset(Context context, String fileName) {
        BufferedReader reader = null;
        InputStream readStream = null;
        InputStreamReader streamReader = null;
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            readStream = context.getResources().getAssets().open(fileName, 0);
            streamReader = new InputStreamReader(readStream);
            reader = new BufferedReader(streamReader);
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (Exception e) {
            // Errors are swallowed here; whatever was read before the failure is still returned.
            e.getMessage();
        } finally {
            try {
                if (streamReader != null) {
                    streamReader.close();
                }
                if (readStream != null) {
                    readStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return builder.toString();
    }

    public static void refreshPack(Context context, Pack pack) {
        VocabDatabase db = new VocabDatabase(context);
        // Guids match case-insensitively, so BCQP0001 from PackCatalog resolves to bcqp0001.json.
        // An unknown guid keeps the path the pack already had.
        if (pack.getGuid().equalsIgnoreCase("acqp0001")) {
            pack.setPath(assetPath("acqp0001.json"));
        } else if (pack.getGuid().equalsIgnoreCase("acqp0002")) {
            pack.setPath(assetPath("acqp0002.json"));
        } else if (pack.getGuid().equalsIgnoreCase("bcqp0001")) {
            pack.setPath(assetPath("bcqp0001.json"));
        } else if (pack.getGuid().equalsIgnoreCase("bcqp0002")) {
            pack.setPath(assetPath("bcqp0002.json"));
        } else if (pack.getGuid().equalsIgnoreCase("ecqp0001")) {
            pack.setPath(assetPath("ecqp0001.json"));
        } else if (pack.getGuid().equalsIgnoreCase("ecqp0002")) {
            pack.setPath(assetPath("ecqp0002.json"));
        } else if (pack.getGuid().equalsIgnoreCase("ecqp0003")) {
            pack.setPath(assetPath("ecqp0003.json"));
        } else if (pack.getGuid().equalsIgnoreCase("icqp0001")) {
            pack.setPath(assetPath("icqp0001.json"));
        } else if (pack.getGuid().equalsIgnoreCase("icqp0002")) {
            pack.setPath(assetPath("icqp0002.json"));
        }
        ItemPack pk = loadPack(context, pack.getPath(), true);
        // Only a pack that loaded and parsed is inserted.
        if (pk != null) {
            db.insertPack(pk);
        }
    }

    /**
     * Reads the whole file in chunks of up to 8190 chars and returns an empty string when the file
     * is absent or reading throws.
     */
    public static String readFile(Context context, String path) {
        String string = "";
        try {
            File file = new File(path);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                InputStreamReader ir = new InputStreamReader(in);
                char[] inputBuffer = new char[8190];
                int charRead;
                while ((charRead = ir.read(inputBuffer)) > 0) {
                    // char to string conversion
                    String readstring = String
                            .copyValueOf(inputBuffer, 0, charRead);
                    string += readstring;
                }
                ir.close();
                in.close();
                return string;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

}

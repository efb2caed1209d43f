/*
 * Decodes a bitmap from an image stored under the allpack/ assets folder, then closes the stream
 * and returns the decoded result.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class AssetLoader {

    public static Bitmap loadBitmap(Context context, String assetName) {
        InputStream is = null;
        try {
            is = context.getAssets().open("allpack/"+ assetName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        // closeQuietly ignores errors on close and accepts a null stream.
        IOUtils.closeQuietly(is);
        return bitmap;
    }
}

/*
 * Static Android helpers that load a bitmap from assets, look up a drawable id by name, and
 * convert dp to pixels.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ResUtils {

    /**
     * Returns null when the asset cannot be opened or decoded. closeQuietly runs either way and
     * ignores a null stream.
     */
    public static Bitmap loadAssetBitmap(Context context, String filename) {
        AssetManager assets = context.getAssets();

        InputStream stream = null;
        Bitmap bitmap = null;

        try {
            stream = assets.open(filename);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException ex) {
            // do nothing
        }
        IOUtils.closeQuietly(stream);

        return bitmap;
    }

    /**
     * getIdentifier returns 0 for an unknown name; -1 comes only from an exception.
     */
    public static int getDrawableId(String name, Context context) {

        try {
            Resources resources = context.getResources();
            return resources.getIdentifier(name, "drawable",
                    context.getPackageName());

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

    public static int dpiToPx(int dp, Context context) {

        // Uses the screen's physical horizontal dpi over 160 rather than the density bucket; xdpi
        // 320 gives 2.0, so 10dp becomes 20px.
        float logicalDensity = context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * logicalDensity);
    }

    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: 7dp at density 1.5 is 10.5, plus 0.5 gives 11.
        return (int) ((dp * density) + 0.5);
    }
}

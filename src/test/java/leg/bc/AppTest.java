package leg.bc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.internal.FacebookInitProvider;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.database.PackLoadListener;
import app.database.PackManager;
import app.database.VocabDatabase;

/**
 * Base of the app's Robolectric tests. Each test starts from a first start: the database file
 * that VocabDatabase keeps at a fixed path is removed. It also does the host's part that a device
 * would: the granted INTERNET permission and Facebook's init provider.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FileUtils.deleteDirectory(new File("/data/data/" + app.getPackageName() + "/app_database"));
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
    }

    /** Installs the nine packs as InsertDatabaseService does, on this thread. */
    protected void installPacks() {
        new PackManager(app, new PackLoadListener() {
            @Override
            public void onPackProgress(int validatedPack, int totalPack) {
            }

            @Override
            public void onLoadComplete() {
            }
        });
    }

    /** Gives every stored question this type, as data of a kind the app has no view for would. */
    protected void setQuestionType(String type) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(VocabDatabase.DB_PATH + VocabDatabase.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE questions SET qType = ?", new Object[]{type});
        db.close();
    }
}

package leg.bc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import app.res.ViewIds;
import leg.bc.learnenglishgrammar.activity.RootedActivity;
import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity;

/**
 * Starts the app from its launcher entry and follows the activities it starts by itself until the
 * home screen, printing each one's name and writing app-start/NN-Name.png of each screen in the
 * working directory surefire gives the tests, the build directory (target/).
 * Only the host's part is done here: starting what the app asks for, running the services it
 * starts, going back to the screen below one that closes, and the user's OK on the rooted notice.
 * Not part of the test run (the name does not end in Test):
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {
    private final File dir = new File("app-start");
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shots;

    @Test
    public void run() throws Exception {
        dir.mkdirs();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int wait = 0; wait < 600; wait++) {
            Activity top = stack.peek().get();
            if (top instanceof RootedActivity) {
                top.findViewById(ViewIds.rooted_ok_button).performClick();
            }
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                ResolveInfo resolved = app.getPackageManager().resolveService(service, 0);
                if (resolved == null) continue;
                Class<? extends Service> type = Class.forName(resolved.serviceInfo.name).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (top.isFinishing()) {
                    stack.pop().pause().stop().destroy();
                } else {
                    stack.peek().pause().stop();
                }
                open(next);
            } else if (top.isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
                show(stack.peek().get(), "back to ");
            } else if (top instanceof FirstActivity) {
                return;
            } else {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the home screen was not reached");
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
        show(stack.peek().get(), "");
    }

    private void show(Activity activity, String how) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String name = activity.getClass().getSimpleName();
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(how + activity.getClass().getName() + " -> " + png.getAbsolutePath());
    }
}

package app.core.fragment.practice.support;

import android.content.Context;

/**
 * The practice session that MainActivity runs: started in onCreate and released in onDestroy.
 */
public class PracticeSession {

    private static PracticeSession instance;

    public Context context;

    public static PracticeSession getInstance() {
        if (instance == null) {
            instance = new PracticeSession();
        }
        return instance;
    }

    public void start(Context context) {
        this.context = context;
    }

    public void release() {
        context = null;
    }
}

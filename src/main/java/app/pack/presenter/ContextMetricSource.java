/*
 * Supplies the every-X-row count for question lists from SettingsPrefs, or -1 when no context is
 * held.
 */
package app.pack.presenter;

import android.content.Context;

import app.core.SettingsPrefs;

public class ContextMetricSource implements MetricSource {

    public Context context;

    public ContextMetricSource(Context context) {
        this.context = context;
    }

    @Override
    public int count() {
        if (context == null) {
            return -1;
        }
        return SettingsPrefs.getNativeExpressQuestionEveryXRow(context);
    }
}

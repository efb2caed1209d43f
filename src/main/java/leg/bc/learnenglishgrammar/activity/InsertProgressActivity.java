/*
 * Dialog-style screen that shows install progress from the broadcasts InsertDatabaseService sends.
 * A receiver is registered in onCreate and unregistered in onDestroy. For each percent it
 * receives, it animates the bar from its current value up to that percent on a background thread,
 * one step every 24 ms. Each step is posted to the UI thread and applied only if it does not move
 * the bar backwards. The screen closes when a step reaches 100 or one second after a completion
 * broadcast, and ignores both back presses and touches outside.
 */
package leg.bc.learnenglishgrammar.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import bc.leg.us.R;

import e.d.a.a.a.a_2;
import e.d.a.a.a.d_2;

import leg.bc.InsertDatabaseService;

public class InsertProgressActivity extends Activity
{
	@d_2(R.id.circle_progress_bar)
	public ProgressBar progressBar;
	@d_2(R.id.dialogInsert_compliancePercentage_textView)
	public TextView percentText;
	/**
	 * Static, set from outside before launch. onCreate applies it to the bar, while the text still
	 * starts at the zero-percent string.
	 */
	public static int initialProgress;

	private ProgressReceiver progressReceiver;

	public class ProgressReceiver extends BroadcastReceiver
	{
		/**
		 * Returns without doing anything unless the new value is higher. Otherwise each call
		 * starts its own thread. For example, going from 40 to 45 publishes 40 through 45: six
		 * steps, about 144 ms.
		 */
		public final void animateProgress(final int currentProgress, final int updateProgress)
		{
			if (updateProgress <= currentProgress) {
				return;
			}

			// Steps the display one percent at a time up to the new value.
			Thread t = new Thread(new Runnable() {
				public void run() {
					// The range includes both ends, so the current value is published again first.
					// That step passes the forward-only check unchanged.
					for (int i = currentProgress; i <= updateProgress; i++) {
						publishPercent(InsertProgressActivity.this, i);
						try {
							Thread.sleep(24);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			t.start();
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equalsIgnoreCase("leg.bc.learnenglishgrammar.BROADCAST_PERCENT")) {
				int percent = intent.getIntExtra(InsertDatabaseService.PERCENT_EXTRA, 0);
				boolean install = intent.getBooleanExtra(InsertDatabaseService.INSTALL_EXTRA, false);

				// LocalBroadcastManager delivers on the main thread, so reading the bar's progress
				// here is done on the UI thread.
				animateProgress(getProgressBar(InsertProgressActivity.this).getProgress(), percent);
				if (install) {
					// The Handler binds to the main looper of this receiver's thread. Animating
					// from 0 takes 101 steps of 24 ms, about 2.4 s, so this one-second timer can
					// finish the screen before the bar reaches 100.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
				}
			}
		}
	}

	/**
	 * Static accessors that the receiver and the Runnables use to reach the view fields.
	 */
	public static ProgressBar getProgressBar(InsertProgressActivity activity)
	{
		return activity.progressBar;
	}

	public static void publishPercent(InsertProgressActivity activity, int percent)
	{
		activity.showPercent(percent);
	}

	public static TextView getPercentText(InsertProgressActivity activity)
	{
		return activity.percentText;
	}

	/**
	 * Can be called from the animation threads; all view work is posted to the UI thread.
	 */
	public final void showPercent(final int percent)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				// Overlapping animations may publish an older, lower value late; the shown
				// progress only moves forward.
				if (getPercentText(InsertProgressActivity.this) != null && getProgressBar(InsertProgressActivity.this) != null
						&& percent >= getProgressBar(InsertProgressActivity.this).getProgress()) {
					getPercentText(InsertProgressActivity.this).setText(getString(R.string.percent, percent));
					getProgressBar(InsertProgressActivity.this).setProgress(percent);
				}
				// This check sits outside the forward-only test, so reaching 100 finishes the
				// screen even when the views are null.
				if (percent == 100) {
					finish();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_insert_database);
		a_2.a(this, InsertProgressActivity.class);

		// The text shows zero even when initialProgress sets the bar higher; the first published
		// step corrects it.
		percentText.setText(getString(R.string.zero_percent));
		progressBar.setProgress(initialProgress);

		IntentFilter filter = new IntentFilter();
		filter.addAction("leg.bc.learnenglishgrammar.BROADCAST_PERCENT");
		progressReceiver = new ProgressReceiver();
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, filter);

		// Together with the empty onBackPressed below, this makes the dialog closable only by the
		// progress logic.
		setFinishOnTouchOutside(false);
	}

	@Override
	public void onDestroy()
	{
		// The receiver is unregistered before super.onDestroy, so no broadcast reaches a destroyed
		// activity.
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
		super.onDestroy();
	}

	/**
	 * Empty on purpose to block back during the install.
	 */
	@Override
	public void onBackPressed()
	{
	}
}

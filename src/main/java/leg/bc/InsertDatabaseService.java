/*
 * Runs a pack install on the IntentService worker thread and reports its progress as local
 * broadcasts on one action. The install is driven by a PackManager built with a listener. The
 * listener turns each pack count into a percent and, on completion, sends a broadcast carrying the
 * install flag and 100. A failure sends the same action with no extras at all.
 */
package leg.bc;

import android.app.IntentService;
import android.content.Intent;

import app.database.PackLoadListener;
import app.database.PackManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class InsertDatabaseService extends IntentService
{
	/**
	 * Extra key for the completion flag, read by InsertProgressActivity's receiver with false as
	 * the default.
	 */
	public static String INSTALL_EXTRA = "install";

	/**
	 * Extra key for the whole-number percent, read by InsertProgressActivity's receiver with 0 as
	 * the default.
	 */
	public static String PERCENT_EXTRA = "percent";

	public InsertDatabaseService()
	{
		super("InsertDatabaseService");
	}

	@Override
	public void onHandleIntent(Intent intent)
	{
		// The install runs on the service's own worker thread, so the service lives until it ends;
		// all progress reaches the screen only through broadcasts.
		Runnable install = new Runnable() {
			public void run() {
				try {
					PackManager packManager = new PackManager(getApplicationContext(), new PackLoadListener() {
						@Override
						public void onPackProgress(int validatedPack, int totalPack) {
							Intent intent = new Intent("leg.bc.learnenglishgrammar.BROADCAST_PERCENT");
							// The float division keeps fractions until the cast truncates them.
							// For example, 3 of 7 packs gives 42.857, which is sent as 42. With
							// totalPack 0, Java's float rules give 0 for 0 validated packs and
							// Integer.MAX_VALUE otherwise.
							intent.putExtra(PERCENT_EXTRA, (int)((validatedPack/(1f*totalPack))*100));
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						}

						@Override
						public void onLoadComplete() {
							Intent intent = new Intent("leg.bc.learnenglishgrammar.BROADCAST_PERCENT");
							intent.putExtra(INSTALL_EXTRA, true);
							intent.putExtra(PERCENT_EXTRA, 100);
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// With no extras, the receiver reads percent 0 and install false, so
					// animateProgress returns at once and the screen stays open.
					Intent intent = new Intent("leg.bc.learnenglishgrammar.BROADCAST_PERCENT");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

				}
			}
		};
		// run() executes inline on the onHandleIntent thread rather than on a new thread.
		install.run();
	}
}

// Stand-in for Play services ads LoadAdError, the argument of AdListener.onAdFailedToLoad.
package com.google.android.gms.ads;

public class LoadAdError {
}

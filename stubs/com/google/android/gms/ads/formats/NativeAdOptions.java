// Stand-in for Play services ads NativeAdOptions; Builder.a() builds it.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    public static class Builder {

        public NativeAdOptions a() {
            return new NativeAdOptions();
        }
    }
}

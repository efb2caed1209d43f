// Stand-in for Play services ads AdRequest; d() builds it.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest d() {
            return new AdRequest();
        }
    }
}

// Stand-in for Play services ads AdListener under the names its callers use: L loaded,
// H(LoadAdError) failed, P opened, E closed, o clicked, J impression.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void L() {
    }

    public void H(LoadAdError loadAdError) {
    }

    public void P() {
    }

    public void E() {
    }

    public void o() {
    }

    public void J() {
    }
}

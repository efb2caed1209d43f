// Stand-in for Play services ads InitializationStatus, handed to the completion listener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

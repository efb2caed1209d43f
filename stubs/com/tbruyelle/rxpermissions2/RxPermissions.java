// Stand-in for RxPermissions over RxJava 2: requestEach(permissions) asks the activity for
// the permissions on subscribe and emits one Permission per name with the grant result.
package com.tbruyelle.rxpermissions2;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

public class RxPermissions {

    private static final AtomicInteger nextKey = new AtomicInteger();

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                // Each subscription asks the system even for permissions already granted, whereas
                // the real library emits granted ones at once without a request.
                final ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry().register(
                        "RxPermissions" + nextKey.incrementAndGet(),
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        new ActivityResultCallback<Map<String, Boolean>>() {
                            @Override
                            public void onActivityResult(Map<String, Boolean> result) {
                                for (String permission : permissions) {
                                    emitter.onNext(new Permission(Boolean.TRUE.equals(result.get(permission)),
                                            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)));
                                }
                                emitter.onComplete();
                            }
                        });
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        launcher.unregister();
                    }
                });
                launcher.launch(permissions);
            }
        });
    }
}

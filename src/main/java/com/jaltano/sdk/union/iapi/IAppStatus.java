/*
 * Lifecycle hooks an implementation receives from the host activity: an init call with a screen
 * orientation and a result callback, then activity-result, pause, resume, stop and destroy events.
 */
package com.jaltano.sdk.union.iapi;

import android.app.Activity;
import android.content.Intent;

public interface IAppStatus {
    void init(Activity activity, int orientation, ICallback callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);
}

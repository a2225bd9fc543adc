// Stand-in for Firebase Instance ID's InstanceIdResult, written for this project: the install's token.
package com.google.firebase.iid;

import android.support.annotation.NonNull;

public interface InstanceIdResult {
    @NonNull
    String getToken();
}

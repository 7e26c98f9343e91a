/*
 * Names the intent service class, by full class name, that the GCM library's receiver should use.
 */
package com.pellalia;

import android.content.Context;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {
     @Override
    protected String getGCMIntentServiceClassName(Context context) {
            return "com.pellalia.GCMIntentService";
    }

}

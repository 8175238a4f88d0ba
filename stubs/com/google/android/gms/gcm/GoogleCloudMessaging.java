// Stand-in for the push service's client library, which no reachable registry serves. It holds
// only the members that GcmIntentService calls. The push server itself is not rebuilt: a broadcast
// of com.google.android.c2dm.intent.RECEIVE carrying the message stands in for it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /**
     * The type the intent carries in "message_type"; a message without one is a regular message.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}

/*
 * Broadcast receiver that registers itself with the given context for one action as soon as it is
 * constructed. On each broadcast it logs the current network availability and posts it to the
 * default EventBus as a NETWORK_CHANGED event with a Boolean payload.
 */
package com.appsflyer.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import crypto.StringCrypto;
import eventbus.EventBus;
import eventbus.EventType;
import utils.NetworkUtils;

public class NetworkChangedReceiver extends BroadcastReceiver {
    private static String TAG = StringCrypto.decrypt(new byte[]{}, "");

    public NetworkChangedReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringCrypto.decrypt(new byte[]{}, ""));
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, StringCrypto.decrypt(new byte[]{}, "") + NetworkUtils.isNetworkAvailable(context));
        // Availability is queried again instead of reusing the logged value. SocketManager casts
        // this payload to Boolean.
        EventBus.getDefault().post(EventType.NETWORK_CHANGED, NetworkUtils.isNetworkAvailable(context));
    }
}

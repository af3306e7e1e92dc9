/*
 * Every path out goes through one synchronized send. It snapshots the queue into a Batch with the
 * current uid and login flag, clears the queue, and enqueues an OkHttp POST to the prefix plus
 * "/events". The callback runs later on OkHttp's thread and, on a failure or a non-success status,
 * puts the events back through the same lock. Until a URL prefix is stored, or while the queue is
 * empty, send does nothing and events keep piling up. Login sync, network return and resume also
 * trigger a send.
 */
package com.appsflyer.events;

import android.text.TextUtils;

import com.appsflyer.GameSdk;
import com.appsflyer.adjust.SharedPrefs;
import com.appsflyer.publish.ContextHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.Event;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Queues the reported events and posts them to the SDK's server at the stored URL prefix: at once
 * when asked, else when the app pauses. What fails to send waits for the next send.
 */
public class EventReporter {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    static class Report {
        final String type;
        final Event event;

        Report(String type, Event event) {
            this.type = type;
            this.event = event;
        }
    }

    static class Batch {
        String uid;
        boolean login;
        List<Report> events;
    }

    private final OkHttpClient client = new OkHttpClient();
    private final List<Report> queue = new ArrayList<>();
    /**
     * Copied into each batch at send time, so a change applies to the next batch, not to one
     * already in flight.
     */
    private boolean loginState;

    public synchronized void report(String type, Event event, boolean immediate) {
        queue.add(new Report(type, event));
        if (immediate) {
            send();
        }
    }

    public void syncAfterLogin() {
        send();
    }

    public synchronized void setLoginState(boolean state) {
        loginState = state;
    }

    public void onNetworkConnected() {
        send();
    }

    public void onPause() {
        send();
    }

    public void onResume() {
        send();
    }

    private synchronized void send() {
        String prefix = SharedPrefs.loadString(ContextHolder.getContext(), "KEY_URL_PREFIX", "");
        if (TextUtils.isEmpty(prefix) || queue.isEmpty()) {
            return;
        }
        final Batch batch = new Batch();
        batch.uid = SDKUtils.getUid();
        batch.login = loginState;
        // Copying before clearing lets the request own its events while new reports fill the
        // emptied queue.
        batch.events = new ArrayList<>(queue);
        queue.clear();
        Request request = new Request.Builder()
                .url(prefix + "/events")
                .post(RequestBody.create(JSON, GameSdk.getGson().toJson(batch)))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                keep(batch.events);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    keep(batch.events);
                }
                response.close();
            }
        });
    }

    private synchronized void keep(List<Report> failed) {
        // Index 0 puts failed events ahead of any reported since, keeping their order: failed [a,
        // b] with queue [c] becomes [a, b, c].
        queue.addAll(0, failed);
    }
}

/*
 * Keeps an estimate of server time as the local clock minus a stored offset. init subscribes to
 * socket messages, seeds the offset from the local clock, and starts a heartbeat on the main
 * looper that sends a HeartbeatRequest every 6000 ms and reschedules itself. A time-sync message
 * without an error resets the offset from its seconds value, which getServerTime then applies.
 */
package app.billing;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.GameSdk;
import com.appsflyer.socket.SocketClient;

import crypto.StringCrypto;

import requests.HeartbeatRequest;

import protocol.SocketMessage;

import model.TimeSyncResponse;

import eventbus.EventBus;
import eventbus.EventType;
import eventbus.EventListener;

/**
 * 1.初始化时以系统时间为准
 * 2.定时发送心跳
 * 3.按服务器返回的时间更新
 */

public class ServerClock implements EventListener {

    public static final long HEARTBEAT_INTERVAL_MS = 6000L;
    private static ServerClock instance;
    private long offsetMs = 0L;
    private long baseTimeMs;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Each run posts the next one, so the heartbeat repeats for as long as the looper runs, and
     * each init call starts another such chain.
     */
    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            SocketClient.getInstance().sendMessage(new HeartbeatRequest());
            mHandler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL_MS);
        }
    };

    public static ServerClock getInstance() {
        if (instance == null) {
            instance = new ServerClock();
        }
        return instance;
    }

    public void init() {
        EventBus.getDefault().register(this, EventType.SOCKET_MESSAGE);
        setServerTime((int) (System.currentTimeMillis() / 1000L));
        mHandler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL_MS);
    }

    private long readSystemClock() {
        return System.currentTimeMillis();
    }

    /**
     * Stores how far the local clock is ahead of the server. E.g. local time 1000500 ms with
     * server time 1000 s gives an offset of 500; a later local reading of 1002500 makes
     * getServerTime return 1002000.
     */
    public void setServerTime(int seconds) {
        baseTimeMs = seconds * 1000L;
        offsetMs = readSystemClock() - baseTimeMs;
    }

    public long getServerTime() {
        return readSystemClock() - offsetMs;
    }

    @Override
    public void onEvent(EventType type, Object data) {
        switch (type) {
            case SOCKET_MESSAGE:

                handleTimeMessage((SocketMessage) data);
                break;
            default:
                break;
        }
    }


    private void handleTimeMessage(SocketMessage socketMessage) {
        String type = socketMessage.type;
        if (type.hashCode() == -2143118239 && type.equals(StringCrypto.decrypt(new byte[]{}, ""))) {
            applyServerTime(socketMessage.data);
        }
    }


    private void applyServerTime(String data) {
        TimeSyncResponse entity = GameSdk.getGson().fromJson(data, TimeSyncResponse.class);
        // A reply carrying an error string leaves the previous offset in place.
        if (!TextUtils.isEmpty(entity.error)) {

            return;
        }
        int time = entity.data.time;
        setServerTime(time);
    }


}

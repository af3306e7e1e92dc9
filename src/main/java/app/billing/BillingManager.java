/*
 * Coordinates in-app purchase and subscription state between the store helper, a socket server and
 * a plugin bridge. attachActivity initializes BillingHelper with this object as its listener and
 * subscribes to three event types, which onEvent routes to dispatchMessage, handleSocketEvent or
 * syncBillingState. On each socket connection reloadProducts passes the configured catalog ids to
 * BillingHelper, refreshes store state and resends receipts held in pendingRecords. Receipts from
 * onRecordReceived stay cached under a key from their payload until a server reply with status 200
 * or -1 removes them, and onPause and onResume move that cache to and from a file. Consumed order
 * ids persist in a separate file so a recorded id is not sent again.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.BillingIapUnconsumedItem;
import com.appsflyer.BillingItemDetails;
import com.appsflyer.BillingSubscriptionItem;
import com.appsflyer.GameSdk;
import com.appsflyer.LogTools;
import com.appsflyer.events.Events;
import com.appsflyer.plugin.PluginBridge;
import com.appsflyer.publish.ContextHolder;
import com.appsflyer.socket.SocketClient;
import com.appsflyer.socket.SocketSession;
import com.google.gson.reflect.TypeToken;

import app.settings.ConfigParser;
import app.settings.ConfigState;
import app.settings.UserDataHolder;
import app.utils.AppUtils;

import store.BillingHelper;
import store.BillingListener;

import crypto.StringCrypto;

import requests.ConsumeRequest;
import requests.OrderVerifyRequest;
import requests.PurchaseRecord;

import protocol.SocketMessage;

import model.CatalogResponse;
import model.PurchaseItems;

import eventbus.EventBus;
import eventbus.EventType;
import eventbus.EventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.初始化billingHelper
 * 2.恢复购买，消费，发送数据给server
 * */


public class BillingManager implements BillingListener, EventListener {
    private static final String TAG = StringCrypto.decrypt(new byte[]{}, "");

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static BillingManager instance;

    /**
     * Product catalog from the config, replaced by reloadProducts on each socket connection;
     * refreshItemDetails does nothing while it is null.
     */
    public CatalogResponse.ProductCatalog catalog;

    //发送数据失败的缓存
    private Map<String, PurchaseRecord> pendingRecords = new HashMap<>();
    /**
     * Subscriptions whose expiry is not yet behind server time, added by trackItem and removed by
     * pruneExpiredItems once expired; any removal there triggers one store state refresh.
     */
    private final List<PurchaseItems.PurchaseItem> expiringItems = new LinkedList<>();

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public BillingManager() {
    }

    public void init() {

    }

    /**
     * Skips order ids already in the persisted consumed set; otherwise sends a ConsumeRequest and
     * records the id only when sendMessage reports success, so a failed send leaves the id free
     * for a later attempt. syncBillingState later drops ids that no longer belong to any purchase
     * item.
     */
    public void consumeBillingIapPurchase(String orderId) {
        HashSet<String> consumedIds = loadConsumedIds();
        if (consumedIds.contains(orderId)) {
            return;
        }
        ConsumeRequest entity = new ConsumeRequest();
        entity.data.orderId = orderId;
        boolean success = SocketClient.getInstance().sendMessage(entity);
        if (success) {
            consumedIds.add(orderId);
            saveConsumedIds(consumedIds);
        }
    }

    /**
     * Reads the consumed-id file as a JSON string set; a missing, empty or unparsable file, or a
     * null result, yields a new empty set, so callers can always add to the result.
     */
    private HashSet<String> loadConsumedIds() {
        try {

            String content = AppUtils.readFile(ContextHolder.getContext(), StringCrypto.decrypt(new byte[]{}, ""), true);
            HashSet<String> consumedIds = GameSdk.getGson().fromJson(content, new TypeToken<Set<String>>() {
            }.getType());
            return consumedIds != null ? consumedIds : new HashSet<>();
        } catch (Exception ignore) {
        }
        return new HashSet<>();
    }

    /**
     * Overwrites the consumed-id file with the whole set as JSON; any exception is swallowed and
     * reported only as false.
     */
    private boolean saveConsumedIds(HashSet<String> consumedIds) {
        try {

            String content = GameSdk.getGson().toJson(consumedIds);
            AppUtils.writeFile(ContextHolder.getContext(), StringCrypto.decrypt(new byte[]{}, ""), content, true);
            return true;
        } catch (Exception ignore) {
        }
        return false;
    }


    /**
     * Binds the store helper to the activity with this manager as its listener, then subscribes to
     * socket messages, socket state changes and billing-sync requests; until this runs no store
     * callbacks or socket events reach this object.
     */
    public void attachActivity(Activity activity) {
        BillingHelper.initialize(activity, this);
        EventBus.getDefault().register(this, EventType.SOCKET_MESSAGE);
        EventBus.getDefault().register(this, EventType.SOCKET_STATE_CHANGED);
        EventBus.getDefault().register(this, EventType.BILLING_SYNC);
    }

    //记录未过期的订阅，过期后刷新状态
    private void trackItem(PurchaseItems.PurchaseItem item) {
        // expireSeconds is in seconds and is scaled to match ServerClock's milliseconds, e.g.
        // 1700000000 becomes 1700000000000; an expiry equal to now still counts as active.
        long expireTime = item.expireSeconds * 1000L;
        long now = ServerClock.getInstance().getServerTime();
        if (expireTime >= now) {
            // Removing before adding keeps a re-tracked item once in the list, moved to the end;
            // this relies on PurchaseItem's equals to find the earlier entry.
            expiringItems.remove(item);
            expiringItems.add(item);
            LogTools.d(TAG, StringCrypto.decrypt(new byte[]{}, "") + item.id);
        } else {
            //已过期
            LogTools.d(TAG, StringCrypto.decrypt(new byte[]{}, "") + item.id);
        }
    }


    /**
     * Handles a purchase result from the store. When there are no purchase items, the product is
     * not among them, or its expiry is behind server time, the result is sent for server
     * verification through logPurchaseEvent; an item that is still active is only tracked for
     * expiry.
     */
    @Override
    public void handleJsonResult(String data) {
        try {
            JSONObject object = new JSONObject(data);


            // getString throws JSONException when the product key is missing; the catch below only
            // prints it, so such a result is neither verified nor tracked.
            String productId = object.getString(StringCrypto.decrypt(new byte[]{20, 64, 14, 87, 19, 81, 16, 123, 5}, ""));
            PurchaseItems.PurchaseItem purchaseItem = findItemById(productId);
            List<PurchaseItems.PurchaseItem> allItems = ConfigState.getInstance().state.purchaseItems;
            if (allItems == null || allItems.size() == 0) {
                logPurchaseEvent(object);
            } else if (null == purchaseItem) {
                //invalid product
                logPurchaseEvent(object);
            } else {
                // Same seconds-to-milliseconds scaling as trackItem, and the same boundary: only
                // an expiry strictly before now is treated as expired.
                long expireTime = purchaseItem.expireSeconds * 1000L;
                long now = ServerClock.getInstance().getServerTime();
                if (expireTime < now) {
                    //expire item
                    logPurchaseEvent(object);
                } else {
                    trackItem(purchaseItem);
                }
            }

            LogTools.d(TAG, StringCrypto.decrypt(new byte[]{}, "") + (allItems == null || allItems.size() == 0));


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Store callback carrying the raw receipt and its signature, passed unchanged to
     * sendPurchaseRecord, which caches the receipt before sending it.
     */
    @Override
    public void onRecordReceived(String receiptData, String signature) {
        Log.v(TAG, StringCrypto.decrypt(new byte[]{}, ""));
        sendPurchaseRecord(receiptData, signature);
    }

    @Override
    public void onLevelChanged(int level) {
    }


    public boolean isBillingInitSuccess() {
        return BillingHelper.isBillingInitSuccess();
    }

    /**
     * Builds price details for the catalog's one-time and subscription products and sends each
     * kind to the plugin bridge in its own call. Products whose store price is empty are skipped;
     * a null product list sends nothing for that kind, while a list whose prices are all empty
     * sends an empty list.
     */
    @Override
    public void refreshItemDetails() {
        if (catalog == null) {
            return;
        }
        if (catalog.iapItems != null) {
            List<BillingItemDetails> itemDetails = new LinkedList<>();
            for (CatalogResponse.ProductInfo product : catalog.iapItems) {
                String price = BillingHelper.getPrice(product.productId);
                if (TextUtils.isEmpty(price)) {
                    continue;
                }
                BillingItemDetails billingItemDetails = new BillingItemDetails();
                billingItemDetails.id = product.productId;
                billingItemDetails.price = price;
                billingItemDetails.originalPrice = BillingHelper.getOriginalPrice(product.productId);
                billingItemDetails.type = StringCrypto.decrypt(new byte[]{}, "");
                itemDetails.add(billingItemDetails);
            }
            PluginBridge.getInstance().onBillingIapItemDetails(itemDetails);

        }

        if (catalog.subscribeItems != null) {
            List<BillingItemDetails> itemDetails = new LinkedList<>();
            for (CatalogResponse.ProductInfo product : catalog.subscribeItems) {
                String price = BillingHelper.getPrice(product.productId);
                if (TextUtils.isEmpty(price)) {
                    continue;
                }
                BillingItemDetails billingItemDetails = new BillingItemDetails();
                billingItemDetails.id = product.productId;
                billingItemDetails.price = price;
                billingItemDetails.originalPrice = BillingHelper.getOriginalPrice(product.productId);
                billingItemDetails.type = StringCrypto.decrypt(new byte[]{}, "");
                itemDetails.add(billingItemDetails);
            }
            PluginBridge.getInstance().onBillingSubscribeItemDetails(itemDetails);
        }

    }


    /**
     * SOCKET_EVENT 事件分发
     *
     * @param event 事件
     */
    private void handleSocketEvent(SocketSession.State event) {
        // Only a CONNECTED state does work, reloading products, which also resends cached
        // receipts; every other state is ignored.
        switch (event) {
            case CONNECTED:
                reloadProducts();
                break;
            default:
                break;
        }
    }

    /**
     * 订单状态更新
     */
    private void syncBillingState() {
        // Splits the config's purchase items: those the store reports as subscribed become
        // subscription entries and are tracked for expiry; the rest become unconsumed one-time
        // entries unless their order id is in the consumed set. Both lists go to the plugin
        // bridge, and nothing is reported while the item list is null.
        List<PurchaseItems.PurchaseItem> allItems = ConfigState.getInstance().state.purchaseItems;
        if (allItems != null) {
            List<BillingSubscriptionItem> billingSubscriptionItems = new LinkedList<>();
            List<BillingIapUnconsumedItem> billingIapUnconsumedItems = new LinkedList<>();
            Set<String> orderIdList = new HashSet<>();
            HashSet<String> consumedIds = loadConsumedIds();
            for (PurchaseItems.PurchaseItem item : allItems) {
                boolean subscribed = BillingHelper.isSubscribed(item.id);
                if (subscribed) {
                    BillingSubscriptionItem subscriptionItem = new BillingSubscriptionItem();
                    subscriptionItem.id = item.id;
                    subscriptionItem.expireTime = item.expireSeconds * 1000L;
                    billingSubscriptionItems.add(subscriptionItem);
                    trackItem(item);
                } else {
                    // Every non-subscribed order id is collected, consumed or not, so the cleanup
                    // below keeps ids that still match a current purchase.
                    orderIdList.add(item.orderId);
                    if (consumedIds.contains(item.orderId)) {
                        continue;
                    }
                    BillingIapUnconsumedItem unconsumedItem = new BillingIapUnconsumedItem();
                    unconsumedItem.id = item.id;
                    unconsumedItem.orderId = item.orderId;
                    billingIapUnconsumedItems.add(unconsumedItem);
                }
            }

            //clean up
            Iterator<String> iterator = consumedIds.iterator();
            // Drops consumed ids whose order no longer appears among non-subscribed items, so the
            // file only holds current ones; e.g. consumed {A, B} with current orders {B, C} leaves
            // {B}.
            while (iterator.hasNext()) {
                String orderId = iterator.next();
                if (!orderIdList.contains(orderId)) {
                    iterator.remove();
                }
            }
            saveConsumedIds(consumedIds);

            Log.v(TAG, StringCrypto.decrypt(new byte[]{}, ""));
            PluginBridge.getInstance().onBillingIapUnconsumedItemUpdated(billingIapUnconsumedItems);
            PluginBridge.getInstance().onBillingSubscribeUpdated(billingSubscriptionItems);

        }
    }

    /**
     * SOCKET MESSAGE 事件分发
     *
     * @param socketMessage mes
     */
    private void dispatchMessage(SocketMessage socketMessage) {
        // Each branch checks the type's hashCode before the string comparison, and both must match
        // to pick a handler; a type matching none of them is ignored. ServerClock checks the same
        // hash value as the last branch.
        String type = socketMessage.type;
        int hashCode = type.hashCode();
        if (hashCode == -181021032 && type.equals(StringCrypto.decrypt(new byte[]{}, ""))) {
            handleAckMessage(socketMessage);
        } else if (hashCode == 1055950126 && type.equals(StringCrypto.decrypt(new byte[]{}, ""))) {
            handleStatusMessage(socketMessage);
        } else if (hashCode == 2058727989 && type.equals(StringCrypto.decrypt(new byte[]{}, ""))) {
            handleResponseMessage(socketMessage);
        } else if (hashCode == -2143118239 && type.equals(StringCrypto.decrypt(new byte[]{}, ""))) {
            pruneExpiredItems(socketMessage.data);
        }
    }

    /**
     * 处理接收ack消息
     */
    private void handleAckMessage(SocketMessage socketMessage) {
        try {
            JSONObject jsonObject = new JSONObject(socketMessage.data);

            if (jsonObject.has(StringCrypto.decrypt(new byte[]{}, ""))) {
                return;
            }
        } catch (JSONException ignore) {

        }
    }

    /**
     * 处理接收收据消息
     */
    private void handleStatusMessage(SocketMessage socketMessage) {
        // Reads a nested object and its integer status; only status 0 logs a user event, while
        // missing keys or malformed JSON end the method without any effect.
        try {
            JSONObject jsonObject = new JSONObject(socketMessage.data);
            if (!jsonObject.has(StringCrypto.decrypt(new byte[]{}, ""))) {
                return;
            }
            JSONObject receiptDataObj = jsonObject.getJSONObject(StringCrypto.decrypt(new byte[]{}, ""));
            if (!receiptDataObj.has(StringCrypto.decrypt(new byte[]{}, ""))) {
                return;
            }
            int status = receiptDataObj.getInt(StringCrypto.decrypt(new byte[]{}, ""));
            if (status == 0) {
                Events.logUserEvent(StringCrypto.decrypt(new byte[]{}, ""), 1, true);
            }

        } catch (JSONException ignore) {

        }
    }

    /**
     * 处理接收消息
     */
    private void handleResponseMessage(SocketMessage socketMessage) {
        // Handles the server's reply to a sent receipt. Status 200 logs an event and, like -1,
        // removes the cached receipt under the key read from the reply so it is not resent on the
        // next connection; any other status, or a reply without that key, leaves the cache entry
        // for resending.
        try {
            JSONObject jsonObject = new JSONObject(socketMessage.data);
            if (!jsonObject.has(StringCrypto.decrypt(new byte[]{}, ""))) {
                return;
            }
            JSONObject receiptDataObj = jsonObject.getJSONObject(StringCrypto.decrypt(new byte[]{},
                    ""));
            if (!receiptDataObj.has(StringCrypto.decrypt(new byte[]{}, ""))) {
                return;
            }
            int status = receiptDataObj.getInt(StringCrypto.decrypt(new byte[]{}, ""));
            if (status == 200) {
                Events.logUserEvent(StringCrypto.decrypt(new byte[]{}, ""), 1, true);
                String packageName = receiptDataObj.optString(StringCrypto.decrypt(new byte[]{}, ""), "");
                if (!TextUtils.isEmpty(packageName)) {
                    Log.v(TAG, StringCrypto.decrypt(new byte[]{}, "") + status);
                    pendingRecords.remove(packageName);
                }

            } else if (status == -1) {
                String packageName = receiptDataObj.optString(StringCrypto.decrypt(new byte[]{}, ""), "");
                if (!TextUtils.isEmpty(packageName)) {
                    Log.v(TAG, StringCrypto.decrypt(new byte[]{}, "") + status);
                    pendingRecords.remove(packageName);
                }
            } else {
                Log.v(TAG, StringCrypto.decrypt(new byte[]{}, "") + status);
            }


        } catch (JSONException ignore) {

        }
    }

    /**
     * Copies order id, package name, receipt and signature from the store result into an
     * OrderVerifyRequest, using empty strings for missing keys, and sends it over the socket. One
     * event is logged before the send and a second only when sendMessage reports success; no copy
     * is kept for resending.
     */
    private void logPurchaseEvent(JSONObject object) {
        Events.logUserEvent(StringCrypto.decrypt(new byte[]{}, ""), 1, true);

        OrderVerifyRequest request = new OrderVerifyRequest();
        request.data.orderId = object.optString(StringCrypto.decrypt(new byte[]{}, ""), "");
        request.data.packageName = object.optString(StringCrypto.decrypt(new byte[]{}, ""), "");
        request.data.receipt = object.optString(StringCrypto.decrypt(new byte[]{}, ""), "");
        request.data.signature = object.optString(StringCrypto.decrypt(new byte[]{}, ""), "");
        boolean success = SocketClient.getInstance().sendMessage(request);
        if (success) {
            Events.logUserEvent(StringCrypto.decrypt(new byte[]{}, ""), 1, true);
        }
    }


    /**
     * Caches the receipt in pendingRecords under a key read from the receipt JSON before sending,
     * so an unanswered or failed send is retried by resendPendingRecords; a receipt that is not
     * JSON or lacks the key is sent once without caching. The record's packageName field comes
     * from the app context, separately from that cache key.
     */
    private void sendPurchaseRecord(String receiptData, String signature) {
        Log.v(TAG, StringCrypto.decrypt(new byte[]{}, ""));
        Events.logUserEvent(StringCrypto.decrypt(new byte[]{}, ""), 1, true);
        PurchaseRecord entity = new PurchaseRecord();
        entity.data.payload = receiptData;
        entity.data.extra = signature;
        entity.data.packageName = ContextHolder.getContext().getPackageName();
        String packageName = "";
        try {
            JSONObject jsonObject = new JSONObject(entity.data.payload);
            packageName = jsonObject.optString(StringCrypto.decrypt(new byte[]{}, ""), "");
            if (!TextUtils.isEmpty(packageName)) {
                // A later receipt with the same key replaces the earlier cached record.
                pendingRecords.put(packageName, entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean success = SocketClient.getInstance().sendMessage(entity);
        if (success) {
            Events.logUserEvent(StringCrypto.decrypt(new byte[]{}, ""), 1, true);
        }
    }


    /**
     * Takes the catalog from the config and collects the product ids of each kind into arrays,
     * left null when that list is null, then sets the user id and passes both arrays to
     * BillingHelper. Store state is refreshed and cached receipts resent even when the catalog is
     * null.
     */
    private void reloadProducts() {
        catalog = ConfigParser.getInstance().getConfig().configData.catalog;
        if (catalog != null) {
            String[] subIds = null;
            if (null != catalog.subscribeItems) {
                subIds = new String[catalog.subscribeItems.size()];
                for (int i = 0; i < catalog.subscribeItems.size(); i++) {
                    CatalogResponse.ProductInfo info = catalog.subscribeItems.get(i);
                    subIds[i] = info.productId;
                }
            }
            String[] iapIds = null;
            if (null != catalog.iapItems) {
                iapIds = new String[catalog.iapItems.size()];
                for (int i = 0; i < catalog.iapItems.size(); i++) {
                    CatalogResponse.ProductInfo info = catalog.iapItems.get(i);
                    iapIds[i] = info.productId;
                }
            }
            BillingHelper.setUid(UserDataHolder.getInstance().getUserData().uid);
            BillingHelper.updateProducts(iapIds, subIds);
        }
        BillingHelper.refreshState();

        resendPendingRecords();
    }


    @Override
    public void onEvent(EventType type, Object data) {
        switch (type) {
            case SOCKET_MESSAGE:
                dispatchMessage((SocketMessage) data);
                break;
            case SOCKET_STATE_CHANGED:
                handleSocketEvent((SocketSession.State) data);
                break;
            case BILLING_SYNC:
                syncBillingState();
                break;
            default:
                break;
        }
    }

    /**
     * Loads receipts cached in the file back into memory; the file is not cleared, so its entries
     * return on each resume until the next onPause overwrites it.
     */
    public void onResume(Activity activity) {
        restorePendingRecords();
    }

    /**
     * Writes the in-memory receipts to the file and clears memory, so between pause and resume
     * resendPendingRecords has nothing to send.
     */
    public void onPause(Activity activity) {
        persistPendingRecords();
    }


    /**
     * Returns the first purchase item whose id equals productId, or null when the list is null,
     * empty or has no match; TextUtils.equals lets a null productId match an item with a null id.
     */
    PurchaseItems.PurchaseItem findItemById(String productId) {
        List<PurchaseItems.PurchaseItem> allItems = ConfigState.getInstance().state.purchaseItems;
        if (allItems == null || allItems.size() == 0) {
            return null;
        }
        for (PurchaseItems.PurchaseItem item : allItems) {
            if (TextUtils.equals(item.id, productId)) {
                return item;
            }
        }
        return null;
    }


    /**
     * Iterates a copy because sendPurchaseRecord puts each record back into pendingRecords during
     * the loop; iterating pendingRecords itself would throw ConcurrentModificationException. Each
     * entry is removed first and then re-cached by the resend under the key from its payload.
     */
    private void resendPendingRecords() {
        if (null == pendingRecords || pendingRecords.isEmpty()) {
            return;
        }
        Map<String, PurchaseRecord> tmpMap = new HashMap<>(pendingRecords);
        Iterator<Map.Entry<String, PurchaseRecord>> iterator = tmpMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PurchaseRecord> entry = iterator.next();
            //first remove
            pendingRecords.remove(entry.getKey());
            PurchaseRecord entity = entry.getValue();
            Log.v(TAG, StringCrypto.decrypt(new byte[]{}, ""));

            sendPurchaseRecord(entity.data.payload, entity.data.extra);
            iterator.remove();
        }

    }

    //从文件恢复缓存
    private void restorePendingRecords() {
        try {

            String content = AppUtils.readFile(ContextHolder.getContext(), StringCrypto.decrypt(new byte[]{}, ""), true);
            if (!TextUtils.isEmpty(content)) {
                HashMap<String, PurchaseRecord> entities = GameSdk.getGson().fromJson(content, new TypeToken<HashMap<String, PurchaseRecord>>() {
                }.getType());
                if (entities != null && !entities.isEmpty()) {
                    // Entries from the file replace in-memory entries with the same key.
                    pendingRecords.putAll(entities);
                }
            }
        } catch (Exception ignored) {
        }
    }

    //存储map到文件
    private void persistPendingRecords() {
        try {
            if (null != pendingRecords) {
                String content = GameSdk.getGson().toJson(pendingRecords);
                // Gson writes an empty map as {}, which is not empty text, so an empty cache still
                // overwrites the file.
                if (!TextUtils.isEmpty(content)) {
                    AppUtils.writeFile(ContextHolder.getContext(), StringCrypto.decrypt(new byte[]{}, ""), content, true);
                    pendingRecords.clear();
                }
            }

        } catch (Exception ignored) {
        }
    }


    /**
     * Messages whose JSON contains the checked key end the method; unparsable data falls through
     * to pruning. Tracked subscriptions whose expiry is now behind server time are removed, and
     * the store state is refreshed once if any were removed.
     */
    private void pruneExpiredItems(String data) {
        try {
            JSONObject object = new JSONObject(data);
            if (object.has(StringCrypto.decrypt(new byte[]{}, ""))) {
                return;
            }

        } catch (JSONException e) {
        }

        boolean needSync = false;
        Iterator<PurchaseItems.PurchaseItem> iterator = expiringItems.iterator();
        while (iterator.hasNext()) {
            PurchaseItems.PurchaseItem item = iterator.next();

            if (item.expireSeconds * 1000L < ServerClock.getInstance().getServerTime()) {
                iterator.remove();
                needSync = true;
            }
        }
        if (needSync) {
            BillingHelper.refreshState();
        }
    }


}

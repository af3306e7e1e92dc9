/*
 * Singleton that chooses a race strategy, keeps a short per-URL history of weights and relays race
 * outcomes to a listener. start stores the URLs and the listener, then picks ParallelRace on the
 * first run or once the reuse window has expired, and StaggeredRace otherwise. While ranking,
 * strategies read urls and call totalWeight and addWeightEntry. After a race they call
 * saveWeights, onCandidateOpened or onCandidateFailed. Weights are loaded once in the constructor
 * from secure storage and saved back as a JSON object that maps each URL to an int array.
 * Callbacks from any strategy other than the current one are ignored.
 */
package ws.race;

import androidx.collection.ArrayMap;

import app.utils.AppUtils;

import com.appsflyer.LogTools;
import com.appsflyer.publish.ContextHolder;
import okhttp3.Response;

import crypto.StringCrypto;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceController {

    /**
     * Each entry is the score one race gave a URL. Strategies hold the reference and set it in
     * place, so the change only reaches storage on the next saveWeights.
     */
    public static class WeightEntry {
        public int weight;
        public void setWeight(int weight) {
            this.weight = weight;
        }
    }

    /**
     * Only the newest ten entries per URL count toward totalWeight.
     */
    private static final int MAX_HISTORY = 10;
    /**
     * 300 000 ms; a start inside this window after the last parallel race uses the staggered
     * strategy.
     */
    private static final long REUSE_WINDOW_MS = 5 * 60 * 1000;
    private static final String TAG = StringCrypto.decrypt(new byte[]{}, "");

    private final Map<String, List<WeightEntry>> weightsByUrl;
    private long lastStartTime = 0;
    private boolean firstRun;
    String[] urls;
    private RaceStrategy strategy;
    private RaceListener listener;
    private static RaceController instance;

    /**
     * Sums the URL's history, so [3, 0, 2] gives 5. An unknown URL or an empty list gives 0, and
     * null entries are skipped.
     */
    public int totalWeight(String url) {
        if (!weightsByUrl.containsKey(url))
            return 0;
        List<WeightEntry> entries = weightsByUrl.get(url);
        if (entries == null)
            return 0;
        int total = 0;
        for (WeightEntry entry : entries) {
            if (entry == null)
                continue;
            total += entry.weight;
        }
        return total;
    }

    /**
     * The instance is created lazily on the first call, and that call also runs loadWeights.
     */
    public static RaceController getInstance() {
        if (RaceController.instance == null)
            RaceController.instance = new RaceController();
        return RaceController.instance;
    }

    protected RaceController() {
        weightsByUrl = new ArrayMap<>();
        firstRun = true;
        // The first window is measured from construction, because the first start does not reset
        // this time.
        lastStartTime = System.currentTimeMillis();
        loadWeights();
    }

    private void loadWeights() {
        String data = AppUtils.getSecureString(ContextHolder.getContext(), StringCrypto.decrypt(new byte[]{}, ""), "");
        // Stored data that cannot be parsed throws JSONException, which is caught, so the map
        // keeps only the keys read before the error.
        try {
            JSONObject json = new JSONObject(data);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                List<WeightEntry> entries = new LinkedList<>();
                // The key is registered even when its value is not an array, and then has an empty
                // history.
                weightsByUrl.put(key, entries);
                JSONArray array = json.optJSONArray(key);
                if (array == null)
                    continue;
                for (int i=0;i<array.length(); i++) {
                    WeightEntry entry = new WeightEntry();
                    // Elements that are not ints load as 0.
                    entry.weight = array.optInt(i, 0);
                    entries.add(entry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole map, including every in-place setWeight, as a single JSON string under one
     * secure key.
     */
    public void saveWeights() {
        try {
            JSONObject json = new JSONObject();
            Set<Map.Entry<String, List<WeightEntry>>> entries = weightsByUrl.entrySet();
            for (Map.Entry<String, List<WeightEntry>> entry : entries) {
                String key = entry.getKey();
                JSONArray array = new JSONArray();
                List<WeightEntry> weights = entry.getValue();
                for (WeightEntry weightEntry : weights) {
                    array.put(weightEntry.weight);
                }
                json.put(key, array);
            }
            AppUtils.putSecureString(ContextHolder.getContext(), StringCrypto.decrypt(new byte[]{}, ""), json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a zero-weight entry for the race that is starting and trims the oldest one. With ten
     * entries already stored, the eleventh is added and index 0 is removed, so the list stays at
     * ten.
     */
    WeightEntry addWeightEntry(String url) {
        WeightEntry entry = new WeightEntry();
        List<WeightEntry> entries;
        if (!weightsByUrl.containsKey(url)) {
            entries = new LinkedList<>();
            weightsByUrl.put(url, entries);
        } else {
            entries = weightsByUrl.get(url);
        }
        entries.add(entry);
        if (entries.size() > MAX_HISTORY)
            entries.remove(0);
        return entry;
    }

    public void start(String[] urls, RaceListener listener) {
        this.listener = listener;
        this.urls = urls;
        // First run or an expired reuse window races all URLs at once
        if (firstRun) {
            firstRun = false;
            strategy = new ParallelRace(this);
        } else {
            long elapsedMs = System.currentTimeMillis() - lastStartTime;
            if (elapsedMs > REUSE_WINDOW_MS) {
                strategy = new ParallelRace(this);
                // Only a parallel race after expiry restarts the window, so staggered starts
                // inside it do not extend it.
                lastStartTime = System.currentTimeMillis();
            } else {
                strategy = new StaggeredRace(this);
            }
        }
        strategy.startRace();
    }

    public void init() {

    }

    public void onCandidateOpened(RaceStrategy strategy, RaceSocket raceSocket, Response response) {

        // A stale strategy replaced by a later start must not report a winner to the current
        // listener.
        if (this.strategy != strategy)
            return;
        String part = StringCrypto.decrypt(new byte[]{}, "");
        LogTools.d(TAG, strategy.getName() + part + strategy.winner.url);
        if (listener != null) {
            listener.onRaceWon(raceSocket, response);
        }
    }

    /**
     * checkAllFailed calls this once every candidate socket is closed or failed.
     */
    public void onCandidateFailed(RaceStrategy strategy) {
        if (this.strategy != strategy)
            return;
        if (listener != null)
            listener.onAllFailed();
    }


    public interface RaceListener {
        void onRaceWon(RaceSocket winner, Response response);
        void onAllFailed();
    }
}

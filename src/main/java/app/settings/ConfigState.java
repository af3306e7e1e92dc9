package app.settings;

import java.util.List;

import model.PurchaseItems;

/**
 * The user's state on the server: purchases, and the share of interstitial requests to show.
 */
public class ConfigState {
    private static final ConfigState INSTANCE = new ConfigState();

    public static class State {
        public List<PurchaseItems.PurchaseItem> purchaseItems;
        public float ratio = 1.0F;
    }

    public volatile State state = new State();

    public static ConfigState getInstance() {
        return INSTANCE;
    }

    public float getRatio() {
        return state.ratio;
    }
}

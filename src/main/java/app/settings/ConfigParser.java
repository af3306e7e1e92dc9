package app.settings;

import model.CatalogResponse;

/**
 * The SDK's configuration, as the server hands it over at login.
 */
public class ConfigParser {
    private static final ConfigParser INSTANCE = new ConfigParser();

    public static class ConfigData {
        public CatalogResponse.ProductCatalog catalog;
        /** Seconds that must pass between two interstitials. */
        public float scale;
    }

    public static class Config {
        public ConfigData configData = new ConfigData();
    }

    private volatile Config config = new Config();

    public static ConfigParser getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        if (config.configData == null) {
            config.configData = new ConfigData();
        }
        this.config = config;
    }

    public float getScale() {
        return config.configData.scale;
    }
}

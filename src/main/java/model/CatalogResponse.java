/*
 * Two lists of product ids, iapItems and subscribeItems; a list absent from the JSON stays null.
 */
package model;

import java.util.List;

public class CatalogResponse {

    public static class ProductCatalog {
        public List<ProductInfo> iapItems;
        public List<ProductInfo> subscribeItems;
    }

    public static class ProductInfo {
        public String productId;
    }
}

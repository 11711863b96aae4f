package fi.jalriria.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import fi.jalriria.play_iap.R;

/**
 * The coin packs sold in the shop, in shop order. A sale or variation buys the same pack under
 * the base sku plus a postfix ("coins_100" + "_sale").
 */
public enum CoinPack {
    COINS_100("coins_100", 100, R.drawable.coin_pack_small, 0),
    COINS_550("coins_550", 550, R.drawable.coin_pack_medium, R.drawable.badge_popular),
    COINS_1200("coins_1200", 1200, R.drawable.coin_pack_large, 0),
    COINS_2500("coins_2500", 2500, R.drawable.coin_pack_huge, R.drawable.badge_best_value);

    private final String sku;
    private final int amount;
    private final int iconRes;
    private final int badge;

    CoinPack(String sku, int amount, int iconRes, int badge) {
        this.sku = sku;
        this.amount = amount;
        this.iconRes = iconRes;
        this.badge = badge;
    }

    /**
     * The pack whose base sku starts the given sku (case-insensitive), so "coins_100_sale" is
     * COINS_100; the longest base sku wins. Null for any other sku.
     */
    public static CoinPack forSku(String sku) {
        if (sku == null) {
            return null;
        }
        String lower = sku.toLowerCase(Locale.US);
        CoinPack found = null;
        for (CoinPack pack : values()) {
            if (lower.startsWith(pack.sku) && (found == null || pack.sku.length() > found.sku.length())) {
                found = pack;
            }
        }
        return found;
    }

    public static List<String> getSkus() {
        List<String> skus = new ArrayList<>();
        for (CoinPack pack : values()) {
            skus.add(pack.sku);
        }
        return skus;
    }

    public String getSku() {
        return sku;
    }

    public int getAmount() {
        return amount;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean hasBadge() {
        return badge != 0;
    }

    public int getBadge() {
        return badge;
    }
}

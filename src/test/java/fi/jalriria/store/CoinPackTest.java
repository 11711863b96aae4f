/*
 * Checks CoinPack.forSku: a "_sale" suffix and a differently cased name both map to the base pack,
 * and an unrelated sku gives null.
 */
package fi.jalriria.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CoinPackTest {

    @Test
    public void saleAndVariationSkusBuyTheBasePack() {
        assertEquals(CoinPack.COINS_550, CoinPack.forSku("coins_550_sale"));
        assertEquals(CoinPack.COINS_100, CoinPack.forSku("Coins_100"));
        assertNull(CoinPack.forSku("premium_weekly"));
    }
}

package fi.jalriria.sales;

import java.util.Date;

/**
 * One sale of a sku, read by Gson from the config's SALE.SALES map and from the SalesCache: it runs
 * from startTime (inclusive) to endTime (exclusive), takes salePercent off, and is bought under the
 * sku plus variationPostfix (e.g. "coins_550" + "_sale").
 */
public class Sale {
    private Date startTime;
    private Date endTime;
    private int salePercent;
    private String variationPostfix;

    public boolean isActive(Date now) {
        return !now.before(startTime) && now.before(endTime);
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getSalePercent() {
        return salePercent;
    }

    public String getVariationPostfix() {
        return variationPostfix;
    }
}

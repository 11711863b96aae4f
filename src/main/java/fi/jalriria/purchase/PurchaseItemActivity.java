/*
 * Runs a single coin purchase whose item is described entirely by intent extras. createIntent
 * packs type, id, quantity, title and price. onCreate reads them into fields and binds the price
 * and balance texts. buy() checks the coin balance against the price before touching the item
 * count. While the screen is open, inventory change callbacks refresh the balance line.
 */
package fi.jalriria.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fi.jalriria.ads.AdActivity;
import fi.jalriria.billing.ItemType;
import fi.jalriria.play_iap.R;
import fi.jalriria.shop.ShopDialogFragment;

/**
 * Buys an item (pack, skin, skin collection) with coins: Buy spends the price and adds the item to
 * the inventory, then finishes with RESULT_OK. A user short of coins gets the coin shop instead.
 * Closing without buying gives RESULT_CANCELED.
 */
public class PurchaseItemActivity extends AdActivity {
    private static final String EXTRA_ITEM_TYPE = "item_type";
    private static final String EXTRA_ITEM_ID = "item_id";
    private static final String EXTRA_QUANTITY = "quantity";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_PRICE = "price";

    private ItemType itemType;
    private int itemId;
    private int quantity;
    private int price;
    private TextView balanceText;

    public static Intent createIntent(Context context, int itemType, int itemId, int quantity, String title, int price) {
        Intent intent = new Intent(context, PurchaseItemActivity.class);
        intent.putExtra(EXTRA_ITEM_TYPE, itemType);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        intent.putExtra(EXTRA_QUANTITY, quantity);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_PRICE, price);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_item);
        // Set before anything else so that Back, Cancel or any early exit reports RESULT_CANCELED;
        // only a successful buy() replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        // The extra must be an ItemType ordinal, for example 2 for PACK; a missing extra falls
        // back to 0, which is SKIN.
        itemType = ItemType.values()[intent.getIntExtra(EXTRA_ITEM_TYPE, 0)];
        itemId = intent.getIntExtra(EXTRA_ITEM_ID, 0);
        // Without extras one item is granted for a price of 0 coins.
        quantity = intent.getIntExtra(EXTRA_QUANTITY, 1);
        price = intent.getIntExtra(EXTRA_PRICE, 0);

        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(R.id.price)).setText(getString(R.string.price_d_coins, price));
        balanceText = findViewById(R.id.coins);
        // Shows the balance once here; later changes arrive through onItemChanged.
        updateBalance();

        findViewById(R.id.buy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy();
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void buy() {
        // The item is added only after spendGeneric reports that the coins were taken. With a
        // price of 100 and a balance of 80, nothing is added and the coin shop opens over this
        // screen, which stays open so Buy can be tapped again after topping up.
        if (getInventory().spendGeneric(price)) {
            getInventory().addItem(itemType, itemId, quantity);
            setResult(RESULT_OK);
            finish();
        } else {
            ShopDialogFragment.newInstance().showInActivity(this);
        }
    }

    private void updateBalance() {
        balanceText.setText(getString(R.string.you_have_d_coins, getInventory().getGenericCount()));
    }

    /**
     * Coins may arrive from a worker thread (bought packs, redeemed codes).
     */
    @Override
    public void onItemChanged(ItemType changedType, int id, int count) {
        // The superclass handling runs first; the balance text is then touched only on the UI
        // thread.
        super.onItemChanged(changedType, id, count);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBalance();
            }
        });
    }
}

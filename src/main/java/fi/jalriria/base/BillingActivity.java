package fi.jalriria.base;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the purchase screens: gives them the application and hands activity results on to the
 * store, which completes purchase and subscribe flows from them.
 */
public abstract class BillingActivity extends AppCompatActivity {

    public BaseApplication getBaseApplication() {
        return (BaseApplication) getApplication();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!getBaseApplication().getStore().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

package fi.jalriria.base;

import android.app.Application;

import fi.jalriria.store.Store;

/**
 * Application with the in-app store and the app id the billing library is licensed with.
 */
public abstract class BaseApplication extends Application {
    public abstract Store getStore();

    public abstract String getAppId();
}

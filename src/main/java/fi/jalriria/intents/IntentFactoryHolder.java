/*
 * Creates one DefaultIntentFactory on first use and caches it in a static field. getInstance and
 * getIntentFactory return that same object.
 */
package fi.jalriria.intents;

import fi.jalriria.intentimpl.DefaultIntentFactory;

public class IntentFactoryHolder {
    private static DefaultIntentFactory intentFactory;

    public static IntentFactory getIntentFactory() {
        if (intentFactory == null) {
            intentFactory = new DefaultIntentFactory();
        }

        return intentFactory;
    }

    public static IntentFactory getInstance() {
        return getIntentFactory();
    }
}

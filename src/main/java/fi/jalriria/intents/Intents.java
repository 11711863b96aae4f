package fi.jalriria.intents;

/**
 * Short access to the app's IntentFactory.
 */
public final class Intents {
    private Intents() {
    }

    public static IntentFactory get() {
        return IntentFactoryHolder.getIntentFactory();
    }
}

/*
 * Creates one ProviderMap on first use, caches it statically and returns it as its base type.
 */
package fi.jalriria.providermaps;

public class ProviderMapHolder {
    private static ProviderMap instance;

    public static ProviderMapBase getInstance() {
        if (instance == null) {
            instance = new ProviderMap();
        }

        return instance;
    }
}

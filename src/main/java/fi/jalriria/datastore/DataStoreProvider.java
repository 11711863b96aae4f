package fi.jalriria.datastore;

import io.requery.sql.r;

/**
 * Implemented by the Application; activities reach the store by casting getApplication() to this.
 */
public interface DataStoreProvider {
    r<Object> getDataStore();
}

/*
 * Lets an object such as the application supply a requery entity data store.
 */
package fi.jalriria.datastore;

import io.requery.sql.EntityDataStore;

public interface DataStoreProvider {
    EntityDataStore<Object> getDataStore();
}

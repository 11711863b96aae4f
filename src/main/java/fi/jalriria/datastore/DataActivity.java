/*
 * Gives activities the requery entity store held by the application, which must implement
 * DataStoreProvider.
 */
package fi.jalriria.datastore;

import androidx.appcompat.app.AppCompatActivity;

import io.requery.sql.EntityDataStore;

public class DataActivity extends AppCompatActivity {
    public EntityDataStore<Object> getDataStore() {
        return ((DataStoreProvider) getApplication()).getDataStore();
    }
}

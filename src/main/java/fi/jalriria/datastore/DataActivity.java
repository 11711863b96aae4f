package fi.jalriria.datastore;

import androidx.appcompat.app.AppCompatActivity;

import io.requery.sql.r;

public class DataActivity extends AppCompatActivity {
    public r<Object> getDataStore2() {
        // The Application must implement DataStoreProvider, or this cast throws
        // ClassCastException.
        return ((DataStoreProvider) getApplication()).getDataStore();
    }
}

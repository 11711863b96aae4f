package fi.jalriria.app;

import android.app.Application;

/**
 * Adds nothing to Application; all behaviour comes from the base class.
 */
public class App extends Application {
}

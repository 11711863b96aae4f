package fi.jalriria.skineditorforminecraft;

/**
 * Receives the result of an asynchronous step.
 */
public interface Callback<T> {
    void onResult(T result);
}

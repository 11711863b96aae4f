/*
 * Declares an untyped get and set pair for one value of any type.
 */
package fi.jalriria;

public interface ValueHolder {
    Object getValue();
    void setValue(Object value);
}

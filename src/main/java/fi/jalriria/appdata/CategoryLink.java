/*
 * Empty marker interface; TYPE in PackCategory names it as the base type.
 */
package fi.jalriria.appdata;

public interface CategoryLink {

}

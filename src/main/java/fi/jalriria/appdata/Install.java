package fi.jalriria.appdata;

/** Represents the DAO type Install */
public interface Install {

    /**
     * Only state is writable through this interface; pack is set on InstallEntity itself.
     */
    int getId();

    /**
     * @return the value of the {@link PACK} attribute.
     */
    Pack getPack();

    /**
     * @return the value of the {@link STATE} attribute.
     */
    int getState();

    /**
     * Sets the value of the {@link STATE} attribute.
     * @param value new value to set.
     */
    void setState(int value);

}

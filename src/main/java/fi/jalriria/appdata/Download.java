/*
 * Maps a download record to a requery store: a generated integer key, an optional Install
 * reference and a long download identifier. The public getters and setters never touch the backing
 * fields directly. They go through the per-instance EntityProxy, which reaches the fields through
 * the static attribute descriptors and keeps each attribute's PropertyState in the matching
 * ...State field. The attributes must be assigned before TYPE, because TYPE's builder registers
 * them. TYPE must exist before any instance, because every instance builds its proxy from it.
 */
package fi.jalriria.appdata;

import io.requery.CascadeAction;
import io.requery.proxy.IntProperty;
import io.requery.proxy.LongProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.meta.QueryAttribute;
import io.requery.meta.QueryExpression;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;

/**
 * TYPE registers Downloadable as the base type, so code holding a Downloadable can receive rows of
 * this class.
 */
public class Download implements Downloadable {

    /**
     * Read and written only through the setPropertyState accessors of ID, INSTALL and DOWNLOAD_ID,
     * on the proxy's behalf.
     */
    private PropertyState idState;
    private PropertyState installState;
    private PropertyState downloadIdState;

    /**
     * Assigned by the store because ID is a generated, read-only key; an unsaved instance holds
     * Java's default of 0 here.
     */
    private int id;

    private Install install;

    private long downloadId;

    public Install getInstall() {
        // The read goes through the proxy and INSTALL's accessor rather than the field, so the
        // proxy's state bookkeeping sees it.
        return proxy.get(Download.INSTALL);
    }

    public void setInstall(Install install) {
        // Null is accepted because INSTALL is nullable; a non-null Install is saved together with
        // this row because of the SAVE cascade.
        proxy.set(Download.INSTALL, install);
    }

    @Override
    public long getDownloadId() {
        // The proxy hands back the boxed Long of DOWNLOAD_ID, which is unboxed here to the
        // primitive that Downloadable declares.
        return proxy.get(DOWNLOAD_ID);
    }

    public void setDownloadId(long downloadId) {
        // Boxes the primitive into the Long that DOWNLOAD_ID is typed with; for example, 42
        // becomes Long 42 and the LongProperty setter stores it in downloadId.
        this.proxy.set(DOWNLOAD_ID, downloadId);
    }

    /**
     * The IntProperty adds getInt and setInt, so the library can move the key as a primitive
     * beside the boxed get and set. Key, generated and read-only together mean the database picks
     * the number and callers cannot change it.
     */
    public static final io.requery.meta.NumericAttribute<Download, Integer> ID =
            new io.requery.meta.AttributeBuilder<Download, Integer>("id", int.class)
                    .setProperty(new IntProperty<Download>() {
                        @Override
                        public Integer get(Download entity) {
                            return entity.id;
                        }

                        @Override
                        public void set(Download entity, Integer value) {
                            entity.id = value;
                        }

                        @Override
                        public int getInt(Download entity) {
                            return entity.id;
                        }

                        @Override
                        public void setInt(Download entity, int value) {
                            entity.id = value;
                        }
                    })
                    .setPropertyName("getId")
                    .setPropertyState(new Property<Download, PropertyState>() {
                        @Override
                        public PropertyState get(Download entity) {
                            return entity.idState;
                        }

                        @Override
                        public void set(Download entity, PropertyState state) {
                            entity.idState = state;
                        }
                    })
                    .setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false)
                    .buildNumeric();

    /** Raw foreign key column backing {@link #INSTALL}. */
    public static final QueryExpression<Integer> INSTALL_ID =
            new io.requery.meta.AttributeBuilder<Download, Integer>("install", int.class)
                    .setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false)
                    .setForeignKey(true)
                    .setReferencedClass(InstallEntity.class)
                    .setReferencedAttribute(new io.requery.util.function.Supplier() {
                        // InstallEntity.ID belongs to another class and may not yet be assigned
                        // while this class's statics are being built. Reading it inside get()
                        // defers the lookup until it is first needed.
                        @Override
                        public Object get() {
                            return InstallEntity.ID;
                        }
                    })
                    .setDeleteAction(io.requery.ReferentialAction.CASCADE)
                    .setUpdateAction(io.requery.ReferentialAction.CASCADE)
                    .setCascadeAction(new CascadeAction[]{CascadeAction.SAVE})
                    .build();

    /**
     * Object side of the install foreign key. In the database, deleting or re-keying an Install
     * cascades to its downloads: deleting install 7 removes every row whose install column is 7.
     * Saving a download also saves its Install, and ONE_TO_ONE ties a single Install to it.
     */
    public static final QueryAttribute<Download, Install> INSTALL =
            new io.requery.meta.AttributeBuilder<Download, Install>("install", Install.class)
                    .setProperty(new Property<Download, Install>() {
                        @Override
                        public Install get(Download entity) {
                            return entity.install;
                        }

                        @Override
                        public void set(Download entity, Install value) {
                            entity.install = value;
                        }
                    })
                    .setPropertyName("getInstall")
                    .setPropertyState(new Property<Download, PropertyState>() {
                        @Override
                        public PropertyState get(Download entity) {
                            return entity.installState;
                        }

                        @Override
                        public void set(Download entity, PropertyState state) {
                            entity.installState = state;
                        }
                    })
                    .setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false)
                    .setForeignKey(true)
                    .setReferencedClass(InstallEntity.class)
                    .setReferencedAttribute(new io.requery.util.function.Supplier() {
                        @Override
                        public Object get() {
                            return InstallEntity.ID;
                        }
                    })
                    .setDeleteAction(io.requery.ReferentialAction.CASCADE)
                    .setUpdateAction(io.requery.ReferentialAction.CASCADE)
                    .setCascadeAction(new CascadeAction[]{CascadeAction.SAVE})
                    .setCardinality(io.requery.meta.Cardinality.ONE_TO_ONE)
                    .build();

    /**
     * Neither generated nor nullable, so the store writes whatever the application set. The
     * LongProperty offers unboxed getLong and setLong beside the boxed path.
     */
    public static final io.requery.meta.NumericAttribute<Download, Long> DOWNLOAD_ID =
            new io.requery.meta.AttributeBuilder<Download, Long>("downloadId", long.class)
                    .setProperty(new LongProperty<Download>() {
                        @Override
                        public Long get(Download entity) {
                            return entity.downloadId;
                        }

                        @Override
                        public void set(Download entity, Long value) {
                            entity.downloadId = value;
                        }

                        @Override
                        public long getLong(Download entity) {
                            return entity.downloadId;
                        }

                        @Override
                        public void setLong(Download entity, long value) {
                            entity.downloadId = value;
                        }
                    })
                    .setPropertyName("getDownloadId")
                    .setPropertyState(new Property<Download, PropertyState>() {
                        @Override
                        public PropertyState get(Download entity) {
                            return entity.downloadIdState;
                        }

                        @Override
                        public void set(Download entity, PropertyState state) {
                            entity.downloadIdState = state;
                        }
                    })
                    .setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false)
                    .buildNumeric();

    /**
     * The entity type class reference.
     */
    public static final Type<Download> TYPE =
            new TypeBuilder<>(Download.class, "Download")
                    .setBaseType(Downloadable.class)
                    .setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false)
                    .setFactory(new io.requery.util.function.Supplier() {
                        // Gives the library a blank Download to fill when it reads rows; each
                        // construction also builds the instance's own proxy.
                        @Override
                        public Object get() {
                            return new Download();
                        }
                    })
                    .setProxyProvider(new io.requery.util.function.Function<Download, io.requery.proxy.EntityProxy<Download>>() {
                        @Override
                        public io.requery.proxy.EntityProxy<Download> apply(Download instance) {
                            // The proxy is private, so the library reaches it only through this
                            // provider.
                            return instance.proxy;
                        }
                    })
                    .addAttribute(DOWNLOAD_ID)
                    .addAttribute(INSTALL)
                    .addAttribute(ID)
                    .addExpression(INSTALL_ID)
                    .build();

    /**
     * Built from TYPE as each instance is constructed, which works because TYPE is fully assigned
     * during class initialisation. Being transient keeps it out of Java serialization.
     */
    private final transient io.requery.proxy.EntityProxy<Download> proxy =
            new io.requery.proxy.EntityProxy<>(this, TYPE);

    /** An equality check of this and another object.
     * @param other object to compare to.
     * @return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        // Equal only to another Download whose proxy compares equal; an object of any other class
        // that implements Downloadable never matches.
        return other instanceof Download && ((Download)other).proxy.equals(proxy);
    }

    /**
     * @return the hash code of this object.
     */
    @Override
    public int hashCode() {
        // Uses the same proxy as equals, so equal downloads hash alike.
        return proxy.hashCode();
    }

    /**
     * @return a representation of this DAO as a String.
     */
    @Override
    public String toString() {
        return proxy.toString();
    }
}

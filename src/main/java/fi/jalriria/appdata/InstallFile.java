/*
 * Persists a file entry tied to an install: a generated integer key, an optional Install reference
 * and a nullable file string. The setters and the getter pass through the per-instance
 * EntityProxy. The proxy reaches the private fields through the static attribute descriptors and
 * tracks their state in the ...State fields. The descriptors are built first, and TYPE registers
 * them under "InstallFile" with FileItem as base type. Each construction then builds the proxy
 * from TYPE.
 */
package fi.jalriria.appdata;

import io.requery.CascadeAction;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.meta.NumericAttribute;
import io.requery.meta.QueryAttribute;
import io.requery.meta.QueryExpression;
import io.requery.meta.StringAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;

/** Represents the DAO type InstallFile */
public class InstallFile implements FileItem {

    /**
     * Proxy-owned state markers, reached only through the setPropertyState accessors of ID,
     * INSTALL and FILE.
     */
    private PropertyState idState;
    private PropertyState installState;
    private PropertyState fileState;

    /**
     * Assigned by the store after insert; ID is generated and read-only, so no method in this
     * class writes it.
     */
    private int id;

    private Install install;

    /**
     * May hold null because FILE is declared nullable.
     */
    private String file;

    public void setInstall(Install install) {
        // Links this file to an Install, which is saved with this row because INSTALL carries the
        // SAVE cascade; null leaves the link empty.
        this.proxy.set(INSTALL, install);
    }

    public String getFile() {
        // Read through the proxy and FILE's accessor, and may be null since the column is
        // nullable.
        return this.proxy.get(FILE);
    }

    public void setFile(String file) {
        // Stored as given; this class neither trims nor validates the string.
        this.proxy.set(FILE, file);
    }

    /**
     * Generated, read-only, non-null primary key, with primitive getInt and setInt beside the
     * boxed accessors.
     */
    public static final NumericAttribute<InstallFile, Integer> ID =
            new io.requery.meta.AttributeBuilder<InstallFile, Integer>("id", int.class)
                    .setProperty(new IntProperty<InstallFile>() {
                        @Override
                        public Integer get(InstallFile entity) {
                            return entity.id;
                        }

                        @Override
                        public void set(InstallFile entity, Integer value) {
                            entity.id = value;
                        }

                        @Override
                        public int getInt(InstallFile entity) {
                            return entity.id;
                        }

                        @Override
                        public void setInt(InstallFile entity, int value) {
                            entity.id = value;
                        }
                    })
                    .setPropertyName("getId")
                    .setPropertyState(new Property<InstallFile, PropertyState>() {
                        @Override
                        public PropertyState get(InstallFile entity) {
                            return entity.idState;
                        }

                        @Override
                        public void set(InstallFile entity, PropertyState state) {
                            entity.idState = state;
                        }
                    })
                    .setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false)
                    .buildNumeric();

    /** Raw foreign key column backing {@link #INSTALL}. */
    public static final QueryExpression<Integer> INSTALL_ID =
            new io.requery.meta.AttributeBuilder<InstallFile, Integer>("install", int.class)
                    .setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false)
                    .setForeignKey(true)
                    .setReferencedClass(InstallEntity.class)
                    .setReferencedAttribute(new io.requery.util.function.Supplier() {
                        @Override
                        public Object get() {
                            // InstallEntity.ID is fetched inside get(), so this class's static
                            // setup does not depend on InstallEntity having finished its own.
                            return InstallEntity.ID;
                        }
                    })
                    .setDeleteAction(io.requery.ReferentialAction.CASCADE)
                    .setUpdateAction(io.requery.ReferentialAction.CASCADE)
                    .setCascadeAction(new CascadeAction[]{CascadeAction.SAVE})
                    .build();

    /**
     * Object side of the install foreign key, with a single Install per row under ONE_TO_ONE. The
     * database deletes or re-keys this row along with its install: deleting install 3 removes the
     * InstallFile rows whose install column holds 3. Saving this row also saves its Install.
     */
    public static final QueryAttribute<InstallFile, Install> INSTALL =
            new io.requery.meta.AttributeBuilder<InstallFile, Install>("install", Install.class)
                    .setProperty(new Property<InstallFile, Install>() {
                        @Override
                        public Install get(InstallFile entity) {
                            return entity.install;
                        }

                        @Override
                        public void set(InstallFile entity, Install value) {
                            entity.install = value;
                        }
                    })
                    .setPropertyName("getInstall")
                    .setPropertyState(new Property<InstallFile, PropertyState>() {
                        @Override
                        public PropertyState get(InstallFile entity) {
                            return entity.installState;
                        }

                        @Override
                        public void set(InstallFile entity, PropertyState state) {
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
     * Nullable, non-generated string column; buildString makes it a StringAttribute instead of a
     * plain QueryAttribute.
     */
    public static final StringAttribute<InstallFile, String> FILE =
            new io.requery.meta.AttributeBuilder<InstallFile, String>("file", String.class)
                    .setProperty(new Property<InstallFile, String>() {
                        @Override
                        public String get(InstallFile entity) {
                            return entity.file;
                        }

                        @Override
                        public void set(InstallFile entity, String value) {
                            entity.file = value;
                        }
                    })
                    .setPropertyName("getFile")
                    .setPropertyState(new Property<InstallFile, PropertyState>() {
                        @Override
                        public PropertyState get(InstallFile entity) {
                            return entity.fileState;
                        }

                        @Override
                        public void set(InstallFile entity, PropertyState state) {
                            entity.fileState = state;
                        }
                    })
                    .setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false)
                    .buildString();

    /**
     * The entity type class reference.
     */
    public static final Type<InstallFile> TYPE =
            new TypeBuilder<>(InstallFile.class, "InstallFile")
                    .setBaseType(FileItem.class)
                    .setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false)
                    .setFactory(new io.requery.util.function.Supplier() {
                        @Override
                        public Object get() {
                            // Supplies blank InstallFile objects for the library to fill from
                            // rows.
                            return new InstallFile();
                        }
                    })
                    .setProxyProvider(new io.requery.util.function.Function<InstallFile, io.requery.proxy.EntityProxy<InstallFile>>() {
                        @Override
                        public io.requery.proxy.EntityProxy<InstallFile> apply(InstallFile instance) {
                            // The only route by which the library reaches each instance's private
                            // proxy.
                            return instance.proxy;
                        }
                    })
                    .addAttribute(INSTALL)
                    .addAttribute(ID)
                    .addAttribute(FILE)
                    .addExpression(INSTALL_ID)
                    .build();

    /**
     * One proxy per instance, created from TYPE; being transient excludes it from Java
     * serialization.
     */
    final private transient io.requery.proxy.EntityProxy<InstallFile> proxy = new io.requery.proxy.EntityProxy<>(this, TYPE);

    /** An equality check of this and another object.
     * @param other object to compare to.
     * @return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        // Equal only to another InstallFile whose proxy compares equal; hashCode uses the same
        // proxy.
        return other instanceof InstallFile && ((InstallFile)other).proxy.equals(proxy);
    }

    /**
     * @return the hash code of this object.
     */
    @Override
    public int hashCode() {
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

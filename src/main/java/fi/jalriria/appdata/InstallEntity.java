/*
 * Persists an install record with a generated integer key, an optional Pack link and an integer
 * state, implementing Install. Every accessor routes through the per-instance EntityProxy. The
 * proxy reaches the private fields through the static attribute descriptors and records each
 * attribute's PropertyState in the paired ...State field. The attribute constants precede TYPE
 * because TYPE's builder registers them, and the proxy field comes last because it needs TYPE.
 * Download and InstallFile both reference ID, so their rows point at rows of this type.
 */
package fi.jalriria.appdata;

import io.requery.CascadeAction;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.meta.NumericAttribute;
import io.requery.meta.QueryAttribute;
import io.requery.meta.QueryExpression;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;

/** Represents the DAO type Install */
public class InstallEntity implements Install {

    /**
     * Proxy bookkeeping, touched only by the setPropertyState accessors of ID, PACK and STATE.
     */
    private PropertyState idState;
    private PropertyState packState;
    private PropertyState stateState;

    /**
     * Filled by the database on insert because ID is generated and read-only; until then it holds
     * Java's default of 0.
     */
    private int id;

    /**
     * May be null, since PACK is declared nullable.
     */
    private Pack pack;

    /**
     * Plain int with no range check in this class; whatever setState passes is stored.
     */
    private int state;

    /**
     * @return the value of the {@link ID} attribute.
     */
    @Override
    public int getId() {
        return proxy.get(ID);
    }

    /**
     * @return the value of the {@link PACK} attribute.
     */
    @Override
    public Pack getPack() {
        // Read through the proxy, which fetches the pack field through PACK's property accessor.
        return proxy.get(PACK);
    }

    /**
     * Sets the value of the {@link PACK} attribute.
     * @param value new value to set.
     */
    public void setPack(Pack value) {
        // Null clears the link because PACK is nullable. A non-null Pack is also saved with this
        // install because PACK carries the SAVE cascade.
        proxy.set(PACK, value);
    }

    /**
     * @return the value of the {@link STATE} attribute.
     */
    @Override
    public int getState() {
        // The proxy returns STATE's boxed Integer, which is unboxed to the int the interface
        // declares.
        return proxy.get(STATE);
    }

    /**
     * Sets the value of the {@link STATE} attribute.
     * @param value new value to set.
     */
    @Override
    public void setState(int value) {
        // The int is boxed to Integer for STATE and written to the state field through
        // IntProperty, with the proxy keeping stateState.
        proxy.set(STATE, value);
    }

    /**
     * Generated, read-only, non-null primary key. Both Download.INSTALL and InstallFile.INSTALL,
     * and their raw INSTALL_ID columns, reference it, so a change here affects those foreign keys.
     */
    public static final NumericAttribute<InstallEntity, Integer> ID =
            new io.requery.meta.AttributeBuilder<InstallEntity, Integer>("id", int.class)
                    .setProperty(new IntProperty<InstallEntity>() {
                        @Override
                        public Integer get(InstallEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void set(InstallEntity entity, Integer value) {
                            entity.id = value;
                        }

                        @Override
                        public int getInt(InstallEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void setInt(InstallEntity entity, int value) {
                            entity.id = value;
                        }
                    })
                    .setPropertyName("getId")
                    .setPropertyState(new Property<InstallEntity, PropertyState>() {
                        @Override
                        public PropertyState get(InstallEntity entity) {
                            return entity.idState;
                        }

                        @Override
                        public void set(InstallEntity entity, PropertyState state) {
                            entity.idState = state;
                        }
                    })
                    .setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false)
                    .buildNumeric();

    /** Raw foreign key column backing {@link #PACK}. */
    public static final QueryExpression<Integer> PACK_ID =
            new io.requery.meta.AttributeBuilder<InstallEntity, Integer>("pack", int.class)
                    .setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false)
                    .setForeignKey(true)
                    .setReferencedClass(PackEntity.class)
                    .setReferencedAttribute(new io.requery.util.function.Supplier() {
                        // Handed over through a supplier, so PackEntity.ID is read on first
                        // request rather than during this class's static initialisation, when it
                        // may still be unassigned.
                        @Override
                        public Object get() {
                            return PackEntity.ID;
                        }
                    })
                    .setDeleteAction(io.requery.ReferentialAction.CASCADE)
                    .setUpdateAction(io.requery.ReferentialAction.CASCADE)
                    .setCascadeAction(new CascadeAction[]{CascadeAction.SAVE})
                    .build();

    /**
     * Foreign key to PackEntity.ID. In the database, deleting or re-keying a pack cascades to its
     * installs: removing pack 4 deletes installs whose pack column is 4. Saving an install also
     * saves its Pack, and ONE_TO_ONE gives each install a single pack.
     */
    public static final QueryAttribute<InstallEntity, Pack> PACK =
            new io.requery.meta.AttributeBuilder<InstallEntity, Pack>("pack", Pack.class)
                    .setProperty(new Property<InstallEntity, Pack>() {
                        @Override
                        public Pack get(InstallEntity entity) {
                            return entity.pack;
                        }

                        @Override
                        public void set(InstallEntity entity, Pack value) {
                            entity.pack = value;
                        }
                    })
                    .setPropertyName("getPack")
                    .setPropertyState(new Property<InstallEntity, PropertyState>() {
                        @Override
                        public PropertyState get(InstallEntity entity) {
                            return entity.packState;
                        }

                        @Override
                        public void set(InstallEntity entity, PropertyState state) {
                            entity.packState = state;
                        }
                    })
                    .setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false)
                    .setForeignKey(true)
                    .setReferencedClass(PackEntity.class)
                    .setReferencedAttribute(new io.requery.util.function.Supplier() {
                        @Override
                        public Object get() {
                            return PackEntity.ID;
                        }
                    })
                    .setDeleteAction(io.requery.ReferentialAction.CASCADE)
                    .setUpdateAction(io.requery.ReferentialAction.CASCADE)
                    .setCascadeAction(new CascadeAction[]{CascadeAction.SAVE})
                    .setCardinality(io.requery.meta.Cardinality.ONE_TO_ONE)
                    .build();

    /**
     * Non-generated, non-nullable int column. The IntProperty supplies primitive getInt and setInt
     * beside the boxed get and set, so the value can move without boxing.
     */
    public static final NumericAttribute<InstallEntity, Integer> STATE =
            new io.requery.meta.AttributeBuilder<InstallEntity, Integer>("state", int.class)
                    .setProperty(new IntProperty<InstallEntity>() {
                        @Override
                        public Integer get(InstallEntity entity) {
                            return entity.state;
                        }

                        @Override
                        public void set(InstallEntity entity, Integer value) {
                            entity.state = value;
                        }

                        @Override
                        public int getInt(InstallEntity entity) {
                            return entity.state;
                        }

                        @Override
                        public void setInt(InstallEntity entity, int value) {
                            entity.state = value;
                        }
                    })
                    .setPropertyName("getState")
                    .setPropertyState(new Property<InstallEntity, PropertyState>() {
                        @Override
                        public PropertyState get(InstallEntity entity) {
                            return entity.stateState;
                        }

                        @Override
                        public void set(InstallEntity entity, PropertyState state) {
                            entity.stateState = state;
                        }
                    })
                    .setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false)
                    .buildNumeric();

    /**
     * The entity type class reference.
     */
    public static final Type<InstallEntity> TYPE =
            new TypeBuilder<>(InstallEntity.class, "Install")
                    .setBaseType(Install.class)
                    .setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false)
                    .setFactory(new io.requery.util.function.Supplier() {
                        // Factory the library calls for empty instances when it builds rows of the
                        // type named "Install".
                        @Override
                        public Object get() {
                            return new InstallEntity();
                        }
                    })
                    .setProxyProvider(new io.requery.util.function.Function<InstallEntity, io.requery.proxy.EntityProxy<InstallEntity>>() {
                        @Override
                        public io.requery.proxy.EntityProxy<InstallEntity> apply(InstallEntity instance) {
                            // The proxy is private, so this provider is the library's route to it.
                            return instance.proxy;
                        }
                    })
                    .addAttribute(STATE)
                    .addAttribute(ID)
                    .addAttribute(PACK)
                    .addExpression(PACK_ID)
                    .build();

    /**
     * Created per instance from TYPE; being transient keeps it out of Java serialization.
     */
    final private transient io.requery.proxy.EntityProxy<InstallEntity> proxy = new io.requery.proxy.EntityProxy<>(this, TYPE);

    /** An equality check of this and another object.
     * @param other object to compare to.
     * @return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        // Equal only to another InstallEntity whose proxy compares equal; hashCode below uses the
        // same proxy, so the two stay consistent.
        return other instanceof InstallEntity && ((InstallEntity)other).proxy.equals(proxy);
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

/*
 * Persists a version record with a generated integer key, an optional Pack link and a nullable
 * name, and makes it Parcelable so it can be passed between Android components. Field access runs
 * through the per-instance EntityProxy, which uses the static attribute descriptors and keeps
 * PropertyState in the ...State fields. PACK is the many-to-one side of PackEntity.VERSIONS, so
 * several versions can share one pack. Parcelling is delegated to an EntityParceler built from
 * TYPE. writeToParcel writes through it, and CREATOR reads new instances back through it.
 */
package fi.jalriria.appdata;

import android.os.Parcel;
import android.os.Parcelable;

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

/** Represents the DAO type Version */
public class VersionEntity implements Parcelable, Version {

    /**
     * Proxy-owned markers, set only through the setPropertyState accessors of ID, PACK and NAME.
     */
    private PropertyState idState;
    private PropertyState packState;
    private PropertyState nameState;

    /**
     * Assigned by the database because ID is generated and read-only; an unsaved instance holds 0.
     */
    private int id;

    /**
     * Nullable, and the same pack may be referenced by many versions.
     */
    private Pack pack;

    /**
     * Nullable, as NAME declares.
     */
    private String name;

    /**
     * Generated, read-only, non-null primary key, with primitive int accessors beside the boxed
     * ones.
     */
    public static final NumericAttribute<VersionEntity, Integer> ID =
            new io.requery.meta.AttributeBuilder<VersionEntity, Integer>("id", int.class)
                    .setProperty(new IntProperty<VersionEntity>() {
                        @Override
                        public Integer get(VersionEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void set(VersionEntity entity, Integer value) {
                            entity.id = value;
                        }

                        @Override
                        public int getInt(VersionEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void setInt(VersionEntity entity, int value) {
                            entity.id = value;
                        }
                    })
                    .setPropertyName("getId")
                    .setPropertyState(new Property<VersionEntity, PropertyState>() {
                        @Override
                        public PropertyState get(VersionEntity entity) {
                            return entity.idState;
                        }

                        @Override
                        public void set(VersionEntity entity, PropertyState state) {
                            entity.idState = state;
                        }
                    })
                    .setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false)
                    .buildNumeric();

    /** Raw foreign key column backing {@link #PACK}. */
    public static final QueryExpression<Integer> PACK_ID =
            new io.requery.meta.AttributeBuilder<VersionEntity, Integer>("pack", int.class)
                    .setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false)
                    .setForeignKey(true)
                    .setReferencedClass(PackEntity.class)
                    .setReferencedAttribute(new io.requery.util.function.Supplier() {
                        @Override
                        public Object get() {
                            // Deferred so PackEntity.ID is read at first use rather than during
                            // this class's static initialisation.
                            return PackEntity.ID;
                        }
                    })
                    .setDeleteAction(io.requery.ReferentialAction.CASCADE)
                    .setUpdateAction(io.requery.ReferentialAction.CASCADE)
                    .setCascadeAction(new CascadeAction[]{CascadeAction.SAVE})
                    .setMappedAttribute(new io.requery.util.function.Supplier() {
                        @Override
                        public Object get() {
                            // Names PackEntity.VERSIONS as the other end of this relation, so the
                            // pack column and the pack's version collection describe one link.
                            return PackEntity.VERSIONS;
                        }
                    })
                    .build();

    /**
     * Object side of the pack key. MANY_TO_ONE lets several versions hold one Pack. In the
     * database, deleting or re-keying the pack cascades to its versions: removing pack 2 deletes
     * the versions whose pack column is 2. Saving a version also saves its Pack through the SAVE
     * cascade.
     */
    public static final QueryAttribute<VersionEntity, Pack> PACK =
            new io.requery.meta.AttributeBuilder<VersionEntity, Pack>("pack", Pack.class)
                    .setProperty(new Property<VersionEntity, Pack>() {
                        @Override
                        public Pack get(VersionEntity entity) {
                            return entity.pack;
                        }

                        @Override
                        public void set(VersionEntity entity, Pack value) {
                            entity.pack = value;
                        }
                    })
                    .setPropertyName("getPack")
                    .setPropertyState(new Property<VersionEntity, PropertyState>() {
                        @Override
                        public PropertyState get(VersionEntity entity) {
                            return entity.packState;
                        }

                        @Override
                        public void set(VersionEntity entity, PropertyState state) {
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
                    .setCardinality(io.requery.meta.Cardinality.MANY_TO_ONE)
                    .setMappedAttribute(new io.requery.util.function.Supplier() {
                        @Override
                        public Object get() {
                            // The same inverse mapping as on PACK_ID, also supplied lazily so
                            // PackEntity's statics are read only on demand.
                            return PackEntity.VERSIONS;
                        }
                    })
                    .build();

    /**
     * Nullable, non-generated string column built as a StringAttribute.
     */
    public static final StringAttribute<VersionEntity, String> NAME =
            new io.requery.meta.AttributeBuilder<VersionEntity, String>("name", String.class)
                    .setProperty(new Property<VersionEntity, String>() {
                        @Override
                        public String get(VersionEntity entity) {
                            return entity.name;
                        }

                        @Override
                        public void set(VersionEntity entity, String value) {
                            entity.name = value;
                        }
                    })
                    .setPropertyName("getName")
                    .setPropertyState(new Property<VersionEntity, PropertyState>() {
                        @Override
                        public PropertyState get(VersionEntity entity) {
                            return entity.nameState;
                        }

                        @Override
                        public void set(VersionEntity entity, PropertyState state) {
                            entity.nameState = state;
                        }
                    })
                    .setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false)
                    .buildString();

    /**
     * The entity type class reference.
     */
    public static final Type<VersionEntity> TYPE =
            new TypeBuilder<>(VersionEntity.class, "Version")
                    .setBaseType(Version.class)
                    .setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false)
                    .setFactory(new io.requery.util.function.Supplier() {
                        @Override
                        public Object get() {
                            // Factory the library calls for blank instances when it builds rows of
                            // the type named "Version".
                            return new VersionEntity();
                        }
                    })
                    .setProxyProvider(new io.requery.util.function.Function<VersionEntity, io.requery.proxy.EntityProxy<VersionEntity>>() {
                        @Override
                        public io.requery.proxy.EntityProxy<VersionEntity> apply(VersionEntity instance) {
                            // Exposes each instance's private proxy to the library.
                            return instance.proxy;
                        }
                    })
                    .addAttribute(ID)
                    .addAttribute(PACK)
                    .addAttribute(NAME)
                    .addExpression(PACK_ID)
                    .build();

    /**
     * Built per instance from the static TYPE, which is assigned before any instance exists.
     * transient keeps it out of Java serialization; parcels go through PARCELER instead.
     */
    final transient private io.requery.proxy.EntityProxy<VersionEntity> proxy = new io.requery.proxy.EntityProxy<>(this, TYPE);

    /** An equality check of this and another object.
     * @param other object to compare to.
     * @return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        // Equal only to another VersionEntity whose proxy compares equal; hashCode uses the same
        // proxy, so both agree.
        return other instanceof VersionEntity && ((VersionEntity)other).proxy.equals(proxy);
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

    // Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes this entity and the target parcel to PARCELER; the flags argument is not
        // forwarded.
        PARCELER.writeToParcel(this, dest);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no special contents such as file descriptors.
        return 0;
    }

    /**
     * PARCELER is declared further down, but it is only read when these methods run, after
     * class initialisation has completed.
     */
    public static final Creator<VersionEntity> CREATOR = new Creator<VersionEntity>() {
        @Override
        public VersionEntity createFromParcel(Parcel parcel) {
            // Produces a new VersionEntity from the parcel through PARCELER, the reverse of
            // writeToParcel.
            return PARCELER.readFromParcel(parcel);
        }

        @Override
        public VersionEntity[] newArray(int size) {
            // Array factory required by Parcelable.Creator; every slot starts as null.
            return new VersionEntity[size];
        }
    };

    /**
     * Built from TYPE, which is declared above and so already assigned when this line runs. It is
     * package-private and serves both writeToParcel and CREATOR.
     */
    static final io.requery.android.EntityParceler<VersionEntity> PARCELER = new io.requery.android.EntityParceler<>(TYPE);
}

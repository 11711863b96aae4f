/*
 * Models one sub pack row, holding a uuid, a version string and a reference to its parent pack. As
 * in PackEntity, the static block builds attributes with field accessors, gathers them into TYPE
 * and builds PARCELER from TYPE. All getters and equality go through the instance's proxy. The
 * parent link is described twice: PARENT holds the Pack object, and PARENT_ID is the raw integer
 * foreign key expression on the same "parent" column.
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

/**
 * No public getter exists for id or parent; requery reaches them through ID and PARENT.
 */
public class SubPackEntity implements Parcelable, SubPack {

    public static final NumericAttribute<SubPackEntity, Integer> ID;
    /**
     * A query-only Integer expression for the "parent" column. It has no property accessors, so it
     * maps to no field.
     */
    public static final QueryExpression<Integer> PARENT_ID;
    /**
     * The object side of the same column: it holds a Pack and is declared MANY_TO_ONE against
     * PackEntity.ID.
     */
    public static final QueryAttribute<SubPackEntity, Pack> PARENT;
    public static final StringAttribute<SubPackEntity, String> UUID;
    public static final StringAttribute<SubPackEntity, String> VERSION;
    public static final Type<SubPackEntity> TYPE;
    public static final Parcelable.Creator<SubPackEntity> CREATOR;
    static final io.requery.android.EntityParceler<SubPackEntity> PARCELER;
    private int id;
    /**
     * Typed as the Pack interface, while the referenced class is PackEntity.
     */
    private Pack parent;
    private String uuid;
    private String version;
    /**
     * Final and assigned once per instance in the constructor; transient, so Java serialization
     * skips it.
     */
    private final transient io.requery.proxy.EntityProxy<SubPackEntity> proxy;
    /**
     * Per-column PropertyState, accessed only through each attribute's state accessor.
     */
    private PropertyState idState;
    private PropertyState parentState;
    private PropertyState uuidState;
    private PropertyState versionState;

    @Override
    public String getUuid() {
        // Reads UUID through the proxy; the column is nullable.
        return this.proxy.get(UUID);
    }

    @Override
    public String getVersion() {
        return this.proxy.get(VERSION);
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash delegate to proxy. Null or another SubPack implementation is
        // never equal.
        return !(other instanceof SubPackEntity) ? false : ((SubPackEntity) other).proxy.equals(this.proxy);
    }

    @Override
    public int hashCode() {
        return this.proxy.hashCode();
    }

    @Override
    public String toString() {
        return this.proxy.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored. PARCELER writes using TYPE's attributes, the same ones CREATOR reads
        // back.
        PARCELER.writeToParcel(this, dest);
    }

    // requery attribute and table metadata for the SubPack entity
    static {
        // Key, generated and read-only; set(Integer) unboxes, so passing null throws
        // NullPointerException.
        ID = (new io.requery.meta.AttributeBuilder("id", Integer.TYPE)).setProperty(new IntProperty<SubPackEntity>() {
            public Integer get(SubPackEntity entity) {
                return entity.id;
            }

            public void set(SubPackEntity entity, Integer value) {
                entity.id = value.intValue();
            }

            public int getInt(SubPackEntity entity) {
                return entity.id;
            }

            public void setInt(SubPackEntity entity, int value) {
                entity.id = value;
            }
        }).setPropertyName("getId").setPropertyState(new Property<SubPackEntity, PropertyState>() {
            public PropertyState get(SubPackEntity entity) {
                return entity.idState;
            }

            public void set(SubPackEntity entity, PropertyState state) {
                entity.idState = state;
            }
        }).setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false).buildNumeric();
        // foreign key column referencing the parent pack's id
        PARENT_ID = (new io.requery.meta.AttributeBuilder("parent", Integer.TYPE)).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setForeignKey(true).setReferencedClass(PackEntity.class).setReferencedAttribute(new io.requery.util.function.Supplier<io.requery.meta.Attribute>() {
            // Deferred, so PackEntity.ID is read only when requery asks for it, not while this
            // class initializes.
            public io.requery.meta.Attribute get() {
                return PackEntity.ID;
            }
        }).setDeleteAction(io.requery.ReferentialAction.CASCADE).setUpdateAction(io.requery.ReferentialAction.CASCADE).setCascadeAction(new CascadeAction[]{CascadeAction.SAVE}).build();
        // Same "parent" column as PARENT_ID, but with accessors for the parent field. CASCADE on
        // delete and update has the database remove or re-key sub pack rows when their pack row is
        // deleted or its id changes. SAVE saves the parent along with this row. Both
        // RESOURCE_PACKS and BEHAVIOR_PACKS in PackEntity name this attribute as their mapped
        // side.
        PARENT = (new io.requery.meta.AttributeBuilder("parent", Pack.class)).setProperty(new Property<SubPackEntity, Pack>() {
            public Pack get(SubPackEntity entity) {
                return entity.parent;
            }

            public void set(SubPackEntity entity, Pack value) {
                entity.parent = value;
            }
        }).setPropertyName("getParent").setPropertyState(new Property<SubPackEntity, PropertyState>() {
            public PropertyState get(SubPackEntity entity) {
                return entity.parentState;
            }

            public void set(SubPackEntity entity, PropertyState state) {
                entity.parentState = state;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setForeignKey(true).setReferencedClass(PackEntity.class).setReferencedAttribute(new io.requery.util.function.Supplier<io.requery.meta.Attribute>() {
            public io.requery.meta.Attribute get() {
                return PackEntity.ID;
            }
        }).setDeleteAction(io.requery.ReferentialAction.CASCADE).setUpdateAction(io.requery.ReferentialAction.CASCADE).setCascadeAction(new CascadeAction[]{CascadeAction.SAVE}).setCardinality(io.requery.meta.Cardinality.MANY_TO_ONE).build();
        // Nullable, writable string column; getUuid reads it.
        UUID = (new io.requery.meta.AttributeBuilder("uuid", String.class)).setProperty(new Property<SubPackEntity, String>() {
            public String get(SubPackEntity entity) {
                return entity.uuid;
            }

            public void set(SubPackEntity entity, String value) {
                entity.uuid = value;
            }
        }).setPropertyName("getUuid").setPropertyState(new Property<SubPackEntity, PropertyState>() {
            public PropertyState get(SubPackEntity entity) {
                return entity.uuidState;
            }

            public void set(SubPackEntity entity, PropertyState state) {
                entity.uuidState = state;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString();
        // Nullable, writable string column behind getVersion.
        VERSION = (new io.requery.meta.AttributeBuilder("version", String.class)).setProperty(new Property<SubPackEntity, String>() {
            public String get(SubPackEntity entity) {
                return entity.version;
            }

            public void set(SubPackEntity entity, String value) {
                entity.version = value;
            }
        }).setPropertyName("getVersion").setPropertyState(new Property<SubPackEntity, PropertyState>() {
            public PropertyState get(SubPackEntity entity) {
                return entity.versionState;
            }

            public void set(SubPackEntity entity, PropertyState state) {
                entity.versionState = state;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString();
        // TYPE lists PARENT_ID as well as PARENT. Every constant it receives must be assigned
        // above this line or it is passed in as null.
        TYPE = (new TypeBuilder(SubPackEntity.class, "SubPack")).setBaseType(SubPack.class).setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false).setFactory(new io.requery.util.function.Supplier<SubPackEntity>() {
            // Creates an entity with its own proxy bound to TYPE.
            public SubPackEntity get() {
                return new SubPackEntity();
            }
        }).setProxyProvider(new io.requery.util.function.Function<SubPackEntity, io.requery.proxy.EntityProxy<SubPackEntity>>() {
            public io.requery.proxy.EntityProxy<SubPackEntity> apply(SubPackEntity entity) {
                return entity.proxy;
            }
        }).addAttribute(PARENT).addAttribute(VERSION).addAttribute(ID).addAttribute(UUID).addExpression(PARENT_ID).build();
        // createFromParcel reads PARCELER only when invoked, so PARCELER may follow CREATOR,
        // but it must still follow TYPE.
        CREATOR = (new Parcelable.Creator<SubPackEntity>() {
            @Override
            public SubPackEntity createFromParcel(Parcel source) {
                // Rebuilding is delegated to PARCELER, which was built from TYPE.
                return SubPackEntity.PARCELER.readFromParcel(source);
            }

            @Override
            public SubPackEntity[] newArray(int size) {
                return new SubPackEntity[size];
            }
        });
        PARCELER = new io.requery.android.EntityParceler<>(TYPE);
    }

    public SubPackEntity() {
        // Each instance gets its own proxy bound to TYPE, which is assigned before any
        // constructor runs.
        this.proxy = new io.requery.proxy.EntityProxy<>(this, TYPE);
    }
}

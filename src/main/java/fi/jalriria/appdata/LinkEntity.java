/*
 * Describes the Link entity to requery. Static attributes give access to each private field, TYPE
 * collects them with a factory and a proxy provider, and PARCELER uses TYPE for Android parcels. A
 * link points to at most one Pack, which can be reached either as the Pack object through PACK or
 * as the raw integer key through PACK_ID; both name the same "pack" column. getName, equals,
 * hashCode, toString and parceling go through the proxy or the parceler.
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

public class LinkEntity implements Parcelable, Link {
    /**
     * Generated, read-only primary key "id". IntProperty lets requery read and write it as a
     * primitive int.
     */
    public static final NumericAttribute<LinkEntity, Integer> ID = new io.requery.meta.AttributeBuilder<LinkEntity, Integer>("id", int.class).setProperty(new IntProperty<LinkEntity>() {
        @Override
        public Integer get(LinkEntity entity) {
            return entity.id;
        }

        @Override
        public void set(LinkEntity entity, Integer value) {
            entity.id = value;
        }

        @Override
        public int getInt(LinkEntity entity) {
            return entity.id;
        }

        @Override
        public void setInt(LinkEntity entity, int value) {
            entity.id = value;
        }
    }).setPropertyName("getId").setPropertyState(new Property<LinkEntity, PropertyState>() {
        @Override
        public PropertyState get(LinkEntity entity) {
            return entity.idState;
        }

        @Override
        public void set(LinkEntity entity, PropertyState state) {
            entity.idState = state;
        }
    }).setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false).buildNumeric();
    /**
     * Query-only view of the "pack" foreign key as an integer referencing PackEntity.ID. It has no
     * property behind it, so TYPE registers it through addExpression and not addAttribute, and it
     * serves only to build queries. Its key, nullability and cascade settings mirror PACK because
     * both describe one column.
     */
    public static final QueryExpression<Integer> PACK_ID = new io.requery.meta.AttributeBuilder<>("pack", int.class).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true)
            .setUnique(false).setForeignKey(true).setReferencedClass(PackEntity.class).setReferencedAttribute(new io.requery.util.function.Supplier() {
        @Override
        public io.requery.meta.Attribute get() {
            return PackEntity.ID;
        }
    }).setDeleteAction(io.requery.ReferentialAction.CASCADE).setUpdateAction(io.requery.ReferentialAction.CASCADE).setCascadeAction(new CascadeAction[]{CascadeAction.SAVE}).setMappedAttribute(new io.requery.util.function.Supplier() {
        @Override
        public io.requery.meta.Attribute get() {
            return PackEntity.LINKS;
        }
    }).build();
    /**
     * Many-to-one side of PackEntity.LINKS, stored in the "pack" column. The CASCADE delete and
     * update actions make the database remove a link row when its pack row is deleted, and follow
     * a change to that pack's id. The SAVE cascade lets saving a link also save the pack it points
     * to. Nullable, so a link may exist without a pack.
     */
    public static final QueryAttribute<LinkEntity, Pack> PACK = new io.requery.meta.AttributeBuilder<LinkEntity, Pack>("pack", Pack.class)
            .setProperty(new Property<LinkEntity, Pack>() {
        @Override
        public Pack get(LinkEntity entity) {
            return entity.pack;
        }

        @Override
        public void set(LinkEntity entity, Pack value) {
            entity.pack = value;
        }
    }).setPropertyName("getPack").setPropertyState(new Property<LinkEntity, PropertyState>() {
        @Override
        public PropertyState get(LinkEntity entity) {
            return entity.packState;
        }

        @Override
        public void set(LinkEntity entity, PropertyState state) {
            entity.packState = state;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setForeignKey(true).setReferencedClass(PackEntity.class).setReferencedAttribute(new io.requery.util.function.Supplier() {
        @Override
        public io.requery.meta.Attribute get() {
            return PackEntity.ID;
        }
    }).setDeleteAction(io.requery.ReferentialAction.CASCADE).setUpdateAction(io.requery.ReferentialAction.CASCADE).setCascadeAction(new CascadeAction[]{CascadeAction.SAVE}).setCardinality(io.requery.meta.Cardinality.MANY_TO_ONE)
            .setMappedAttribute(new io.requery.util.function.Supplier() {
        @Override
        public io.requery.meta.Attribute get() {
            return PackEntity.LINKS;
        }
    }).build();
    /**
     * Nullable "name" column, so getName returns null for a link that has none.
     */
    public static final StringAttribute<LinkEntity, String> NAME = new io.requery.meta.AttributeBuilder<LinkEntity, String>("name", String.class)
            .setProperty(new Property<LinkEntity, String>() {
        @Override
        public String get(LinkEntity entity) {
            return entity.name;
        }

        @Override
        public void set(LinkEntity entity, String value) {
            entity.name = value;
        }
    }).setPropertyName("getName").setPropertyState(new Property<LinkEntity, PropertyState>() {
        @Override
        public PropertyState get(LinkEntity entity) {
            return entity.nameState;
        }

        @Override
        public void set(LinkEntity entity, PropertyState state) {
            entity.nameState = state;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString();
    /**
     * Entity type named "Link". The attributes and the PACK_ID expression are added here after
     * being initialized above. The factory gives requery blank instances to fill, and the proxy
     * provider returns each instance's own proxy.
     */
    public static final Type<LinkEntity> TYPE = new TypeBuilder<>(LinkEntity.class, "Link").setBaseType(Link.class).setCacheable(true).setImmutable(false).setReadOnly(false)
            .setStateless(false).setView(false).setFactory(new io.requery.util.function.Supplier() {
        @Override
        public LinkEntity get() {
            return new LinkEntity();
        }
    }).setProxyProvider(new io.requery.util.function.Function<LinkEntity, io.requery.proxy.EntityProxy<LinkEntity>>() {
        @Override
        public io.requery.proxy.EntityProxy<LinkEntity> apply(LinkEntity entity) {
            return entity.proxy;
        }
    }).addAttribute(LinkEntity.ID).addAttribute(LinkEntity.PACK).addAttribute(LinkEntity.NAME)
            .addExpression(LinkEntity.PACK_ID).build();
    public static final Parcelable.Creator<LinkEntity> CREATOR = new Parcelable.Creator<LinkEntity>() {
        @Override
        public LinkEntity createFromParcel(Parcel parcel) {
            return LinkEntity.PARCELER.readFromParcel(parcel);
        }

        @Override
        public LinkEntity[] newArray(int size) {
            return new LinkEntity[size];
        }
    };
    /**
     * Must stay below TYPE, because static fields initialize in textual order and a parceler built
     * earlier would receive null.
     */
    static final io.requery.android.EntityParceler<LinkEntity> PARCELER = new io.requery.android.EntityParceler<>(LinkEntity.TYPE);
    private PropertyState idState;
    private PropertyState packState;
    private PropertyState nameState;
    private int id;
    private Pack pack;
    private String name;
    private final transient io.requery.proxy.EntityProxy<LinkEntity> proxy = new io.requery.proxy.EntityProxy<>(this, LinkEntity.TYPE);

    /**
     * Reads through the proxy and not the name field, so the read goes through the NAME property
     * and its state accessor.
     */
    @Override
    public String getName() {
        return proxy.get(NAME);
    }

    /**
     * Equality and hashing both delegate to the proxy, which keeps them consistent with each
     * other.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof LinkEntity && ((LinkEntity) other).proxy.equals(proxy);
    }

    @Override
    public int hashCode() {
        return proxy.hashCode();
    }

    @Override
    public String toString() {
        return proxy.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        PARCELER.writeToParcel(this, parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

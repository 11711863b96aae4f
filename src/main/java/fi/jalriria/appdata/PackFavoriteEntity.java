/*
 * Describes a requery entity that links one favorite row to a pack. Static attribute objects tell
 * requery how to read and write each column through the private fields, and TYPE gathers them,
 * with a factory and the per-instance proxy, into the entity model. Every instance owns an
 * EntityProxy built from TYPE. Writes through setPack, and the equals, hashCode and toString
 * results, all go through that proxy rather than the raw fields.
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

public class PackFavoriteEntity implements PackFavorite {
    /**
     * Primary key column "id" is generated by the database and read-only, so code should not
     * assign it. The IntProperty accessors let requery move the value without boxing, and the
     * state accessors keep its status in idState.
     */
    public static final NumericAttribute<PackFavoriteEntity, Integer> ID = new io.requery.meta.AttributeBuilder<PackFavoriteEntity, Integer>("id", int.class)
            .setProperty(new IntProperty<PackFavoriteEntity>() {
        @Override
        public Integer get(PackFavoriteEntity entity) {
            return entity.favoriteId;
        }

        @Override
        public void set(PackFavoriteEntity entity, Integer value) {
            entity.favoriteId = value;
        }

        @Override
        public int getInt(PackFavoriteEntity entity) {
            return entity.favoriteId;
        }

        @Override
        public void setInt(PackFavoriteEntity entity, int value) {
            entity.favoriteId = value;
        }
    }).setPropertyName("getId").setPropertyState(new Property<PackFavoriteEntity, PropertyState>() {
        @Override
        public PropertyState get(PackFavoriteEntity entity) {
            return entity.idState;
        }

        @Override
        public void set(PackFavoriteEntity entity, PropertyState state) {
            entity.idState = state;
        }
    }).setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false).buildNumeric();
    /**
     * A query-only expression for the same "pack" column, holding the raw integer foreign key to
     * PackEntity.ID. It is registered with addExpression rather than addAttribute, so it can be
     * used in conditions without a field on the entity. Deleting or updating the referenced pack
     * cascades to this row.
     */
    public static final QueryExpression<Integer> PACK_ID = new io.requery.meta.AttributeBuilder<PackFavoriteEntity, Integer>("pack", int.class)
            .setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setForeignKey(true).setReferencedClass(PackEntity.class).setReferencedAttribute(new io.requery.util.function.Supplier() {
        @Override
        public Object get() {
            return PackEntity.ID;
        }
    }).setDeleteAction(io.requery.ReferentialAction.CASCADE).setUpdateAction(io.requery.ReferentialAction.CASCADE).setCascadeAction(new CascadeAction[]{CascadeAction.SAVE}).build();
    /**
     * The object-valued view of the "pack" column, backed by the pack field and resolved
     * one-to-one to a Pack. The SAVE cascade means saving this entity also saves the referenced
     * pack.
     */
    public static final QueryAttribute<PackFavoriteEntity, Pack> PACK = new io.requery.meta.AttributeBuilder<PackFavoriteEntity, Pack>("pack", Pack.class)
            .setProperty(new Property<PackFavoriteEntity, Pack>() {
        @Override
        public Pack get(PackFavoriteEntity entity) {
            return entity.pack;
        }

        @Override
        public void set(PackFavoriteEntity entity, Pack value) {
            entity.pack = value;
        }
    }).setPropertyName("getPack").setPropertyState(new Property<PackFavoriteEntity, PropertyState>() {
        @Override
        public PropertyState get(PackFavoriteEntity entity) {
            return entity.packState;
        }

        @Override
        public void set(PackFavoriteEntity entity, PropertyState state) {
            entity.packState = state;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setForeignKey(true).setReferencedClass(PackEntity.class).setReferencedAttribute(new io.requery.util.function.Supplier() {
        @Override
        public Object get() {
            return PackEntity.ID;
        }
    }).setDeleteAction(io.requery.ReferentialAction.CASCADE).setUpdateAction(io.requery.ReferentialAction.CASCADE).setCascadeAction(new CascadeAction[]{CascadeAction.SAVE}).setCardinality(io.requery.meta.Cardinality.ONE_TO_ONE).build();
    /**
     * Entity model entry named "PackFavorite". The factory gives requery a fresh instance when it
     * materialises rows, and the proxy provider hands back that instance's own proxy.
     */
    public static final Type<PackFavoriteEntity> TYPE = new TypeBuilder<>(PackFavoriteEntity.class, "PackFavorite")
            .setBaseType(PackFavorite.class).setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false)
            .setFactory(new io.requery.util.function.Supplier() {
        @Override
        public Object get() {
            return new PackFavoriteEntity();
        }
    }).setProxyProvider(new io.requery.util.function.Function<PackFavoriteEntity, io.requery.proxy.EntityProxy<PackFavoriteEntity>>() {
        @Override
        public io.requery.proxy.EntityProxy<PackFavoriteEntity> apply(PackFavoriteEntity entity) {
            return entity.proxy;
        }
    }).addAttribute(PackFavoriteEntity.ID).addAttribute(PackFavoriteEntity.PACK)
            .addExpression(PackFavoriteEntity.PACK_ID).build();
    private PropertyState idState;
    private PropertyState packState;
    private int favoriteId;
    private Pack pack;
    /**
     * Built per instance, after TYPE exists, because static fields finish initialising before any
     * instance is created. Marking it transient keeps it out of Java serialization.
     */
    private final transient io.requery.proxy.EntityProxy<PackFavoriteEntity> proxy = new io.requery.proxy.EntityProxy<>(this, PackFavoriteEntity.TYPE);

    public void setPack(Pack pack) {
        // Going through the proxy records the change in packState, so a later update writes the
        // column; assigning the field directly would skip that.
        proxy.set(PACK, pack);
    }

    @Override
    public boolean equals(Object other) {
        // Two entities are equal only when their proxies are, and hashCode follows the same proxy,
        // so the two results stay consistent.
        return other instanceof PackFavoriteEntity && ((PackFavoriteEntity) other).proxy.equals(proxy);
    }

    @Override
    public int hashCode() {
        return proxy.hashCode();
    }

    @Override
    public String toString() {
        return proxy.toString();
    }
}

/*
 * Models a link row between a pack and a category. Both PACK_ID and CATEGORY_ID are marked with
 * setKey(true), so the pair of numbers identifies a row. Unlike the other entities, it stores raw
 * Integer ids rather than object references, so a link is made from two numbers. The fields are
 * reached only through the static attributes' accessors and the per-instance EntityProxy built
 * from TYPE.
 */
package fi.jalriria.appdata;

import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.meta.NumericAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;

/**
 * TYPE registers CategoryLink as the base type for this class.
 */
public class PackCategory implements CategoryLink {

    /**
     * State markers written through the setPropertyState accessors of PACK_ID and CATEGORY_ID.
     */
    private PropertyState packIdState;
    private PropertyState categoryIdState;

    /**
     * Boxed Integer so it can hold null, matching setNullable(true) on PACK_ID.
     */
    private Integer packId;

    /**
     * Boxed and nullable for the same reason, matching CATEGORY_ID.
     */
    private Integer categoryId;

    /**
     * Carries the same .setKey(true) call as the id attributes of the other entities, plus reference
     * settings to PackEntity.ID. Unlike the other foreign keys here, it has no SAVE setting.
     */
    public static final NumericAttribute<PackCategory, Integer> PACK_ID =
            new io.requery.meta.AttributeBuilder<PackCategory, Integer>("packId", Integer.class)
                    .setProperty(new Property<PackCategory, Integer>() {
                        @Override
                        public Integer get(PackCategory entity) {
                            return entity.packId;
                        }

                        @Override
                        public void set(PackCategory entity, Integer value) {
                            // A plain Property is used rather than IntProperty because the value
                            // is a boxed, possibly null Integer.
                            entity.packId = value;
                        }
                    })
                    .setPropertyName("getPackId")
                    .setPropertyState(new Property<PackCategory, PropertyState>() {
                        @Override
                        public PropertyState get(PackCategory entity) {
                            return entity.packIdState;
                        }

                        @Override
                        public void set(PackCategory entity, PropertyState state) {
                            entity.packIdState = state;
                        }
                    })
                    .setKey(true).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false)
                    .setForeignKey(true)
                    .setReferencedClass(PackEntity.class)
                    .setReferencedAttribute(new io.requery.util.function.Supplier() {
                        @Override
                        public Object get() {
                            // Read lazily, so PackEntity.ID need not be assigned when this class's
                            // statics are built.
                            return PackEntity.ID;
                        }
                    })
                    .setDeleteAction(io.requery.ReferentialAction.CASCADE)
                    .setUpdateAction(io.requery.ReferentialAction.CASCADE)
                    .buildNumeric();

    /**
     * Second part of the key, pointing at CategoryEntity.ID. Deleting or re-keying a category
     * cascades to its link rows: removing category 5 deletes every row whose categoryId is 5. Like
     * PACK_ID, it has no SAVE cascade, so saving a link writes only the two numbers.
     */
    public static final NumericAttribute<PackCategory, Integer> CATEGORY_ID =
            new io.requery.meta.AttributeBuilder<PackCategory, Integer>("categoryId", Integer.class)
                    .setProperty(new Property<PackCategory, Integer>() {
                        @Override
                        public Integer get(PackCategory entity) {
                            return entity.categoryId;
                        }

                        @Override
                        public void set(PackCategory entity, Integer value) {
                            entity.categoryId = value;
                        }
                    })
                    .setPropertyName("getCategoryId")
                    .setPropertyState(new Property<PackCategory, PropertyState>() {
                        @Override
                        public PropertyState get(PackCategory entity) {
                            return entity.categoryIdState;
                        }

                        @Override
                        public void set(PackCategory entity, PropertyState state) {
                            entity.categoryIdState = state;
                        }
                    })
                    .setKey(true).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false)
                    .setForeignKey(true)
                    .setReferencedClass(CategoryEntity.class)
                    .setReferencedAttribute(new io.requery.util.function.Supplier() {
                        @Override
                        public Object get() {
                            // Deferred lookup of CategoryEntity.ID, for the same
                            // static-initialisation reason as PACK_ID.
                            return CategoryEntity.ID;
                        }
                    })
                    .setDeleteAction(io.requery.ReferentialAction.CASCADE)
                    .setUpdateAction(io.requery.ReferentialAction.CASCADE)
                    .buildNumeric();

    /**
     * The entity type class reference.
     */
    public static final Type<PackCategory> TYPE =
            new TypeBuilder<>(PackCategory.class, "PackCategory")
                    .setBaseType(CategoryLink.class)
                    .setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false)
                    .setFactory(new io.requery.util.function.Supplier() {
                        @Override
                        public Object get() {
                            // Creates blank link objects for the library to fill from rows.
                            return new PackCategory();
                        }
                    })
                    .setProxyProvider(new io.requery.util.function.Function<PackCategory, io.requery.proxy.EntityProxy<PackCategory>>() {
                        @Override
                        public io.requery.proxy.EntityProxy<PackCategory> apply(PackCategory instance) {
                            // The library reaches the private proxy only through this provider.
                            return instance.proxy;
                        }
                    })
                    .addAttribute(PACK_ID)
                    .addAttribute(CATEGORY_ID)
                    .build();

    /**
     * Per-instance proxy built from TYPE and excluded from Java serialization.
     */
    final private transient io.requery.proxy.EntityProxy<PackCategory> proxy = new io.requery.proxy.EntityProxy<>(this, TYPE);

    /** An equality check of this and another object.
     * @param other object to compare to.
     * @return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        // Two PackCategory objects match only when their proxies do; hashCode relies on the same
        // proxy, so the two agree.
        return other instanceof PackCategory && ((PackCategory)other).proxy.equals(proxy);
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

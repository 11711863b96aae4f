package fi.jalriria.appdata;

import io.requery.d.w;
import io.requery.d.y;
import io.requery.meta.o;
import io.requery.meta.t;
import io.requery.meta.u;

/**
 * Link row between a pack and a category. Both of its columns reference another entity's ID, and
 * it has no separate id attribute.
 */
public class PackCategory implements CategoryLink {

    private y packIdState;
    private y categoryIdState;

    /**
     * Boxed Integer, unlike the int ids elsewhere, so null can be stored and the accessors never
     * unbox.
     */
    private Integer packId;

    private Integer categoryId;

    /**
     * Carries the same .d(true) call as the id attributes of the other entities, plus reference
     * settings to PackEntity.ID. Unlike the other foreign keys here, it has no SAVE setting.
     */
    public static final o<PackCategory, Integer> PACK_ID =
            new io.requery.meta.b<PackCategory, Integer>("packId", Integer.class)
                    .a(new w<PackCategory, Integer>() {
                        @Override
                        public Integer a(PackCategory entity) {
                            return entity.packId;
                        }

                        @Override
                        public void a(PackCategory entity, Integer value) {
                            entity.packId = value;
                        }
                    })
                    .b("getPackId")
                    .b(new w<PackCategory, y>() {
                        @Override
                        public y a(PackCategory entity) {
                            return entity.packIdState;
                        }

                        @Override
                        public void a(PackCategory entity, y state) {
                            entity.packIdState = state;
                        }
                    })
                    .d(true).b(false).c(false).e(false).f(true).g(false)
                    .a(true)
                    .a(PackEntity.class)
                    .b(new io.requery.f.a.d() {
                        // PackEntity.ID is fetched only when asked for, so PackCategory's static
                        // setup does not read it early.
                        @Override
                        public Object b() {
                            return PackEntity.ID;
                        }
                    })
                    .a(io.requery.g.CASCADE)
                    .b(io.requery.g.CASCADE)
                    .K();

    /**
     * Mirrors PACK_ID but targets CategoryEntity.ID. Keep the two declarations alike when changing
     * either.
     */
    public static final o<PackCategory, Integer> CATEGORY_ID =
            new io.requery.meta.b<PackCategory, Integer>("categoryId", Integer.class)
                    .a(new w<PackCategory, Integer>() {
                        @Override
                        public Integer a(PackCategory entity) {
                            return entity.categoryId;
                        }

                        @Override
                        public void a(PackCategory entity, Integer value) {
                            entity.categoryId = value;
                        }
                    })
                    .b("getCategoryId")
                    .b(new w<PackCategory, y>() {
                        @Override
                        public y a(PackCategory entity) {
                            return entity.categoryIdState;
                        }

                        @Override
                        public void a(PackCategory entity, y state) {
                            entity.categoryIdState = state;
                        }
                    })
                    .d(true).b(false).c(false).e(false).f(true).g(false)
                    .a(true)
                    .a(CategoryEntity.class)
                    .b(new io.requery.f.a.d() {
                        @Override
                        public Object b() {
                            return CategoryEntity.ID;
                        }
                    })
                    .a(io.requery.g.CASCADE)
                    .b(io.requery.g.CASCADE)
                    .K();

    /**
     * The entity type class reference.
     */
    public static final t<PackCategory> TYPE =
            new u<>(PackCategory.class, "PackCategory")
                    .a(CategoryLink.class)
                    .a(true).b(false).c(false).d(false).e(false)
                    .a(new io.requery.f.a.d() {
                        // PACK_ID and CATEGORY_ID are registered below by reference, so both must
                        // stay declared above TYPE. The factory needs a no-argument constructor.
                        @Override
                        public Object b() {
                            return new PackCategory();
                        }
                    })
                    .a(new io.requery.f.a.b<PackCategory, io.requery.d.i<PackCategory>>() {
                        @Override
                        public io.requery.d.i<PackCategory> a(PackCategory instance) {
                            return instance.proxy;
                        }
                    })
                    .a((io.requery.meta.a_2) PACK_ID)
                    .a((io.requery.meta.a_2) CATEGORY_ID)
                    .t();

    /**
     * Created per instance from the static TYPE; transient keeps it out of Java serialization.
     */
    final private transient io.requery.d.i<PackCategory> proxy = new io.requery.d.i<>(this, TYPE);

    /** An equality check of this and another object.
     * @param other object to compare to.
     * @return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        // With no id attribute, equality rests entirely on proxy. Null and other types give false.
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

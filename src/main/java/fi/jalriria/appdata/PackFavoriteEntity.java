package fi.jalriria.appdata;

import io.requery.b_2;
import io.requery.d.n;
import io.requery.d.w;
import io.requery.d.y;
import io.requery.meta.o;
import io.requery.meta.q;
import io.requery.meta.r;
import io.requery.meta.t;
import io.requery.meta.u;

/**
 * A favorite marker for one pack. The static attributes below read and write the private fields
 * directly, and equals, hashCode and toString all go through proxy.
 */
public class PackFavoriteEntity implements VersionMarker {
    /**
     * The id accessors come in boxed and primitive forms, and both read and write the same
     * favoriteId field.
     */
    public static final o<PackFavoriteEntity, Integer> ID = new io.requery.meta.b<PackFavoriteEntity, Integer>("id", int.class)
            .a(new n<PackFavoriteEntity>() {
        @Override
        public Integer a(PackFavoriteEntity entity) {
            return entity.favoriteId;
        }

        @Override
        public void a(PackFavoriteEntity entity, Integer value) {
            entity.favoriteId = value;
        }

        @Override
        public int b(PackFavoriteEntity entity) {
            return entity.favoriteId;
        }

        @Override
        public void a(PackFavoriteEntity entity, int value) {
            entity.favoriteId = value;
        }
    }).b("getId").b(new w<PackFavoriteEntity, y>() {
        @Override
        public y a(PackFavoriteEntity entity) {
            return entity.idState;
        }

        @Override
        public void a(PackFavoriteEntity entity, y state) {
            entity.idState = state;
        }
    }).d(true).b(true).c(true).e(false).f(false).g(false).K();
    /**
     * PACK_ID and PACK share the column name "pack". One carries the raw key and the other the
     * Pack object, and both point at PackEntity.ID with the same cascade settings.
     */
    public static final r<Integer> PACK_ID = new io.requery.meta.b<PackFavoriteEntity, Integer>("pack", int.class)
            .b(false).c(false).e(false).f(true).g(false).a(true).a(PackEntity.class).b(new io.requery.f.a.d() {
        @Override
        public Object b() {
            return PackEntity.ID;
        }
    }).a(io.requery.g.CASCADE).b(io.requery.g.CASCADE).a(new b_2[]{b_2.SAVE}).I();
    public static final q<PackFavoriteEntity, Pack> PACK = new io.requery.meta.b<PackFavoriteEntity, Pack>("pack", Pack.class)
            .a(new w<PackFavoriteEntity, Pack>() {
        @Override
        public Pack a(PackFavoriteEntity entity) {
            return entity.pack;
        }

        @Override
        public void a(PackFavoriteEntity entity, Pack value) {
            entity.pack = value;
        }
    }).b("getPack").b(new w<PackFavoriteEntity, y>() {
        @Override
        public y a(PackFavoriteEntity entity) {
            return entity.packState;
        }

        @Override
        public void a(PackFavoriteEntity entity, y state) {
            entity.packState = state;
        }
    }).b(false).c(false).e(false).f(true).g(false).a(true).a(PackEntity.class).b(new io.requery.f.a.d() {
        @Override
        public Object b() {
            return PackEntity.ID;
        }
    }).a(io.requery.g.CASCADE).b(io.requery.g.CASCADE).a(new b_2[]{b_2.SAVE}).a(io.requery.meta.e.ONE_TO_ONE).I();
    /**
     * TYPE must stay below ID, PACK_ID and PACK. Static fields initialize in textual order, so
     * declaring TYPE earlier would register null attributes.
     */
    public static final t<PackFavoriteEntity> TYPE = new u<>(PackFavoriteEntity.class, "PackFavorite")
            .a(VersionMarker.class).a(true).b(false).c(false).d(false).e(false)
            .a(new io.requery.f.a.d() {
        @Override
        public Object b() {
            return new PackFavoriteEntity();
        }
    }).a(new io.requery.f.a.b<PackFavoriteEntity, io.requery.d.i<PackFavoriteEntity>>() {
        @Override
        public io.requery.d.i<PackFavoriteEntity> a(PackFavoriteEntity entity) {
            return entity.proxy;
        }
    }).a((io.requery.meta.a_2) PackFavoriteEntity.ID).a((io.requery.meta.a_2) PackFavoriteEntity.PACK)
            .a(PackFavoriteEntity.PACK_ID).t();
    private y idState;
    private y packState;
    private int favoriteId;
    private Pack pack;
    /**
     * Built from TYPE, which is already set because static fields initialize before any instance
     * exists. Being transient, it is skipped by Java serialization.
     */
    private final transient io.requery.d.i<PackFavoriteEntity> proxy = new io.requery.d.i<>(this, PackFavoriteEntity.TYPE);

    public void setPack(Pack pack) {
        proxy.a(PACK, pack);
    }

    @Override
    public boolean equals(Object other) {
        // Equality is whatever the two proxies report, so the favoriteId and pack fields are never
        // compared directly.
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

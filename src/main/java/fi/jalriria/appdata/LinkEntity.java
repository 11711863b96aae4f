package fi.jalriria.appdata;

import android.os.Parcel;
import android.os.Parcelable;

import io.requery.b_2;
import io.requery.d.n;
import io.requery.d.w;
import io.requery.d.y;
import io.requery.meta.o;
import io.requery.meta.q;
import io.requery.meta.r;
import io.requery.meta.s;
import io.requery.meta.t;
import io.requery.meta.u;

/**
 * Link entity that points to one Pack. As in CategoryEntity, TYPE must follow every attribute it
 * lists.
 */
public class LinkEntity implements Parcelable, Link {
    /**
     * Maps column "id" to the id field, with boxed and primitive accessors. idState is kept
     * alongside.
     */
    public static final o<LinkEntity, Integer> ID = new io.requery.meta.b<>("id", int.class).a(new n<LinkEntity>() {
        @Override
        public Integer a(LinkEntity entity) {
            return entity.id;
        }

        @Override
        public void a(LinkEntity entity, Integer value) {
            entity.id = value;
        }

        @Override
        public int b(LinkEntity entity) {
            return entity.id;
        }

        @Override
        public void a(LinkEntity entity, int value) {
            entity.id = value;
        }
    }).b("getId").b(new w<LinkEntity, y>() {
        @Override
        public y a(LinkEntity entity) {
            return entity.idState;
        }

        @Override
        public void a(LinkEntity entity, y state) {
            entity.idState = state;
        }
    }).d(true).b(true).c(true).e(false).f(false).g(false).K();
    /**
     * Raw "pack" foreign-key column referencing PackEntity.ID, with CASCADE passed to both
     * settings. It has no field accessor and is registered in TYPE after the other attributes.
     */
    public static final r<Integer> PACK_ID = new io.requery.meta.b<>("pack", int.class).b(false).c(false).e(false).f(true)
            .g(false).a(true).a(PackEntity.class).b(new io.requery.f.a.d() {
        // Callbacks delay reading PackEntity.ID and PackEntity.LINKS until called. This keeps
        // cyclic static initialization from handing over null.
        @Override
        public io.requery.meta.a_2 b() {
            return PackEntity.ID;
        }
    }).a(io.requery.g.CASCADE).b(io.requery.g.CASCADE).a(new b_2[]{b_2.SAVE}).a(new io.requery.f.a.d() {
        @Override
        public io.requery.meta.a_2 b() {
            return PackEntity.LINKS;
        }
    }).I();
    /**
     * Shares the "pack" column with PACK_ID but holds the Pack object. It is MANY_TO_ONE with
     * SAVE, mirrored by PackEntity.LINKS.
     */
    public static final q<LinkEntity, Pack> PACK = new io.requery.meta.b<>("pack", Pack.class)
            .a(new w<LinkEntity, Pack>() {
        @Override
        public Pack a(LinkEntity entity) {
            return entity.pack;
        }

        @Override
        public void a(LinkEntity entity, Pack value) {
            entity.pack = value;
        }
    }).b("getPack").b(new w<LinkEntity, y>() {
        @Override
        public y a(LinkEntity entity) {
            return entity.packState;
        }

        @Override
        public void a(LinkEntity entity, y state) {
            entity.packState = state;
        }
    }).b(false).c(false).e(false).f(true).g(false).a(true).a(PackEntity.class).b(new io.requery.f.a.d() {
        @Override
        public io.requery.meta.a_2 b() {
            return PackEntity.ID;
        }
    }).a(io.requery.g.CASCADE).b(io.requery.g.CASCADE).a(new b_2[]{b_2.SAVE}).a(io.requery.meta.e.MANY_TO_ONE)
            .a(new io.requery.f.a.d() {
        @Override
        public io.requery.meta.a_2 b() {
            return PackEntity.LINKS;
        }
    }).I();
    public static final s<LinkEntity, String> NAME = new io.requery.meta.b<>("name", String.class)
            .a(new w<LinkEntity, String>() {
        @Override
        public String a(LinkEntity entity) {
            return entity.name;
        }

        @Override
        public void a(LinkEntity entity, String value) {
            entity.name = value;
        }
    }).b("getName").b(new w<LinkEntity, y>() {
        @Override
        public y a(LinkEntity entity) {
            return entity.nameState;
        }

        @Override
        public void a(LinkEntity entity, y state) {
            entity.nameState = state;
        }
    }).b(false).c(false).e(false).f(true).g(false).J();
    /**
     * Registers ID, PACK, NAME, then PACK_ID, so all four must be initialized above this line.
     */
    public static final t<LinkEntity> TYPE = new u<>(LinkEntity.class, "Link").a(Link.class).a(true).b(false).c(false)
            .d(false).e(false).a(new io.requery.f.a.d() {
        @Override
        public LinkEntity b() {
            return new LinkEntity();
        }
    }).a(new io.requery.f.a.b<LinkEntity, io.requery.d.i<LinkEntity>>() {
        @Override
        public io.requery.d.i<LinkEntity> a(LinkEntity entity) {
            return entity.proxy;
        }
    }).a((io.requery.meta.a_2) LinkEntity.ID).a((io.requery.meta.a_2) LinkEntity.PACK).a((io.requery.meta.a_2) LinkEntity.NAME)
            .a(LinkEntity.PACK_ID).t();
    /**
     * Parcels are read through the same PARCELER that writeToParcel uses.
     */
    public static final Parcelable.Creator<LinkEntity> CREATOR = new Parcelable.Creator<LinkEntity>() {
        @Override
        public LinkEntity createFromParcel(Parcel parcel) {
            return LinkEntity.PARCELER.a(parcel);
        }

        @Override
        public LinkEntity[] newArray(int size) {
            return new LinkEntity[size];
        }
    };
    /**
     * Declared after TYPE, which it is built from.
     */
    static final io.requery.a.b<LinkEntity> PARCELER = new io.requery.a.b<>(LinkEntity.TYPE);
    private y idState;
    private y packState;
    private y nameState;
    private int id;
    private Pack pack;
    private String name;
    private final transient io.requery.d.i<LinkEntity> proxy = new io.requery.d.i<>(this, LinkEntity.TYPE);

    /**
     * Reads through proxy rather than the name field directly.
     */
    @Override
    public String getName() {
        return proxy.a(NAME);
    }

    /**
     * Equality and hash code follow proxy, not object identity.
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
        PARCELER.a(this, parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

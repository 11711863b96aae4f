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

/** Represents the DAO type Version */
public class VersionEntity implements Parcelable, Version {

    /**
     * Per-attribute state slots, each read and written only by the matching state accessor pair in
     * ID, PACK or NAME.
     */
    private y idState;
    private y packState;
    private y nameState;

    /**
     * Primitive int: the boxed setter in ID unboxes its argument, so passing a null Integer there
     * throws NullPointerException.
     */
    private int id;

    private Pack pack;

    private String name;

    /**
     * The boxed and primitive accessors below both read and write the same id field, so either
     * path sees one value.
     */
    public static final o<VersionEntity, Integer> ID =
            new io.requery.meta.b<VersionEntity, Integer>("id", int.class)
                    .a(new n<VersionEntity>() {
                        @Override
                        public Integer a(VersionEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void a(VersionEntity entity, Integer value) {
                            entity.id = value;
                        }

                        @Override
                        public int b(VersionEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void a(VersionEntity entity, int value) {
                            entity.id = value;
                        }
                    })
                    .b("getId")
                    .b(new w<VersionEntity, y>() {
                        @Override
                        public y a(VersionEntity entity) {
                            return entity.idState;
                        }

                        @Override
                        public void a(VersionEntity entity, y state) {
                            entity.idState = state;
                        }
                    })
                    .d(true).b(true).c(true).e(false).f(false).g(false)
                    .K();

    /** Raw foreign key column backing {@link #PACK}. */
    public static final r<Integer> PACK_ID =
            new io.requery.meta.b<VersionEntity, Integer>("pack", int.class)
                    .b(false).c(false).e(false).f(true).g(false)
                    .a(true)
                    .a(PackEntity.class)
                    .b(new io.requery.f.a.d() {
                        // PackEntity.ID is fetched through this supplier only when asked for.
                        // VersionEntity's static setup therefore does not depend on PackEntity's
                        // having finished first.
                        @Override
                        public Object b() {
                            return PackEntity.ID;
                        }
                    })
                    .a(io.requery.g.CASCADE)
                    .b(io.requery.g.CASCADE)
                    .a(new b_2[]{b_2.SAVE})
                    .a(new io.requery.f.a.d() {
                        // Names PackEntity.VERSIONS as the other side. PACK repeats this, and both
                        // must keep naming the same inverse attribute.
                        @Override
                        public Object b() {
                            return PackEntity.VERSIONS;
                        }
                    })
                    .I();

    /**
     * Shares the "pack" column name with PACK_ID. The target, both CASCADE actions and the SAVE
     * setting are written out in both declarations and must be changed together, or one column
     * gets two definitions.
     */
    public static final q<VersionEntity, Pack> PACK =
            new io.requery.meta.b<VersionEntity, Pack>("pack", Pack.class)
                    .a(new w<VersionEntity, Pack>() {
                        @Override
                        public Pack a(VersionEntity entity) {
                            return entity.pack;
                        }

                        @Override
                        public void a(VersionEntity entity, Pack value) {
                            entity.pack = value;
                        }
                    })
                    .b("getPack")
                    .b(new w<VersionEntity, y>() {
                        @Override
                        public y a(VersionEntity entity) {
                            return entity.packState;
                        }

                        @Override
                        public void a(VersionEntity entity, y state) {
                            entity.packState = state;
                        }
                    })
                    .b(false).c(false).e(false).f(true).g(false)
                    .a(true)
                    .a(PackEntity.class)
                    .b(new io.requery.f.a.d() {
                        @Override
                        public Object b() {
                            return PackEntity.ID;
                        }
                    })
                    .a(io.requery.g.CASCADE)
                    .b(io.requery.g.CASCADE)
                    .a(new b_2[]{b_2.SAVE})
                    .a(io.requery.meta.e.MANY_TO_ONE)
                    .a(new io.requery.f.a.d() {
                        // Declared MANY_TO_ONE here, whereas InstallEntity's own "pack" attribute
                        // is declared ONE_TO_ONE.
                        @Override
                        public Object b() {
                            return PackEntity.VERSIONS;
                        }
                    })
                    .I();

    public static final s<VersionEntity, String> NAME =
            new io.requery.meta.b<VersionEntity, String>("name", String.class)
                    .a(new w<VersionEntity, String>() {
                        @Override
                        public String a(VersionEntity entity) {
                            return entity.name;
                        }

                        @Override
                        public void a(VersionEntity entity, String value) {
                            entity.name = value;
                        }
                    })
                    .b("getName")
                    .b(new w<VersionEntity, y>() {
                        @Override
                        public y a(VersionEntity entity) {
                            return entity.nameState;
                        }

                        @Override
                        public void a(VersionEntity entity, y state) {
                            entity.nameState = state;
                        }
                    })
                    .b(false).c(false).e(false).f(true).g(false)
                    .J();

    /**
     * The entity type class reference.
     */
    public static final t<VersionEntity> TYPE =
            new u<>(VersionEntity.class, "Version")
                    .a(Version.class)
                    .a(true).b(false).c(false).d(false).e(false)
                    .a(new io.requery.f.a.d() {
                        // Factory for new instances, so this class needs a no-argument
                        // constructor. ID, PACK, NAME and PACK_ID are registered below by
                        // reference, so they must stay declared above TYPE.
                        @Override
                        public Object b() {
                            return new VersionEntity();
                        }
                    })
                    .a(new io.requery.f.a.b<VersionEntity, io.requery.d.i<VersionEntity>>() {
                        @Override
                        public io.requery.d.i<VersionEntity> a(VersionEntity instance) {
                            return instance.proxy;
                        }
                    })
                    .a((io.requery.meta.a_2) ID)
                    .a((io.requery.meta.a_2) PACK)
                    .a((io.requery.meta.a_2) NAME)
                    .a(PACK_ID)
                    .t();

    /**
     * Built per instance from the static TYPE, which is assigned before any instance exists.
     * transient keeps it out of Java serialization; parcels go through PARCEL_MAPPER instead.
     */
    final transient private io.requery.d.i<VersionEntity> proxy = new io.requery.d.i<>(this, TYPE);

    /** An equality check of this and another object.
     * @param other object to compare to.
     * @return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        // Null and other types give false. Equality rests entirely on the proxies, and hashCode
        // uses the same proxy, so the two stay consistent.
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
        PARCEL_MAPPER.a(this, dest);
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors or other special objects go into the parcel.
        return 0;
    }

    /**
     * PARCEL_MAPPER is declared further down, but it is only read when these methods run, after
     * class initialisation has completed.
     */
    public static final Creator<VersionEntity> CREATOR = new Creator<VersionEntity>() {
        @Override
        public VersionEntity createFromParcel(Parcel parcel) {
            return PARCEL_MAPPER.a(parcel);
        }

        @Override
        public VersionEntity[] newArray(int size) {
            // Every slot in the returned array starts as null.
            return new VersionEntity[size];
        }
    };

    /**
     * Built from TYPE, so it must stay declared after TYPE.
     */
    static final io.requery.a.b<VersionEntity> PARCEL_MAPPER = new io.requery.a.b<>(TYPE);
}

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
 * Persisted SubPack row, also Parcelable. Two attributes share the column name "parent": PARENT_ID
 * holds the integer key and PARENT holds the Pack object.
 */
public class SubPackEntity implements Parcelable, SubPack {

    public static final o<SubPackEntity, Integer> ID;
    public static final r<Integer> PARENT_ID;
    public static final q<SubPackEntity, Pack> PARENT;
    public static final s<SubPackEntity, String> UUID;
    public static final s<SubPackEntity, String> VERSION;
    public static final t<SubPackEntity> TABLE;
    public static final Parcelable.Creator<SubPackEntity> CREATOR;
    static final io.requery.a.b<SubPackEntity> SERIALIZER;
    private int id;
    private Pack parent;
    private String uuid;
    private String version;
    private final transient io.requery.d.i<SubPackEntity> entityState;
    private y idState;
    private y parentState;
    private y uuidState;
    private y versionState;

    @Override
    public String getUuid() {
        return this.entityState.a(UUID);
    }

    @Override
    public String getVersion() {
        return this.entityState.a(VERSION);
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash delegate to entityState. Null or another SubPack implementation is
        // never equal.
        return !(other instanceof SubPackEntity) ? false : ((SubPackEntity) other).entityState.equals(this.entityState);
    }

    @Override
    public int hashCode() {
        return this.entityState.hashCode();
    }

    @Override
    public String toString() {
        return this.entityState.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        SERIALIZER.a(this, dest);
    }

    // requery attribute and table metadata for the SubPack entity
    static {
        // The boxed setter unboxes, so passing a null Integer throws NullPointerException.
        ID = (new io.requery.meta.b("id", Integer.TYPE)).a(new n<SubPackEntity>() {
            public Integer a(SubPackEntity entity) {
                return entity.id;
            }

            public void a(SubPackEntity entity, Integer value) {
                entity.id = value.intValue();
            }

            public int b(SubPackEntity entity) {
                return entity.id;
            }

            public void a(SubPackEntity entity, int value) {
                entity.id = value;
            }
        }).b("getId").b(new w<SubPackEntity, y>() {
            public y a(SubPackEntity entity) {
                return entity.idState;
            }

            public void a(SubPackEntity entity, y state) {
                entity.idState = state;
            }
        }).d(true).b(true).c(true).e(false).f(false).g(false).K();
        // foreign key column referencing the parent pack's id
        PARENT_ID = (new io.requery.meta.b("parent", Integer.TYPE)).b(false).c(false).e(false).f(true).g(false).a(true).a(PackEntity.class).b(new io.requery.f.a.d<io.requery.meta.a_2>() {
            // PackEntity.ID is read through a deferred supplier, so this block does not read
            // PackEntity's constants while it runs.
            public io.requery.meta.a_2 b() {
                return PackEntity.ID;
            }
        }).a(io.requery.g.CASCADE).b(io.requery.g.CASCADE).a(new b_2[]{b_2.SAVE}).I();
        // PARENT uses the same column name, referenced key and CASCADE settings as PARENT_ID, so
        // the two must be changed together. Only SAVE is declared on this side, while PackEntity's
        // sub-pack lists declare SAVE and DELETE.
        PARENT = (new io.requery.meta.b("parent", Pack.class)).a(new w<SubPackEntity, Pack>() {
            public Pack a(SubPackEntity entity) {
                return entity.parent;
            }

            public void a(SubPackEntity entity, Pack value) {
                entity.parent = value;
            }
        }).b("getParent").b(new w<SubPackEntity, y>() {
            public y a(SubPackEntity entity) {
                return entity.parentState;
            }

            public void a(SubPackEntity entity, y state) {
                entity.parentState = state;
            }
        }).b(false).c(false).e(false).f(true).g(false).a(true).a(PackEntity.class).b(new io.requery.f.a.d<io.requery.meta.a_2>() {
            public io.requery.meta.a_2 b() {
                return PackEntity.ID;
            }
        }).a(io.requery.g.CASCADE).b(io.requery.g.CASCADE).a(new b_2[]{b_2.SAVE}).a(io.requery.meta.e.MANY_TO_ONE).I();
        UUID = (new io.requery.meta.b("uuid", String.class)).a(new w<SubPackEntity, String>() {
            public String a(SubPackEntity entity) {
                return entity.uuid;
            }

            public void a(SubPackEntity entity, String value) {
                entity.uuid = value;
            }
        }).b("getUuid").b(new w<SubPackEntity, y>() {
            public y a(SubPackEntity entity) {
                return entity.uuidState;
            }

            public void a(SubPackEntity entity, y state) {
                entity.uuidState = state;
            }
        }).b(false).c(false).e(false).f(true).g(false).J();
        VERSION = (new io.requery.meta.b("version", String.class)).a(new w<SubPackEntity, String>() {
            public String a(SubPackEntity entity) {
                return entity.version;
            }

            public void a(SubPackEntity entity, String value) {
                entity.version = value;
            }
        }).b("getVersion").b(new w<SubPackEntity, y>() {
            public y a(SubPackEntity entity) {
                return entity.versionState;
            }

            public void a(SubPackEntity entity, y state) {
                entity.versionState = state;
            }
        }).b(false).c(false).e(false).f(true).g(false).J();
        // TABLE lists PARENT_ID as well as PARENT. Every constant it receives must be assigned
        // above this line or it is passed in as null.
        TABLE = (new u(SubPackEntity.class, "SubPack")).a(SubPack.class).a(true).b(false).c(false).d(false).e(false).a(new io.requery.f.a.d<SubPackEntity>() {
            public SubPackEntity b() {
                return new SubPackEntity();
            }
        }).a(new io.requery.f.a.b<SubPackEntity, io.requery.d.i<SubPackEntity>>() {
            public io.requery.d.i<SubPackEntity> a(SubPackEntity entity) {
                return entity.entityState;
            }
        }).a(PARENT).a(VERSION).a(ID).a(UUID).a(PARENT_ID).t();
        // createFromParcel reads SERIALIZER only when invoked, so SERIALIZER may follow CREATOR,
        // but it must still follow TABLE.
        CREATOR = (new Parcelable.Creator<SubPackEntity>() {
            @Override
            public SubPackEntity createFromParcel(Parcel source) {
                return SubPackEntity.SERIALIZER.a(source);
            }

            @Override
            public SubPackEntity[] newArray(int size) {
                return new SubPackEntity[size];
            }
        });
        SERIALIZER = new io.requery.a.b<>(TABLE);
    }

    public SubPackEntity() {
        // Each instance gets its own entityState bound to TABLE, which is assigned before any
        // constructor runs.
        this.entityState = new io.requery.d.i<>(this, TABLE);
    }
}

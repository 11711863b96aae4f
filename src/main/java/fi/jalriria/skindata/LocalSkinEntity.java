package fi.jalriria.skindata;

import android.os.Parcel;
import android.os.Parcelable;

import io.requery.d.i;
import io.requery.d.n;
import io.requery.d.w;
import io.requery.d.y;
import io.requery.f.a.d;
import io.requery.meta.o;
import io.requery.meta.s;
import io.requery.meta.t;
import io.requery.meta.u;

/**
 * requery entity for LocalSkin. Reads and writes go through the proxy so that its state tracking
 * sees them.
 */
public class LocalSkinEntity implements Parcelable, LocalSkin {
    /**
     * Offers both boxed and primitive access to id, with idState holding the field's state.
     */
    public static final o<LocalSkinEntity, Integer> ID = new io.requery.meta.b<>("id", int.class)
            .a(new n<LocalSkinEntity>() {
        @Override
        public Integer a(LocalSkinEntity entity) {
            return entity.id;
        }

        @Override
        public void a(LocalSkinEntity entity, Integer value) {
            entity.id = value;
        }

        @Override
        public int b(LocalSkinEntity entity) {
            return entity.id;
        }

        @Override
        public void a(LocalSkinEntity entity, int value) {
            entity.id = value;
        }
    }).b("getId").b(new w<LocalSkinEntity, y>() {
        @Override
        public y a(LocalSkinEntity entity) {
            return entity.idState;
        }

        @Override
        public void a(LocalSkinEntity entity, y state) {
            entity.idState = state;
        }
    }).d(true).b(true).c(true).e(false).f(false).g(false).K();

    /**
     * The "getPath" name ties this attribute to the getter, and pathState holds its state.
     */
    public static final s<LocalSkinEntity, String> PATH = new io.requery.meta.b<>("path", String.class)
            .a(new w<LocalSkinEntity, String>() {
        @Override
        public String a(LocalSkinEntity entity) {
            return entity.path;
        }

        @Override
        public void a(LocalSkinEntity entity, String value) {
            entity.path = value;
        }
    }).b("getPath").b(new w<LocalSkinEntity, y>() {
        @Override
        public y a(LocalSkinEntity entity) {
            return entity.pathState;
        }

        @Override
        public void a(LocalSkinEntity entity, y state) {
            entity.pathState = state;
        }
    }).b(false).c(false).e(false).f(true).g(false).J();

    /**
     * Registers PATH and ID and builds instances through the no-argument constructor. PARCELER and
     * proxy are both built from TYPE, so TYPE must be declared before them.
     */
    public static final t<LocalSkinEntity> TYPE = new u<>(LocalSkinEntity.class, "LocalSkin").a(LocalSkin.class).a(true)
            .b(false).c(false).d(false).e(false).a(new d<LocalSkinEntity>() {
        @Override
        public LocalSkinEntity b() {
            return new LocalSkinEntity();
        }
    }).a(new io.requery.f.a.b<LocalSkinEntity, i<LocalSkinEntity>>() {
        @Override
        public i<LocalSkinEntity> a(LocalSkinEntity entity) {
            return entity.proxy;
        }
    }).a((io.requery.meta.a_2) LocalSkinEntity.PATH).a((io.requery.meta.a_2) LocalSkinEntity.ID).t();

    public static final Parcelable.Creator<LocalSkinEntity> CREATOR = new Parcelable.Creator<LocalSkinEntity>() {
        @Override
        public LocalSkinEntity createFromParcel(Parcel parcel) {
            return LocalSkinEntity.PARCELER.a(parcel);
        }

        @Override
        public LocalSkinEntity[] newArray(int size) {
            return new LocalSkinEntity[size];
        }
    };

    static final io.requery.a.b<LocalSkinEntity> PARCELER = new io.requery.a.b<>(LocalSkinEntity.TYPE);

    private y idState;
    private y pathState;
    private int id;
    private String path;
    private final transient i<LocalSkinEntity> proxy = new i<>(this, LocalSkinEntity.TYPE);

    public String getPath() {
        return proxy.a(PATH);
    }

    @Override
    public void setPath(String path) {
        proxy.a(PATH, path);
    }

    /**
     * Equality and hashCode both delegate to the proxy, so they stay consistent with each other.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof LocalSkinEntity && ((LocalSkinEntity) other).proxy.equals(proxy);
    }

    @Override
    public int hashCode() {
        return proxy.hashCode();
    }

    @Override
    public String toString() {
        return proxy.toString();
    }

    /**
     * Uses the same PARCELER that CREATOR reads with, so both directions share one format.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        PARCELER.a(this, parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

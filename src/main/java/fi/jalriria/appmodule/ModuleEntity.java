package fi.jalriria.appmodule;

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
 * A persisted module record with id, name and version. Parceling is done by PARCELER, driven by
 * TYPE, rather than by hand-written field writes.
 */
public class ModuleEntity implements Parcelable, Module {
    /**
     * The boxed and primitive id accessors both read and write the same moduleId field.
     */
    public static final o<ModuleEntity, Integer> ID = new io.requery.meta.b<ModuleEntity, Integer>("id", int.class)
            .a(new n<ModuleEntity>() {
        @Override
        public Integer a(ModuleEntity entity) {
            return entity.moduleId;
        }

        @Override
        public void a(ModuleEntity entity, Integer value) {
            entity.moduleId = value;
        }

        @Override
        public int b(ModuleEntity entity) {
            return entity.moduleId;
        }

        @Override
        public void a(ModuleEntity entity, int value) {
            entity.moduleId = value;
        }
    }).b("getId").b(new w<ModuleEntity, y>() {
        @Override
        public y a(ModuleEntity entity) {
            return entity.idState;
        }

        @Override
        public void a(ModuleEntity entity, y state) {
            entity.idState = state;
        }
    }).d(true).b(true).c(true).e(false).f(false).g(false).K();
    /**
     * Name is the only reference-typed column here, so it is the only one that can be null.
     */
    public static final s<ModuleEntity, String> NAME = new io.requery.meta.b<ModuleEntity, String>("name", String.class)
            .a(new w<ModuleEntity, String>() {
        @Override
        public String a(ModuleEntity entity) {
            return entity.moduleName;
        }

        @Override
        public void a(ModuleEntity entity, String value) {
            entity.moduleName = value;
        }
    }).b("getName").b(new w<ModuleEntity, y>() {
        @Override
        public y a(ModuleEntity entity) {
            return entity.nameState;
        }

        @Override
        public void a(ModuleEntity entity, y state) {
            entity.nameState = state;
        }
    }).b(false).c(false).e(false).f(true).g(false).J();
    /**
     * Version has boxed and primitive accessors over moduleVersion, in the same way as ID.
     */
    public static final o<ModuleEntity, Integer> VERSION = new io.requery.meta.b<ModuleEntity, Integer>("version", int.class)
            .a(new n<ModuleEntity>() {
        @Override
        public Integer a(ModuleEntity entity) {
            return entity.moduleVersion;
        }

        @Override
        public void a(ModuleEntity entity, Integer value) {
            entity.moduleVersion = value;
        }

        @Override
        public int b(ModuleEntity entity) {
            return entity.moduleVersion;
        }

        @Override
        public void a(ModuleEntity entity, int value) {
            entity.moduleVersion = value;
        }
    }).b("getVersion").b(new w<ModuleEntity, y>() {
        @Override
        public y a(ModuleEntity entity) {
            return entity.versionState;
        }

        @Override
        public void a(ModuleEntity entity, y state) {
            entity.versionState = state;
        }
    }).b(false).c(false).e(false).f(false).g(false).K();
    /**
     * TYPE lists VERSION, ID and NAME, so it must be declared after all three. Static fields
     * initialize in textual order, and an earlier TYPE would capture nulls.
     */
    public static final t<ModuleEntity> TYPE = new u<>(ModuleEntity.class, "Module").a(Module.class).a(true).b(false)
            .c(false).d(false).e(false).a(new d() {
        @Override
        public Object b() {
            return new ModuleEntity();
        }
    }).a(new io.requery.f.a.b<ModuleEntity, i<ModuleEntity>>() {
        @Override
        public i<ModuleEntity> a(ModuleEntity entity) {
            return entity.proxy;
        }
    }).a((io.requery.meta.a_2) ModuleEntity.VERSION).a((io.requery.meta.a_2) ModuleEntity.ID)
            .a((io.requery.meta.a_2) ModuleEntity.NAME).t();
    /**
     * Only touches PARCELER when a parcel is read, so its position above PARCELER is harmless.
     */
    public static final Parcelable.Creator<ModuleEntity> CREATOR = new Parcelable.Creator<ModuleEntity>() {
        @Override
        public ModuleEntity createFromParcel(Parcel parcel) {
            return ModuleEntity.PARCELER.a(parcel);
        }

        @Override
        public ModuleEntity[] newArray(int size) {
            return new ModuleEntity[size];
        }
    };
    /**
     * Must stay below TYPE, which it is built from during static initialization.
     */
    static final io.requery.a.b<ModuleEntity> PARCELER = new io.requery.a.b<>(ModuleEntity.TYPE);
    private y idState;
    private y nameState;
    private y versionState;
    private int moduleId;
    private String moduleName;
    private int moduleVersion;
    private final transient i<ModuleEntity> proxy = new i<>(this, ModuleEntity.TYPE);

    @Override
    public boolean equals(Object other) {
        return other instanceof ModuleEntity && ((ModuleEntity) other).proxy.equals(proxy);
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
     * Writing uses the same PARCELER as CREATOR, so the write and read formats cannot drift apart.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        PARCELER.a(this, parcel);
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }
}

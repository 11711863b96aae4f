package fi.jalriria.appdata;

import android.os.Parcel;
import android.os.Parcelable;

import io.requery.b_2;
import io.requery.d.n;
import io.requery.d.w;
import io.requery.d.y;
import io.requery.meta.o;
import io.requery.meta.s;
import io.requery.meta.t;
import io.requery.meta.u;

import java.util.List;

/**
 * Category entity. Every static attribute descriptor feeds TYPE, and both PARCELER and each
 * instance's proxy depend on TYPE.
 */
public class CategoryEntity implements Parcelable, Category {
    /**
     * Maps column "id" to the id field, with boxed Integer and primitive int accessors. idState is
     * kept alongside.
     */
    public static final o<CategoryEntity, Integer> ID = new io.requery.meta.b<>("id", int.class)
            .a(new n<CategoryEntity>() {
        @Override
        public Integer a(CategoryEntity entity) {
            return entity.id;
        }

        @Override
        public void a(CategoryEntity entity, Integer value) {
            entity.id = value;
        }

        @Override
        public int b(CategoryEntity entity) {
            return entity.id;
        }

        @Override
        public void a(CategoryEntity entity, int value) {
            entity.id = value;
        }
    }).b("getId").b(new w<CategoryEntity, y>() {
        @Override
        public y a(CategoryEntity entity) {
            return entity.idState;
        }

        @Override
        public void a(CategoryEntity entity, y state) {
            entity.idState = state;
        }
    }).d(true).b(true).c(true).e(false).f(false).g(false).K();
    /**
     * Many-to-many link to Pack through CategoryPack, with SAVE as its action.
     * PackEntity.CATEGORIES is the opposite side.
     */
    public static final io.requery.meta.a_2<CategoryEntity, List<Pack>> PACKS = new io.requery.meta.n<>("packs", List.class,
            Pack.class).a(new w<CategoryEntity, List<Pack>>() {
        @Override
        public List<Pack> a(CategoryEntity entity) {
            return entity.packs;
        }

        @Override
        public void a(CategoryEntity entity, List<Pack> value) {
            entity.packs = value;
        }
    }).b("getPacks").b(new w<CategoryEntity, y>() {
        @Override
        public y a(CategoryEntity entity) {
            return entity.packsState;
        }

        @Override
        public void a(CategoryEntity entity, y state) {
            entity.packsState = state;
        }
    }).b(false).c(true).e(false).f(true).g(false).a(new b_2[]{b_2.SAVE}).a(io.requery.meta.e.MANY_TO_MANY)
            .a(CategoryPack.class).a(new io.requery.f.a.d() {
        // The callback delays reading PackEntity.CATEGORIES until it is called. This avoids
        // reading it during static initialization, where a cyclic reference could still see null.
        @Override
        public io.requery.meta.a_2 b() {
            return PackEntity.CATEGORIES;
        }
    }).I();
    /**
     * Maps column "name" to the name field, with nameState kept alongside.
     */
    public static final s<CategoryEntity, String> NAME = new io.requery.meta.b<>("name", String.class)
            .a(new w<CategoryEntity, String>() {
        @Override
        public String a(CategoryEntity entity) {
            return entity.name;
        }

        @Override
        public void a(CategoryEntity entity, String value) {
            entity.name = value;
        }
    }).b("getName").b(new w<CategoryEntity, y>() {
        @Override
        public y a(CategoryEntity entity) {
            return entity.nameState;
        }

        @Override
        public void a(CategoryEntity entity, y state) {
            entity.nameState = state;
        }
    }).b(false).c(false).e(false).f(true).g(false).J();
    /**
     * Must stay after ID, PACKS and NAME. Static fields initialize in textual order, so an earlier
     * position would register null attributes.
     */
    public static final t<CategoryEntity> TYPE = new u<>(CategoryEntity.class, "Category").a(Category.class).a(true)
            .b(false).c(false).d(false).e(false).a(new io.requery.f.a.d() {
        // Factory for fresh instances.
        @Override
        public CategoryEntity b() {
            return new CategoryEntity();
        }
    }).a(new io.requery.f.a.b<CategoryEntity, io.requery.d.i<CategoryEntity>>() {
        @Override
        public io.requery.d.i<CategoryEntity> a(CategoryEntity entity) {
            return entity.proxy;
        }
    }).a((io.requery.meta.a_2) CategoryEntity.ID).a(CategoryEntity.PACKS).a((io.requery.meta.a_2) CategoryEntity.NAME).t();
    /**
     * Parcels are read through PARCELER, the same object writeToParcel uses, so both sides share
     * one layout. CREATOR may come before PARCELER because it reads it only when called.
     */
    public static final Parcelable.Creator<CategoryEntity> CREATOR = new Parcelable.Creator<CategoryEntity>() {
        @Override
        public CategoryEntity createFromParcel(Parcel parcel) {
            return CategoryEntity.PARCELER.a(parcel);
        }

        @Override
        public CategoryEntity[] newArray(int size) {
            return new CategoryEntity[size];
        }
    };
    /**
     * Built from TYPE, so it must be declared after TYPE.
     */
    static final io.requery.a.b<CategoryEntity> PARCELER = new io.requery.a.b<>(CategoryEntity.TYPE);
    private y idState;
    private y packsState;
    private y nameState;
    private int id;
    private List<Pack> packs;
    private String name;
    /**
     * Each instance gets its own proxy, and transient keeps it out of Java serialization.
     */
    private final transient io.requery.d.i<CategoryEntity> proxy = new io.requery.d.i<>(this, CategoryEntity.TYPE);

    /**
     * Equality and hash code delegate to proxy, so two distinct objects compare as their proxies
     * do, not by identity.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof CategoryEntity && ((CategoryEntity) other).proxy.equals(proxy);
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

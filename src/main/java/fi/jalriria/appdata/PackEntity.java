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
 * Persisted Pack row that can also be written to a Parcel. Every column has a value field, a
 * matching ...State field, an attribute constant and an entry in TABLE, so adding or removing a
 * column touches all four.
 */
public class PackEntity implements Parcelable, Pack {

    public static final io.requery.meta.a_2<PackEntity, List<Category>> CATEGORY_LIST;
    public static final io.requery.meta.a_2<PackEntity, List<Link>> IMAGE_LINK_LIST;
    public static final io.requery.meta.a_2<PackEntity, List<SubPack>> RESOURCE_PACKS;
    public static final io.requery.meta.a_2<PackEntity, List<SubPack>> BEHAVIOR_PACKS;
    public static final io.requery.meta.a_2<PackEntity, List<Version>> VERSION_LIST;
    public static final o<PackEntity, Integer> ID;
    public static final o<PackEntity, Integer> PRICE;
    public static final o<PackEntity, Integer> PACK_TYPE;
    public static final s<PackEntity, String> FILE_NAME;
    public static final s<PackEntity, String> NAME;
    public static final s<PackEntity, String> DESCRIPTION;
    public static final t<PackEntity> TABLE;
    public static final Parcelable.Creator<PackEntity> CREATOR;
    static final io.requery.a.b<PackEntity> SERIALIZER;
    private List<Link> imageLinkList;
    private List<Version> versionList;
    private List<SubPack> resourcePacks;
    private List<SubPack> behaviorPacks;
    private int packType;
    private int price;
    private int id;
    private String description;
    private String name;
    private String fileName;
    private List<Category> categoryList;
    /**
     * Transient, so Java serialization skips it; each instance gets its own in the constructor.
     */
    private final transient io.requery.d.i<PackEntity> entityState;
    private y idState;
    private y categoryListState;
    private y imageLinkListState;
    private y versionListState;
    private y resourcePacksState;
    private y behaviorPacksState;
    private y priceState;
    private y packTypeState;
    private y fileNameState;
    private y nameState;
    private y descriptionState;

    @Override
    public int getId() {
        // Reads through entityState rather than the id field. The result is unboxed, so a null
        // from the lookup throws NullPointerException; getPrice and getPackType behave the same
        // way.
        return this.entityState.a(ID).intValue();
    }

    @Override
    public List<Link> getImageLinkList() {
        return this.entityState.a(IMAGE_LINK_LIST);
    }

    @Override
    public List<SubPack> getResourcePacks() {
        return this.entityState.a(RESOURCE_PACKS);
    }

    @Override
    public List<SubPack> getBehaviorPacks() {
        return this.entityState.a(BEHAVIOR_PACKS);
    }

    @Override
    public int getPrice() {
        return this.entityState.a(PRICE).intValue();
    }

    @Override
    public int getPackType() {
        return this.entityState.a(PACK_TYPE).intValue();
    }

    @Override
    public String getFileName() {
        return this.entityState.a(FILE_NAME);
    }

    @Override
    public String getName() {
        return this.entityState.a(NAME);
    }

    @Override
    public String getDescription() {
        return this.entityState.a(DESCRIPTION);
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash both come from entityState, never from the fields directly, so the two
        // stay consistent. Null or any other Pack implementation compares unequal.
        return !(other instanceof PackEntity) ? false : ((PackEntity) other).entityState.equals(this.entityState);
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
        // Returns 0, declaring no file descriptors among the parcel contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored. SERIALIZER writes the parcel and CREATOR reads it back through the
        // same instance, so both sides follow TABLE's attribute layout.
        SERIALIZER.a(this, dest);
    }

    // requery attribute and table metadata for the Pack entity
    static {
        // Each attribute pairs a value accessor with a state accessor. Both write the private
        // fields directly and bypass the getters. CATEGORY_LIST is many-to-many through the
        // CategoryLink table.
        CATEGORY_LIST = (new io.requery.meta.n("categoryList", List.class, Category.class)).a(new w<PackEntity, List<Category>>() {
            public List<Category> a(PackEntity entity) {
                return entity.categoryList;
            }

            public void a(PackEntity entity, List<Category> value) {
                entity.categoryList = value;
            }
        }).b("getCategoryList").b(new w<PackEntity, y>() {
            public y a(PackEntity entity) {
                return entity.categoryListState;
            }

            public void a(PackEntity entity, y state) {
                entity.categoryListState = state;
            }
        }).b(false).c(true).e(false).f(true).g(false).a(new b_2[]{b_2.SAVE, b_2.DELETE}).a(io.requery.meta.e.MANY_TO_MANY).a(CategoryLink.class).a(new io.requery.f.a.d<io.requery.meta.a_2>() {
            // The inverse attribute comes from a deferred supplier. CategoryEntity.PACKS is read
            // only when b() is called, not while this block initializes.
            public io.requery.meta.a_2 b() {
                return CategoryEntity.PACKS;
            }
        }).I();
        IMAGE_LINK_LIST = (new io.requery.meta.n("imageLinkList", List.class, Link.class)).a(new w<PackEntity, List<Link>>() {
            public List<Link> a(PackEntity entity) {
                return entity.imageLinkList;
            }

            public void a(PackEntity entity, List<Link> value) {
                entity.imageLinkList = value;
            }
        }).b("getImageLinkList").b(new w<PackEntity, y>() {
            public y a(PackEntity entity) {
                return entity.imageLinkListState;
            }

            public void a(PackEntity entity, y state) {
                entity.imageLinkListState = state;
            }
        }).b(false).c(true).e(false).f(true).g(false).a(new b_2[]{b_2.SAVE, b_2.DELETE}).a(io.requery.meta.e.ONE_TO_MANY).a(new io.requery.f.a.d<io.requery.meta.a_2>() {
            public io.requery.meta.a_2 b() {
                return LinkEntity.PACK;
            }
        }).I();
        RESOURCE_PACKS = (new io.requery.meta.n("resourcePacks", List.class, SubPack.class)).a(new w<PackEntity, List<SubPack>>() {
            public List<SubPack> a(PackEntity entity) {
                return entity.resourcePacks;
            }

            public void a(PackEntity entity, List<SubPack> value) {
                entity.resourcePacks = value;
            }
        }).b("getResourcePacks").b(new w<PackEntity, y>() {
            public y a(PackEntity entity) {
                return entity.resourcePacksState;
            }

            public void a(PackEntity entity, y state) {
                entity.resourcePacksState = state;
            }
        }).b(false).c(true).e(false).f(true).g(false).a(new b_2[]{b_2.SAVE, b_2.DELETE}).a(io.requery.meta.e.ONE_TO_MANY).a(new io.requery.f.a.d<io.requery.meta.a_2>() {
            // RESOURCE_PACKS and BEHAVIOR_PACKS both name SubPackEntity.PARENT as their inverse.
            public io.requery.meta.a_2 b() {
                return SubPackEntity.PARENT;
            }
        }).I();
        BEHAVIOR_PACKS = (new io.requery.meta.n("behaviorPacks", List.class, SubPack.class)).a(new w<PackEntity, List<SubPack>>() {
            public List<SubPack> a(PackEntity entity) {
                return entity.behaviorPacks;
            }

            public void a(PackEntity entity, List<SubPack> value) {
                entity.behaviorPacks = value;
            }
        }).b("getBehaviorPacks").b(new w<PackEntity, y>() {
            public y a(PackEntity entity) {
                return entity.behaviorPacksState;
            }

            public void a(PackEntity entity, y state) {
                entity.behaviorPacksState = state;
            }
        }).b(false).c(true).e(false).f(true).g(false).a(new b_2[]{b_2.SAVE, b_2.DELETE}).a(io.requery.meta.e.ONE_TO_MANY).a(new io.requery.f.a.d<io.requery.meta.a_2>() {
            public io.requery.meta.a_2 b() {
                return SubPackEntity.PARENT;
            }
        }).I();
        VERSION_LIST = (new io.requery.meta.n("versionList", List.class, Version.class)).a(new w<PackEntity, List<Version>>() {
            public List<Version> a(PackEntity entity) {
                return entity.versionList;
            }

            public void a(PackEntity entity, List<Version> value) {
                entity.versionList = value;
            }
        }).b("getVersionList").b(new w<PackEntity, y>() {
            public y a(PackEntity entity) {
                return entity.versionListState;
            }

            public void a(PackEntity entity, y state) {
                entity.versionListState = state;
            }
        }).b(false).c(true).e(false).f(true).g(false).a(new b_2[]{b_2.SAVE, b_2.DELETE}).a(io.requery.meta.e.ONE_TO_MANY).a(new io.requery.f.a.d<io.requery.meta.a_2>() {
            public io.requery.meta.a_2 b() {
                return VersionEntity.PACK;
            }
        }).I();
        // Integer-valued attributes supply both boxed and primitive accessors. The boxed setter
        // unboxes, so passing a null Integer throws NullPointerException. The same holds for PRICE
        // and PACK_TYPE.
        ID = (new io.requery.meta.b("id", Integer.TYPE)).a(new n<PackEntity>() {
            public Integer a(PackEntity entity) {
                return entity.id;
            }

            public void a(PackEntity entity, Integer value) {
                entity.id = value.intValue();
            }

            public int b(PackEntity entity) {
                return entity.id;
            }

            public void a(PackEntity entity, int value) {
                entity.id = value;
            }
        }).b("getId").b(new w<PackEntity, y>() {
            public y a(PackEntity entity) {
                return entity.idState;
            }

            public void a(PackEntity entity, y state) {
                entity.idState = state;
            }
        }).d(true).b(true).c(true).e(false).f(false).g(false).K();
        PRICE = (new io.requery.meta.b("price", Integer.TYPE)).a(new n<PackEntity>() {
            public Integer a(PackEntity entity) {
                return entity.price;
            }

            public void a(PackEntity entity, Integer value) {
                entity.price = value.intValue();
            }

            public int b(PackEntity entity) {
                return entity.price;
            }

            public void a(PackEntity entity, int value) {
                entity.price = value;
            }
        }).b("getPrice").b(new w<PackEntity, y>() {
            public y a(PackEntity entity) {
                return entity.priceState;
            }

            public void a(PackEntity entity, y state) {
                entity.priceState = state;
            }
        }).b(false).c(false).e(false).f(false).g(false).K();
        PACK_TYPE = (new io.requery.meta.b("packType", Integer.TYPE)).a(new n<PackEntity>() {
            public Integer a(PackEntity entity) {
                return entity.packType;
            }

            public void a(PackEntity entity, Integer value) {
                entity.packType = value.intValue();
            }

            public int b(PackEntity entity) {
                return entity.packType;
            }

            public void a(PackEntity entity, int value) {
                entity.packType = value;
            }
        }).b("getPackType").b(new w<PackEntity, y>() {
            public y a(PackEntity entity) {
                return entity.packTypeState;
            }

            public void a(PackEntity entity, y state) {
                entity.packTypeState = state;
            }
        }).b(false).c(false).e(false).f(false).g(false).K();
        FILE_NAME = (new io.requery.meta.b("fileName", String.class)).a(new w<PackEntity, String>() {
            public String a(PackEntity entity) {
                return entity.fileName;
            }

            public void a(PackEntity entity, String value) {
                entity.fileName = value;
            }
        }).b("getFileName").b(new w<PackEntity, y>() {
            public y a(PackEntity entity) {
                return entity.fileNameState;
            }

            public void a(PackEntity entity, y state) {
                entity.fileNameState = state;
            }
        }).b(false).c(false).e(false).f(true).g(false).J();
        NAME = (new io.requery.meta.b("name", String.class)).a(new w<PackEntity, String>() {
            public String a(PackEntity entity) {
                return entity.name;
            }

            public void a(PackEntity entity, String value) {
                entity.name = value;
            }
        }).b("getName").b(new w<PackEntity, y>() {
            public y a(PackEntity entity) {
                return entity.nameState;
            }

            public void a(PackEntity entity, y state) {
                entity.nameState = state;
            }
        }).b(false).c(false).e(false).f(true).g(false).J();
        DESCRIPTION = (new io.requery.meta.b("description", String.class)).a(new w<PackEntity, String>() {
            public String a(PackEntity entity) {
                return entity.description;
            }

            public void a(PackEntity entity, String value) {
                entity.description = value;
            }
        }).b("getDescription").b(new w<PackEntity, y>() {
            public y a(PackEntity entity) {
                return entity.descriptionState;
            }

            public void a(PackEntity entity, y state) {
                entity.descriptionState = state;
            }
        }).b(false).c(false).e(false).f(true).g(false).J();
        // TABLE receives every attribute constant, so each must be assigned above this line; a
        // constant assigned later would be passed in as null. The factory creates instances with
        // the no-arg constructor.
        TABLE = (new u(PackEntity.class, "Pack")).a(Pack.class).a(true).b(false).c(false).d(false).e(false).a(new io.requery.f.a.d<PackEntity>() {
            public PackEntity b() {
                return new PackEntity();
            }
        }).a(new io.requery.f.a.b<PackEntity, io.requery.d.i<PackEntity>>() {
            public io.requery.d.i<PackEntity> a(PackEntity entity) {
                return entity.entityState;
            }
        }).a(IMAGE_LINK_LIST).a(PRICE).a(DESCRIPTION).a(VERSION_LIST).a(BEHAVIOR_PACKS).a(ID).a(RESOURCE_PACKS).a(FILE_NAME).a(PACK_TYPE).a(CATEGORY_LIST).a(NAME).t();
        // createFromParcel reads SERIALIZER only when it is called, so SERIALIZER may be assigned
        // after CREATOR. newArray returns an array of nulls, as the Parcelable contract expects.
        CREATOR = (new Parcelable.Creator<PackEntity>() {
            @Override
            public PackEntity createFromParcel(Parcel source) {
                return PackEntity.SERIALIZER.a(source);
            }

            @Override
            public PackEntity[] newArray(int size) {
                return new PackEntity[size];
            }
        });
        // Built from TABLE, so it has to stay below TABLE's assignment; moving it up would pass
        // null.
        SERIALIZER = new io.requery.a.b<>(TABLE);
    }

    public PackEntity() {
        // Every instance, including those made by TABLE's factory, gets its own entityState bound
        // to TABLE. The static block has finished before any constructor runs.
        this.entityState = new io.requery.d.i<>(this, TABLE);
    }
}

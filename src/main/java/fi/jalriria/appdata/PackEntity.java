/*
 * Models one pack row for requery and for Android parceling. The static block builds one attribute
 * per column or relationship, each with accessors that read and write the private fields. It
 * collects them into TYPE, and PARCELER is built from TYPE. Every getter, and equals, hashCode and
 * toString, goes through the per-instance proxy, which uses those attribute accessors to reach the
 * fields. Links, versions, resource packs and behavior packs are one-to-many lists and categories
 * are many-to-many. The static block has to assign the attributes first, then TYPE, then PARCELER.
 */
package fi.jalriria.appdata;

import android.os.Parcel;
import android.os.Parcelable;

import io.requery.CascadeAction;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.meta.NumericAttribute;
import io.requery.meta.StringAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;

import java.util.List;

/**
 * Persisted Pack row that can also be written to a Parcel. Every column has a value field, a
 * matching ...State field, an attribute constant and an entry in TYPE, so adding or removing a
 * column touches all four.
 */
public class PackEntity implements Parcelable, Pack {

    /**
     * Relationship attributes: each is read-only, nullable and not lazy, and cascades both saves
     * and deletes, so saving or deleting a pack carries over to the related rows.
     */
    public static final io.requery.meta.Attribute<PackEntity, List<Category>> CATEGORIES;
    public static final io.requery.meta.Attribute<PackEntity, List<Link>> LINKS;
    public static final io.requery.meta.Attribute<PackEntity, List<SubPack>> RESOURCE_PACKS;
    public static final io.requery.meta.Attribute<PackEntity, List<SubPack>> BEHAVIOR_PACKS;
    public static final io.requery.meta.Attribute<PackEntity, List<Version>> VERSIONS;
    /**
     * Primary key, generated and read-only; the backing int field holds 0 on a fresh instance
     * until a generated value is set.
     */
    public static final NumericAttribute<PackEntity, Integer> ID;
    /**
     * Backs getSortOrder as well as the "price" column; PRICE and PACK_TYPE are both non-nullable
     * ints.
     */
    public static final NumericAttribute<PackEntity, Integer> PRICE;
    public static final NumericAttribute<PackEntity, Integer> PACK_TYPE;
    /**
     * The three string columns are nullable and writable, unlike the list relationships.
     */
    public static final StringAttribute<PackEntity, String> FILE_NAME;
    public static final StringAttribute<PackEntity, String> NAME;
    public static final StringAttribute<PackEntity, String> DESCRIPTION;
    public static final Type<PackEntity> TYPE;
    public static final Parcelable.Creator<PackEntity> CREATOR;
    static final io.requery.android.EntityParceler<PackEntity> PARCELER;
    /**
     * Value fields are assigned only by the setters of the attribute properties in the static
     * block, and the getters below never read them directly.
     */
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
     * Final and assigned once, in the constructor; transient keeps it out of Java serialization,
     * and parceling goes through PARCELER instead.
     */
    private final transient io.requery.proxy.EntityProxy<PackEntity> proxy;
    /**
     * Each state field is read and written only through its attribute's state accessor, which
     * holds requery's per-column PropertyState.
     */
    private PropertyState idState;
    private PropertyState categoryListState;
    private PropertyState imageLinkListState;
    private PropertyState versionListState;
    private PropertyState resourcePacksState;
    private PropertyState behaviorPacksState;
    private PropertyState priceState;
    private PropertyState packTypeState;
    private PropertyState fileNameState;
    private PropertyState nameState;
    private PropertyState descriptionState;

    @Override
    public int getId() {
        // Reads through proxy rather than the id field. The result is unboxed, so a null
        // from the lookup throws NullPointerException; getSortOrder and getPackType behave the same
        // way.
        return this.proxy.get(ID).intValue();
    }

    @Override
    public List<Link> getLinks() {
        // Returns the list the proxy holds for LINKS; the attribute is declared nullable, so
        // callers should allow for null.
        return this.proxy.get(LINKS);
    }

    @Override
    public List<SubPack> getResourcePacks() {
        // Resource packs and behavior packs both hold SubPack rows and are mapped back through the
        // same SubPackEntity.PARENT attribute.
        return this.proxy.get(RESOURCE_PACKS);
    }

    @Override
    public List<SubPack> getBehaviorPacks() {
        return this.proxy.get(BEHAVIOR_PACKS);
    }

    @Override
    public int getSortOrder() {
        // The sort order is the value of the PRICE attribute, stored in the "price" column.
        return this.proxy.get(PRICE).intValue();
    }

    @Override
    public int getPackType() {
        // The pack type is a plain int; nothing here checks its range.
        return this.proxy.get(PACK_TYPE).intValue();
    }

    @Override
    public String getFileName() {
        return this.proxy.get(FILE_NAME);
    }

    @Override
    public String getTitle() {
        // The title is read from the NAME attribute.
        return this.proxy.get(NAME);
    }

    @Override
    public String getDescription() {
        return this.proxy.get(DESCRIPTION);
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash both come from proxy, never from the fields directly, so the two
        // stay consistent. Null or any other Pack implementation compares unequal.
        return !(other instanceof PackEntity) ? false : ((PackEntity) other).proxy.equals(this.proxy);
    }

    @Override
    public int hashCode() {
        return this.proxy.hashCode();
    }

    /**
     * Delegates to proxy, like equals and hashCode.
     */
    @Override
    public String toString() {
        return this.proxy.toString();
    }

    @Override
    public int describeContents() {
        // Zero is the Parcelable value for contents that hold no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored. PARCELER writes the parcel and CREATOR reads it back through the
        // same instance, so both sides follow TYPE's attribute layout.
        PARCELER.writeToParcel(this, dest);
    }

    // requery attribute and table metadata for the Pack entity
    static {
        // Each attribute pairs a value accessor with a state accessor. Both write the private
        // fields directly and bypass the getters. CATEGORIES is many-to-many through the
        // CategoryLink table.
        CATEGORIES = (new io.requery.meta.ListAttributeBuilder("categoryList", List.class, Category.class)).setProperty(new Property<PackEntity, List<Category>>() {
            // The value accessor returns or stores the field as it is, without copying the list.
            public List<Category> get(PackEntity entity) {
                return entity.categoryList;
            }

            public void set(PackEntity entity, List<Category> value) {
                entity.categoryList = value;
            }
        }).setPropertyName("getCategoryList").setPropertyState(new Property<PackEntity, PropertyState>() {
            public PropertyState get(PackEntity entity) {
                return entity.categoryListState;
            }

            public void set(PackEntity entity, PropertyState state) {
                entity.categoryListState = state;
            }
        }).setGenerated(false).setReadOnly(true).setLazy(false).setNullable(true).setUnique(false).setCascadeAction(new CascadeAction[]{CascadeAction.SAVE, CascadeAction.DELETE}).setCardinality(io.requery.meta.Cardinality.MANY_TO_MANY).setReferencedClass(CategoryLink.class).setMappedAttribute(new io.requery.util.function.Supplier<io.requery.meta.Attribute>() {
            // The inverse attribute comes from a deferred supplier. CategoryEntity.PACKS is read
            // only when get() is called, not while this block initializes.
            public io.requery.meta.Attribute get() {
                return CategoryEntity.PACKS;
            }
        }).build();
        // Links are one-to-many, with LinkEntity.PACK as the mapped side. The other settings match
        // CATEGORIES, except for the cardinality and the lack of a referenced link class.
        LINKS = (new io.requery.meta.ListAttributeBuilder("imageLinkList", List.class, Link.class)).setProperty(new Property<PackEntity, List<Link>>() {
            public List<Link> get(PackEntity entity) {
                return entity.imageLinkList;
            }

            public void set(PackEntity entity, List<Link> value) {
                entity.imageLinkList = value;
            }
        }).setPropertyName("getImageLinkList").setPropertyState(new Property<PackEntity, PropertyState>() {
            public PropertyState get(PackEntity entity) {
                return entity.imageLinkListState;
            }

            public void set(PackEntity entity, PropertyState state) {
                entity.imageLinkListState = state;
            }
        }).setGenerated(false).setReadOnly(true).setLazy(false).setNullable(true).setUnique(false).setCascadeAction(new CascadeAction[]{CascadeAction.SAVE, CascadeAction.DELETE}).setCardinality(io.requery.meta.Cardinality.ONE_TO_MANY).setMappedAttribute(new io.requery.util.function.Supplier<io.requery.meta.Attribute>() {
            public io.requery.meta.Attribute get() {
                return LinkEntity.PACK;
            }
        }).build();
        // Resource packs map to SubPackEntity.PARENT, which the supplier returns only when requery
        // asks for it.
        RESOURCE_PACKS = (new io.requery.meta.ListAttributeBuilder("resourcePacks", List.class, SubPack.class)).setProperty(new Property<PackEntity, List<SubPack>>() {
            public List<SubPack> get(PackEntity entity) {
                return entity.resourcePacks;
            }

            public void set(PackEntity entity, List<SubPack> value) {
                entity.resourcePacks = value;
            }
        }).setPropertyName("getResourcePacks").setPropertyState(new Property<PackEntity, PropertyState>() {
            public PropertyState get(PackEntity entity) {
                return entity.resourcePacksState;
            }

            public void set(PackEntity entity, PropertyState state) {
                entity.resourcePacksState = state;
            }
        }).setGenerated(false).setReadOnly(true).setLazy(false).setNullable(true).setUnique(false).setCascadeAction(new CascadeAction[]{CascadeAction.SAVE, CascadeAction.DELETE}).setCardinality(io.requery.meta.Cardinality.ONE_TO_MANY).setMappedAttribute(new io.requery.util.function.Supplier<io.requery.meta.Attribute>() {
            public io.requery.meta.Attribute get() {
                return SubPackEntity.PARENT;
            }
        }).build();
        // Same mapped attribute as RESOURCE_PACKS: both lists point at SubPackEntity.PARENT. The
        // two attributes differ only in their field and property names.
        BEHAVIOR_PACKS = (new io.requery.meta.ListAttributeBuilder("behaviorPacks", List.class, SubPack.class)).setProperty(new Property<PackEntity, List<SubPack>>() {
            public List<SubPack> get(PackEntity entity) {
                return entity.behaviorPacks;
            }

            public void set(PackEntity entity, List<SubPack> value) {
                entity.behaviorPacks = value;
            }
        }).setPropertyName("getBehaviorPacks").setPropertyState(new Property<PackEntity, PropertyState>() {
            public PropertyState get(PackEntity entity) {
                return entity.behaviorPacksState;
            }

            public void set(PackEntity entity, PropertyState state) {
                entity.behaviorPacksState = state;
            }
        }).setGenerated(false).setReadOnly(true).setLazy(false).setNullable(true).setUnique(false).setCascadeAction(new CascadeAction[]{CascadeAction.SAVE, CascadeAction.DELETE}).setCardinality(io.requery.meta.Cardinality.ONE_TO_MANY).setMappedAttribute(new io.requery.util.function.Supplier<io.requery.meta.Attribute>() {
            public io.requery.meta.Attribute get() {
                return SubPackEntity.PARENT;
            }
        }).build();
        // Versions are one-to-many and mapped by VersionEntity.PACK, with the same read-only and
        // cascade settings as the other lists.
        VERSIONS = (new io.requery.meta.ListAttributeBuilder("versionList", List.class, Version.class)).setProperty(new Property<PackEntity, List<Version>>() {
            public List<Version> get(PackEntity entity) {
                return entity.versionList;
            }

            public void set(PackEntity entity, List<Version> value) {
                entity.versionList = value;
            }
        }).setPropertyName("getVersionList").setPropertyState(new Property<PackEntity, PropertyState>() {
            public PropertyState get(PackEntity entity) {
                return entity.versionListState;
            }

            public void set(PackEntity entity, PropertyState state) {
                entity.versionListState = state;
            }
        }).setGenerated(false).setReadOnly(true).setLazy(false).setNullable(true).setUnique(false).setCascadeAction(new CascadeAction[]{CascadeAction.SAVE, CascadeAction.DELETE}).setCardinality(io.requery.meta.Cardinality.ONE_TO_MANY).setMappedAttribute(new io.requery.util.function.Supplier<io.requery.meta.Attribute>() {
            public io.requery.meta.Attribute get() {
                return VersionEntity.PACK;
            }
        }).build();
        // IntProperty adds getInt and setInt so the primitive can move without boxing;
        // set(Integer) unboxes, so a null value throws NullPointerException. ID is the key:
        // generated, read-only and non-nullable.
        ID = (new io.requery.meta.AttributeBuilder("id", Integer.TYPE)).setProperty(new IntProperty<PackEntity>() {
            public Integer get(PackEntity entity) {
                return entity.id;
            }

            public void set(PackEntity entity, Integer value) {
                entity.id = value.intValue();
            }

            public int getInt(PackEntity entity) {
                return entity.id;
            }

            public void setInt(PackEntity entity, int value) {
                entity.id = value;
            }
        }).setPropertyName("getId").setPropertyState(new Property<PackEntity, PropertyState>() {
            public PropertyState get(PackEntity entity) {
                return entity.idState;
            }

            public void set(PackEntity entity, PropertyState state) {
                entity.idState = state;
            }
        }).setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false).buildNumeric();
        // Writable, non-nullable int. It uses the same IntProperty pattern as ID but is neither a
        // key nor generated.
        PRICE = (new io.requery.meta.AttributeBuilder("price", Integer.TYPE)).setProperty(new IntProperty<PackEntity>() {
            public Integer get(PackEntity entity) {
                return entity.price;
            }

            public void set(PackEntity entity, Integer value) {
                entity.price = value.intValue();
            }

            public int getInt(PackEntity entity) {
                return entity.price;
            }

            public void setInt(PackEntity entity, int value) {
                entity.price = value;
            }
        }).setPropertyName("getPrice").setPropertyState(new Property<PackEntity, PropertyState>() {
            public PropertyState get(PackEntity entity) {
                return entity.priceState;
            }

            public void set(PackEntity entity, PropertyState state) {
                entity.priceState = state;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).buildNumeric();
        // Same shape as PRICE; getPackType reads it through proxy.
        PACK_TYPE = (new io.requery.meta.AttributeBuilder("packType", Integer.TYPE)).setProperty(new IntProperty<PackEntity>() {
            public Integer get(PackEntity entity) {
                return entity.packType;
            }

            public void set(PackEntity entity, Integer value) {
                entity.packType = value.intValue();
            }

            public int getInt(PackEntity entity) {
                return entity.packType;
            }

            public void setInt(PackEntity entity, int value) {
                entity.packType = value;
            }
        }).setPropertyName("getPackType").setPropertyState(new Property<PackEntity, PropertyState>() {
            public PropertyState get(PackEntity entity) {
                return entity.packTypeState;
            }

            public void set(PackEntity entity, PropertyState state) {
                entity.packTypeState = state;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).buildNumeric();
        // buildString yields a StringAttribute, which adds string-specific query operators. The
        // column is nullable and writable.
        FILE_NAME = (new io.requery.meta.AttributeBuilder("fileName", String.class)).setProperty(new Property<PackEntity, String>() {
            public String get(PackEntity entity) {
                return entity.fileName;
            }

            public void set(PackEntity entity, String value) {
                entity.fileName = value;
            }
        }).setPropertyName("getFileName").setPropertyState(new Property<PackEntity, PropertyState>() {
            public PropertyState get(PackEntity entity) {
                return entity.fileNameState;
            }

            public void set(PackEntity entity, PropertyState state) {
                entity.fileNameState = state;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString();
        // The "name" column backs getTitle, although the property name string recorded here is
        // "getName".
        NAME = (new io.requery.meta.AttributeBuilder("name", String.class)).setProperty(new Property<PackEntity, String>() {
            public String get(PackEntity entity) {
                return entity.name;
            }

            public void set(PackEntity entity, String value) {
                entity.name = value;
            }
        }).setPropertyName("getName").setPropertyState(new Property<PackEntity, PropertyState>() {
            public PropertyState get(PackEntity entity) {
                return entity.nameState;
            }

            public void set(PackEntity entity, PropertyState state) {
                entity.nameState = state;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString();
        // Description is a nullable string column, like FILE_NAME and NAME.
        DESCRIPTION = (new io.requery.meta.AttributeBuilder("description", String.class)).setProperty(new Property<PackEntity, String>() {
            public String get(PackEntity entity) {
                return entity.description;
            }

            public void set(PackEntity entity, String value) {
                entity.description = value;
            }
        }).setPropertyName("getDescription").setPropertyState(new Property<PackEntity, PropertyState>() {
            public PropertyState get(PackEntity entity) {
                return entity.descriptionState;
            }

            public void set(PackEntity entity, PropertyState state) {
                entity.descriptionState = state;
            }
        }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString();
        // TYPE receives every attribute constant, so each must be assigned above this line; a
        // constant assigned later would be passed in as null. The factory creates instances with
        // the no-arg constructor.
        TYPE = (new TypeBuilder(PackEntity.class, "Pack")).setBaseType(Pack.class).setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false).setFactory(new io.requery.util.function.Supplier<PackEntity>() {
            // The factory returns a fresh entity whose constructor has already bound a new proxy
            // to TYPE.
            public PackEntity get() {
                return new PackEntity();
            }
        }).setProxyProvider(new io.requery.util.function.Function<PackEntity, io.requery.proxy.EntityProxy<PackEntity>>() {
            // The proxy provider gives requery each instance's own proxy, the same object the
            // getters and equals use.
            public io.requery.proxy.EntityProxy<PackEntity> apply(PackEntity entity) {
                return entity.proxy;
            }
        }).addAttribute(LINKS).addAttribute(PRICE).addAttribute(DESCRIPTION).addAttribute(VERSIONS).addAttribute(BEHAVIOR_PACKS).addAttribute(ID).addAttribute(RESOURCE_PACKS).addAttribute(FILE_NAME).addAttribute(PACK_TYPE).addAttribute(CATEGORIES).addAttribute(NAME).build();
        // createFromParcel reads PARCELER only when it is called, so PARCELER may be assigned
        // after CREATOR. newArray returns an array of nulls, as the Parcelable contract expects.
        CREATOR = (new Parcelable.Creator<PackEntity>() {
            @Override
            public PackEntity createFromParcel(Parcel source) {
                // All reading is left to PARCELER, which rebuilds a PackEntity from what
                // writeToParcel wrote.
                return PackEntity.PARCELER.readFromParcel(source);
            }

            @Override
            public PackEntity[] newArray(int size) {
                return new PackEntity[size];
            }
        });
        // Built from TYPE, so it has to stay below TYPE's assignment; moving it up would pass
        // null.
        PARCELER = new io.requery.android.EntityParceler<>(TYPE);
    }

    public PackEntity() {
        // Every instance, including those made by TYPE's factory, gets its own proxy bound
        // to TYPE. The static block has finished before any constructor runs.
        this.proxy = new io.requery.proxy.EntityProxy<>(this, TYPE);
    }
}

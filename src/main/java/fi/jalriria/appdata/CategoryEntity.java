/*
 * Describes the Category entity to the requery library. Each static attribute gives requery get,
 * set and state access to one private field, TYPE groups the attributes with a factory and the
 * per-instance proxy, and PARCELER reuses TYPE to move instances through Android parcels.
 * Equality, hashing, text and parceling all delegate to the proxy or the parceler instead of
 * reading fields directly. Static fields initialize in textual order, so each one is declared
 * below the ones it uses.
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

public class CategoryEntity implements Parcelable, Category {
    /**
     * Primary key column "id", generated by the database and read-only, so it is assigned on
     * insert and not by callers. The IntProperty adds getInt and setInt so requery can move the
     * value as a primitive int without boxing; because the field is a primitive, a null passed to
     * the boxed set fails with a NullPointerException when unboxed.
     */
    public static final NumericAttribute<CategoryEntity, Integer> ID = new io.requery.meta.AttributeBuilder<CategoryEntity, Integer>("id", int.class)
            .setProperty(new IntProperty<CategoryEntity>() {
        @Override
        public Integer get(CategoryEntity entity) {
            return entity.id;
        }

        @Override
        public void set(CategoryEntity entity, Integer value) {
            entity.id = value;
        }

        @Override
        public int getInt(CategoryEntity entity) {
            return entity.id;
        }

        @Override
        public void setInt(CategoryEntity entity, int value) {
            entity.id = value;
        }
    }).setPropertyName("getId").setPropertyState(new Property<CategoryEntity, PropertyState>() {
        @Override
        public PropertyState get(CategoryEntity entity) {
            return entity.idState;
        }

        @Override
        public void set(CategoryEntity entity, PropertyState state) {
            entity.idState = state;
        }
    }).setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false).buildNumeric();
    /**
     * Many-to-many link to Pack through CategoryLink (the PackCategory table), with SAVE as its action.
     * PackEntity.CATEGORIES is the opposite side.
     */
    public static final io.requery.meta.Attribute<CategoryEntity, List<Pack>> PACKS = new io.requery.meta.ListAttributeBuilder<CategoryEntity, List<Pack>, Pack>("packs", List.class,
            Pack.class).setProperty(new Property<CategoryEntity, List<Pack>>() {
        @Override
        public List<Pack> get(CategoryEntity entity) {
            return entity.packs;
        }

        @Override
        public void set(CategoryEntity entity, List<Pack> value) {
            entity.packs = value;
        }
    }).setPropertyName("getPacks").setPropertyState(new Property<CategoryEntity, PropertyState>() {
        @Override
        public PropertyState get(CategoryEntity entity) {
            return entity.packsState;
        }

        @Override
        public void set(CategoryEntity entity, PropertyState state) {
            entity.packsState = state;
        }
    }).setGenerated(false).setReadOnly(true).setLazy(false).setNullable(true).setUnique(false).setCascadeAction(new CascadeAction[]{CascadeAction.SAVE}).setCardinality(io.requery.meta.Cardinality.MANY_TO_MANY)
            .setReferencedClass(CategoryLink.class).setMappedAttribute(new io.requery.util.function.Supplier() {
        @Override
        public io.requery.meta.Attribute get() {
            return PackEntity.CATEGORIES;
        }
    }).build();
    /**
     * Plain nullable "name" column with no uniqueness rule, so two categories may share a name or
     * have none.
     */
    public static final StringAttribute<CategoryEntity, String> NAME = new io.requery.meta.AttributeBuilder<CategoryEntity, String>("name", String.class)
            .setProperty(new Property<CategoryEntity, String>() {
        @Override
        public String get(CategoryEntity entity) {
            return entity.name;
        }

        @Override
        public void set(CategoryEntity entity, String value) {
            entity.name = value;
        }
    }).setPropertyName("getName").setPropertyState(new Property<CategoryEntity, PropertyState>() {
        @Override
        public PropertyState get(CategoryEntity entity) {
            return entity.nameState;
        }

        @Override
        public void set(CategoryEntity entity, PropertyState state) {
            entity.nameState = state;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString();
    /**
     * Entity type named "Category" with Category as its base type. The factory gives requery a
     * blank instance to fill when it loads a row, and the proxy provider returns the proxy that
     * each instance built for itself. ID, PACKS and NAME must already be set when this runs, which
     * their position above ensures.
     */
    public static final Type<CategoryEntity> TYPE = new TypeBuilder<>(CategoryEntity.class, "Category").setBaseType(Category.class).setCacheable(true)
            .setImmutable(false).setReadOnly(false).setStateless(false).setView(false).setFactory(new io.requery.util.function.Supplier() {
        @Override
        public CategoryEntity get() {
            return new CategoryEntity();
        }
    }).setProxyProvider(new io.requery.util.function.Function<CategoryEntity, io.requery.proxy.EntityProxy<CategoryEntity>>() {
        @Override
        public io.requery.proxy.EntityProxy<CategoryEntity> apply(CategoryEntity entity) {
            return entity.proxy;
        }
    }).addAttribute(CategoryEntity.ID).addAttribute(CategoryEntity.PACKS).addAttribute(CategoryEntity.NAME).build();
    /**
     * Android recreates instances through this creator, and reading is delegated to PARCELER so
     * that the layout matches what writeToParcel wrote.
     */
    public static final Parcelable.Creator<CategoryEntity> CREATOR = new Parcelable.Creator<CategoryEntity>() {
        @Override
        public CategoryEntity createFromParcel(Parcel parcel) {
            return CategoryEntity.PARCELER.readFromParcel(parcel);
        }

        @Override
        public CategoryEntity[] newArray(int size) {
            return new CategoryEntity[size];
        }
    };
    /**
     * Must stay below TYPE, because a parceler initialized above it would receive a null type.
     */
    static final io.requery.android.EntityParceler<CategoryEntity> PARCELER = new io.requery.android.EntityParceler<>(CategoryEntity.TYPE);
    /**
     * Load and change state for each attribute, read and written by requery through the state
     * accessors given to each attribute.
     */
    private PropertyState idState;
    private PropertyState packsState;
    private PropertyState nameState;
    private int id;
    private List<Pack> packs;
    private String name;
    /**
     * Built with each instance from TYPE, which is already initialized by then. Transient keeps it
     * out of Java serialization, and every delegating method below relies on it.
     */
    private final transient io.requery.proxy.EntityProxy<CategoryEntity> proxy = new io.requery.proxy.EntityProxy<>(this, CategoryEntity.TYPE);

    /**
     * Two entities are equal when their proxies are equal, and hashCode uses the same proxy, so
     * the two agree for sets and maps.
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

    /**
     * flags is ignored, and the parceler writes the values described by TYPE's attributes.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        PARCELER.writeToParcel(this, parcel);
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}

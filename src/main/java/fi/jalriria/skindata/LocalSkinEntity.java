/*
 * Persisted local-skin record with a generated int id and a nullable file path, described to
 * requery by static metadata. ID and PATH read and write the private fields directly and keep a
 * PropertyState for each. TYPE combines them with a factory and a proxy provider. The public
 * getter and setter go through the per-instance EntityProxy, so the store sees every change, and
 * parceling is delegated to an EntityParceler built from TYPE.
 */
package fi.jalriria.skindata;

import android.os.Parcel;
import android.os.Parcelable;

import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Supplier;
import io.requery.meta.NumericAttribute;
import io.requery.meta.StringAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;

public class LocalSkinEntity implements Parcelable, LocalSkin {
    /**
     * Key column, generated, read-only and non-null: the store assigns the id on insert, and no
     * public setter for it exists.
     */
    public static final NumericAttribute<LocalSkinEntity, Integer> ID = new io.requery.meta.AttributeBuilder<LocalSkinEntity, Integer>("id", int.class)
            .setProperty(new IntProperty<LocalSkinEntity>() {
        @Override
        public Integer get(LocalSkinEntity entity) {
            return entity.id;
        }

        @Override
        public void set(LocalSkinEntity entity, Integer value) {
            entity.id = value;
        }

        @Override
        public int getInt(LocalSkinEntity entity) {
            return entity.id;
        }

        @Override
        public void setInt(LocalSkinEntity entity, int value) {
            entity.id = value;
        }
    }).setPropertyName("getId").setPropertyState(new Property<LocalSkinEntity, PropertyState>() {
        @Override
        public PropertyState get(LocalSkinEntity entity) {
            return entity.idState;
        }

        @Override
        public void set(LocalSkinEntity entity, PropertyState state) {
            entity.idState = state;
        }
    }).setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false).buildNumeric();

    /**
     * Nullable and not unique, so several rows may share a path; SkinListFragment deletes by PATH
     * equality, which removes all of them.
     */
    public static final StringAttribute<LocalSkinEntity, String> PATH = new io.requery.meta.AttributeBuilder<LocalSkinEntity, String>("path", String.class)
            .setProperty(new Property<LocalSkinEntity, String>() {
        @Override
        public String get(LocalSkinEntity entity) {
            return entity.path;
        }

        @Override
        public void set(LocalSkinEntity entity, String value) {
            entity.path = value;
        }
    }).setPropertyName("getPath").setPropertyState(new Property<LocalSkinEntity, PropertyState>() {
        @Override
        public PropertyState get(LocalSkinEntity entity) {
            return entity.pathState;
        }

        @Override
        public void set(LocalSkinEntity entity, PropertyState state) {
            entity.pathState = state;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString();

    /**
     * The base type LocalSkin lets queries written against LocalSkin.class, such as those in
     * SkinListFragment, resolve to this entity.
     */
    public static final Type<LocalSkinEntity> TYPE = new TypeBuilder<>(LocalSkinEntity.class, "LocalSkin").setBaseType(LocalSkin.class).setCacheable(true)
            .setImmutable(false).setReadOnly(false).setStateless(false).setView(false).setFactory(new Supplier<LocalSkinEntity>() {
        @Override
        public LocalSkinEntity get() {
            return new LocalSkinEntity();
        }
    }).setProxyProvider(new io.requery.util.function.Function<LocalSkinEntity, EntityProxy<LocalSkinEntity>>() {
        @Override
        public EntityProxy<LocalSkinEntity> apply(LocalSkinEntity entity) {
            return entity.proxy;
        }
    }).addAttribute((io.requery.meta.Attribute) LocalSkinEntity.PATH).addAttribute((io.requery.meta.Attribute) LocalSkinEntity.ID).build();

    public static final Parcelable.Creator<LocalSkinEntity> CREATOR = new Parcelable.Creator<LocalSkinEntity>() {
        @Override
        public LocalSkinEntity createFromParcel(Parcel parcel) {
            return LocalSkinEntity.PARCELER.readFromParcel(parcel);
        }

        @Override
        public LocalSkinEntity[] newArray(int size) {
            return new LocalSkinEntity[size];
        }
    };

    /**
     * Declared after TYPE because static fields initialize in textual order; placed earlier, it
     * would receive a null TYPE.
     */
    static final io.requery.android.EntityParceler<LocalSkinEntity> PARCELER = new io.requery.android.EntityParceler<>(LocalSkinEntity.TYPE);

    private PropertyState idState;
    private PropertyState pathState;
    private int id;
    private String path;
    /**
     * Built from the static TYPE, which is already set before any instance exists.
     */
    private final transient EntityProxy<LocalSkinEntity> proxy = new EntityProxy<>(this, LocalSkinEntity.TYPE);

    /**
     * Reads through the proxy rather than the field, so the proxy's state handling applies.
     */
    public String getPath() {
        return proxy.get(PATH);
    }

    @Override
    public void setPath(String path) {
        proxy.set(PATH, path);
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hashing are delegated to the proxy, so two instances compare by the
        // attribute values it holds.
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

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        PARCELER.writeToParcel(this, parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

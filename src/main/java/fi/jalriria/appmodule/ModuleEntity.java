/*
 * Defines a requery entity for a module record with a generated id, an optional name and a
 * required version, and makes it Parcelable. Static attributes map each column to a private field
 * and its state slot. TYPE combines them into the model entry named "Module", and PARCELER uses
 * TYPE to write instances to a Parcel and read them back. The setters and getVersion go through
 * the per-instance proxy, so requery tracks which properties have changed.
 */
package fi.jalriria.appmodule;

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

public class ModuleEntity implements Parcelable, Module {
    /**
     * Primary key "id" is generated and read-only; the int accessors avoid boxing when requery
     * copies the value.
     */
    public static final NumericAttribute<ModuleEntity, Integer> ID = new io.requery.meta.AttributeBuilder<ModuleEntity, Integer>("id", int.class)
            .setProperty(new IntProperty<ModuleEntity>() {
        @Override
        public Integer get(ModuleEntity entity) {
            return entity.moduleId;
        }

        @Override
        public void set(ModuleEntity entity, Integer value) {
            entity.moduleId = value;
        }

        @Override
        public int getInt(ModuleEntity entity) {
            return entity.moduleId;
        }

        @Override
        public void setInt(ModuleEntity entity, int value) {
            entity.moduleId = value;
        }
    }).setPropertyName("getId").setPropertyState(new Property<ModuleEntity, PropertyState>() {
        @Override
        public PropertyState get(ModuleEntity entity) {
            return entity.idState;
        }

        @Override
        public void set(ModuleEntity entity, PropertyState state) {
            entity.idState = state;
        }
    }).setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false).buildNumeric();
    /**
     * Nullable "name" column. buildString yields a StringAttribute, which offers string
     * comparisons in queries.
     */
    public static final StringAttribute<ModuleEntity, String> NAME = new io.requery.meta.AttributeBuilder<ModuleEntity, String>("name", String.class)
            .setProperty(new Property<ModuleEntity, String>() {
        @Override
        public String get(ModuleEntity entity) {
            return entity.moduleName;
        }

        @Override
        public void set(ModuleEntity entity, String value) {
            entity.moduleName = value;
        }
    }).setPropertyName("getName").setPropertyState(new Property<ModuleEntity, PropertyState>() {
        @Override
        public PropertyState get(ModuleEntity entity) {
            return entity.nameState;
        }

        @Override
        public void set(ModuleEntity entity, PropertyState state) {
            entity.nameState = state;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString();
    /**
     * Non-nullable "version" column, backed by a primitive int field and read by getVersion.
     */
    public static final NumericAttribute<ModuleEntity, Integer> VERSION = new io.requery.meta.AttributeBuilder<ModuleEntity, Integer>("version", int.class)
            .setProperty(new IntProperty<ModuleEntity>() {
        @Override
        public Integer get(ModuleEntity entity) {
            return entity.moduleVersion;
        }

        @Override
        public void set(ModuleEntity entity, Integer value) {
            entity.moduleVersion = value;
        }

        @Override
        public int getInt(ModuleEntity entity) {
            return entity.moduleVersion;
        }

        @Override
        public void setInt(ModuleEntity entity, int value) {
            entity.moduleVersion = value;
        }
    }).setPropertyName("getVersion").setPropertyState(new Property<ModuleEntity, PropertyState>() {
        @Override
        public PropertyState get(ModuleEntity entity) {
            return entity.versionState;
        }

        @Override
        public void set(ModuleEntity entity, PropertyState state) {
            entity.versionState = state;
        }
    }).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(false).setUnique(false).buildNumeric();
    /**
     * Model entry named "Module" with Module as its base type; the factory and proxy provider let
     * requery create instances and reach each one's proxy.
     */
    public static final Type<ModuleEntity> TYPE = new TypeBuilder<>(ModuleEntity.class, "Module").setBaseType(Module.class).setCacheable(true).setImmutable(false)
            .setReadOnly(false).setStateless(false).setView(false).setFactory(new Supplier() {
        @Override
        public Object get() {
            return new ModuleEntity();
        }
    }).setProxyProvider(new io.requery.util.function.Function<ModuleEntity, EntityProxy<ModuleEntity>>() {
        @Override
        public EntityProxy<ModuleEntity> apply(ModuleEntity entity) {
            return entity.proxy;
        }
    }).addAttribute(ModuleEntity.VERSION).addAttribute(ModuleEntity.ID)
            .addAttribute(ModuleEntity.NAME).build();
    /**
     * Android's unparcelling entry point, which delegates to PARCELER so that reading mirrors
     * writeToParcel.
     */
    public static final Parcelable.Creator<ModuleEntity> CREATOR = new Parcelable.Creator<ModuleEntity>() {
        @Override
        public ModuleEntity createFromParcel(Parcel parcel) {
            return ModuleEntity.PARCELER.readFromParcel(parcel);
        }

        @Override
        public ModuleEntity[] newArray(int size) {
            return new ModuleEntity[size];
        }
    };
    /**
     * Must stay below TYPE: static fields initialise in source order, and placing it earlier would
     * pass a null type. CREATOR may sit above it because it reads PARCELER only inside a method
     * call.
     */
    static final io.requery.android.EntityParceler<ModuleEntity> PARCELER = new io.requery.android.EntityParceler<>(ModuleEntity.TYPE);
    private PropertyState idState;
    private PropertyState nameState;
    private PropertyState versionState;
    private int moduleId;
    private String moduleName;
    private int moduleVersion;
    /**
     * Each instance's change tracker, created from the already initialised TYPE and kept out of
     * Java serialization.
     */
    private final transient EntityProxy<ModuleEntity> proxy = new EntityProxy<>(this, ModuleEntity.TYPE);

    public int getVersion() {
        // Reads through the proxy, so requery can supply the value for a loaded entity; the
        // Integer is then unboxed to int.
        return proxy.get(VERSION);
    }

    /**
     * Both setters write through the proxy, which marks the property modified so the next update
     * includes it; writing the fields directly would not.
     */
    public void setName(String name) {
        proxy.set(NAME, name);
    }

    public void setVersion(int version) {
        proxy.set(VERSION, version);
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hashCode both come from the proxy, which keeps them consistent with each
        // other.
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

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Delegates to PARCELER, which writes the entity using TYPE's attributes; CREATOR reads it
        // back the same way.
        PARCELER.writeToParcel(this, parcel);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}

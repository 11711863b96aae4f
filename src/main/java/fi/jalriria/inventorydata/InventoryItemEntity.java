package fi.jalriria.inventorydata;

import android.os.Parcel;
import android.os.Parcelable;

import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;
import io.requery.util.function.Supplier;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.NumericAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;

/**
 * Four int attributes are described by static metadata and collected into TYPE. The setters hand
 * values to proxy rather than assigning the fields directly.
 */
public class InventoryItemEntity implements Parcelable, InventoryItem {
    /**
     * One state slot per attribute. Each is read and written by the property-state accessor in that
     * attribute's metadata.
     */
    private PropertyState idState;

    private PropertyState itemIdState;

    private PropertyState itemTypeState;

    private PropertyState countState;

    /**
     * Plain backing fields. The value accessors in the attributes below read and write these fields
     * directly, bypassing proxy.
     */
    private int id;

    private int itemId;

    private int itemType;

    private int count;

    /**
     * Each setter boxes its int and passes it to proxy keyed by the attribute constant.
     */
    public void setItemId(int itemId) {
        proxy.set(ITEM_ID, Integer.valueOf(itemId));
    }

    public void setItemType(int itemType) {
        proxy.set(ITEM_TYPE, Integer.valueOf(itemType));
    }

    public int getCount() {
        return proxy.get(COUNT);
    }

    public void setCount(int count) {
        proxy.set(COUNT, Integer.valueOf(count));
    }

    // Each attribute gets a value accessor, its property name and an accessor for its property state.
    public static final NumericAttribute<InventoryItemEntity, Integer> ID =
            new AttributeBuilder<InventoryItemEntity, Integer>("id", int.class)
                    .setProperty(new IntProperty<InventoryItemEntity>() {
                        @Override
                        public Integer get(InventoryItemEntity entity) {
                            return entity.id;
                        }

                        // Assigning a null Integer here throws NullPointerException on unboxing.
                        // The same applies to the other three attributes.
                        @Override
                        public void set(InventoryItemEntity entity, Integer value) {
                            entity.id = value;
                        }

                        // The primitive get/set pair avoids boxing. It must touch the same field
                        // as the boxed pair above, or the two paths would disagree.
                        @Override
                        public int getInt(InventoryItemEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void setInt(InventoryItemEntity entity, int value) {
                            entity.id = value;
                        }
                    })
                     .setPropertyName("getId")
                     .setPropertyState(new Property<InventoryItemEntity, PropertyState>() {
                         // This accessor exposes idState. The other attributes repeat this
                         // pattern, each with its own state field.
                         @Override
                         public PropertyState get(InventoryItemEntity entity) {
                             return entity.idState;
                         }

                         @Override
                         public void set(InventoryItemEntity entity, PropertyState state) {
                             entity.idState = state;
                         }
                     })
                     .setKey(true)
                     .setGenerated(true)
                     .setReadOnly(true)
                     .setLazy(false)
                     .setNullable(false)
                     .setUnique(false)
                     .buildNumeric();

    /**
     * Same shape as ID. ID alone calls setKey(true) and sets generated and read-only true; the other
     * three attributes pass false to setGenerated and setReadOnly.
     */
    public static final NumericAttribute<InventoryItemEntity, Integer> ITEM_ID =
            new AttributeBuilder<InventoryItemEntity, Integer>("itemId", int.class)
                    .setProperty(new IntProperty<InventoryItemEntity>() {
                        @Override
                        public Integer get(InventoryItemEntity entity) {
                            return entity.itemId;
                        }

                        @Override
                        public void set(InventoryItemEntity entity, Integer value) {
                            entity.itemId = value;
                        }

                        @Override
                        public int getInt(InventoryItemEntity entity) {
                            return entity.itemId;
                        }

                        @Override
                        public void setInt(InventoryItemEntity entity, int value) {
                            entity.itemId = value;
                        }
                    })
                     .setPropertyName("getItemId")
                     .setPropertyState(new Property<InventoryItemEntity, PropertyState>() {
                         @Override
                         public PropertyState get(InventoryItemEntity entity) {
                             return entity.itemIdState;
                         }

                         @Override
                         public void set(InventoryItemEntity entity, PropertyState state) {
                             entity.itemIdState = state;
                         }
                     })
                     .setGenerated(false)
                     .setReadOnly(false)
                     .setLazy(false)
                     .setNullable(false)
                     .setUnique(false)
                     .buildNumeric();

    /**
     * Every accessor here must use itemType and itemTypeState. Copying from a neighbour and
     * leaving the old field would store values under the wrong attribute.
     */
    public static final NumericAttribute<InventoryItemEntity, Integer> ITEM_TYPE =
            new AttributeBuilder<InventoryItemEntity, Integer>("itemType", int.class)
                    .setProperty(new IntProperty<InventoryItemEntity>() {
                        @Override
                        public Integer get(InventoryItemEntity entity) {
                            return entity.itemType;
                        }

                        @Override
                        public void set(InventoryItemEntity entity, Integer value) {
                            entity.itemType = value;
                        }

                        @Override
                        public int getInt(InventoryItemEntity entity) {
                            return entity.itemType;
                        }

                        @Override
                        public void setInt(InventoryItemEntity entity, int value) {
                            entity.itemType = value;
                        }
                    })
                     .setPropertyName("getItemType")
                     .setPropertyState(new Property<InventoryItemEntity, PropertyState>() {
                         @Override
                         public PropertyState get(InventoryItemEntity entity) {
                             return entity.itemTypeState;
                         }

                         @Override
                         public void set(InventoryItemEntity entity, PropertyState state) {
                             entity.itemTypeState = state;
                         }
                     })
                     .setGenerated(false)
                     .setReadOnly(false)
                     .setLazy(false)
                     .setNullable(false)
                     .setUnique(false)
                     .buildNumeric();

    public static final NumericAttribute<InventoryItemEntity, Integer> COUNT =
            new AttributeBuilder<InventoryItemEntity, Integer>("count", int.class)
                    .setProperty(new IntProperty<InventoryItemEntity>() {
                        @Override
                        public Integer get(InventoryItemEntity entity) {
                            return entity.count;
                        }

                        @Override
                        public void set(InventoryItemEntity entity, Integer value) {
                            entity.count = value;
                        }

                        @Override
                        public int getInt(InventoryItemEntity entity) {
                            return entity.count;
                        }

                        @Override
                        public void setInt(InventoryItemEntity entity, int value) {
                            entity.count = value;
                        }
                    })
                     .setPropertyName("getCount")
                     .setPropertyState(new Property<InventoryItemEntity, PropertyState>() {
                         @Override
                         public PropertyState get(InventoryItemEntity entity) {
                             return entity.countState;
                         }

                         @Override
                         public void set(InventoryItemEntity entity, PropertyState state) {
                             entity.countState = state;
                         }
                     })
                     .setGenerated(false)
                     .setReadOnly(false)
                     .setLazy(false)
                     .setNullable(false)
                     .setUnique(false)
                     .buildNumeric();

    /**
     * TYPE must be declared after the four attributes it registers. Static initializers run in
     * textual order, and Java rejects forward references to them. proxy is built from TYPE,
     * so TYPE has to be set before any entity is constructed.
     */
    public static final Type<InventoryItemEntity> TYPE = new TypeBuilder<>(InventoryItemEntity.class, "InventoryItem")
        .setBaseType(InventoryItem.class)
        .setCacheable(true)
        .setImmutable(false)
        .setReadOnly(false)
        .setStateless(false)
        .setView(false)
        .setFactory(new Supplier() {
            // Each call returns a new entity, and that entity's proxy is bound to it.
            public InventoryItemEntity createInstance() {
                return new InventoryItemEntity();
            }

            @Override
            public Object get() {
                return createInstance();
            }
        })
        .setProxyProvider(new io.requery.util.function.Function<InventoryItemEntity, EntityProxy<InventoryItemEntity>>() {
            // Returns the entity's existing proxy, the same object its setters write
            // through.
            public EntityProxy<InventoryItemEntity> apply(InventoryItemEntity entity) {
                return entity.proxy;
            }
        })
        .addAttribute(ITEM_ID).addAttribute(COUNT).addAttribute(ID).addAttribute(ITEM_TYPE)
        .build();

    /**
     * One per instance, built with this and TYPE. transient only affects Java serialization;
     * parcels go through PARCELER.
     */
    private final transient EntityProxy<InventoryItemEntity> proxy = new EntityProxy<InventoryItemEntity>(this, TYPE);

    /**
     * equals and hashCode both defer to proxy, which keeps them consistent with each other.
     * null and objects of other classes are never equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof InventoryItemEntity && ((InventoryItemEntity) o).proxy.equals(proxy);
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
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reading and writing both go through PARCELER, so the parcel format is defined by
     * one object.
     */
    public static final Creator<InventoryItemEntity> CREATOR = new Creator<InventoryItemEntity>() {
        @Override
        public InventoryItemEntity createFromParcel(Parcel source) {
            return PARCELER.readFromParcel(source);
        }

        // Returns an array of nulls, as the Parcelable contract expects.
        @Override
        public InventoryItemEntity[] newArray(int size) {
            return new InventoryItemEntity[size];
        }
    };

    /**
     * Built from TYPE, so it must come after TYPE. CREATOR uses it only when called, so CREATOR
     * can be declared first.
     */
    static final io.requery.android.EntityParceler<InventoryItemEntity> PARCELER =
            new io.requery.android.EntityParceler<InventoryItemEntity>(TYPE);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        PARCELER.writeToParcel(this, dest);
    }
}

package fi.jalriria.inventorydata;

import android.os.Parcel;
import android.os.Parcelable;

import io.requery.d.i;
import io.requery.d.n;
import io.requery.d.w;
import io.requery.d.y;
import io.requery.f.a.d;
import io.requery.meta.a_2;
import io.requery.meta.b;
import io.requery.meta.o;
import io.requery.meta.t;
import io.requery.meta.u;

/**
 * Four int attributes are described by static metadata and collected into TYPE. The setters hand
 * values to stateHolder rather than assigning the fields directly.
 */
public class InventoryItemEntity implements Parcelable, InventoryItem {
    /**
     * One state slot per attribute. Each is read and written by the matching w accessor in that
     * attribute's metadata.
     */
    private y idState;

    private y itemIdState;

    private y itemTypeState;

    private y countState;

    /**
     * Plain backing fields. The n accessors below read and write these fields directly, bypassing
     * stateHolder.
     */
    private int id;

    private int itemId;

    private int itemType;

    private int count;

    /**
     * Each setter boxes its int and passes it to stateHolder keyed by the attribute constant.
     */
    public void setItemId(int itemId) {
        stateHolder.a(ITEM_ID, Integer.valueOf(itemId));
    }

    public void setItemType(int itemType) {
        stateHolder.a(ITEM_TYPE, Integer.valueOf(itemType));
    }

    public int getCount() {
        return stateHolder.a(COUNT);
    }

    public void setCount(int count) {
        stateHolder.a(COUNT, Integer.valueOf(count));
    }

    // Each attribute gets a value accessor, its property name and an accessor for its property state.
    public static final o<InventoryItemEntity, Integer> ID =
            new b<InventoryItemEntity, Integer>("id", int.class)
                    .a(new n<InventoryItemEntity>() {
                        @Override
                        public Integer a(InventoryItemEntity entity) {
                            return entity.id;
                        }

                        // Assigning a null Integer here throws NullPointerException on unboxing.
                        // The same applies to the other three attributes.
                        @Override
                        public void a(InventoryItemEntity entity, Integer value) {
                            entity.id = value;
                        }

                        // The primitive get/set pair avoids boxing. It must touch the same field
                        // as the boxed pair above, or the two paths would disagree.
                        @Override
                        public int b(InventoryItemEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void a(InventoryItemEntity entity, int value) {
                            entity.id = value;
                        }
                    })
                     .b("getId")
                     .b(new w<InventoryItemEntity, y>() {
                         // This accessor exposes idState. The other attributes repeat this
                         // pattern, each with its own state field.
                         @Override
                         public y a(InventoryItemEntity entity) {
                             return entity.idState;
                         }

                         @Override
                         public void a(InventoryItemEntity entity, y state) {
                             entity.idState = state;
                         }
                     })
                     .d(true)
                     .b(true)
                     .c(true)
                     .e(false)
                     .f(false)
                     .g(false)
                     .K();

    /**
     * Same shape as ID. ID alone calls d(true) and sets b and c true; the other three attributes
     * pass false to b and c.
     */
    public static final o<InventoryItemEntity, Integer> ITEM_ID =
            new b<InventoryItemEntity, Integer>("itemId", int.class)
                    .a(new n<InventoryItemEntity>() {
                        @Override
                        public Integer a(InventoryItemEntity entity) {
                            return entity.itemId;
                        }

                        @Override
                        public void a(InventoryItemEntity entity, Integer value) {
                            entity.itemId = value;
                        }

                        @Override
                        public int b(InventoryItemEntity entity) {
                            return entity.itemId;
                        }

                        @Override
                        public void a(InventoryItemEntity entity, int value) {
                            entity.itemId = value;
                        }
                    })
                     .b("getItemId")
                     .b(new w<InventoryItemEntity, y>() {
                         @Override
                         public y a(InventoryItemEntity entity) {
                             return entity.itemIdState;
                         }

                         @Override
                         public void a(InventoryItemEntity entity, y state) {
                             entity.itemIdState = state;
                         }
                     })
                     .b(false)
                     .c(false)
                     .e(false)
                     .f(false)
                     .g(false)
                     .K();

    /**
     * Every accessor here must use itemType and itemTypeState. Copying from a neighbour and
     * leaving the old field would store values under the wrong attribute.
     */
    public static final o<InventoryItemEntity, Integer> ITEM_TYPE =
            new b<InventoryItemEntity, Integer>("itemType", int.class)
                    .a(new n<InventoryItemEntity>() {
                        @Override
                        public Integer a(InventoryItemEntity entity) {
                            return entity.itemType;
                        }

                        @Override
                        public void a(InventoryItemEntity entity, Integer value) {
                            entity.itemType = value;
                        }

                        @Override
                        public int b(InventoryItemEntity entity) {
                            return entity.itemType;
                        }

                        @Override
                        public void a(InventoryItemEntity entity, int value) {
                            entity.itemType = value;
                        }
                    })
                     .b("getItemType")
                     .b(new w<InventoryItemEntity, y>() {
                         @Override
                         public y a(InventoryItemEntity entity) {
                             return entity.itemTypeState;
                         }

                         @Override
                         public void a(InventoryItemEntity entity, y state) {
                             entity.itemTypeState = state;
                         }
                     })
                     .b(false)
                     .c(false)
                     .e(false)
                     .f(false)
                     .g(false)
                     .K();

    public static final o<InventoryItemEntity, Integer> COUNT =
            new b<InventoryItemEntity, Integer>("count", int.class)
                    .a(new n<InventoryItemEntity>() {
                        @Override
                        public Integer a(InventoryItemEntity entity) {
                            return entity.count;
                        }

                        @Override
                        public void a(InventoryItemEntity entity, Integer value) {
                            entity.count = value;
                        }

                        @Override
                        public int b(InventoryItemEntity entity) {
                            return entity.count;
                        }

                        @Override
                        public void a(InventoryItemEntity entity, int value) {
                            entity.count = value;
                        }
                    })
                     .b("getCount")
                     .b(new w<InventoryItemEntity, y>() {
                         @Override
                         public y a(InventoryItemEntity entity) {
                             return entity.countState;
                         }

                         @Override
                         public void a(InventoryItemEntity entity, y state) {
                             entity.countState = state;
                         }
                     })
                     .b(false)
                     .c(false)
                     .e(false)
                     .f(false)
                     .g(false)
                     .K();

    /**
     * TYPE must be declared after the four attributes it registers. Static initializers run in
     * textual order, and Java rejects forward references to them. stateHolder is built from TYPE,
     * so TYPE has to be set before any entity is constructed.
     */
    public static final t<InventoryItemEntity> TYPE = new u<>(InventoryItemEntity.class, "InventoryItem")
        .a(InventoryItem.class)
        .a(true)
        .b(false)
        .c(false)
        .d(false)
        .e(false)
        .a(new d() {
            // Each call returns a new entity, and that entity's stateHolder is bound to it.
            public InventoryItemEntity createInstance() {
                return new InventoryItemEntity();
            }

            @Override
            public Object b() {
                return createInstance();
            }
        })
        .a(new io.requery.f.a.b<InventoryItemEntity, i<InventoryItemEntity>>() {
            // Returns the entity's existing stateHolder, the same object its setters write
            // through.
            public i<InventoryItemEntity> a(InventoryItemEntity entity) {
                return entity.stateHolder;
            }
        })
        .a((a_2) ITEM_ID).a((a_2) COUNT).a((a_2) ID).a((a_2) ITEM_TYPE)
        .t();

    /**
     * One per instance, built with this and TYPE. transient only affects Java serialization;
     * parcels go through PARCELABLE_HELPER.
     */
    private final transient i<InventoryItemEntity> stateHolder = new i<InventoryItemEntity>(this, TYPE);

    /**
     * equals and hashCode both defer to stateHolder, which keeps them consistent with each other.
     * null and objects of other classes are never equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof InventoryItemEntity && ((InventoryItemEntity) o).stateHolder.equals(stateHolder);
    }

    @Override
    public int hashCode() {
        return stateHolder.hashCode();
    }

    @Override
    public String toString() {
        return stateHolder.toString();
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reading and writing both go through PARCELABLE_HELPER, so the parcel format is defined by
     * one object.
     */
    public static final Creator<InventoryItemEntity> CREATOR = new Creator<InventoryItemEntity>() {
        @Override
        public InventoryItemEntity createFromParcel(Parcel source) {
            return PARCELABLE_HELPER.a(source);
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
    static final io.requery.a.b<InventoryItemEntity> PARCELABLE_HELPER =
            new io.requery.a.b<InventoryItemEntity>(TYPE);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        PARCELABLE_HELPER.a(this, dest);
    }
}

package fi.jalriria.appdata;

import io.requery.b_2;
import io.requery.d.n;
import io.requery.d.w;
import io.requery.d.y;
import io.requery.meta.o;
import io.requery.meta.q;
import io.requery.meta.r;
import io.requery.meta.t;
import io.requery.meta.u;

/** Represents the DAO type Install */
public class InstallEntity implements Install {

    /**
     * Per-attribute state slots, each reached only through the state accessor pair of ID, PACK or
     * STATE.
     */
    private y idState;
    private y packState;
    private y stateState;

    private int id;

    private Pack pack;

    /**
     * Primitive int: STATE's boxed setter unboxes its argument, so a null Integer throws
     * NullPointerException.
     */
    private int state;

    /**
     * @return the value of the {@link ID} attribute.
     */
    @Override
    public int getId() {
        // Reads through proxy rather than the id field, like every accessor in this class.
        return proxy.a(ID);
    }

    /**
     * @return the value of the {@link PACK} attribute.
     */
    @Override
    public Pack getPack() {
        return proxy.a(PACK);
    }

    /**
     * Sets the value of the {@link PACK} attribute.
     * @param value new value to set.
     */
    public void setPack(Pack value) {
        // Not part of Install, so callers holding only the interface cannot change the pack.
        proxy.a(PACK, value);
    }

    /**
     * @return the value of the {@link STATE} attribute.
     */
    @Override
    public int getState() {
        return proxy.a(STATE);
    }

    /**
     * Sets the value of the {@link STATE} attribute.
     * @param value new value to set.
     */
    @Override
    public void setState(int value) {
        // Goes through STATE, the same attribute getState reads, so both sides see one value.
        proxy.a(STATE, value);
    }

    /**
     * The boxed and primitive accessors write the same id field; the boxed one unboxes, so null is
     * rejected.
     */
    public static final o<InstallEntity, Integer> ID =
            new io.requery.meta.b<InstallEntity, Integer>("id", int.class)
                    .a(new n<InstallEntity>() {
                        @Override
                        public Integer a(InstallEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void a(InstallEntity entity, Integer value) {
                            entity.id = value;
                        }

                        @Override
                        public int b(InstallEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void a(InstallEntity entity, int value) {
                            entity.id = value;
                        }
                    })
                    .b("getId")
                    .b(new w<InstallEntity, y>() {
                        @Override
                        public y a(InstallEntity entity) {
                            return entity.idState;
                        }

                        @Override
                        public void a(InstallEntity entity, y state) {
                            entity.idState = state;
                        }
                    })
                    .d(true).b(true).c(true).e(false).f(false).g(false)
                    .K();

    /** Raw foreign key column backing {@link #PACK}. */
    public static final r<Integer> PACK_ID =
            new io.requery.meta.b<InstallEntity, Integer>("pack", int.class)
                    .b(false).c(false).e(false).f(true).g(false)
                    .a(true)
                    .a(PackEntity.class)
                    .b(new io.requery.f.a.d() {
                        // PackEntity.ID is fetched only when asked for, so this class's static
                        // setup does not read it early.
                        @Override
                        public Object b() {
                            return PackEntity.ID;
                        }
                    })
                    .a(io.requery.g.CASCADE)
                    .b(io.requery.g.CASCADE)
                    .a(new b_2[]{b_2.SAVE})
                    .I();

    /**
     * Same "pack" column as PACK_ID. Both must keep PackEntity.ID as target with matching CASCADE
     * and SAVE settings. It is declared ONE_TO_ONE here, whereas VersionEntity's pack is
     * MANY_TO_ONE and names an inverse.
     */
    public static final q<InstallEntity, Pack> PACK =
            new io.requery.meta.b<InstallEntity, Pack>("pack", Pack.class)
                    .a(new w<InstallEntity, Pack>() {
                        @Override
                        public Pack a(InstallEntity entity) {
                            return entity.pack;
                        }

                        @Override
                        public void a(InstallEntity entity, Pack value) {
                            entity.pack = value;
                        }
                    })
                    .b("getPack")
                    .b(new w<InstallEntity, y>() {
                        @Override
                        public y a(InstallEntity entity) {
                            return entity.packState;
                        }

                        @Override
                        public void a(InstallEntity entity, y state) {
                            entity.packState = state;
                        }
                    })
                    .b(false).c(false).e(false).f(true).g(false)
                    .a(true)
                    .a(PackEntity.class)
                    .b(new io.requery.f.a.d() {
                        @Override
                        public Object b() {
                            return PackEntity.ID;
                        }
                    })
                    .a(io.requery.g.CASCADE)
                    .b(io.requery.g.CASCADE)
                    .a(new b_2[]{b_2.SAVE})
                    .a(io.requery.meta.e.ONE_TO_ONE)
                    .I();

    /**
     * Plain int column with no reference settings. The name string matches getState above.
     */
    public static final o<InstallEntity, Integer> STATE =
            new io.requery.meta.b<InstallEntity, Integer>("state", int.class)
                    .a(new n<InstallEntity>() {
                        @Override
                        public Integer a(InstallEntity entity) {
                            return entity.state;
                        }

                        @Override
                        public void a(InstallEntity entity, Integer value) {
                            entity.state = value;
                        }

                        @Override
                        public int b(InstallEntity entity) {
                            return entity.state;
                        }

                        @Override
                        public void a(InstallEntity entity, int value) {
                            entity.state = value;
                        }
                    })
                    .b("getState")
                    .b(new w<InstallEntity, y>() {
                        @Override
                        public y a(InstallEntity entity) {
                            return entity.stateState;
                        }

                        @Override
                        public void a(InstallEntity entity, y state) {
                            entity.stateState = state;
                        }
                    })
                    .b(false).c(false).e(false).f(false).g(false)
                    .K();

    /**
     * The entity type class reference.
     */
    public static final t<InstallEntity> TYPE =
            new u<>(InstallEntity.class, "Install")
                    .a(Install.class)
                    .a(true).b(false).c(false).d(false).e(false)
                    .a(new io.requery.f.a.d() {
                        // STATE, ID, PACK and PACK_ID are registered below by reference, so they
                        // must be declared above TYPE. The factory needs a no-argument
                        // constructor.
                        @Override
                        public Object b() {
                            return new InstallEntity();
                        }
                    })
                    .a(new io.requery.f.a.b<InstallEntity, io.requery.d.i<InstallEntity>>() {
                        @Override
                        public io.requery.d.i<InstallEntity> a(InstallEntity instance) {
                            return instance.proxy;
                        }
                    })
                    .a((io.requery.meta.a_2) STATE)
                    .a((io.requery.meta.a_2) ID)
                    .a((io.requery.meta.a_2) PACK)
                    .a(PACK_ID)
                    .t();

    /**
     * Created per instance from the static TYPE; transient keeps it out of Java serialization.
     */
    final private transient io.requery.d.i<InstallEntity> proxy = new io.requery.d.i<>(this, TYPE);

    /** An equality check of this and another object.
     * @param other object to compare to.
     * @return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        // Null and other types give false. hashCode uses the same proxy, so equal objects hash
        // alike.
        return other instanceof InstallEntity && ((InstallEntity)other).proxy.equals(proxy);
    }

    /**
     * @return the hash code of this object.
     */
    @Override
    public int hashCode() {
        return proxy.hashCode();
    }

    /**
     * @return a representation of this DAO as a String.
     */
    @Override
    public String toString() {
        return proxy.toString();
    }
}

package fi.jalriria.appdata;

import io.requery.b_2;
import io.requery.d.n;
import io.requery.d.w;
import io.requery.d.y;
import io.requery.meta.o;
import io.requery.meta.q;
import io.requery.meta.r;
import io.requery.meta.s;
import io.requery.meta.t;
import io.requery.meta.u;

/** Represents the DAO type InstallFile */
public class InstallFile implements FileItem {

    /**
     * Per-attribute state slots, each reached only through the state accessor pair of ID, INSTALL
     * or FILE.
     */
    private y idState;
    private y installState;
    private y fileState;

    private int id;

    private Install install;

    private String file;

    /**
     * Stored through proxy with INSTALL, the same attribute that owns the "install" column.
     */
    public void setInstall(Install install) {
        this.proxy.a(INSTALL, install);
    }

    public String getFile() {
        return this.proxy.a(FILE);
    }

    /**
     * Stored via FILE, the attribute getFile reads back. A null String fits the field, since no
     * unboxing takes place.
     */
    public void setFile(String file) {
        this.proxy.a(FILE, file);
    }

    /**
     * The boxed setter unboxes into the int id field, so a null Integer throws
     * NullPointerException.
     */
    public static final o<InstallFile, Integer> ID =
            new io.requery.meta.b<InstallFile, Integer>("id", int.class)
                    .a(new n<InstallFile>() {
                        @Override
                        public Integer a(InstallFile entity) {
                            return entity.id;
                        }

                        @Override
                        public void a(InstallFile entity, Integer value) {
                            entity.id = value;
                        }

                        @Override
                        public int b(InstallFile entity) {
                            return entity.id;
                        }

                        @Override
                        public void a(InstallFile entity, int value) {
                            entity.id = value;
                        }
                    })
                    .b("getId")
                    .b(new w<InstallFile, y>() {
                        @Override
                        public y a(InstallFile entity) {
                            return entity.idState;
                        }

                        @Override
                        public void a(InstallFile entity, y state) {
                            entity.idState = state;
                        }
                    })
                    .d(true).b(true).c(true).e(false).f(false).g(false)
                    .K();

    /** Raw foreign key column backing {@link #INSTALL}. */
    public static final r<Integer> INSTALL_ID =
            new io.requery.meta.b<InstallFile, Integer>("install", int.class)
                    .b(false).c(false).e(false).f(true).g(false)
                    .a(true)
                    .a(InstallEntity.class)
                    .b(new io.requery.f.a.d() {
                        // InstallEntity.ID is fetched only when asked for, so it is never read
                        // during InstallFile's static initialisation.
                        @Override
                        public Object b() {
                            return InstallEntity.ID;
                        }
                    })
                    .a(io.requery.g.CASCADE)
                    .b(io.requery.g.CASCADE)
                    .a(new b_2[]{b_2.SAVE})
                    .I();

    /**
     * Same "install" column as INSTALL_ID. Keep the target, CASCADE actions and SAVE setting
     * identical in both. Declared ONE_TO_ONE, as Download's install attribute is.
     */
    public static final q<InstallFile, Install> INSTALL =
            new io.requery.meta.b<InstallFile, Install>("install", Install.class)
                    .a(new w<InstallFile, Install>() {
                        @Override
                        public Install a(InstallFile entity) {
                            return entity.install;
                        }

                        @Override
                        public void a(InstallFile entity, Install value) {
                            entity.install = value;
                        }
                    })
                    .b("getInstall")
                    .b(new w<InstallFile, y>() {
                        @Override
                        public y a(InstallFile entity) {
                            return entity.installState;
                        }

                        @Override
                        public void a(InstallFile entity, y state) {
                            entity.installState = state;
                        }
                    })
                    .b(false).c(false).e(false).f(true).g(false)
                    .a(true)
                    .a(InstallEntity.class)
                    .b(new io.requery.f.a.d() {
                        @Override
                        public Object b() {
                            return InstallEntity.ID;
                        }
                    })
                    .a(io.requery.g.CASCADE)
                    .b(io.requery.g.CASCADE)
                    .a(new b_2[]{b_2.SAVE})
                    .a(io.requery.meta.e.ONE_TO_ONE)
                    .I();

    public static final s<InstallFile, String> FILE =
            new io.requery.meta.b<InstallFile, String>("file", String.class)
                    .a(new w<InstallFile, String>() {
                        @Override
                        public String a(InstallFile entity) {
                            return entity.file;
                        }

                        @Override
                        public void a(InstallFile entity, String value) {
                            entity.file = value;
                        }
                    })
                    .b("getFile")
                    .b(new w<InstallFile, y>() {
                        @Override
                        public y a(InstallFile entity) {
                            return entity.fileState;
                        }

                        @Override
                        public void a(InstallFile entity, y state) {
                            entity.fileState = state;
                        }
                    })
                    .b(false).c(false).e(false).f(true).g(false)
                    .J();

    /**
     * The entity type class reference.
     */
    public static final t<InstallFile> TYPE =
            new u<>(InstallFile.class, "InstallFile")
                    .a(FileItem.class)
                    .a(true).b(false).c(false).d(false).e(false)
                    .a(new io.requery.f.a.d() {
                        // INSTALL, ID, FILE and INSTALL_ID are registered below by reference, so
                        // they must stay declared above TYPE. The factory needs a no-argument
                        // constructor.
                        @Override
                        public Object b() {
                            return new InstallFile();
                        }
                    })
                    .a(new io.requery.f.a.b<InstallFile, io.requery.d.i<InstallFile>>() {
                        @Override
                        public io.requery.d.i<InstallFile> a(InstallFile instance) {
                            return instance.proxy;
                        }
                    })
                    .a((io.requery.meta.a_2) INSTALL)
                    .a((io.requery.meta.a_2) ID)
                    .a((io.requery.meta.a_2) FILE)
                    .a(INSTALL_ID)
                    .t();

    /**
     * Created per instance from the static TYPE; transient keeps it out of Java serialization.
     */
    final private transient io.requery.d.i<InstallFile> proxy = new io.requery.d.i<>(this, TYPE);

    /** An equality check of this and another object.
     * @param other object to compare to.
     * @return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        // Null gives false. equals and hashCode both rest on proxy, so they agree.
        return other instanceof InstallFile && ((InstallFile)other).proxy.equals(proxy);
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

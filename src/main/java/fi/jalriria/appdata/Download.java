package fi.jalriria.appdata;

import io.requery.b_2;
import io.requery.d.n;
import io.requery.d.o;
import io.requery.d.w;
import io.requery.d.y;
import io.requery.meta.q;
import io.requery.meta.r;
import io.requery.meta.t;
import io.requery.meta.u;

/**
 * Entity registered as "Download" under the Downloadable interface. Its getters and setters all go
 * through proxy with the matching attribute rather than touching the fields.
 */
public class Download implements Downloadable {

    private y idState;
    private y installState;
    private y downloadIdState;

    private int id;

    private Install install;

    /**
     * Primitive long: DOWNLOAD_ID's boxed setter unboxes its argument, so a null Long throws
     * NullPointerException.
     */
    private long downloadId;

    public Install getInstall() {
        return proxy.a(Download.INSTALL);
    }

    public void setInstall(Install install) {
        proxy.a(Download.INSTALL, install);
    }

    @Override
    public long getDownloadId() {
        return proxy.a(DOWNLOAD_ID);
    }

    /**
     * Uses DOWNLOAD_ID, the same attribute getDownloadId reads, so a value set here is what the
     * getter returns.
     */
    public void setDownloadId(long downloadId) {
        this.proxy.a(DOWNLOAD_ID, downloadId);
    }

    public static final io.requery.meta.o<Download, Integer> ID =
            new io.requery.meta.b<Download, Integer>("id", int.class)
                    .a(new n<Download>() {
                        @Override
                        public Integer a(Download entity) {
                            return entity.id;
                        }

                        @Override
                        public void a(Download entity, Integer value) {
                            entity.id = value;
                        }

                        @Override
                        public int b(Download entity) {
                            return entity.id;
                        }

                        @Override
                        public void a(Download entity, int value) {
                            entity.id = value;
                        }
                    })
                    .b("getId")
                    .b(new w<Download, y>() {
                        @Override
                        public y a(Download entity) {
                            return entity.idState;
                        }

                        @Override
                        public void a(Download entity, y state) {
                            entity.idState = state;
                        }
                    })
                    .d(true).b(true).c(true).e(false).f(false).g(false)
                    .K();

    /** Raw foreign key column backing {@link #INSTALL}. */
    public static final r<Integer> INSTALL_ID =
            new io.requery.meta.b<Download, Integer>("install", int.class)
                    .b(false).c(false).e(false).f(true).g(false)
                    .a(true)
                    .a(InstallEntity.class)
                    .b(new io.requery.f.a.d() {
                        // InstallEntity.ID is looked up only when asked for, so it is never read
                        // during Download's own static initialisation.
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
     * Shares the "install" column with INSTALL_ID and repeats its target, CASCADE actions and SAVE
     * setting, so keep both in step. Neither declaration names an inverse attribute, unlike
     * VersionEntity's pack.
     */
    public static final q<Download, Install> INSTALL =
            new io.requery.meta.b<Download, Install>("install", Install.class)
                    .a(new w<Download, Install>() {
                        @Override
                        public Install a(Download entity) {
                            return entity.install;
                        }

                        @Override
                        public void a(Download entity, Install value) {
                            entity.install = value;
                        }
                    })
                    .b("getInstall")
                    .b(new w<Download, y>() {
                        @Override
                        public y a(Download entity) {
                            return entity.installState;
                        }

                        @Override
                        public void a(Download entity, y state) {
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

    /**
     * Uses the long accessor variant. The name string matches the getDownloadId method declared by
     * Downloadable.
     */
    public static final io.requery.meta.o<Download, Long> DOWNLOAD_ID =
            new io.requery.meta.b<Download, Long>("downloadId", long.class)
                    .a(new o<Download>() {
                        @Override
                        public Long a(Download entity) {
                            return entity.downloadId;
                        }

                        @Override
                        public void a(Download entity, Long value) {
                            entity.downloadId = value;
                        }

                        @Override
                        public long b(Download entity) {
                            return entity.downloadId;
                        }

                        @Override
                        public void a(Download entity, long value) {
                            entity.downloadId = value;
                        }
                    })
                    .b("getDownloadId")
                    .b(new w<Download, y>() {
                        @Override
                        public y a(Download entity) {
                            return entity.downloadIdState;
                        }

                        @Override
                        public void a(Download entity, y state) {
                            entity.downloadIdState = state;
                        }
                    })
                    .b(false).c(false).e(false).f(false).g(false)
                    .K();

    /**
     * The entity type class reference.
     */
    public static final t<Download> TYPE =
            new u<>(Download.class, "Download")
                    .a(Downloadable.class)
                    .a(true).b(false).c(false).d(false).e(false)
                    .a(new io.requery.f.a.d() {
                        // DOWNLOAD_ID, INSTALL, ID and INSTALL_ID are registered below by
                        // reference, so all four must stay declared above TYPE. The factory needs
                        // a no-argument constructor.
                        @Override
                        public Object b() {
                            return new Download();
                        }
                    })
                    .a(new io.requery.f.a.b<Download, io.requery.d.i<Download>>() {
                        @Override
                        public io.requery.d.i<Download> a(Download instance) {
                            return instance.proxy;
                        }
                    })
                    .a((io.requery.meta.a_2) DOWNLOAD_ID)
                    .a((io.requery.meta.a_2) INSTALL)
                    .a((io.requery.meta.a_2) ID)
                    .a(INSTALL_ID)
                    .t();

    /**
     * Initialised per instance from the already-built static TYPE. transient excludes it from Java
     * serialization.
     */
    private final transient io.requery.d.i<Download> proxy =
            new io.requery.d.i<>(this, TYPE);

    /** An equality check of this and another object.
     * @param other object to compare to.
     * @return true if equal, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        // Null gives false. equals and hashCode both defer to proxy, so they agree.
        return other instanceof Download && ((Download)other).proxy.equals(proxy);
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

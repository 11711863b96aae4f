package fi.jalriria.skindata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Skin collection entity. Every getter reads through state rather than its backing field, and
 * equals, hashCode and toString all delegate to state, so instances compare by what state reports,
 * not by their field values.
 */
public class SkinCollectionEntity implements SkinCollection, Parcelable
{
	private int id;

	private int skinCount;

	private String name;

	private String alias;

	private String path;

	private String icon;

	private boolean showOnlyOwned;

	private int ranking;

	private int price;

	@Override
	public int getId()
	{
		return state.a(ID).intValue();
	}

	@Override
	public String getName()
	{
		return state.a(NAME);
	}

	public String getAlias()
	{
		return state.a(ALIAS);
	}

	@Override
	public String getPath()
	{
		return state.a(PATH);
	}

	public String getIcon()
	{
		return state.a(ICON);
	}

	@Override
	public int getPrice()
	{
		return state.a(PRICE).intValue();
	}

	public int getSkinCount()
	{
		return state.a(SKIN_COUNT).intValue();
	}

	@Override
	public boolean equals(Object o)
	{
		// null and any other class, including other SkinCollection implementations, are never
		// equal because instanceof fails for them.
		if (o instanceof SkinCollectionEntity)
			return ((SkinCollectionEntity)o).state.equals(state);
		else
			return false;
	}

	/**
	 * Consistent with equals: both use state, so equal instances hash alike.
	 */
	@Override
	public int hashCode()
	{
		return state.hashCode();
	}

	@Override
	public String toString()
	{
		return state.toString();
	}

	/**
	 * Reads through parcelMapper, the same object writeToParcel uses, so reading and writing stay
	 * in step.
	 */
	public static final Parcelable.Creator<SkinCollectionEntity> CREATOR = new Parcelable.Creator() {
		@Override
		public SkinCollectionEntity createFromParcel(Parcel p1)
		{
			return parcelMapper.a(p1);
		}

		@Override
		public SkinCollectionEntity[] newArray(int p1)
		{
			// The array's elements start as null.
			return new SkinCollectionEntity[p1];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// flags is not consulted.
		parcelMapper.a(this, out);
	}

	@Override
	public int describeContents()
	{
		// 0: the parcel carries no file descriptors.
		return 0;
	}


	/**
	 * transient keeps state out of Java serialization. It is built from TYPE, which as a static
	 * field is already set before any instance exists.
	 */
	private final transient io.requery.d.i<SkinCollectionEntity> state = new io.requery.d.i<SkinCollectionEntity>(this, TYPE);
	/**
	 * Static fields initialise in textual order. Every attribute must stay above TYPE, which reads
	 * them; declared below it, TYPE would receive null for them.
	 */
	public static final io.requery.meta.o<SkinCollectionEntity, java.lang.Integer> ID = new io.requery.meta.b<>
	("id", java.lang.Integer.TYPE).a(new io.requery.d.n<SkinCollectionEntity>() {
		@Override
		public java.lang.Integer a(SkinCollectionEntity object) {
			return object.id;
		}
		@Override
		public void a(SkinCollectionEntity object, java.lang.Integer value) {
			// Unlike the other primitive attributes here, a null Integer is not skipped; unboxing
			// it throws NullPointerException.
			object.id = value;
		}
		@Override
		public int b (SkinCollectionEntity object) {
			return object.id;
		}
		@Override
		public void a(SkinCollectionEntity object, int value) {
			object.id = value;
		}
	}).b("getId").b(new io.requery.d.w<SkinCollectionEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinCollectionEntity object) {
			return object.idState;
		}
		@Override
		public void a (SkinCollectionEntity object, io.requery.d.y value) {
			object.idState = value;
		}
	}).d(true).b(true).c(true).e(false).f(false).g(false).K();
	/**
	 * Companion field for ID, read and written only through the accessor registered just above.
	 */
	private io.requery.d.y idState;
	public static final io.requery.meta.s<SkinCollectionEntity, java.lang.String> NAME = new io.requery.meta.b<>
	("name", java.lang.String.class).a(new io.requery.d.w<SkinCollectionEntity, java.lang.String>() {
		@Override
		public java.lang.String a(SkinCollectionEntity object) {
			return object.name;
		}
		@Override
		public void a(SkinCollectionEntity object, java.lang.String value) {
			object.name = value;
		}
	}).b("getName").b(new io.requery.d.w<SkinCollectionEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinCollectionEntity object) {
			return object.nameState;
		}
		@Override
		public void a (SkinCollectionEntity object, io.requery.d.y value) {
			object.nameState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).J();
	private io.requery.d.y nameState;
	public static final io.requery.meta.s<SkinCollectionEntity, java.lang.String> ALIAS = new io.requery.meta.b<>
	("alias", java.lang.String.class).a(new io.requery.d.w<SkinCollectionEntity, java.lang.String>() {
		@Override
		public java.lang.String a(SkinCollectionEntity object) {
			return object.alias;
		}
		@Override
		public void a(SkinCollectionEntity object, java.lang.String value) {
			object.alias = value;
		}
	}).b("getAlias").b(new io.requery.d.w<SkinCollectionEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinCollectionEntity object) {
			return object.aliasState;
		}
		@Override
		public void a (SkinCollectionEntity object, io.requery.d.y value) {
			object.aliasState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).J();
	private io.requery.d.y aliasState;
	public static final io.requery.meta.s<SkinCollectionEntity, java.lang.String> PATH = new io.requery.meta.b<>
	("path", java.lang.String.class).a(new io.requery.d.w<SkinCollectionEntity, java.lang.String>() {
		@Override
		public java.lang.String a(SkinCollectionEntity object) {
			return object.path;
		}
		@Override
		public void a(SkinCollectionEntity object, java.lang.String value) {
			object.path = value;
		}
	}).b("getPath").b(new io.requery.d.w<SkinCollectionEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinCollectionEntity object) {
			return object.pathState;
		}
		@Override
		public void a (SkinCollectionEntity object, io.requery.d.y value) {
			object.pathState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).J();
	private io.requery.d.y pathState;
	public static final io.requery.meta.s<SkinCollectionEntity, java.lang.String> ICON = new io.requery.meta.b<>
	("icon", java.lang.String.class).a(new io.requery.d.w<SkinCollectionEntity, java.lang.String>() {
		@Override
		public java.lang.String a(SkinCollectionEntity object) {
			return object.icon;
		}
		@Override
		public void a(SkinCollectionEntity object, java.lang.String value) {
			object.icon = value;
		}
	}).b("getIcon").b(new io.requery.d.w<SkinCollectionEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinCollectionEntity object) {
			return object.iconState;
		}
		@Override
		public void a (SkinCollectionEntity object, io.requery.d.y value) {
			object.iconState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).J();
	private io.requery.d.y iconState;
	public static final io.requery.meta.o<SkinCollectionEntity, java.lang.Integer> PRICE = new io.requery.meta.b<>
	("price", java.lang.Integer.TYPE).a(new io.requery.d.n<SkinCollectionEntity>() {
		@Override
		public java.lang.Integer a(SkinCollectionEntity object) {
			return object.price;
		}
		@Override
		public void a(SkinCollectionEntity object, java.lang.Integer value) {
			// A null Integer leaves price unchanged, so a fresh entity keeps 0. SKIN_COUNT and
			// RANKING behave the same way.
			if (value != null) object.price = value;
		}
		@Override
		public int b (SkinCollectionEntity object) {
			return object.price;
		}
		@Override
		public void a(SkinCollectionEntity object, int value) {
			object.price = value;
		}
	}).b("getPrice").b(new io.requery.d.w<SkinCollectionEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinCollectionEntity object) {
			return object.priceState;
		}
		@Override
		public void a (SkinCollectionEntity object, io.requery.d.y value) {
			object.priceState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).K();
	private io.requery.d.y priceState;
	public static final io.requery.meta.o<SkinCollectionEntity, java.lang.Integer> SKIN_COUNT = new io.requery.meta.b<>
	("skinCount", java.lang.Integer.TYPE).a(new io.requery.d.n<SkinCollectionEntity>() {
		@Override
		public java.lang.Integer a(SkinCollectionEntity object) {
			return object.skinCount;
		}
		@Override
		public void a(SkinCollectionEntity object, java.lang.Integer value) {
			if (value != null) object.skinCount = value;
		}
		@Override
		public int b (SkinCollectionEntity object) {
			return object.skinCount;
		}
		@Override
		public void a(SkinCollectionEntity object, int value) {
			object.skinCount = value;
		}
	}).b("getSkinCount").b(new io.requery.d.w<SkinCollectionEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinCollectionEntity object) {
			return object.skinCountState;
		}
		@Override
		public void a (SkinCollectionEntity object, io.requery.d.y value) {
			object.skinCountState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).K();
	private io.requery.d.y skinCountState;
	public static final io.requery.meta.q<SkinCollectionEntity, java.lang.Boolean> SHOW_ONLY_OWNED = new io.requery.meta.b<>
	("showOnlyOwned", java.lang.Boolean.TYPE).a(new io.requery.d.a_2<SkinCollectionEntity>() {
		@Override
		public java.lang.Boolean a(SkinCollectionEntity object) {
			return object.showOnlyOwned;
		}
		@Override
		public void a(SkinCollectionEntity object, java.lang.Boolean value) {
			// A null Boolean leaves the flag unchanged, so it stays false unless set.
			if (value != null) object.showOnlyOwned = value;
		}
		@Override
		public boolean b (SkinCollectionEntity object) {
			return object.showOnlyOwned;
		}
		@Override
		public void a(SkinCollectionEntity object, boolean value) {
			object.showOnlyOwned = value;
		}
	}).b("isShowOnlyOwned").b(new io.requery.d.w<SkinCollectionEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinCollectionEntity object) {
			return object.showOnlyOwnedState;
		}
		@Override
		public void a (SkinCollectionEntity object, io.requery.d.y value) {
			object.showOnlyOwnedState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).a("showOnlyOwned").I();
	private io.requery.d.y showOnlyOwnedState;
	public static final io.requery.meta.o<SkinCollectionEntity, java.lang.Integer> RANKING = new io.requery.meta.b<>
	("ranking", java.lang.Integer.TYPE).a(new io.requery.d.n<SkinCollectionEntity>() {
		@Override
		public java.lang.Integer a(SkinCollectionEntity object) {
			return object.ranking;
		}
		@Override
		public void a(SkinCollectionEntity object, java.lang.Integer value) {
			if (value != null) object.ranking = value;
		}
		@Override
		public int b (SkinCollectionEntity object) {
			return object.ranking;
		}
		@Override
		public void a(SkinCollectionEntity object, int value) {
			object.ranking = value;
		}
	}).b("getRanking").b(new io.requery.d.w<SkinCollectionEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinCollectionEntity object) {
			return object.rankingState;
		}
		@Override
		public void a (SkinCollectionEntity object, io.requery.d.y value) {
			object.rankingState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).K();
	private io.requery.d.y rankingState;
	/**
	 * Entity type named "SkinCollection". The factory below uses the implicit no-arg constructor,
	 * so any constructor added later must come with a no-arg one or this stops compiling.
	 */
	public static final io.requery.meta.t<SkinCollectionEntity> TYPE = new io.requery.meta.u<SkinCollectionEntity>
	(SkinCollectionEntity.class, "SkinCollection").a(SkinCollection.class).a(true).b(false).c(false).d(false).e(false).a(new io.requery.f.a.d() {
		@Override
		public Object b () {
			return new SkinCollectionEntity();
		}
	}).a(new io.requery.f.a.b<SkinCollectionEntity, io.requery.d.i<SkinCollectionEntity>>() {
		// Gives code outside the class access to the private state of an instance.
		@Override
		public io.requery.d.i<SkinCollectionEntity> a (SkinCollectionEntity object) {
			return object.state;
		}
	}).a((io.requery.meta.a_2) PATH).a((io.requery.meta.a_2) SHOW_ONLY_OWNED).a((io.requery.meta.a_2) PRICE).
	a((io.requery.meta.a_2) SKIN_COUNT).a((io.requery.meta.a_2) ALIAS).a((io.requery.meta.a_2) ID).a((io.requery.meta.a_2) ICON).a((io.requery.meta.a_2) RANKING).a((io.requery.meta.a_2) NAME).t();

	// Must be initialized after TYPE
	static final io.requery.a.b<SkinCollectionEntity> parcelMapper = new io.requery.a.b<>(TYPE);

}

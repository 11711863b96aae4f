package fi.jalriria.skindata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Skin database entity
 */
public class SkinEntity implements Skin, Parcelable
{
	private int id;

	/**
	 * Collection this skin belongs to
	 */
	private SkinCollection skinCollection;

	/**
	 * Stored under the attribute name "skin_id", not "skinId". This field and that name are linked
	 * only through the SKIN_ID accessor.
	 */
	private int skinId;

	private int price;

	/**
	 * The six has* flags start false. A null Boolean passed to their setters leaves them as they
	 * are.
	 */
	private boolean hasHead;

	private boolean hasBody;

	private boolean hasLeftArm;

	private boolean hasRightArm;

	private boolean hasLeftLeg;

	private boolean hasRightLeg;

	@Override
	public int getId()
	{
		return state.a(ID).intValue();
	}

	@Override
	public SkinCollection getSkinCollection()
	{
		// The return type is the SkinCollection interface, though both skinCollection attributes
		// name SkinCollectionEntity.class as the referenced type.
		return state.a(SKIN_COLLECTION);
	}

	@Override
	public int getSkinId()
	{
		return state.a(SKIN_ID).intValue();
	}

	@Override
	public int getPrice()
	{
		return state.a(PRICE).intValue();
	}

	@Override
	public boolean equals(Object o)
	{
		// && short-circuits, so the cast runs only for a SkinEntity; null yields false.
		return (o instanceof  SkinEntity) && ((SkinEntity) o).state.equals(state);
	}

	@Override
	public int hashCode()
	{
		// Consistent with equals: both use state.
		return state.hashCode();
	}

	@Override
	public String toString()
	{
		return state.toString();
	}


	public static final Parcelable.Creator<SkinEntity> CREATOR = new Parcelable.Creator() {
		@Override
		public SkinEntity createFromParcel(Parcel p1)
		{
			// Reads through parcelMapper, the same object writeToParcel uses.
			return parcelMapper.a(p1);
		}

		@Override
		public SkinEntity[] newArray(int p1)
		{
			return new SkinEntity[p1];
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
	 * transient keeps state out of Java serialization. TYPE is static, so it is set before this
	 * runs for any instance.
	 */
	private final transient io.requery.d.i<SkinEntity> state = new io.requery.d.i<SkinEntity>(this, TYPE);
	/**
	 * Static fields initialise in textual order, so every attribute, SKIN_COLLECTION_ID included,
	 * must stay above TYPE, which reads them.
	 */
	public static final io.requery.meta.o<SkinEntity, java.lang.Integer> ID =
	new io.requery.meta.b<>("id", java.lang.Integer.TYPE).a(new io.requery.d.n<SkinEntity>() {
		@Override
		public java.lang.Integer a(SkinEntity object) {
			return object.id;
		}

		@Override
		public void a(SkinEntity object, java.lang.Integer value) {
			// Here, unlike SkinCollectionEntity.ID, a null Integer is skipped and id keeps its
			// value.
			if (value != null) object.id = value;
		}
		@Override
		public int b (SkinEntity object) {
			return object.id;
		}
		@Override
		public void a(SkinEntity object, int value) {
			object.id = value;
		}
	}).b("getId").b(new io.requery.d.w<SkinEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinEntity object) {
			return object.idState;
		}
		@Override
		public void a (SkinEntity object, io.requery.d.y value) {
			object.idState = value;
		}
	}).d(true).b(true).c(true).e(false).f(true).g(false).K();
	private io.requery.d.y idState;


	/**
	 * Shares the name "skinCollection" with SKIN_COLLECTION and is added to TYPE separately, at
	 * the end. Both reach SkinCollectionEntity.ID through a supplier. That reads the field only
	 * when called, not while SkinEntity's statics initialise.
	 */
	public static final io.requery.meta.r<java.lang.Integer> SKIN_COLLECTION_ID = new io.requery.meta.b<>
	("skinCollection", java.lang.Integer.TYPE).b(false).c(false).e(false).f(true).g(false).a(true).a(SkinCollectionEntity.class).b(new io.requery.f.a.d() {
		@Override
		public Object b () {
			return SkinCollectionEntity.ID;
		}
	}).a(io.requery.g.CASCADE).b(io.requery.g.CASCADE).a(new io.requery.b_2[] { io.requery.b_2.SAVE }).I();
	/**
	 * Object-typed counterpart of SKIN_COLLECTION_ID. It has the same name, target class, supplier
	 * and options, plus io.requery.meta.e.MANY_TO_ONE.
	 */
	public static final io.requery.meta.q<SkinEntity, SkinCollection> SKIN_COLLECTION =
	new io.requery.meta.b<>
	("skinCollection", SkinCollection.class).a(new io.requery.d.w<SkinEntity, SkinCollection>() {
		@Override
		public SkinCollection a(SkinEntity object) {
			return object.skinCollection;
		}
		@Override
		public void a(SkinEntity object, SkinCollection value) {
			// No null check: a null is stored as is, clearing the reference.
			object.skinCollection = value;
		}
	}).b("getSkinCollection").b(new io.requery.d.w<SkinEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinEntity object) {
			return object.skinCollectionState;
		}
		@Override
		public void a (SkinEntity object, io.requery.d.y value) {
			object.skinCollectionState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).a(true).a(SkinCollectionEntity.class).b(new io.requery.f.a.d() {
		@Override
		public Object b () {
			return SkinCollectionEntity.ID;
		}
	}).a(io.requery.g.CASCADE).b(io.requery.g.CASCADE).a(new io.requery.b_2[] { io.requery.b_2.SAVE }).a(io.requery.meta.e.MANY_TO_ONE).I();
	private io.requery.d.y skinCollectionState;
	public static final io.requery.meta.o<SkinEntity, java.lang.Integer> SKIN_ID = new io.requery.meta.b<>
	("skin_id", java.lang.Integer.TYPE).a(new io.requery.d.n<SkinEntity>() {
		@Override
		public java.lang.Integer a(SkinEntity object) {
			return object.skinId;
		}
		@Override
		public void a(SkinEntity object, java.lang.Integer value) {
			if (value != null) object.skinId = value;
		}
		@Override
		public int b (SkinEntity object) {
			return object.skinId;
		}
		@Override
		public void a(SkinEntity object, int value) {
			object.skinId = value;
		}
	}).b("getSkinId").b(new io.requery.d.w<SkinEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinEntity object) {
			return object.skinIdState;
		}
		@Override
		public void a (SkinEntity object, io.requery.d.y value) {
			object.skinIdState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).K();
	private io.requery.d.y skinIdState;
	public static final io.requery.meta.o<SkinEntity, java.lang.Integer> PRICE = new io.requery.meta.b<>
	("price", java.lang.Integer.TYPE).a(new io.requery.d.n<SkinEntity>() {
		@Override
		public java.lang.Integer a(SkinEntity object) {
			return object.price;
		}
		@Override
		public void a(SkinEntity object, java.lang.Integer value) {
			if (value != null) object.price = value;
		}
		@Override
		public int b (SkinEntity object) {
			return object.price;
		}
		@Override
		public void a(SkinEntity object, int value) {
			object.price = value;
		}
	}).b("getPrice").b(new io.requery.d.w<SkinEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinEntity object) {
			return object.priceState;
		}
		@Override
		public void a (SkinEntity object, io.requery.d.y value) {
			object.priceState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).K();
	private io.requery.d.y priceState;
	public static final io.requery.meta.q<SkinEntity, java.lang.Boolean> HAS_HEAD = new io.requery.meta.b<>
	("hasHead", java.lang.Boolean.TYPE).a(new io.requery.d.a_2<SkinEntity>() {
		@Override
		public java.lang.Boolean a(SkinEntity object) {
			return object.hasHead;
		}
		@Override
		public void a(SkinEntity object, java.lang.Boolean value) {
			if (value != null) object.hasHead = value;
		}
		@Override
		public boolean b (SkinEntity object) {
			return object.hasHead;
		}
		@Override
		public void a(SkinEntity object, boolean value) {
			object.hasHead = value;
		}
	}).b("hasHead").b(new io.requery.d.w<SkinEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinEntity object) {
			return object.hasHeadState;
		}
		@Override
		public void a (SkinEntity object, io.requery.d.y value) {
			object.hasHeadState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).I();
	private io.requery.d.y hasHeadState;
	public static final io.requery.meta.q<SkinEntity, java.lang.Boolean> HAS_BODY = new io.requery.meta.b<>
	("hasBody", java.lang.Boolean.TYPE).a(new io.requery.d.a_2<SkinEntity>() {
		@Override
		public java.lang.Boolean a(SkinEntity object) {
			return object.hasBody;
		}
		@Override
		public void a(SkinEntity object, java.lang.Boolean value) {
			if (value != null) object.hasBody = value;
		}
		@Override
		public boolean b (SkinEntity object) {
			return object.hasBody;
		}
		@Override
		public void a(SkinEntity object, boolean value) {
			object.hasBody = value;
		}
	}).b("hasBody").b(new io.requery.d.w<SkinEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinEntity object) {
			return object.hasBodyState;
		}
		@Override
		public void a (SkinEntity object, io.requery.d.y value) {
			object.hasBodyState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).I();
	private io.requery.d.y hasBodyState;
	public static final io.requery.meta.q<SkinEntity, java.lang.Boolean> HAS_LEFT_ARM = new io.requery.meta.b<>
	("hasLeftArm", java.lang.Boolean.TYPE).a(new io.requery.d.a_2<SkinEntity>() {
		@Override
		public java.lang.Boolean a(SkinEntity object) {
			return object.hasLeftArm;
		}
		@Override
		public void a(SkinEntity object, java.lang.Boolean value) {
			if (value != null) object.hasLeftArm = value;
		}
		@Override
		public boolean b (SkinEntity object) {
			return object.hasLeftArm;
		}
		@Override
		public void a(SkinEntity object, boolean value) {
			object.hasLeftArm = value;
		}
	}).b("hasLeftArm").b(new io.requery.d.w<SkinEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinEntity object) {
			return object.hasLeftArmState;
		}
		@Override
		public void a (SkinEntity object, io.requery.d.y value) {
			object.hasLeftArmState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).I();
	private io.requery.d.y hasLeftArmState;
	public static final io.requery.meta.q<SkinEntity, java.lang.Boolean> HAS_RIGHT_ARM = new io.requery.meta.b<>
	("hasRightArm", java.lang.Boolean.TYPE).a(new io.requery.d.a_2<SkinEntity>() {
		@Override
		public java.lang.Boolean a(SkinEntity object) {
			return object.hasRightArm;
		}
		@Override
		public void a(SkinEntity object, java.lang.Boolean value) {
			if (value != null) object.hasRightArm = value;
		}
		@Override
		public boolean b (SkinEntity object) {
			return object.hasRightArm;
		}
		@Override
		public void a(SkinEntity object, boolean value) {
			object.hasRightArm = value;
		}
	}).b("hasRightArm").b(new io.requery.d.w<SkinEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinEntity object) {
			return object.hasRightArmState;
		}
		@Override
		public void a (SkinEntity object, io.requery.d.y value) {
			object.hasRightArmState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).I();
	private io.requery.d.y hasRightArmState;
	public static final io.requery.meta.q<SkinEntity, java.lang.Boolean> HAS_LEFT_LEG = new io.requery.meta.b<>
	("hasLeftLeg", java.lang.Boolean.TYPE).a(new io.requery.d.a_2<SkinEntity>() {
		@Override
		public java.lang.Boolean a(SkinEntity object) {
			return object.hasLeftLeg;
		}
		@Override
		public void a(SkinEntity object, java.lang.Boolean value) {
			if (value != null) object.hasLeftLeg = value;
		}
		@Override
		public boolean b (SkinEntity object) {
			return object.hasLeftLeg;
		}
		@Override
		public void a(SkinEntity object, boolean value) {
			object.hasLeftLeg = value;
		}
	}).b("hasLeftLeg").b(new io.requery.d.w<SkinEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinEntity object) {
			return object.hasLeftLegState;
		}
		@Override
		public void a (SkinEntity object, io.requery.d.y value) {
			object.hasLeftLegState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).I();
	private io.requery.d.y hasLeftLegState;
	public static final io.requery.meta.q<SkinEntity, java.lang.Boolean> HAS_RIGHT_LEG = new io.requery.meta.b<>
	("hasRightLeg", java.lang.Boolean.TYPE).a(new io.requery.d.a_2<SkinEntity>() {
		@Override
		public java.lang.Boolean a(SkinEntity object) {
			return object.hasRightLeg;
		}
		@Override
		public void a(SkinEntity object, java.lang.Boolean value) {
			if (value != null) object.hasRightLeg = value;
		}
		@Override
		public boolean b (SkinEntity object) {
			return object.hasRightLeg;
		}
		@Override
		public void a(SkinEntity object, boolean value) {
			object.hasRightLeg = value;
		}
	}).b("hasRightLeg").b(new io.requery.d.w<SkinEntity, io.requery.d.y>() {
		@Override
		public io.requery.d.y a (SkinEntity object) {
			return object.hasRightLegState;
		}
		@Override
		public void a (SkinEntity object, io.requery.d.y value) {
			object.hasRightLegState = value;
		}
	}).b(false).c(false).e(false).f(true).g(false).I();
	private io.requery.d.y hasRightLegState;
	/**
	 * Entity type named "Skin". The factory relies on the implicit no-arg constructor, so adding
	 * another constructor requires keeping a no-arg one.
	 */
	public static final io.requery.meta.t<SkinEntity> TYPE = new io.requery.meta.u<SkinEntity>(SkinEntity.class, "Skin").a(Skin.class).a(true).b(false).c(false).d(false).e(false).a(new io.requery.f.a.d() {
		@Override
		public Object b () {
			return new SkinEntity();
		}
	}).a(new io.requery.f.a.b<SkinEntity, io.requery.d.i<SkinEntity>>() {
		@Override
		public io.requery.d.i<SkinEntity> a (SkinEntity object) {
			// Gives code outside the class access to the private state of an instance.
			return object.state;
		}
	}).a((io.requery.meta.a_2) HAS_BODY).a((io.requery.meta.a_2) PRICE).a((io.requery.meta.a_2) HAS_RIGHT_ARM).a((io.requery.meta.a_2) HAS_RIGHT_LEG).a((io.requery.meta.a_2) SKIN_ID).a((io.requery.meta.a_2) SKIN_COLLECTION).a((io.requery.meta.a_2) HAS_LEFT_LEG).a((io.requery.meta.a_2) HAS_LEFT_ARM).a((io.requery.meta.a_2) ID).a((io.requery.meta.a_2) HAS_HEAD).a(SKIN_COLLECTION_ID).t();

	// Must be initialized after TYPE
	static final io.requery.a.b<SkinEntity> parcelMapper = new io.requery.a.b<>(TYPE);

}

/*
 * Maps one skin row for requery and passes it between Android components as a Parcelable. Each
 * skin points to its collection through the skinCollection foreign key, exposed two ways.
 * SKIN_COLLECTION carries the related SkinCollection object, and SKIN_COLLECTION_ID is the bare
 * integer column that TYPE registers as an expression for queries. Besides an index, a price and
 * six boolean columns (hasHead through hasRightLeg), it follows the same pattern as
 * SkinCollectionEntity: getters read through the per-instance EntityProxy, static attributes reach
 * the private fields directly, and parcelMapper built from TYPE serves both parcel directions.
 */
package fi.jalriria.skindata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Skin database entity
 */
public class SkinEntity implements Skin, Parcelable
{
	/**
	 * Primary key, generated by the database; unlike the collection's key it is declared nullable,
	 * and a null leaves the field unchanged.
	 */
	private int id;

	/**
	 * Collection this skin belongs to
	 */
	private SkinCollection skinCollection;

	/**
	 * Backing field for SKIN_ID, stored in the column skin_id.
	 */
	private int skinId;

	/**
	 * Backing field for PRICE, read by getVersion.
	 */
	private int price;

	/**
	 * The six has* flags each back one boolean column of the same name; as primitives they start
	 * false and stay false when the column holds null.
	 */
	private boolean hasHead;

	private boolean hasBody;

	private boolean hasLeftArm;

	private boolean hasRightArm;

	private boolean hasLeftLeg;

	private boolean hasRightLeg;

	/**
	 * Reads through the proxy so requery can load the key first if its tracked state calls for it.
	 */
	@Override
	public int getId()
	{
		return state.get(ID).intValue();
	}

	/**
	 * Returns whatever the SKIN_COLLECTION property holds; the attribute is nullable, so a skin
	 * without a collection yields null.
	 */
	@Override
	public SkinCollection getCollection()
	{
		return state.get(SKIN_COLLECTION);
	}

	/**
	 * The skin's index in its collection (SKIN_ID); its image is "<collection path>_<index>.png".
	 */
	@Override
	public int getPosition()
	{
		// SKIN_ID is read with intValue(); the backing field is a primitive, so the stored value
		// always has a number, 0 when never set.
		return state.get(SKIN_ID).intValue();
	}

	/**
	 * The skin's own price (PRICE); 0 means it comes with its collection.
	 */
	@Override
	public int getVersion()
	{
		return state.get(PRICE).intValue();
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality is delegated to the proxies, the same object hashCode uses, so equal skins also
		// hash alike.
		return (o instanceof  SkinEntity) && ((SkinEntity) o).state.equals(state);
	}

	@Override
	public int hashCode()
	{
		return state.hashCode();
	}

	@Override
	public String toString()
	{
		// Delegates to the proxy, so the text comes from requery's view of the entity.
		return state.toString();
	}


	/**
	 * Android calls this to rebuild skins that writeToParcel sent; both directions use
	 * parcelMapper, so values are read back in the order they were written.
	 */
	public static final Parcelable.Creator<SkinEntity> CREATOR = new Parcelable.Creator() {
		@Override
		public SkinEntity createFromParcel(Parcel parcel)
		{
			return parcelMapper.readFromParcel(parcel);
		}

		@Override
		public SkinEntity[] newArray(int size)
		{
			// Gives Android a typed array for parcelled arrays; slots stay null until Android
			// fills them.
			return new SkinEntity[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The flags argument is not used; parcelMapper decides what is written, including the
		// collection reference.
		parcelMapper.writeToParcel(this, out);
	}

	@Override
	public int describeContents()
	{
		// Returning 0 declares that the parcelled contents hold no file descriptors.
		return 0;
	}


	/**
	 * Per-instance requery proxy; TYPE is static and already set before any instance exists, so
	 * the proxy never sees a null type. transient keeps it out of Java serialization.
	 */
	private final transient io.requery.proxy.EntityProxy<SkinEntity> state = new io.requery.proxy.EntityProxy<SkinEntity>(this, TYPE);
	/**
	 * Key column marked generated and read-only, so the database assigns the id when a skin is
	 * inserted.
	 */
	public static final io.requery.meta.NumericAttribute<SkinEntity, java.lang.Integer> ID =
	new io.requery.meta.AttributeBuilder<SkinEntity, java.lang.Integer>("id", java.lang.Integer.TYPE).setProperty(new io.requery.proxy.IntProperty<SkinEntity>() {
		@Override
		public java.lang.Integer get(SkinEntity object) {
			return object.id;
		}

		@Override
		public void set(SkinEntity object, java.lang.Integer value) {
			// A null from the column leaves id at its previous value, for example 0 on a new
			// instance, instead of throwing when Java unboxes null.
			if (value != null) object.id = value;
		}
		@Override
		public int getInt (SkinEntity object) {
			return object.id;
		}
		@Override
		public void setInt(SkinEntity object, int value) {
			object.id = value;
		}
	}).setPropertyName("getId").setPropertyState(new io.requery.proxy.Property<SkinEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinEntity object) {
			return object.idState;
		}
		@Override
		public void set (SkinEntity object, io.requery.proxy.PropertyState value) {
			object.idState = value;
		}
	}).setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(true).setUnique(false).buildNumeric();
	/**
	 * Holds requery's PropertyState for ID; every attribute in this class has a matching state
	 * field reached through its setPropertyState accessor.
	 */
	private io.requery.proxy.PropertyState idState;


	/**
	 * Bare integer view of the skinCollection foreign key, with no property accessors, so it can
	 * only appear in query expressions. TYPE adds it through addExpression rather than
	 * addAttribute. It allows filtering skins by collection id without loading the collection
	 * object. Its foreign-key settings mirror SKIN_COLLECTION: CASCADE on delete and update, and
	 * SAVE as the cascade action.
	 */
	public static final io.requery.meta.QueryExpression<java.lang.Integer> SKIN_COLLECTION_ID = new io.requery.meta.AttributeBuilder<>
	("skinCollection", java.lang.Integer.TYPE).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setForeignKey(true).setReferencedClass(SkinCollectionEntity.class).setReferencedAttribute(new io.requery.util.function.Supplier() {
		@Override
		public Object get () {
			// The referenced attribute is supplied lazily, so building this attribute does not
			// read SkinCollectionEntity.ID while this class is still being initialized.
			return SkinCollectionEntity.ID;
		}
	}).setDeleteAction(io.requery.ReferentialAction.CASCADE).setUpdateAction(io.requery.ReferentialAction.CASCADE).setCascadeAction(new io.requery.CascadeAction[] { io.requery.CascadeAction.SAVE }).build();
	/**
	 * Object-typed counterpart of SKIN_COLLECTION_ID. It has the same name, target class, supplier
	 * and options, plus io.requery.meta.Cardinality.MANY_TO_ONE.
	 */
	public static final io.requery.meta.QueryAttribute<SkinEntity, SkinCollection> SKIN_COLLECTION =
	new io.requery.meta.AttributeBuilder<SkinEntity, SkinCollection>
	("skinCollection", SkinCollection.class).setProperty(new io.requery.proxy.Property<SkinEntity, SkinCollection>() {
		@Override
		public SkinCollection get(SkinEntity object) {
			// Returns the stored reference as is; this accessor loads nothing itself.
			return object.skinCollection;
		}
		@Override
		public void set(SkinEntity object, SkinCollection value) {
			// Any SkinCollection implementation can be stored here, while the foreign key names
			// SkinCollectionEntity as the referenced class.
			object.skinCollection = value;
		}
	}).setPropertyName("getSkinCollection").setPropertyState(new io.requery.proxy.Property<SkinEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinEntity object) {
			return object.skinCollectionState;
		}
		@Override
		public void set (SkinEntity object, io.requery.proxy.PropertyState value) {
			object.skinCollectionState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setForeignKey(true).setReferencedClass(SkinCollectionEntity.class).setReferencedAttribute(new io.requery.util.function.Supplier() {
		@Override
		public Object get () {
			return SkinCollectionEntity.ID;
		}
	}).setDeleteAction(io.requery.ReferentialAction.CASCADE).setUpdateAction(io.requery.ReferentialAction.CASCADE).setCascadeAction(new io.requery.CascadeAction[] { io.requery.CascadeAction.SAVE }).setCardinality(io.requery.meta.Cardinality.MANY_TO_ONE).build();
	/**
	 * Tracks requery's state for the collection reference, kept apart from the state of the other
	 * columns.
	 */
	private io.requery.proxy.PropertyState skinCollectionState;
	/**
	 * Numeric column stored as skin_id with property name getSkinId; getPosition reads it through
	 * the proxy.
	 */
	public static final io.requery.meta.NumericAttribute<SkinEntity, java.lang.Integer> SKIN_ID = new io.requery.meta.AttributeBuilder<SkinEntity, java.lang.Integer>
	("skin_id", java.lang.Integer.TYPE).setProperty(new io.requery.proxy.IntProperty<SkinEntity>() {
		@Override
		public java.lang.Integer get(SkinEntity object) {
			return object.skinId;
		}
		@Override
		public void set(SkinEntity object, java.lang.Integer value) {
			// A null skin_id leaves skinId unchanged instead of failing when Java unboxes null.
			if (value != null) object.skinId = value;
		}
		@Override
		public int getInt (SkinEntity object) {
			return object.skinId;
		}
		@Override
		public void setInt(SkinEntity object, int value) {
			object.skinId = value;
		}
	}).setPropertyName("getSkinId").setPropertyState(new io.requery.proxy.Property<SkinEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinEntity object) {
			return object.skinIdState;
		}
		@Override
		public void set (SkinEntity object, io.requery.proxy.PropertyState value) {
			object.skinIdState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildNumeric();
	private io.requery.proxy.PropertyState skinIdState;
	/**
	 * Numeric price column; getInt/setInt work on the primitive field without boxing.
	 */
	public static final io.requery.meta.NumericAttribute<SkinEntity, java.lang.Integer> PRICE = new io.requery.meta.AttributeBuilder<SkinEntity, java.lang.Integer>
	("price", java.lang.Integer.TYPE).setProperty(new io.requery.proxy.IntProperty<SkinEntity>() {
		@Override
		public java.lang.Integer get(SkinEntity object) {
			return object.price;
		}
		@Override
		public void set(SkinEntity object, java.lang.Integer value) {
			// A null column value leaves price unchanged, for example 0 on a new instance.
			if (value != null) object.price = value;
		}
		@Override
		public int getInt (SkinEntity object) {
			return object.price;
		}
		@Override
		public void setInt(SkinEntity object, int value) {
			object.price = value;
		}
	}).setPropertyName("getPrice").setPropertyState(new io.requery.proxy.Property<SkinEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinEntity object) {
			return object.priceState;
		}
		@Override
		public void set (SkinEntity object, io.requery.proxy.PropertyState value) {
			object.priceState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildNumeric();
	private io.requery.proxy.PropertyState priceState;
	/**
	 * Boolean column hasHead; the property name equals the column name, and BooleanProperty
	 * supplies getBoolean and setBoolean on the primitive field.
	 */
	public static final io.requery.meta.QueryAttribute<SkinEntity, java.lang.Boolean> HAS_HEAD = new io.requery.meta.AttributeBuilder<SkinEntity, java.lang.Boolean>
	("hasHead", java.lang.Boolean.TYPE).setProperty(new io.requery.proxy.BooleanProperty<SkinEntity>() {
		@Override
		public java.lang.Boolean get(SkinEntity object) {
			return object.hasHead;
		}
		@Override
		public void set(SkinEntity object, java.lang.Boolean value) {
			// A null from the column leaves the flag at its previous value (false on a new
			// instance) rather than throwing when Java unboxes null; the five other has* setters
			// below behave the same way.
			if (value != null) object.hasHead = value;
		}
		@Override
		public boolean getBoolean (SkinEntity object) {
			return object.hasHead;
		}
		@Override
		public void setBoolean(SkinEntity object, boolean value) {
			object.hasHead = value;
		}
	}).setPropertyName("hasHead").setPropertyState(new io.requery.proxy.Property<SkinEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinEntity object) {
			return object.hasHeadState;
		}
		@Override
		public void set (SkinEntity object, io.requery.proxy.PropertyState value) {
			object.hasHeadState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();
	/**
	 * Requery's state for HAS_HEAD; each of the five following flags has its own state field in
	 * the same way.
	 */
	private io.requery.proxy.PropertyState hasHeadState;
	/**
	 * Boolean column hasBody, built like HAS_HEAD.
	 */
	public static final io.requery.meta.QueryAttribute<SkinEntity, java.lang.Boolean> HAS_BODY = new io.requery.meta.AttributeBuilder<SkinEntity, java.lang.Boolean>
	("hasBody", java.lang.Boolean.TYPE).setProperty(new io.requery.proxy.BooleanProperty<SkinEntity>() {
		@Override
		public java.lang.Boolean get(SkinEntity object) {
			return object.hasBody;
		}
		@Override
		public void set(SkinEntity object, java.lang.Boolean value) {
			if (value != null) object.hasBody = value;
		}
		@Override
		public boolean getBoolean (SkinEntity object) {
			return object.hasBody;
		}
		@Override
		public void setBoolean(SkinEntity object, boolean value) {
			object.hasBody = value;
		}
	}).setPropertyName("hasBody").setPropertyState(new io.requery.proxy.Property<SkinEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinEntity object) {
			return object.hasBodyState;
		}
		@Override
		public void set (SkinEntity object, io.requery.proxy.PropertyState value) {
			object.hasBodyState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();
	private io.requery.proxy.PropertyState hasBodyState;
	/**
	 * Boolean column hasLeftArm, built like HAS_HEAD.
	 */
	public static final io.requery.meta.QueryAttribute<SkinEntity, java.lang.Boolean> HAS_LEFT_ARM = new io.requery.meta.AttributeBuilder<SkinEntity, java.lang.Boolean>
	("hasLeftArm", java.lang.Boolean.TYPE).setProperty(new io.requery.proxy.BooleanProperty<SkinEntity>() {
		@Override
		public java.lang.Boolean get(SkinEntity object) {
			return object.hasLeftArm;
		}
		@Override
		public void set(SkinEntity object, java.lang.Boolean value) {
			if (value != null) object.hasLeftArm = value;
		}
		@Override
		public boolean getBoolean (SkinEntity object) {
			return object.hasLeftArm;
		}
		@Override
		public void setBoolean(SkinEntity object, boolean value) {
			object.hasLeftArm = value;
		}
	}).setPropertyName("hasLeftArm").setPropertyState(new io.requery.proxy.Property<SkinEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinEntity object) {
			return object.hasLeftArmState;
		}
		@Override
		public void set (SkinEntity object, io.requery.proxy.PropertyState value) {
			object.hasLeftArmState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();
	private io.requery.proxy.PropertyState hasLeftArmState;
	/**
	 * Boolean column hasRightArm, built like HAS_HEAD.
	 */
	public static final io.requery.meta.QueryAttribute<SkinEntity, java.lang.Boolean> HAS_RIGHT_ARM = new io.requery.meta.AttributeBuilder<SkinEntity, java.lang.Boolean>
	("hasRightArm", java.lang.Boolean.TYPE).setProperty(new io.requery.proxy.BooleanProperty<SkinEntity>() {
		@Override
		public java.lang.Boolean get(SkinEntity object) {
			return object.hasRightArm;
		}
		@Override
		public void set(SkinEntity object, java.lang.Boolean value) {
			if (value != null) object.hasRightArm = value;
		}
		@Override
		public boolean getBoolean (SkinEntity object) {
			return object.hasRightArm;
		}
		@Override
		public void setBoolean(SkinEntity object, boolean value) {
			object.hasRightArm = value;
		}
	}).setPropertyName("hasRightArm").setPropertyState(new io.requery.proxy.Property<SkinEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinEntity object) {
			return object.hasRightArmState;
		}
		@Override
		public void set (SkinEntity object, io.requery.proxy.PropertyState value) {
			object.hasRightArmState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();
	private io.requery.proxy.PropertyState hasRightArmState;
	/**
	 * Boolean column hasLeftLeg, built like HAS_HEAD.
	 */
	public static final io.requery.meta.QueryAttribute<SkinEntity, java.lang.Boolean> HAS_LEFT_LEG = new io.requery.meta.AttributeBuilder<SkinEntity, java.lang.Boolean>
	("hasLeftLeg", java.lang.Boolean.TYPE).setProperty(new io.requery.proxy.BooleanProperty<SkinEntity>() {
		@Override
		public java.lang.Boolean get(SkinEntity object) {
			return object.hasLeftLeg;
		}
		@Override
		public void set(SkinEntity object, java.lang.Boolean value) {
			if (value != null) object.hasLeftLeg = value;
		}
		@Override
		public boolean getBoolean (SkinEntity object) {
			return object.hasLeftLeg;
		}
		@Override
		public void setBoolean(SkinEntity object, boolean value) {
			object.hasLeftLeg = value;
		}
	}).setPropertyName("hasLeftLeg").setPropertyState(new io.requery.proxy.Property<SkinEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinEntity object) {
			return object.hasLeftLegState;
		}
		@Override
		public void set (SkinEntity object, io.requery.proxy.PropertyState value) {
			object.hasLeftLegState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();
	private io.requery.proxy.PropertyState hasLeftLegState;
	/**
	 * Boolean column hasRightLeg, built like HAS_HEAD.
	 */
	public static final io.requery.meta.QueryAttribute<SkinEntity, java.lang.Boolean> HAS_RIGHT_LEG = new io.requery.meta.AttributeBuilder<SkinEntity, java.lang.Boolean>
	("hasRightLeg", java.lang.Boolean.TYPE).setProperty(new io.requery.proxy.BooleanProperty<SkinEntity>() {
		@Override
		public java.lang.Boolean get(SkinEntity object) {
			return object.hasRightLeg;
		}
		@Override
		public void set(SkinEntity object, java.lang.Boolean value) {
			if (value != null) object.hasRightLeg = value;
		}
		@Override
		public boolean getBoolean (SkinEntity object) {
			return object.hasRightLeg;
		}
		@Override
		public void setBoolean(SkinEntity object, boolean value) {
			object.hasRightLeg = value;
		}
	}).setPropertyName("hasRightLeg").setPropertyState(new io.requery.proxy.Property<SkinEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinEntity object) {
			return object.hasRightLegState;
		}
		@Override
		public void set (SkinEntity object, io.requery.proxy.PropertyState value) {
			object.hasRightLegState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).build();
	private io.requery.proxy.PropertyState hasRightLegState;
	/**
	 * Metadata requery uses for the table named Skin, with Skin as its base type. It registers the
	 * ten attributes plus the SKIN_COLLECTION_ID expression, all of which sit above this line, so
	 * textual order guarantees they are set. Moving TYPE higher would hand nulls to addAttribute
	 * and addExpression.
	 */
	public static final io.requery.meta.Type<SkinEntity> TYPE = new io.requery.meta.TypeBuilder<SkinEntity>(SkinEntity.class, "Skin").setBaseType(Skin.class).setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false).setFactory(new io.requery.util.function.Supplier() {
		@Override
		public Object get () {
			// requery calls this for each loaded row; the new instance builds its own proxy during
			// construction.
			return new SkinEntity();
		}
	}).setProxyProvider(new io.requery.util.function.Function<SkinEntity, io.requery.proxy.EntityProxy<SkinEntity>>() {
		@Override
		public io.requery.proxy.EntityProxy<SkinEntity> apply (SkinEntity object) {
			// Returns the same proxy each time, so values requery writes through it are the ones
			// the getters later read.
			return object.state;
		}
	}).addAttribute((io.requery.meta.Attribute) HAS_BODY).addAttribute((io.requery.meta.Attribute) PRICE).addAttribute((io.requery.meta.Attribute) HAS_RIGHT_ARM).addAttribute((io.requery.meta.Attribute) HAS_RIGHT_LEG).addAttribute((io.requery.meta.Attribute) SKIN_ID).addAttribute((io.requery.meta.Attribute) SKIN_COLLECTION).addAttribute((io.requery.meta.Attribute) HAS_LEFT_LEG).addAttribute((io.requery.meta.Attribute) HAS_LEFT_ARM).addAttribute((io.requery.meta.Attribute) ID).addAttribute((io.requery.meta.Attribute) HAS_HEAD).addExpression(SKIN_COLLECTION_ID).build();

	// Must be initialized after TYPE
	static final io.requery.android.EntityParceler<SkinEntity> parcelMapper = new io.requery.android.EntityParceler<>(TYPE);

}

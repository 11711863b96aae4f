/*
 * Maps one skin collection row for requery and carries it between Android components as a
 * Parcelable. Each column has a static attribute (ID, NAME, PRICE and so on) whose property object
 * reads and writes a private field directly, plus a PropertyState field that requery uses to track
 * that column. The getters read through the per-instance EntityProxy, which TYPE hands to requery
 * and which also backs equals, hashCode and toString. TYPE gathers the attributes and a factory
 * for new instances. parcelMapper is built from TYPE and serves both writeToParcel and CREATOR, so
 * both parcel directions use the same field layout.
 */
package fi.jalriria.skindata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No setters are declared, so field values arrive through the attribute properties: requery fills
 * them when rows are loaded, and the parceler fills them when an instance is rebuilt from a
 * parcel.
 */
public class SkinCollectionEntity implements SkinCollection, Parcelable
{
	/**
	 * Primary key; ID marks it as key, generated and read-only, so the database supplies the value
	 * when a row is inserted.
	 */
	private int id;

	/**
	 * Backing field for SKIN_COUNT, read by getCount; as a primitive it starts at 0 on a new
	 * instance.
	 */
	private int skinCount;

	private String name;

	private String alias;

	private String path;

	private String icon;

	/**
	 * Backing field for SHOW_ONLY_OWNED, whose attribute uses the property name isShowOnlyOwned.
	 */
	private boolean showOnlyOwned;

	/**
	 * Backing field for RANKING; if the column value is null, the boxed setter skips the write and
	 * the field keeps its previous value.
	 */
	private int ranking;

	/**
	 * Backing field for PRICE, read by getSkinCount.
	 */
	private int price;

	@Override
	public int getId()
	{
		// Reads through the proxy rather than the field, so requery can load the attribute first
		// if its tracked state calls for it.
		return state.get(ID).intValue();
	}

	@Override
	public String getTitle()
	{
		// NAME is nullable, so a collection without a name returns null here.
		return state.get(NAME);
	}

	public String getAlias()
	{
		// ALIAS is nullable, so this may return null.
		return state.get(ALIAS);
	}

	/**
	 * The file-name prefix of the collection's skin images (PATH).
	 */
	@Override
	public String getPath()
	{
		return state.get(PATH);
	}

	public String getIcon()
	{
		// ICON is nullable, so this may return null.
		return state.get(ICON);
	}

	/**
	 * The collection's price (PRICE); callers treat 0 as free.
	 */
	@Override
	public int getSkinCount()
	{
		return state.get(PRICE).intValue();
	}

	/**
	 * The number of skins in the collection (SKIN_COUNT).
	 */
	public int getCount()
	{
		// A null skinCount column never reaches the field, because the SKIN_COUNT setter ignores
		// null; the value stays 0 on a freshly built entity.
		return state.get(SKIN_COUNT).intValue();
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality is delegated to the two proxies rather than to object identity; hashCode uses
		// the same proxy, so equal entities also share a hash code.
		if (o instanceof SkinCollectionEntity)
			return ((SkinCollectionEntity)o).state.equals(state);
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		return state.hashCode();
	}

	@Override
	public String toString()
	{
		// Delegates to the proxy, so the text comes from requery's view of the entity rather than
		// from a format defined here.
		return state.toString();
	}

	/**
	 * Android calls this to rebuild entities that writeToParcel sent. Reading goes through the
	 * same parcelMapper, so values come back in the order they were written.
	 */
	public static final Parcelable.Creator<SkinCollectionEntity> CREATOR = new Parcelable.Creator() {
		@Override
		public SkinCollectionEntity createFromParcel(Parcel parcel)
		{
			return parcelMapper.readFromParcel(parcel);
		}

		@Override
		public SkinCollectionEntity[] newArray(int size)
		{
			// Gives Android a typed array for parcelled arrays; each slot stays null until Android
			// fills it.
			return new SkinCollectionEntity[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The flags argument is not used; parcelMapper decides what is written.
		parcelMapper.writeToParcel(this, out);
	}

	@Override
	public int describeContents()
	{
		// Returning 0 declares that the parcelled contents hold no file descriptors.
		return 0;
	}


	/**
	 * Per-instance requery proxy over this object. It is built from TYPE, which is static and
	 * therefore already set when any instance is constructed. transient keeps it out of Java
	 * serialization.
	 */
	private final transient io.requery.proxy.EntityProxy<SkinCollectionEntity> state = new io.requery.proxy.EntityProxy<SkinCollectionEntity>(this, TYPE);
	/**
	 * Primitive int column. IntProperty gives requery boxed get/set plus getInt/setInt, so values
	 * can move without boxing. Key and generated flags tell requery the database owns this value.
	 */
	public static final io.requery.meta.NumericAttribute<SkinCollectionEntity, java.lang.Integer> ID = new io.requery.meta.AttributeBuilder<SkinCollectionEntity, java.lang.Integer>
	("id", java.lang.Integer.TYPE).setProperty(new io.requery.proxy.IntProperty<SkinCollectionEntity>() {
		@Override
		public java.lang.Integer get(SkinCollectionEntity object) {
			return object.id;
		}
		@Override
		public void set(SkinCollectionEntity object, java.lang.Integer value) {
			object.id = value;
		}
		@Override
		public int getInt (SkinCollectionEntity object) {
			return object.id;
		}
		@Override
		public void setInt(SkinCollectionEntity object, int value) {
			object.id = value;
		}
	}).setPropertyName("getId").setPropertyState(new io.requery.proxy.Property<SkinCollectionEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinCollectionEntity object) {
			return object.idState;
		}
		@Override
		public void set (SkinCollectionEntity object, io.requery.proxy.PropertyState value) {
			object.idState = value;
		}
	}).setKey(true).setGenerated(true).setReadOnly(true).setLazy(false).setNullable(false).setUnique(false).buildNumeric();
	/**
	 * Holds requery's PropertyState for ID; each attribute below has its own such field, reached
	 * through its setPropertyState accessor.
	 */
	private io.requery.proxy.PropertyState idState;
	/**
	 * Nullable string column; its accessors read and write name directly and bypass getTitle.
	 */
	public static final io.requery.meta.StringAttribute<SkinCollectionEntity, java.lang.String> NAME = new io.requery.meta.AttributeBuilder<SkinCollectionEntity, java.lang.String>
	("name", java.lang.String.class).setProperty(new io.requery.proxy.Property<SkinCollectionEntity, java.lang.String>() {
		@Override
		public java.lang.String get(SkinCollectionEntity object) {
			return object.name;
		}
		@Override
		public void set(SkinCollectionEntity object, java.lang.String value) {
			object.name = value;
		}
	}).setPropertyName("getName").setPropertyState(new io.requery.proxy.Property<SkinCollectionEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinCollectionEntity object) {
			return object.nameState;
		}
		@Override
		public void set (SkinCollectionEntity object, io.requery.proxy.PropertyState value) {
			object.nameState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString();
	private io.requery.proxy.PropertyState nameState;
	/**
	 * Nullable string column backing getAlias; it follows the same accessor pattern as NAME.
	 */
	public static final io.requery.meta.StringAttribute<SkinCollectionEntity, java.lang.String> ALIAS = new io.requery.meta.AttributeBuilder<SkinCollectionEntity, java.lang.String>
	("alias", java.lang.String.class).setProperty(new io.requery.proxy.Property<SkinCollectionEntity, java.lang.String>() {
		@Override
		public java.lang.String get(SkinCollectionEntity object) {
			return object.alias;
		}
		@Override
		public void set(SkinCollectionEntity object, java.lang.String value) {
			object.alias = value;
		}
	}).setPropertyName("getAlias").setPropertyState(new io.requery.proxy.Property<SkinCollectionEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinCollectionEntity object) {
			return object.aliasState;
		}
		@Override
		public void set (SkinCollectionEntity object, io.requery.proxy.PropertyState value) {
			object.aliasState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString();
	private io.requery.proxy.PropertyState aliasState;
	/**
	 * Nullable string column backing getPath.
	 */
	public static final io.requery.meta.StringAttribute<SkinCollectionEntity, java.lang.String> PATH = new io.requery.meta.AttributeBuilder<SkinCollectionEntity, java.lang.String>
	("path", java.lang.String.class).setProperty(new io.requery.proxy.Property<SkinCollectionEntity, java.lang.String>() {
		@Override
		public java.lang.String get(SkinCollectionEntity object) {
			return object.path;
		}
		@Override
		public void set(SkinCollectionEntity object, java.lang.String value) {
			object.path = value;
		}
	}).setPropertyName("getPath").setPropertyState(new io.requery.proxy.Property<SkinCollectionEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinCollectionEntity object) {
			return object.pathState;
		}
		@Override
		public void set (SkinCollectionEntity object, io.requery.proxy.PropertyState value) {
			object.pathState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString();
	private io.requery.proxy.PropertyState pathState;
	/**
	 * Nullable string column backing getIcon.
	 */
	public static final io.requery.meta.StringAttribute<SkinCollectionEntity, java.lang.String> ICON = new io.requery.meta.AttributeBuilder<SkinCollectionEntity, java.lang.String>
	("icon", java.lang.String.class).setProperty(new io.requery.proxy.Property<SkinCollectionEntity, java.lang.String>() {
		@Override
		public java.lang.String get(SkinCollectionEntity object) {
			return object.icon;
		}
		@Override
		public void set(SkinCollectionEntity object, java.lang.String value) {
			object.icon = value;
		}
	}).setPropertyName("getIcon").setPropertyState(new io.requery.proxy.Property<SkinCollectionEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinCollectionEntity object) {
			return object.iconState;
		}
		@Override
		public void set (SkinCollectionEntity object, io.requery.proxy.PropertyState value) {
			object.iconState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildString();
	private io.requery.proxy.PropertyState iconState;
	/**
	 * Numeric column backing getSkinCount; getInt/setInt work on the primitive field without
	 * boxing.
	 */
	public static final io.requery.meta.NumericAttribute<SkinCollectionEntity, java.lang.Integer> PRICE = new io.requery.meta.AttributeBuilder<SkinCollectionEntity, java.lang.Integer>
	("price", java.lang.Integer.TYPE).setProperty(new io.requery.proxy.IntProperty<SkinCollectionEntity>() {
		@Override
		public java.lang.Integer get(SkinCollectionEntity object) {
			return object.price;
		}
		@Override
		public void set(SkinCollectionEntity object, java.lang.Integer value) {
			// A null from the column leaves price unchanged, for example 0 on a freshly built
			// entity, instead of throwing when Java unboxes null.
			if (value != null) object.price = value;
		}
		@Override
		public int getInt (SkinCollectionEntity object) {
			return object.price;
		}
		@Override
		public void setInt(SkinCollectionEntity object, int value) {
			object.price = value;
		}
	}).setPropertyName("getPrice").setPropertyState(new io.requery.proxy.Property<SkinCollectionEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinCollectionEntity object) {
			return object.priceState;
		}
		@Override
		public void set (SkinCollectionEntity object, io.requery.proxy.PropertyState value) {
			object.priceState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildNumeric();
	private io.requery.proxy.PropertyState priceState;
	/**
	 * Numeric column named skinCount; its property name is getSkinCount, although getCount is the
	 * class method that reads it.
	 */
	public static final io.requery.meta.NumericAttribute<SkinCollectionEntity, java.lang.Integer> SKIN_COUNT = new io.requery.meta.AttributeBuilder<SkinCollectionEntity, java.lang.Integer>
	("skinCount", java.lang.Integer.TYPE).setProperty(new io.requery.proxy.IntProperty<SkinCollectionEntity>() {
		@Override
		public java.lang.Integer get(SkinCollectionEntity object) {
			return object.skinCount;
		}
		@Override
		public void set(SkinCollectionEntity object, java.lang.Integer value) {
			if (value != null) object.skinCount = value;
		}
		@Override
		public int getInt (SkinCollectionEntity object) {
			return object.skinCount;
		}
		@Override
		public void setInt(SkinCollectionEntity object, int value) {
			object.skinCount = value;
		}
	}).setPropertyName("getSkinCount").setPropertyState(new io.requery.proxy.Property<SkinCollectionEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinCollectionEntity object) {
			return object.skinCountState;
		}
		@Override
		public void set (SkinCollectionEntity object, io.requery.proxy.PropertyState value) {
			object.skinCountState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildNumeric();
	private io.requery.proxy.PropertyState skinCountState;
	/**
	 * Boolean column built with build() rather than buildNumeric or buildString, so its type is a
	 * plain QueryAttribute. BooleanProperty supplies getBoolean and setBoolean on the primitive
	 * field.
	 */
	public static final io.requery.meta.QueryAttribute<SkinCollectionEntity, java.lang.Boolean> SHOW_ONLY_OWNED = new io.requery.meta.AttributeBuilder<SkinCollectionEntity, java.lang.Boolean>
	("showOnlyOwned", java.lang.Boolean.TYPE).setProperty(new io.requery.proxy.BooleanProperty<SkinCollectionEntity>() {
		@Override
		public java.lang.Boolean get(SkinCollectionEntity object) {
			return object.showOnlyOwned;
		}
		@Override
		public void set(SkinCollectionEntity object, java.lang.Boolean value) {
			// A null column value leaves showOnlyOwned as it was (false on a new instance) rather
			// than failing on unboxing.
			if (value != null) object.showOnlyOwned = value;
		}
		@Override
		public boolean getBoolean (SkinCollectionEntity object) {
			return object.showOnlyOwned;
		}
		@Override
		public void setBoolean(SkinCollectionEntity object, boolean value) {
			object.showOnlyOwned = value;
		}
	}).setPropertyName("isShowOnlyOwned").setPropertyState(new io.requery.proxy.Property<SkinCollectionEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinCollectionEntity object) {
			return object.showOnlyOwnedState;
		}
		@Override
		public void set (SkinCollectionEntity object, io.requery.proxy.PropertyState value) {
			object.showOnlyOwnedState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).setDefaultValue("showOnlyOwned").build();
	private io.requery.proxy.PropertyState showOnlyOwnedState;
	/**
	 * Numeric column for ranking; no getter in this class reads it, so it is reached through this
	 * attribute.
	 */
	public static final io.requery.meta.NumericAttribute<SkinCollectionEntity, java.lang.Integer> RANKING = new io.requery.meta.AttributeBuilder<SkinCollectionEntity, java.lang.Integer>
	("ranking", java.lang.Integer.TYPE).setProperty(new io.requery.proxy.IntProperty<SkinCollectionEntity>() {
		@Override
		public java.lang.Integer get(SkinCollectionEntity object) {
			return object.ranking;
		}
		@Override
		public void set(SkinCollectionEntity object, java.lang.Integer value) {
			if (value != null) object.ranking = value;
		}
		@Override
		public int getInt (SkinCollectionEntity object) {
			return object.ranking;
		}
		@Override
		public void setInt(SkinCollectionEntity object, int value) {
			object.ranking = value;
		}
	}).setPropertyName("getRanking").setPropertyState(new io.requery.proxy.Property<SkinCollectionEntity, io.requery.proxy.PropertyState>() {
		@Override
		public io.requery.proxy.PropertyState get (SkinCollectionEntity object) {
			return object.rankingState;
		}
		@Override
		public void set (SkinCollectionEntity object, io.requery.proxy.PropertyState value) {
			object.rankingState = value;
		}
	}).setGenerated(false).setReadOnly(false).setLazy(false).setNullable(true).setUnique(false).buildNumeric();
	private io.requery.proxy.PropertyState rankingState;
	/**
	 * Metadata requery uses for the table named SkinCollection, with SkinCollection as its base
	 * type. Every attribute constant above must already be initialized when this line runs, which
	 * textual order ensures; if TYPE moved above them, addAttribute would receive nulls.
	 */
	public static final io.requery.meta.Type<SkinCollectionEntity> TYPE = new io.requery.meta.TypeBuilder<SkinCollectionEntity>
	(SkinCollectionEntity.class, "SkinCollection").setBaseType(SkinCollection.class).setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false).setView(false).setFactory(new io.requery.util.function.Supplier() {
		@Override
		public Object get () {
			// requery calls this to get an empty instance for a loaded row; the instance's state
			// proxy is created during construction.
			return new SkinCollectionEntity();
		}
	}).setProxyProvider(new io.requery.util.function.Function<SkinCollectionEntity, io.requery.proxy.EntityProxy<SkinCollectionEntity>>() {
		@Override
		public io.requery.proxy.EntityProxy<SkinCollectionEntity> apply (SkinCollectionEntity object) {
			// Returns the same proxy object each time, so values requery sets through it are the
			// ones the getters later read.
			return object.state;
		}
	}).addAttribute((io.requery.meta.Attribute) PATH).addAttribute((io.requery.meta.Attribute) SHOW_ONLY_OWNED).addAttribute((io.requery.meta.Attribute) PRICE).
	addAttribute((io.requery.meta.Attribute) SKIN_COUNT).addAttribute((io.requery.meta.Attribute) ALIAS).addAttribute((io.requery.meta.Attribute) ID).addAttribute((io.requery.meta.Attribute) ICON).addAttribute((io.requery.meta.Attribute) RANKING).addAttribute((io.requery.meta.Attribute) NAME).build();

	// Must be initialized after TYPE
	static final io.requery.android.EntityParceler<SkinCollectionEntity> parcelMapper = new io.requery.android.EntityParceler<>(TYPE);

}

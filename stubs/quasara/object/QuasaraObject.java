/*
 * Stand-in for quasara.object.QuasaraObject of the Quasara document server client API (a server
 * not to be had): part of a small working replacement that stores in a local folder
 * (see Repository). Base of everything stored: id, type, title, owner, subclass, security
 * groups and index values.
 */
package quasara.object;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class QuasaraObject
{
	final QuasaraUser user;
	final int type;
	QuasaraId objectId;
	String title = "";
	String owner = "";
	String subclass = Repository.DEFAULT;
	final List<String> groups = new ArrayList<>();
	Properties index = new Properties();
	// children as loaded by getData(); null = load on the next call
	List<QuasaraItem> data;

	QuasaraObject(QuasaraUser user, int type)
	{
		this.user = user;
		this.type = type;
	}

	/** Id, null while the object is not stored. */
	public QuasaraId getObjectId()
	{
		return objectId;
	}

	/** Short key (the number of the object), safe in a file name. */
	public String getOid()
	{
		return objectId == null ? null : objectId.id();
	}

	public int getType()
	{
		return type;
	}

	/** Title: the index value TITLE of documents and pages, else the object's own title. */
	public String getTitle()
	{
		return index.getProperty("TITLE", title);
	}

	public QuasaraSubclass getSubclass()
	{
		return new QuasaraSubclass(subclass);
	}

	/** The session through which the object was obtained. */
	public QuasaraUser getUser()
	{
		return user;
	}

	public String getServer()
	{
		return user.getServer();
	}

	/** The container that holds the object, null if none. */
	public QuasaraObject getOwner() throws IOException
	{
		return owner.isEmpty() ? null : user.repo.load(user, owner);
	}

	/** Children in their order (pages of a document, cabinets of the fileroom, ...). */
	public List<QuasaraItem> getData() throws IOException
	{
		if (data == null)
			data = objectId == null ? new ArrayList<>() : user.repo.data(this);
		return data;
	}

	public QuasaraDocument toDocument()
	{
		if (!(this instanceof QuasaraDocument))
			throw new IllegalStateException("Kein Dokument: " + this);
		return (QuasaraDocument) this;
	}

	public QuasaraContainer toContainer()
	{
		if (!(this instanceof QuasaraContainer))
			throw new IllegalStateException("Kein Behälter: " + this);
		return (QuasaraContainer) this;
	}

	/** Reloads the index values from the repository. */
	public void readIndex() throws IOException
	{
		index = user.repo.readIndex(this);
	}

	/** Index value, null if missing. */
	public String getIndexValue(String name)
	{
		return index.getProperty(name.toUpperCase());
	}

	public void setIndexValue(String name, String value)
	{
		index.setProperty(name.toUpperCase(), value == null ? "" : value);
	}

	/** Stores the index values. */
	public void writeIndex() throws IOException
	{
		user.repo.save(this);
	}

	/** The id as text, as {@link QuasaraId#QuasaraId(String)} reads it. */
	@Override
	public String toString()
	{
		return objectId == null ? "" : objectId.toString();
	}
}

/*
 * Stand-in for quasara.object.QuasaraItem of the Quasara document server client API (a server
 * not to be had): part of a small working replacement that stores in a local folder.
 * A name/value pair (index value), or an entry of getData() holding a child object.
 */
package quasara.object;

public class QuasaraItem
{
	private final String name;
	private final String value;
	private final QuasaraObject object;

	public QuasaraItem(String name, String value)
	{
		this.name = name;
		this.value = value;
		this.object = null;
	}

	QuasaraItem(QuasaraObject object)
	{
		this.name = object.getTitle();
		this.value = object.toString();
		this.object = object;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	/** The child object of a getData() entry, else null. */
	public QuasaraObject getObject()
	{
		return object;
	}
}

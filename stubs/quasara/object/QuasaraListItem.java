/*
 * Stand-in for quasara.object.QuasaraListItem of the Quasara document server client API (a
 * server not to be had): part of a small working replacement that stores in a local folder.
 * An entry of the user or group list.
 */
package quasara.object;

import java.util.Map;

public class QuasaraListItem
{
	private final String name;
	private final QuasaraId objectId;
	private final Map<String, String> items;

	QuasaraListItem(String name, QuasaraId objectId, Map<String, String> items)
	{
		this.name = name;
		this.objectId = objectId;
		this.items = items;
	}

	public String getName()
	{
		return name;
	}

	/** Users: type 55, the id is the login. Groups: null. */
	public QuasaraId getObjectId()
	{
		return objectId;
	}

	/** A value of the entry (groups: RIGHTS, DESCRIPTION); value "" if missing. */
	public QuasaraItem getItem(String name)
	{
		return new QuasaraItem(name, items.getOrDefault(name, ""));
	}
}

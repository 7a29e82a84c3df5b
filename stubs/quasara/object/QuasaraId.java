/*
 * Stand-in for quasara.object.QuasaraId of the Quasara document server client API (a server
 * not to be had): part of a small working replacement that stores in a local folder.
 * Id of a stored object as text "<type>:<id>@<server>", e.g. "1:17@local"; parsing
 * toString() gives the same id again (the settings keep it as targetid).
 */
package quasara.object;

public final class QuasaraId
{
	private final String server;
	private final int type;
	private final String id;

	/** Parses the output of {@link #toString()}; the server part may be missing. */
	public QuasaraId(String idString)
	{
		this("", idString);
	}

	/** Parses {@code idString} and puts {@code server} in place of its server, if given. */
	public QuasaraId(String server, String idString)
	{
		String s = idString == null ? "" : idString.trim();
		// server names have no '@', logins may have one: split at the last
		int at = s.lastIndexOf('@');
		String parsedServer = at < 0 ? "" : s.substring(at + 1);
		String left = at < 0 ? s : s.substring(0, at);
		int colon = left.indexOf(':');
		if (colon < 0)
		{
			type = 0;
			id = left;
		}
		else
		{
			try
			{
				type = Integer.parseInt(left.substring(0, colon));
			}
			catch (NumberFormatException e)
			{
				throw new IllegalArgumentException("Ungültige Objekt-Id: " + idString);
			}
			id = left.substring(colon + 1);
		}
		this.server = server != null && !server.isEmpty() ? server : parsedServer;
	}

	QuasaraId(String server, int type, String id)
	{
		this.server = server;
		this.type = type;
		this.id = id;
	}

	public String server()
	{
		return server;
	}

	public int type()
	{
		return type;
	}

	public String id()
	{
		return id;
	}

	@Override
	public String toString()
	{
		return type + ":" + id + (server.isEmpty() ? "" : "@" + server);
	}
}

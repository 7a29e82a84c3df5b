/*
 * Stand-in for quasara.object.QuasaraDesktop of the Quasara document server client API (a
 * server not to be had): part of a small working replacement that stores in a local folder.
 * The user's desktop: its baskets, and the lists of users, groups and subclasses.
 */
package quasara.object;

import java.io.IOException;
import java.util.List;

import quasara.server.SubclassList;

public class QuasaraDesktop extends QuasaraContainer
{
	QuasaraDesktop(QuasaraUser user)
	{
		super(user, Repository.DESKTOP);
	}

	/** Users who can receive documents; the object id (type 55) holds the login. */
	public List<QuasaraListItem> listUsers() throws IOException
	{
		return user.repo.users();
	}

	/** Security groups with the items RIGHTS (hex) and DESCRIPTION. */
	public List<QuasaraListItem> listGroups() throws IOException
	{
		return user.repo.groups();
	}

	public SubclassList getSubclassList() throws IOException
	{
		return user.repo.subclasses();
	}

	/** A stored document, wherever it lies. */
	public QuasaraDocument getDocument(QuasaraId id) throws IOException
	{
		return getObject(id).toDocument();
	}

	/** Any stored object. */
	public QuasaraObject getObject(QuasaraId id) throws IOException
	{
		return user.repo.load(user, id.id());
	}
}

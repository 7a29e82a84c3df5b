/*
 * Stand-in for quasara.object.QuasaraContainer of the Quasara document server client API (a
 * server not to be had): part of a small working replacement that stores in a local folder.
 * A container (filing cabinet, basket, desktop, fileroom) that takes new documents.
 */
package quasara.object;

import java.io.IOException;

public class QuasaraContainer extends QuasaraObject
{
	QuasaraContainer(QuasaraUser user, int type)
	{
		super(user, type);
	}

	/** Stores a new document as the last child of this container; default security PUBLIC. */
	public QuasaraObject addObject(QuasaraObject obj) throws IOException
	{
		if (obj.getObjectId() != null)
			throw new IOException("Objekt ist schon gespeichert: " + obj);
		if (obj.groups.isEmpty())
			obj.groups.add(Repository.PUBLIC);
		user.repo.add(obj, getOid());
		data = null;
		return obj;
	}
}

/*
 * Stand-in for quasara.object.QuasaraUser of the Quasara document server client API (a server
 * not to be had): part of a small working replacement that stores in a local folder.
 * A session: the logged-on user on the local repository (server name "local").
 */
package quasara.object;

import java.io.IOException;

public class QuasaraUser
{
	final Repository repo;
	private final String login;
	private final String fullName;

	/** Logs {@code login} on to the local repository; an unknown login is added to the user list. */
	public QuasaraUser(String login) throws IOException
	{
		this.repo = Repository.open();
		this.login = login;
		this.fullName = repo.logOn(login);
	}

	public QuasaraDesktop getDesktop() throws IOException
	{
		return (QuasaraDesktop) repo.load(this, repo.desktop(login));
	}

	public QuasaraFileroom getFileroom() throws IOException
	{
		return (QuasaraFileroom) repo.load(this, repo.fileroom());
	}

	public String getServer()
	{
		return Repository.SERVER;
	}

	public String getFullName()
	{
		return fullName;
	}

	/** New document, not yet stored. */
	public QuasaraDocument newDocument()
	{
		return new QuasaraDocument(this);
	}

	/** The stored document {@code id}; its owner is the one stored with it. */
	public QuasaraDocument newDocument(QuasaraObject owner, QuasaraId id) throws IOException
	{
		return newObject(id).toDocument();
	}

	/** A stored object. */
	public QuasaraObject newObject(QuasaraId id) throws IOException
	{
		return repo.load(this, id.id());
	}

	/** Nothing to end: a session holds no resources. */
	public void logOff()
	{
	}
}

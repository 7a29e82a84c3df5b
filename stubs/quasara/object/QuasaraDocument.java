/*
 * Stand-in for quasara.object.QuasaraDocument of the Quasara document server client API (a
 * server not to be had): part of a small working replacement that stores in a local folder.
 * A document: index values, subclass, security groups and pages.
 */
package quasara.object;

import java.io.IOException;

public class QuasaraDocument extends QuasaraObject
{
	QuasaraDocument(QuasaraUser user)
	{
		super(user, Repository.DOCUMENT);
	}

	public void setSubclassName(String name)
	{
		subclass = name;
	}

	public void setSubclass(QuasaraSubclass subclass)
	{
		this.subclass = subclass.getName();
	}

	public void clearSecurityGroups()
	{
		groups.clear();
	}

	public void addSecurityGroup(String group)
	{
		groups.add(group);
	}

	/** Stores the security groups. */
	public void writeSecurity() throws IOException
	{
		user.repo.save(this);
	}

	/** New page, not yet stored; {@code ext} is the file extension without the dot. */
	public QuasaraPage newPage(String ext)
	{
		return new QuasaraPage(user, ext);
	}

	/** Stores the page as the last page; its bytes follow with {@link QuasaraPage#writeData}. */
	public void appendPage(QuasaraPage page) throws IOException
	{
		user.repo.add(page, Repository.oid(this));
		data = null;
	}

	/** Puts the document into the in-basket of the user {@code login}; {@code move}: out of its owner. */
	public void sendToUser(String login, boolean move) throws IOException
	{
		user.repo.sendToUser(this, login, move);
	}

	/** (Re)loads the pages that {@link #getData()} gives. */
	public void loadPages() throws IOException
	{
		data = null;
		getData();
	}

	public QuasaraPermission getPermission()
	{
		return new QuasaraPermission();
	}
}

/*
 * Stand-in for quasara.object.QuasaraPermission of the Quasara document server client API (a
 * server not to be had): part of a small working replacement that stores in a local folder.
 * The local repository knows no rights: everything is allowed.
 */
package quasara.object;

public class QuasaraPermission
{
	QuasaraPermission()
	{
	}

	public boolean isEdit()
	{
		return true;
	}

	public boolean isRemove()
	{
		return true;
	}
}

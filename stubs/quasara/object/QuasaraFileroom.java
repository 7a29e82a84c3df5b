/*
 * Stand-in for quasara.object.QuasaraFileroom of the Quasara document server client API (a
 * server not to be had): part of a small working replacement that stores in a local folder.
 * The fileroom; getData() gives its filing cabinets.
 */
package quasara.object;

public class QuasaraFileroom extends QuasaraContainer
{
	QuasaraFileroom(QuasaraUser user)
	{
		super(user, Repository.FILEROOM);
	}
}

/*
 * Stand-in for quasara.server.SubclassList of the Quasara document server client API (a server
 * not to be had): part of a small working replacement that stores in a local folder.
 * The names of the document subclasses, in upper case (subclasses.txt of the repository).
 */
package quasara.server;

import java.util.ArrayList;

public class SubclassList extends ArrayList<String>
{
	private static final long serialVersionUID = 1L;
}

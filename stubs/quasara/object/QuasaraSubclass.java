/*
 * Stand-in for the subclass type of the Quasara document server client API (a server not to be
 * had; callers only see it through getSubclass()): part of a small working replacement that
 * stores in a local folder. A document subclass, known by its name.
 */
package quasara.object;

public class QuasaraSubclass
{
	private final String name;

	QuasaraSubclass(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}

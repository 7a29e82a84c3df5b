/*
 * Stand-in for quasara.symbiont3.Symbiont, the index editor of Quasara (another program, not to
 * be had): plain stand-in, only so that the code runs. editNew() shows nothing and returns true,
 * as if the user had confirmed the index values unchanged.
 */
package quasara.symbiont3;

import quasara.object.QuasaraDocument;
import quasara.object.QuasaraSubclass;

public class Symbiont
{
	private Symbiont()
	{
	}

	/** true: the index values were confirmed. */
	public boolean editNew()
	{
		return true;
	}

	public static class Builder
	{
		public Builder(QuasaraDocument document)
		{
		}

		public Builder subclass(QuasaraSubclass subclass)
		{
			return this;
		}

		public Builder alwaysOnTop()
		{
			return this;
		}

		public Symbiont build()
		{
			return new Symbiont();
		}
	}
}

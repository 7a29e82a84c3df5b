/*
 * Stand-in for quasara.viewer.tools.DesktopCommunication of the Quasara viewer (another program,
 * not to be had): plain stand-in, only so that the code runs. There is no viewer to talk to:
 * the communication counts as started at once (post processing waits for it).
 */
package quasara.viewer.tools;

public class DesktopCommunication
{
	public boolean isStarted()
	{
		return true;
	}

	public void close()
	{
	}

	public void cancel()
	{
	}
}

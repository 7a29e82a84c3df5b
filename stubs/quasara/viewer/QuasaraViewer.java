/*
 * Stand-in for quasara.viewer.QuasaraViewer of the Quasara viewer (another program, viewer.jar,
 * not to be had): plain stand-in, only so that the code runs. Starting the viewer does
 * nothing; its communication counts as started at once.
 */
package quasara.viewer;

import quasara.desktop.QuasaraFrame;
import quasara.object.QuasaraDocument;
import quasara.viewer.tools.DesktopCommunication;

public class QuasaraViewer
{
	/** Builds the start of the viewer for a document. */
	public static class ProcBuilder
	{
		private final DesktopCommunication communication = new DesktopCommunication();

		public ProcBuilder(QuasaraFrame owner)
		{
		}

		public ProcBuilder closeWithDesktop(boolean close)
		{
			return this;
		}

		public ProcBuilder noProperties(boolean noProperties)
		{
			return this;
		}

		public ProcBuilder document(QuasaraDocument document)
		{
			return this;
		}

		/** The original starts viewer.jar; here nothing is started. */
		public void start()
		{
		}

		public DesktopCommunication getCommunication()
		{
			return communication;
		}
	}
}

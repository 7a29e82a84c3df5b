/*
 * Stand-in for quasara.desktop.QuasaraFrame of the Quasara desktop (another program, not to be
 * had): plain stand-in, only so that the code runs. The window interface that BatchViewer
 * implements; nothing calls these methods here.
 */
package quasara.desktop;

import javax.swing.JFrame;

import quasara.desktop.objects.VisualObject;
import quasara.object.QuasaraObject;

public interface QuasaraFrame
{
	void addObject(VisualObject object);

	QuasaraCanvas getDesktop();

	QuasaraFrame getDesktopFrame();

	QuasaraObject getNext(QuasaraObject object);

	QuasaraObject getPrev(QuasaraObject object);

	JFrame getThis();

	boolean isDesktop();

	void moveObjectToImportPosition(QuasaraObject object);

	void refresh();

	void refreshObject(QuasaraObject object);

	void removeObject(VisualObject object);

	void removeObject(QuasaraObject object);

	void restoreObject(VisualObject object);

	void selectObject(QuasaraObject object);

	QuasaraFrame getSource();
}

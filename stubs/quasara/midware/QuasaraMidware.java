/*
 * Stand-in for quasara.midware.QuasaraMidware of the Quasara document server client API (a
 * server not to be had): part of a small working replacement that stores in a local folder
 * (quasara.object.Repository). Logon is a plain stand-in: no password, one local repository
 * whatever server is named.
 */
package quasara.midware;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

import quasara.object.QuasaraUser;

public class QuasaraMidware
{
	/** Logs the default user (the system user) on. */
	public QuasaraUser logOn() throws IOException
	{
		return new QuasaraUser(System.getProperty("user.name"));
	}

	/** Logs the default user on; every server name leads to the local repository. */
	public QuasaraUser logOn(String server) throws IOException
	{
		return logOn();
	}

	/** New session: asks for the login (no password); null if cancelled. */
	public QuasaraUser logOnNew(Component parent) throws IOException
	{
		String login = JOptionPane.showInputDialog(parent, "Benutzer", System.getProperty("user.name"));
		return login == null || login.trim().isEmpty() ? null : new QuasaraUser(login.trim());
	}

	/** Logs {@code user} on without a password, as the trust module does; null if no user is given. */
	public QuasaraUser logOnTrust(String server, String user, String param) throws IOException
	{
		return user == null || user.trim().isEmpty() ? null : new QuasaraUser(user.trim());
	}
}

/*
 * Stand-in for quasara.object.QuasaraPage of the Quasara document server client API (a server
 * not to be had): part of a small working replacement that stores in a local folder.
 * A page of a document: index values TITLE, FILEDATE, FILENAME, CHECKSUM and the stored
 * bytes (objects/<oid>/data.<ext>).
 */
package quasara.object;

import java.io.IOException;
import java.io.InputStream;

public class QuasaraPage extends QuasaraObject
{
	final String ext;

	QuasaraPage(QuasaraUser user, String ext)
	{
		super(user, Repository.PAGE);
		this.ext = ext != null && ext.matches("[A-Za-z0-9]+") ? ext : "bin";
	}

	public void setTitle(String title)
	{
		setIndexValue("TITLE", title);
	}

	public void setFileDate(String date)
	{
		setIndexValue("FILEDATE", date);
	}

	public void setFileName(String name)
	{
		setIndexValue("FILENAME", name);
	}

	/** Stores the bytes read from {@code in} to its end; CHECKSUM becomes their Adler32. */
	public void writeData(InputStream in) throws IOException
	{
		user.repo.writeData(this, in);
	}

	/** Annotation page; there are none here. */
	public boolean isNote()
	{
		return false;
	}

	/** Removes the page from its document and from the repository. */
	public void delete() throws IOException
	{
		user.repo.delete(this);
	}

	/** Releases the page; nothing is held here. */
	public void freePage()
	{
	}
}

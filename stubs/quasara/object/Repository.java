/*
 * Part of the stand-in for the Quasara document server client API (quasara.object,
 * quasara.midware, quasara.server; a server not to be had): the local folder that takes the
 * server's place. Callers never see this class.
 *
 * Folder: system property quasara.server.dir, default <user.home>/.quasara-server
 *   repository.properties        nextId, fileroom=<oid>, desktop.<login>=<oid>
 *   users.properties             <login>=<full name>
 *   groups.properties            <GROUP>=<hex rights>;<description>
 *   subclasses.txt               one subclass name a line
 *   objects/<oid>/object.properties   type, title, owner, subclass, groups (, ext for pages)
 *   objects/<oid>/index.properties    index values (pages: TITLE, FILEDATE, FILENAME, CHECKSUM)
 *   objects/<oid>/children.txt        child oids in order (pages of a document, ...)
 *   objects/<oid>/data.<ext>          the stored bytes of a page
 * First use creates the fileroom with the filing cabinet "Archiv", the user list, the group
 * PUBLIC and the subclass DEFAULT; a user's first logon creates the desktop with its baskets.
 * All methods are synchronized: post processing runs on a second thread.
 */
package quasara.object;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.Adler32;

import quasara.server.SubclassList;

final class Repository
{
	static final String SERVER = "local";
	static final String DEFAULT = "DEFAULT";
	static final String PUBLIC = "PUBLIC";

	// type codes; 21, 22, 4 and 55 are the ones the callers know
	static final int DOCUMENT = 1;
	static final int PAGE = 2;
	static final int CABINET = 3;
	static final int BASKET = 4;
	static final int IN_BASKET = 21;
	static final int OUT_BASKET = 22;
	static final int DESKTOP = 50;
	static final int FILEROOM = 51;
	static final int USER = 55;

	private static final Map<File, Repository> OPEN = new HashMap<>();

	private final File dir;

	private Repository(File dir)
	{
		this.dir = dir;
	}

	/** The repository of the configured folder, with its default content on first use. */
	static Repository open() throws IOException
	{
		File dir = new File(System.getProperty("quasara.server.dir",
				new File(System.getProperty("user.home"), ".quasara-server").getPath())).getCanonicalFile();
		Repository repo;
		synchronized (OPEN)
		{
			repo = OPEN.computeIfAbsent(dir, Repository::new);
		}
		repo.createContent();
		return repo;
	}

	private synchronized void createContent() throws IOException
	{
		if (file("repository.properties").exists())
			return;
		new File(dir, "objects").mkdirs();
		Properties meta = new Properties();
		meta.setProperty("nextId", "1");
		store(meta, file("repository.properties"));
		String fileroom = createContainer(FILEROOM, "Aktenraum", "");
		createContainer(CABINET, "Archiv", fileroom);
		meta = read(file("repository.properties"));
		meta.setProperty("fileroom", fileroom);
		store(meta, file("repository.properties"));
		Properties users = new Properties();
		users.setProperty(System.getProperty("user.name"), System.getProperty("user.name"));
		store(users, file("users.properties"));
		Properties groups = new Properties();
		groups.setProperty(PUBLIC, "FF;Alle Benutzer");
		store(groups, file("groups.properties"));
		writeLines(file("subclasses.txt"), Arrays.asList(DEFAULT));
	}

	/** Registers an unknown login, makes sure it has a desktop and returns the full name. */
	synchronized String logOn(String login) throws IOException
	{
		Properties users = read(file("users.properties"));
		if (users.getProperty(login) == null)
		{
			users.setProperty(login, login);
			store(users, file("users.properties"));
		}
		desktop(login);
		return users.getProperty(login);
	}

	synchronized String fileroom() throws IOException
	{
		return read(file("repository.properties")).getProperty("fileroom");
	}

	/** Oid of the desktop of {@code login}; created with in-basket, out-basket and basket on first use. */
	synchronized String desktop(String login) throws IOException
	{
		String key = "desktop." + login;
		String oid = read(file("repository.properties")).getProperty(key);
		if (oid == null)
		{
			String name = read(file("users.properties")).getProperty(login, login);
			oid = createContainer(DESKTOP, name, "");
			createContainer(IN_BASKET, "Eingang", oid);
			createContainer(OUT_BASKET, "Ausgang", oid);
			createContainer(BASKET, "Scan", oid);
			Properties meta = read(file("repository.properties"));
			meta.setProperty(key, oid);
			store(meta, file("repository.properties"));
		}
		return oid;
	}

	synchronized List<QuasaraListItem> users() throws IOException
	{
		Map<String, String> users = new TreeMap<>();
		read(file("users.properties")).forEach((login, name) -> users.put(login.toString(), name.toString()));
		List<QuasaraListItem> list = new ArrayList<>();
		for (Map.Entry<String, String> user : users.entrySet())
		{
			// the name is the display key: two users with the same name get their login added
			String name = user.getValue();
			if (users.values().stream().filter(name::equals).count() > 1)
				name += " (" + user.getKey() + ")";
			list.add(new QuasaraListItem(name, new QuasaraId(SERVER, USER, user.getKey()), new HashMap<>()));
		}
		return list;
	}

	synchronized List<QuasaraListItem> groups() throws IOException
	{
		List<QuasaraListItem> list = new ArrayList<>();
		for (Map.Entry<Object, Object> group : new TreeMap<>(read(file("groups.properties"))).entrySet())
		{
			String[] value = group.getValue().toString().split(";", 2);
			Map<String, String> items = new HashMap<>();
			items.put("RIGHTS", value[0].trim());
			items.put("DESCRIPTION", value.length > 1 ? value[1].trim() : "");
			list.add(new QuasaraListItem(group.getKey().toString(), null, items));
		}
		return list;
	}

	synchronized SubclassList subclasses() throws IOException
	{
		SubclassList list = new SubclassList();
		for (String line : readLines(file("subclasses.txt")))
			if (!line.trim().isEmpty())
				list.add(line.trim().toUpperCase());
		return list;
	}

	/** Loads a stored object as an instance of the class its type asks for. */
	synchronized QuasaraObject load(QuasaraUser user, String oid) throws IOException
	{
		File props = new File(folder(oid), "object.properties");
		if (!oid.matches("\\d+") || !props.exists())
			throw new IOException("Objekt " + oid + " nicht gefunden in " + dir);
		Properties p = read(props);
		int type = Integer.parseInt(p.getProperty("type"));
		QuasaraObject obj;
		switch (type)
		{
			case DOCUMENT: obj = new QuasaraDocument(user); break;
			case PAGE: obj = new QuasaraPage(user, p.getProperty("ext")); break;
			case DESKTOP: obj = new QuasaraDesktop(user); break;
			case FILEROOM: obj = new QuasaraFileroom(user); break;
			default: obj = new QuasaraContainer(user, type);
		}
		obj.objectId = new QuasaraId(SERVER, type, oid);
		obj.title = p.getProperty("title", "");
		obj.owner = p.getProperty("owner", "");
		obj.subclass = p.getProperty("subclass", DEFAULT);
		for (String group : p.getProperty("groups", "").split(","))
			if (!group.isEmpty())
				obj.groups.add(group);
		obj.index = readIndex(obj);
		return obj;
	}

	synchronized List<QuasaraItem> data(QuasaraObject obj) throws IOException
	{
		List<QuasaraItem> data = new ArrayList<>();
		for (String child : readLines(new File(folder(oid(obj)), "children.txt")))
			data.add(new QuasaraItem(load(obj.user, child)));
		return data;
	}

	synchronized Properties readIndex(QuasaraObject obj) throws IOException
	{
		File file = new File(folder(oid(obj)), "index.properties");
		return file.exists() ? read(file) : new Properties();
	}

	/** Stores a new object as the last child of {@code owner}. */
	synchronized void add(QuasaraObject obj, String owner) throws IOException
	{
		obj.objectId = new QuasaraId(SERVER, obj.type, nextOid());
		obj.owner = owner;
		save(obj);
		addChild(owner, obj.getOid());
	}

	/** Writes object.properties and index.properties. */
	synchronized void save(QuasaraObject obj) throws IOException
	{
		Properties p = new Properties();
		p.setProperty("type", String.valueOf(obj.type));
		p.setProperty("title", obj.getTitle());
		p.setProperty("owner", obj.owner);
		p.setProperty("subclass", obj.subclass);
		p.setProperty("groups", String.join(",", obj.groups));
		if (obj instanceof QuasaraPage)
			p.setProperty("ext", ((QuasaraPage) obj).ext);
		File folder = folder(oid(obj));
		folder.mkdirs();
		store(p, new File(folder, "object.properties"));
		if (!obj.index.isEmpty())
			store(obj.index, new File(folder, "index.properties"));
	}

	/** Stores the bytes of a page and puts the Adler32 of the stored file into its CHECKSUM. */
	synchronized void writeData(QuasaraPage page, InputStream in) throws IOException
	{
		File data = new File(folder(oid(page)), "data." + page.ext);
		File tmp = new File(data.getPath() + ".tmp");
		Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.move(tmp.toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Adler32 adler = new Adler32();
		try (InputStream stored = Files.newInputStream(data.toPath()))
		{
			byte[] buf = new byte[65536];
			for (int n; (n = stored.read(buf)) > 0;)
				adler.update(buf, 0, n);
		}
		page.index.setProperty("CHECKSUM", Long.toString(adler.getValue()));
		save(page);
	}

	/** Puts a document into the in-basket of {@code login}; {@code move} takes it out of its owner. */
	synchronized void sendToUser(QuasaraDocument doc, String login, boolean move) throws IOException
	{
		if (read(file("users.properties")).getProperty(login) == null)
			throw new IOException("Unbekannter Benutzer: " + login);
		String desktop = desktop(login);
		String basket = null;
		for (String child : readLines(new File(folder(desktop), "children.txt")))
			if (String.valueOf(IN_BASKET).equals(read(new File(folder(child), "object.properties")).getProperty("type")))
				basket = child;
		if (basket == null)
			throw new IOException("Kein Eingangskorb für " + login);
		if (move)
		{
			removeChild(doc.owner, oid(doc));
			doc.owner = basket;
			save(doc);
		}
		addChild(basket, oid(doc));
	}

	/** Removes an object from its owner and its folder from the repository. */
	synchronized void delete(QuasaraObject obj) throws IOException
	{
		removeChild(obj.owner, oid(obj));
		try (Stream<Path> files = Files.walk(folder(oid(obj)).toPath()))
		{
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	private String createContainer(int type, String title, String owner) throws IOException
	{
		QuasaraObject obj = new QuasaraContainer(null, type);
		obj.title = title;
		add(obj, owner);
		return obj.getOid();
	}

	private String nextOid() throws IOException
	{
		Properties meta = read(file("repository.properties"));
		String oid = meta.getProperty("nextId", "1");
		meta.setProperty("nextId", String.valueOf(Long.parseLong(oid) + 1));
		store(meta, file("repository.properties"));
		return oid;
	}

	private void addChild(String owner, String oid) throws IOException
	{
		if (owner.isEmpty())
			return;
		File file = new File(folder(owner), "children.txt");
		List<String> children = readLines(file);
		if (!children.contains(oid))
			children.add(oid);
		writeLines(file, children);
	}

	private void removeChild(String owner, String oid) throws IOException
	{
		if (owner.isEmpty())
			return;
		File file = new File(folder(owner), "children.txt");
		List<String> children = readLines(file);
		children.remove(oid);
		writeLines(file, children);
	}

	/** Oid of a stored object; unsaved objects give an error. */
	static String oid(QuasaraObject obj) throws IOException
	{
		if (obj.getObjectId() == null)
			throw new IOException("Objekt ist noch nicht gespeichert");
		return obj.getOid();
	}

	private File folder(String oid)
	{
		return new File(new File(dir, "objects"), oid);
	}

	private File file(String name)
	{
		return new File(dir, name);
	}

	private static Properties read(File file) throws IOException
	{
		Properties p = new Properties();
		if (file.exists())
			try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
			{
				p.load(in);
			}
		return p;
	}

	// write to a temp file first, then put it in place
	private static void store(Properties p, File file) throws IOException
	{
		File tmp = new File(file.getPath() + ".tmp");
		try (Writer out = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8))
		{
			p.store(out, null);
		}
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static List<String> readLines(File file) throws IOException
	{
		return file.exists() ? new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) : new ArrayList<>();
	}

	private static void writeLines(File file, List<String> lines) throws IOException
	{
		File tmp = new File(file.getPath() + ".tmp");
		Files.write(tmp.toPath(), lines, StandardCharsets.UTF_8);
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}

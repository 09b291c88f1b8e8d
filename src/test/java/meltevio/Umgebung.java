package meltevio;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Gemeinsame Hilfen der Tests: ein GUI mit seinem Data, der echte Solver und das Warten auf ein
 * Ergebnis.
 */
public abstract class Umgebung {

	private static String pfad_alt;

	@BeforeClass
	public static void solver_setzen() {
		// This changes a global solver path for the whole class and restores it afterwards. The
		// tests need cryptominisat5 at this path.
		pfad_alt = Static.get_path_crypto();
		Static.set_path_crypto("/usr/bin/cryptominisat5");
	}

	@AfterClass
	public static void solver_zuruecksetzen() {
		Static.set_path_crypto(pfad_alt);
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	interface Aktion {
		void run() throws Exception;
	}

	/**
	 * Führt die Aktion auf dem Swing-Thread aus, wie ein Klick es tut.
	 */
	static void edt(Aktion aktion) throws Exception {
		// Checked exceptions cannot cross invokeAndWait, so they are stored and rethrown on the
		// caller. The helper must not be called from the Swing thread.
		Exception[] fehler = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				aktion.run();
			} catch (Exception ex) {
				fehler[0] = ex;
			}
		});
		if (fehler[0] != null)
			throw fehler[0];
	}

	static GUI gui() throws Exception {
		GUI[] gui = new GUI[1];
		edt(() -> gui[0] = new GUI());
		return gui[0];
	}

	static Object feld(Object objekt, String name) throws Exception {
		Field f = objekt.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(objekt);
	}

	static Data data() throws Exception {
		// Each call builds a new GUI and returns its own Data.
		return (Data) feld(gui(), "data");
	}

	static File datei(String name) throws Exception {
		// The resource must be on the classpath. Otherwise getResource gives null and this throws.
		return new File(Umgebung.class.getResource("/" + name).toURI());
	}

	/**
	 * Speichert das Projekt wie "Speichern..." und öffnet es wie "Öffnen..." in einem neuen GUI.
	 */
	Data speichern_und_oeffnen(Data data) throws Exception {
		File datei = tmp.newFile();
		// Closing the stream finishes the gzip data before it is read back.
		try (ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(datei)))) {
			data.misc_save(oos);
		}
		Data geoeffnet = data();
		try (ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(new FileInputStream(datei)))) {
			geoeffnet.misc_open(ois);
		}
		return geoeffnet;
	}

	/**
	 * Startet eine Berechnung wie der Knopf "+" und wartet auf ihr Ergebnis.
	 */
	static D_Ausgabe berechne(Data data) throws Exception {
		D_Berechnung[] be = new D_Berechnung[1];
		edt(() -> {
			data.co_check();
			be[0] = data.co_berechnung_create();
			be[0].start();
		});
		// Waits at most 60 s. If no result has arrived by then, the lookup finds nothing and the
		// assertion fails.
		be[0].join(60000);
		D_Ausgabe[] ergebnis = new D_Ausgabe[1];
		edt(() -> {
			// The model can hold earlier results, so the result is matched by the calculation's
			// id.
			for (int i = 0; i < data.co_ergebnis_model().size(); i++)
				if (data.co_ergebnis_model().get(i).get_id() == be[0].get_id())
					ergebnis[0] = data.co_ergebnis_model().get(i);
		});
		assertNotNull("kein Ergebnis", ergebnis[0]);
		return ergebnis[0];
	}

	/**
	 * Regeln als "nr#<arg1> <arg2>"-Zeilen setzen und berechnen; liefert das HTML.
	 */
	static String berechne(Data data, String... regeln) throws Exception {
		// The trailing newline keeps the same form as rule text added through the GUI.
		data.co_regeln_set(String.join("\n", regeln) + "\n");
		return berechne(data).html_get_string();
	}

	static String regel(int nr, String... args) {
		// For example, regel(200, "K2", "12") gives "200#<K2> <12>".
		return nr + "#<" + String.join("> <", args) + ">";
	}

	/**
	 * Woche (ab 1) jeder Schülerin und jedes Schülers aus dem Abschnitt "Schüler" des HTML.
	 */
	static TreeMap<String, Integer> wochen(String html) {
		TreeMap<String, Integer> wochen = new TreeMap<>();
		int start = html.indexOf("<h1>Sch&uuml;ler</h1>");
		// Reads only from the Schüler heading up to the next </tt>, and only single-digit weeks. A
		// missing heading makes substring throw.
		Matcher m = Pattern.compile("W(\\d)(?:&nbsp;)+([^<]+)<br>").matcher(html.substring(start, html.indexOf("</tt>", start)));
		while (m.find())
			wochen.put(m.group(2), Integer.parseInt(m.group(1)));
		return wochen;
	}
}

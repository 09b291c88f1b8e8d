/*
 * Runs the planner end to end through the helpers of Umgebung. Each test takes the Data of a fresh
 * GUI and imports the kurs42 folder or a wish list. It then lets berechne run the real solver and
 * collect the D_Ausgabe with the matching id. Results are checked through their HTML (read by
 * wochen), through the files that save writes, and through a save-and-open round trip, with model
 * access done on the Swing thread.
 */
package meltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InvalidClassException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

import org.junit.Test;

public class PlanerTest extends Umgebung {

	@Test
	public void kurs42_import_und_berechnung() throws Exception {
		Data data = data();
		data.misc_import_kurs42_ordner(datei("kurs42"));
		String html = berechne(data).html_get_string();
		assertTrue(html.contains("L&ouml;sung gefunden. (SAT)"));
		TreeMap<String, Integer> wochen = wochen(html);
		// Equality with the sorted TreeMap keys means every student appears exactly once in the
		// HTML, and the list from Data comes back in the same ascending string order.
		assertEquals(data.co_get_list_schueler(false), new ArrayList<>(wochen.keySet()));
		// Kopfzeile "W1(n) W2(m)": jede Person genau in der Woche, in der sie steht
		Matcher m = Pattern.compile("W(\\d)\\((\\d+)\\)").matcher(html);
		// The first two matches are taken as the heading's W1 and W2 entries; the count in
		// parentheses must equal how many students the parsed map puts in that week.
		for (int w = 1; w <= 2; w++) {
			assertTrue(m.find());
			assertEquals(Collections.frequency(wochen.values(), w), Integer.parseInt(m.group(2)));
		}
	}

	@Test
	public void wunschliste_import_und_berechnung() throws Exception {
		Data data = data();
		data.misc_import_abiturentlassung(datei("wunschliste.csv"));
		String html = berechne(data).html_get_string();
		assertEquals(data.co_get_list_schueler(false), new ArrayList<>(wochen(html).keySet()));
		assertTrue(html.contains("<h1>Nicht erf&uuml;llte W&uuml;nsche (0)</h1>"));
	}

	@Test
	public void regel_baukasten() throws Exception {
		GUI gui = gui();
		Data data = (Data) feld(gui, "data");
		data.misc_import_kurs42_ordner(datei("kurs42"));
		// Fills the rule builder as a user would, on the Swing thread: choose the template, put K2
		// and 12 into its two slots, then press add.
		edt(() -> {
			((JComboBox<?>) feld(gui, "combo_regel")).setSelectedItem("200#Kurs: Der Kurs <A> hat höchstens <B> SuS.");
			((JComboBox<?>) feld(gui, "combo_A")).setSelectedItem("K2");
			((JComboBox<?>) feld(gui, "combo_B")).setSelectedItem("12");
			((JButton) feld(gui, "button_regel_add")).doClick();
		});
		// The placeholders <A> and <B> are replaced by the chosen values, and the rule is appended
		// as a line of its own, so both the text area and the rules in Data must end with it.
		String zeile = "\n200#Kurs: Der Kurs <K2> hat höchstens <12> SuS.\n";
		assertTrue(((JTextArea) feld(gui, "text_regeln")).getText().endsWith(zeile));
		assertTrue(data.co_regeln_get().endsWith(zeile));
		assertTrue((Boolean) feld(gui, "not_saved"));
	}

	@Test
	public void projekt_speichern_und_oeffnen() throws Exception {
		Data data = data();
		data.misc_import_kurs42_ordner(datei("kurs42"));
		data.co_regeln_append(regel(203, "K3"));
		D_Ausgabe ausgabe = berechne(data);
		Data geoeffnet = speichern_und_oeffnen(data);
		assertEquals(data.co_regeln_get(), geoeffnet.co_regeln_get());
		assertEquals(data.co_get_list_kurse(false), geoeffnet.co_get_list_kurse(false));
		assertEquals(data.co_get_list_schueler(false), geoeffnet.co_get_list_schueler(false));
		// Exactly one result, since berechne ran once on a fresh Data; its HTML must come back
		// unchanged.
		assertEquals(1, geoeffnet.co_ergebnis_model().size());
		assertEquals(ausgabe.html_get_string(), geoeffnet.co_ergebnis_model().get(0).html_get_string());
		// eine fremde Klasse in der Datei wird abgewiesen, bevor sie entsteht
		((D_Map) feld(data, "mapE")).get(new Date());
		assertThrows(InvalidClassException.class, () -> speichern_und_oeffnen(data));
	}

	@Test
	public void ergebnis_speichern_und_loeschen() throws Exception {
		Data data = data();
		data.misc_import_kurs42_ordner(datei("kurs42"));
		// Two results, so that after deleting the first there is still one to check, both in the
		// model and after reopening.
		D_Ausgabe erstes = berechne(data), zweites = berechne(data);
		File ordner = tmp.newFolder();
		erstes.save(ordner);
		assertEquals(erstes.html_get_string(), Files.readString(new File(ordner, "ausgabe.html").toPath()));
		List<String> zeilen = Files.readAllLines(new File(ordner, "Schueler.txt").toPath());
		// The row at index 1 is A's, and its last field is A's week read from the HTML, so the
		// check holds whichever week the solver picked.
		assertEquals(7, zeilen.size());
		assertEquals("1;2;m;\"Q1\";\"Q1\";\"A\";\"x\";0;\"1\";100;1;\"T\";\"APO\";\"\";0;\"e1\";\"\";\""
				+ wochen(erstes.html_get_string()).get("A;x;1;m") + "\"", zeilen.get(1));

		edt(() -> data.co_ausgabe_del(erstes));
		assertEquals(Arrays.asList(zweites), Collections.list(data.co_ergebnis_model().elements()));
		DefaultListModel<D_Ausgabe> geoeffnet = speichern_und_oeffnen(data).co_ergebnis_model();
		assertEquals(1, geoeffnet.size());
		// Reopened results are new objects, so they are matched by id.
		assertEquals(zweites.get_id(), geoeffnet.get(0).get_id());
	}

	@Test
	public void berechnung_abbrechen() throws Exception {
		Data data = data();
		data.misc_import_kurs42_ordner(datei("kurs42"));
		D_Berechnung[] be = new D_Berechnung[1];
		// auf dem Swing-Thread, damit das Ende der Berechnung erst nach dem Abbruch gemeldet wird
		edt(() -> {
			be[0] = data.co_berechnung_create();
			be[0].start();
			// Polls at most 5000 times with 2 ms pauses, about 10 seconds, until the solver
			// process is set, so that the kill hits a running solver.
			for (int i = 0; i < 5000 && be[0].process == null; i++)
				Thread.sleep(2);
			data.co_berechnung_kill(be[0]);
		});
		be[0].join(60000);
		// An empty task on the Swing thread runs only after everything queued before it, so
		// whatever the ended computation posted is handled before the models are read.
		edt(() -> {
		});
		assertEquals(0, data.co_berechnung_model().size());
		assertEquals(0, data.co_ergebnis_model().size());
	}

	@Test
	public void berechnung_vor_dem_solver_abbrechen() throws Exception {
		Data data = data();
		data.misc_import_kurs42_ordner(datei("kurs42"));
		// The test expects a limit of 0 to hold the computation before its solver starts, so the
		// kill lands in that wait; raising the limit afterwards lets the thread end, which join
		// and isAlive confirm.
		data.co_berechnung_set_max_parallel(0);
		D_Berechnung[] be = new D_Berechnung[1];
		edt(() -> {
			be[0] = data.co_berechnung_create();
			be[0].start();
			data.co_berechnung_kill(be[0]);
		});
		data.co_berechnung_set_max_parallel(3);
		be[0].join(60000);
		assertFalse(be[0].isAlive());
		edt(() -> {
		});
		assertEquals(0, data.co_berechnung_model().size());
		assertEquals(0, data.co_ergebnis_model().size());
	}
}

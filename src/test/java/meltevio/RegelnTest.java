/*
 * Checks each rule number against the plans the real solver returns for the six students of
 * kurs42. It also checks the error messages of rule parsing and of the kurs42 import. One Data is
 * imported once for the class, and plan and unloesbar replace its whole rule text through
 * berechne, so each computation sees only the rules passed in. Expected plans are week lists in A
 * to F order, built by wochen_von and compared with the map parsed from the HTML.
 */
package meltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Die Regeln, geprüft an dem, was der echte Solver liefert, und die Fehlerwege, auf denen die
 * Aufgaben ruhen. Kurse: K1 = A bis F, K2 = A, B, C, K3 = D, E.
 */
public class RegelnTest extends Umgebung {

	/**
	 * Keys in the same form that wochen reads from the HTML, so they serve both as map lookups and
	 * as rule arguments.
	 */
	private static final String A = "A;x;1;m", B = "B;x;1;m", C = "C;x;1;m", D = "D;x;1;m", E = "E;x;1;m", F = "F;x;1;m";

	private static Data data;

	@BeforeClass
	public static void importieren() throws Exception {
		data = data();
		data.misc_import_kurs42_ordner(datei("kurs42"));
	}

	/**
	 * The HTML is passed as the assertion message, so a failed check shows the solver's full
	 * answer.
	 */
	private static TreeMap<String, Integer> plan(String... regeln) throws Exception {
		String html = berechne(data, regeln);
		assertTrue(html, html.contains("L&ouml;sung gefunden. (SAT)"));
		return wochen(html);
	}

	private static void unloesbar(String... regeln) throws Exception {
		assertTrue(berechne(data, regeln).contains("Solver antwortet: UNSATISFIABLE (nicht l&ouml;sbar)"));
	}

	/**
	 * Erwartete Wochen von A bis F.
	 */
	private static TreeMap<String, Integer> wochen_von(Integer... wochen) {
		// Needs at least six weeks in A to F order; fewer throw ArrayIndexOutOfBoundsException,
		// and extra ones are ignored.
		TreeMap<String, Integer> map = new TreeMap<>();
		String[] schueler = { A, B, C, D, E, F };
		for (int i = 0; i < schueler.length; i++)
			map.put(schueler[i], wochen[i]);
		return map;
	}

	@Test
	public void regel_100_drei_wochenzyklen() throws Exception {
		// Three weeks with no difference in K1 leave the six students at exactly two per week.
		TreeMap<String, Integer> wochen = plan(regel(100, "3"), regel(201, "K1", "0"));
		for (int w = 1; w <= 3; w++)
			assertEquals(2, Collections.frequency(wochen.values(), w));
	}

	@Test
	public void regel_200_hoechstens_sus_der_letzte_wert_gilt() throws Exception {
		// The later cap of 3 for K1 overrides the cap of 2 for all, so K1 splits 3 to 3. With A, B
		// and D fixed to week 1, C, E and F must take week 2. A cap of 2 on its own lets at most
		// four of the six fit into two weeks.
		assertEquals(wochen_von(1, 1, 2, 1, 2, 2), plan(regel(200, "*", "2"), regel(200, "K1", "3"),
				regel(300, A, "1"), regel(300, B, "1"), regel(300, D, "1")));
		unloesbar(regel(200, "K1", "2"));
	}

	@Test
	public void regel_201_kursdifferenz() throws Exception {
		String[] vier_in_w1 = { regel(300, A, "1"), regel(300, B, "1"), regel(300, C, "1"), regel(300, D, "1") };
		// Four fixed in week 1 leave two in week 2, a difference of 2: allowed with limit 2,
		// broken with limit 1.
		assertEquals(wochen_von(1, 1, 1, 1, 2, 2), plan(String.join("\n", vier_in_w1), regel(201, "K1", "2")));
		unloesbar(String.join("\n", vier_in_w1), regel(201, "K1", "1"));
	}

	@Test
	public void regel_202_kursdifferenz_hoechstens_bei_b_kursen() throws Exception {
		// Keine Kursdifferenz ab 2: K3 wird geteilt, K1 steht 3 zu 3, K2 (3 SuS) darf 1 haben.
		TreeMap<String, Integer> wochen = plan(regel(202, "2", "0"), regel(300, D, "1"));
		assertEquals(2, (int) wochen.get(E));
		assertEquals(3, Collections.frequency(wochen.values(), 1));
		// Fixing all three of K2 in week 1 gives K2 a difference of 3.
		unloesbar(regel(202, "2", "0"), regel(300, A, "1"), regel(300, B, "1"), regel(300, C, "1"));
	}

	@Test
	public void regel_203_alle_in_einer_woche_trotz_kursdifferenz() throws Exception {
		TreeMap<String, Integer> wochen = plan(regel(201, "K1", "0"), regel(203, "K1"));
		// A single distinct week value shows that 203 keeps all of K1 together, although
		// difference 0 alone would force 3 to 3.
		assertEquals(1, new HashSet<>(wochen.values()).size());
	}

	@Test
	public void regel_300_fixiert_die_woche() throws Exception {
		// The rule for A follows the one for all and wins, so only A moves to week 1.
		assertEquals(wochen_von(1, 2, 2, 2, 2, 2), plan(regel(300, "*", "2"), regel(300, A, "1")));
		// Everyone in week 1 makes K1 six to zero, which difference 0 forbids.
		unloesbar(regel(300, "*", "1"), regel(201, "K1", "0"));
	}

	@Test
	public void regel_301_302_und_unloesbar() throws Exception {
		// Chained 301 pairs carry A's week to everyone; chained 302 pairs alternate starting from
		// A, giving 1, 2, 1, 2, 1, 2.
		assertEquals(wochen_von(2, 2, 2, 2, 2, 2), plan(regel(301, A, B), regel(301, B, C), regel(301, C, D),
				regel(301, D, E), regel(301, E, F), regel(300, A, "2")));
		assertEquals(wochen_von(1, 2, 1, 2, 1, 2), plan(regel(302, A, B), regel(302, B, C), regel(302, C, D),
				regel(302, D, E), regel(302, E, F), regel(300, A, "1")));
		// A pair required to be both together and apart cannot be satisfied.
		unloesbar(regel(301, A, B), regel(302, A, B));
	}

	@Test
	public void regel_303_wuensche_begrenzt_durch_304_305_306() throws Exception {
		// A wünscht B, C und D, B und C nie zusammen, C und D immer: A hat 1 oder 2 unerfüllte
		// Wünsche. E wünscht F, die nie zusammen sind: 1 unerfüllter Wunsch.
		String wuensche = String.join("\n", regel(303, A, B), regel(303, A, C), regel(303, A, D), regel(303, E, F),
				regel(302, B, C), regel(301, C, D), regel(302, E, F));
		// Each row pairs a limit that two unfulfilled wishes meet with one that they break, for
		// rules 304, 305 and 306 in turn.
		String[][] erfuellbar_und_nicht = { { regel(304, "2"), regel(304, "1") },
				{ regel(305, A, "1"), regel(305, A, "0") }, { regel(306, "0", "2"), regel(306, "1", "1") } };
		for (String[] regeln : erfuellbar_und_nicht) {
			String html = berechne(data, wuensche, regeln[0]);
			// A shares a week with C, and so with D, leaving only A --> B open; together with E
			// --> F that is the minimum of two, which the heading and first entry confirm.
			assertEquals(wochen(html).get(C), wochen(html).get(A));
			assertTrue(html.contains("<h1>Nicht erf&uuml;llte W&uuml;nsche (2)</h1><tt>" + A + " --> " + B + "<br>"));
			unloesbar(wuensche, regeln[1]);
		}
	}

	@Test
	public void regeltext_fehler() throws Exception {
		// Cases: a nested '<', a stray '>', an unclosed '<', an empty argument, and seven
		// arguments.
		String[][] faelle = { { "<a <b>>", "Symbol '<' kommt unerwartet" }, { "a> <b>", "Symbol '>' kommt unerwartet" },
				{ "<a> <b", "Symbol '>' fehlt" }, { "<a> <>", "Argument ist leer" },
				{ "<1><2><3><4><5><6><7>", "Zu viele Argumente" } };
		for (String[] fall : faelle) {
			try {
				Static.regeln_check_and_extract(fall[0]);
				fail(fall[0]);
			} catch (UserException ex) {
				assertEquals(fall[1] + " in Zeile: " + fall[0], ex.getMessage());
			}
		}
		try {
			// The text has only two placeholders, so position 3 cannot be found.
			Static.replace("Kurs <A> hat <B> SuS", 3, "5");
			fail();
		} catch (UserException ex) {
			assertEquals("Stelle 3 in Kurs <A> hat <B> SuS nicht auffindbar!", ex.getMessage());
		}
	}

	@Test
	public void kurs42_import_fehler() throws Exception {
		String[][] faelle = { { "Kurse.txt", null, "Die Datei 'Kurse.txt' ist leer!" },
				{ "Kurse.txt", "4;M;K1;L4;3;R4;GK", "Der Kurs 'K1  existiert doppelt!" },
				{ "Kursbelegung.txt", "Z;x;1;m;K1", "Zum Kurs existiert 'K1' Schüler/in 'Z;x;1;m nicht'!" },
				{ "Kursbelegung.txt", "A;x;1;m;K9", "Zur Schüler/in 'A;x;1;m' existiert der Kurs 'K9 nicht'!" } };
		for (String[] fall : faelle) {
			// Each case works on its own copy of the three kurs42 files, so a broken file never
			// reaches the next case.
			File ordner = tmp.newFolder();
			for (String name : Arrays.asList("Kurse.txt", "Schueler.txt", "Kursbelegung.txt"))
				Files.copy(new File(datei("kurs42"), name).toPath(), new File(ordner, name).toPath());
			File datei = new File(ordner, fall[0]);
			// Null stands for an emptied file. Otherwise the line is appended, which doubles
			// course K1 or names an unknown student or course.
			if (fall[1] == null)
				Files.write(datei.toPath(), new byte[0]);
			else
				Files.writeString(datei.toPath(), fall[1] + "\n", StandardOpenOption.APPEND);
			try {
				// A fresh Data per case, so a failed import cannot touch the shared one.
				data().misc_import_kurs42_ordner(ordner);
				fail(fall[2]);
			} catch (UserException ex) {
				assertEquals(fall[2], ex.getMessage());
			}
		}
	}
}

package meltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class PlanerTest extends Umgebung {

	@Test
	public void kurs42_import_und_berechnung() throws Exception {
		Data data = data();
		data.misc_import_kurs42_ordner(datei("kurs42"));
		String html = berechne(data).html_get_string();
		assertTrue(html.contains("L&ouml;sung gefunden. (SAT)"));
		TreeMap<String, Integer> wochen = wochen(html);
		assertEquals(data.co_get_list_schueler(false), new ArrayList<>(wochen.keySet()));
		// Kopfzeile "W1(n) W2(m)": jede Person genau in der Woche, in der sie steht
		Matcher m = Pattern.compile("W(\\d)\\((\\d+)\\)").matcher(html);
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
}

/*
 * Holds shared constants, the help texts for rule numbers and static helpers used across the
 * program. The ID_ strings serve as keys in D_Map trees, and user paths are kept in the Java
 * Preferences node of this package. Rule lines mark their parameters with angle brackets, which
 * extract, replace and regeln_check_and_extract find by counting '<' characters. The remaining
 * helpers build or escape HTML fragments that are later joined into an output page.
 */
package meltevio;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.prefs.Preferences;

public class Static {

	final static String TITLE_1 = "bar_Corona_Planer_CNF_2021_03_07a";
	final static String TITLE_2 = "by Erika Beispiel";
	final static String TITLE_EMAIL = "kontakt@schule.example";
	final static String TITLE_4 = "Licence: CC0 / MIT";
	
	final static String TITLE = TITLE_1 + " (" + TITLE_2 + ") (" + TITLE_EMAIL + ") (" + TITLE_4 + ")";

	static long SPLASH_TIME = 4000;
	
	/**
	 * Default rule set with one rule per line as number#text; the number matches a MAP_HILFE key,
	 * and each <...> holds an editable parameter.
	 */
	final static String REGELN_STANDARD = ""
		+ "100#Definiere: Es gibt <2> Wochenzyklen.\n"
		+ "200#Kurs: Der Kurs <*> hat h\u00f6chstens <16> SuS.\n"
		+ "201#Kurs: Der Kurs <*> hat h\u00f6chstens eine Kursdifferenz von <9> SuS.\n"
			;

	static Font FONT_DEFAULT = new Font("",Font.PLAIN, 12);
	static Font FONT_TEXT_AREA = new Font("",Font.PLAIN, 12);
	static Font FONT_CHECK_BOX = new Font("",Font.PLAIN, 12);
	static Font FONT_DEFAULT_SMALLER = new Font("",Font.PLAIN, 9);
	static Font FONT_TITLED_BORDER = new Font("",Font.PLAIN, 9);
	
	/**
	 * Help text per rule number; 0 is the prompt shown when no rule is chosen, and -1 maps to an
	 * empty text.
	 */
	final static HashMap<Integer, String> MAP_HILFE = new HashMap<>();
	
	final static String ID_FAECHER = "FAECHER";
	final static String ID_KURS_LISTE = "KURSE";
	
	final static String ID_KURS_NR = "KURS_NR";
	final static String ID_KURS_NAME = "KURS_NAME";
	final static String ID_KURS_FACH = "KURS_FACH";
	final static String ID_KURS_LEHRER = "KURS_LEHRER";
	final static String ID_KURS_STD = "KURS_STUNDEN";
	final static String ID_KURS_RAUM = "KURS_RAUM";
	final static String ID_KURS_KURSART = "KURS_KURSART";
	final static String ID_KURS_SCHUELER_ALLE = "KURS_SCHUELER_ALLE";
	
	final static String ID_SCHUELER_LISTE = "SCHUELER";
	final static String ID_SCHUELER_KEY = "ID_SCHUELER_KEY";
	final static String ID_SCHUELER_KURSE_ALLE= "SCHUELER_KURSE_ALLE";
	final static String ID_SCHUELER_0_IDNR = "ID_SCHUELER_0_IDNR";
	final static String ID_SCHUELER_1_STATUS = "ID_SCHUELER_1_STATUS";
	final static String ID_SCHUELER_2_GESCHLECHT = "ID_SCHUELER_2_GESCHLECHT";
	final static String ID_SCHUELER_3_JAHRGANG = "ID_SCHUELER_3_JAHRGANG";
	final static String ID_SCHUELER_4_KLASSE= "ID_SCHUELER_4_KLASSE";
	final static String ID_SCHUELER_5_NAME = "ID_SCHUELER_5_Name";
	final static String ID_SCHUELER_6_VORNAME = "ID_SCHUELER_6_VORNAME";
	final static String ID_SCHUELER_7_COLLCOUNT= "ID_SCHUELER_7_COLLCOUNT";
	final static String ID_SCHUELER_8_GEBDAT= "ID_SCHUELER_8_GEBDAT";
	final static String ID_SCHUELER_9_SCHULNR = "ID_SCHUELER_9_SCHULNR";
	final static String ID_SCHUELER_10_DB_IDNR= "ID_SCHUELER_10_DB_IDNR";
	final static String ID_SCHUELER_11_TUTOR = "ID_SCHUELER_11_TUTOR";
	final static String ID_SCHUELER_12_PRUEFORD = "ID_SCHUELER_12_PRUEFORD";
	final static String ID_SCHUELER_13_EMAIL = "ID_SCHUELER_13_EMAIL";
	final static String ID_SCHUELER_14_KOOPDBIDNR = "ID_SCHUELER_14_KOOPDBIDNR";
	final static String ID_SCHUELER_15_EXTERNE_ID = "ID_SCHUELER_15_EXTERNE_ID";
	final static String ID_SCHUELER_16_SCHUL_EMAIL = "ID_SCHUELER_16_SCHUL_EMAIL";
	final static String ID_SCHUELER_17_GRUPPE = "ID_SCHUELER_17_GRUPPE";
	
	final static String ID_REGELN = "REGELN";
	final static String ID_CONTENT = "CONTENT";
	final static String ID_TXT_SCHUELER = "ID_TXT_SCHUELER";
	
	final static String ID_BERECHNUNG_NR = "BERECHNUNG_NR";
	final static String ID_MAX_PARALLEL = "MAX_PARALLEL";
	
	/**
	 * Stands for all courses in a rule argument, as in the <*> of rule 200.
	 */
	final static String WILDCARD = "*";

	static {
		MAP_HILFE.put(0, "Bitte w\u00e4hlen Sie eine konkrete Regel aus, um Hilfe zu erhalten!");
		MAP_HILFE.put(100, "Definiert die Anzahl an Zyklen. Eine 2 bedeutet es gibt A-B-Wochen, in denen jeweils ca. 50% der Sch\u00fclerInnen anwesend sind.");
		MAP_HILFE.put(200, "Setzt die maximale Anzahl an Sch\u00fclerinnen und Sch\u00fclern jeweils f\u00fcr alle Kurse (*) oder f\u00fcr einen bestimmten Kurs. Die Regel kann pro Kurs nacheinander angewendet werden, es gilt dann der letzte Wert.");
		MAP_HILFE.put(201, "Setzt die maximale Kursdifferenz an Sch\u00fclern jeweils f\u00fcr alle (*) Kurse oder f\u00fcr einen bestimmten Kurs. Die Regel kann pro Kurs nacheinander angewendet werden, es gilt dann der letzte Wert.");
		MAP_HILFE.put(202, "Begrenzt eine besimmmte Anzahl an Kursdifferenzen. W\u00fcrde man mit Regel 201 die Kursdifferenz auf 2 begrenzen, so kann mit mit dieser Regel nun die 1er schrittweise reduzieren.");
		MAP_HILFE.put(203, "Falls ein Kurs besonders klein ist (z.B. 6\u00a0SuS), dann lohnt es sich nicht, diesen Kurs gleichm\u00e4\u00dfig auf die A-B-Wochen zu verteilen (3 und 3). "
		+ "Mit dieser Regel kann man die Aufteilung eines Kurses verhindern. Die Kursdifferenz dieses Kurses wird dann ignoriert und alle Sch\u00fclerInnen des Kurses werden der selben Woche zugeordnet.");
		MAP_HILFE.put(300, "Ordnet einer bestimmten Sch\u00fclerIn eine konkrete Woche des Wochenzyklus zu.");
		MAP_HILFE.put(301, "Erzwingt, dass zwei bestimmte Sch\u00fclerInnen in der selben Woche zur Schule gehen.");
		MAP_HILFE.put(302, "Verbietet, dass zwei bestimmte Sch\u00fclerInnen in der selben Woche zur Schule gehen.");
		MAP_HILFE.put(303, "Definiert den Wunsch, dass zwei Sch\u00fclerInnen den gleichen Wochenzyklus haben. W\u00fcnsche k\u00f6nnen mit den Regel 304/305/306 minimiert werden.");
		MAP_HILFE.put(304, "Definiert die maximale Anzahl an unerf\u00fcllten W\u00fcnschen, welche durch Regel 303 definiert wurden.");
		MAP_HILFE.put(305, "Begrenzt die maximale Anzahl unerf\u00fcllter W\u00fcnsche (definiert durch Regel 303) einer Sch\u00fclerIn.");
		MAP_HILFE.put(306, "Begrenzt die maximale Anzahl an Sch\u00fclerInnen, die eine bestimmte Anzahl an W\u00fcnschen (definiert durch Regel 303) nicht erf\u00fcllt bekommt.");
		MAP_HILFE.put(-1, "");
	}
	
	/**
	 * Takes the given fraction of the screen in each dimension and centres it, e.g. 0.5 on a
	 * 1920x1080 screen gives 960x540 at (480, 270).
	 */
	static Rectangle get_centered_rectangle(double percent) {
		Dimension dim1 = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dim2 = new Dimension((int)(dim1.width * percent), (int)(dim1.height * percent));
			
		int x = (int)((dim1.getWidth() - dim2.width) / 2);
		int y = (int)((dim1.getHeight() - dim2.height) / 2);
		return new Rectangle(x, y, dim2.width, dim2.height);
	}

	/**
	 * Returns an empty string while no path has been stored.
	 */
	static String getStandardPfadSpeichern() {
		Preferences pref = Preferences.userNodeForPackage(Static.class);
		return pref.get("StandardSpeicherpfad", "");
	}
	
	static void setStandardPfadSpeichern(String value) {
		Preferences pref = Preferences.userNodeForPackage(Static.class);
		pref.put("StandardSpeicherpfad", value);
	}
	
	static String get_path_crypto() {
		Preferences pref = Preferences.userNodeForPackage(Static.class);
		return pref.get("StandardPfadCrypto", "");
	}
	
	static void set_path_crypto(String pfad) {
		Preferences pref = Preferences.userNodeForPackage(Static.class);
		pref.put("StandardPfadCrypto", pfad);
	}
	
	/**
	 * Errors from a malformed URL or from the browser call are only printed, so the caller gets no
	 * sign of failure.
	 */
	static void open_webpage( String urlString) {
		try {
			Desktop.getDesktop().browse(new URL(urlString).toURI());
		} catch (IOException| URISyntaxException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * stelle counts '<' from 1: the loop moves to the stelle-th '<', and everything from there to
	 * the next '>' becomes <inhalt>. E.g. "Es gibt <2> Wochenzyklen." with stelle 1 and inhalt 3
	 * gives "Es gibt <3> Wochenzyklen.". A stelle of 0, or a text without '<', leaves index1 at -1
	 * and throws.
	 */
	static String replace(String text, int stelle, String inhalt) throws UserException {
		int index1 = -1;
		for(int i = 0; i < stelle; i++) {
			index1 = text.indexOf('<', index1+1);
		}
		
		int index2 = text.indexOf('>', index1+1);
		int length = text.length();
		
		if( index1 < 0 ) {
			throw new UserException("Stelle " + stelle + " in " + text + " nicht auffindbar!");
		}
		
		return text.substring(0, index1) + "<" + inhalt + ">" + text.substring(index2 + 1, length);
	}
	
	/**
	 * Returns a new list in which German umlauts and ß are replaced by named entities; other
	 * characters and the input list stay unchanged.
	 */
	static LinkedList<String> html_escape(LinkedList<String> a) {
		LinkedList<String> b = new LinkedList<>();
		for(String s : a) {
			s = s.replaceAll("\u00c4","&Auml;");
			s = s.replaceAll("\u00e4","&auml;");
			
			s = s.replaceAll("\u00d6","&Ouml;");
			s = s.replaceAll("\u00f6","&ouml;");
			
			s = s.replaceAll("\u00dc","&Uuml;");
			s = s.replaceAll("\u00fc","&uuml;");
			
			s = s.replaceAll("\u00df","&szlig;");
			
			b.addLast(s);
		}
		return b;
	}
	
	/**
	 * Counterpart of replace: returns the text between the stelle-th '<' and the next '>', e.g.
	 * stelle 2 of "hat <16> und <9>" gives "9".
	 */
	static String extract(String text, int stelle) {
		int index1 = -1;
		for(int i = 0; i < stelle; i++) {
			index1 = text.indexOf('<', index1+1);
		}
		
		int index2 = text.indexOf('>', index1+1);
		
		return text.substring(index1+1, index2);
	}
	
	static String htmlEscapeSpitzeKlammern(String line) {
		line = line.replaceAll("<", "&lt;");
		line = line.replaceAll(">", "&gt;");
		return line;
	}
	
	/**
	 * \r and \n are replaced one by one, so a Windows line end \r\n becomes two <br> tags.
	 */
	static String htmlEscapeZeilenumbruchZuBr(String line) {
		line = line.replace("\n", "<br>").replace("\r", "<br>");
		return line;
	}
	
	/**
	 * Brackets are escaped first; in the other order, the inserted <br> tags would themselves be
	 * escaped into visible text.
	 */
	static String html_escape_regeln( String line ) {
		return htmlEscapeZeilenumbruchZuBr( htmlEscapeSpitzeKlammern( line ));
	}
	
	/**
	 * Appends a bordered table to html: a header row, then one row per planS row labelled "1. ",
	 * "2. " and so on. Each planS[r][c] holds two strings. Equal strings share one double-width
	 * cell, and different ones get a cell each, so every plan column is 18% wide beside a 9% label
	 * column. The code reads planS[0], so an empty plan throws.
	 */
	static void toHtmlTable( String[][][] planS, LinkedList<String> html, String[] header) {
		int ROWS = planS.length;
		int COLS = planS[0].length;
		
		String styleTable = "style=\"width: 100%; table-layout:fixed; border: 1px solid black; border-collapse: collapse;\"";
		
		
		String sStyle1 = "style=\"width:9%; border: 1px solid black;border-collapse: collapse;\"";
		String sStyle2 = "style=\"width:18%; border: 1px solid black;border-collapse: collapse;\" colspan=\"2\"";
		
		String sTD1 = "<td " + sStyle1 + ">";
		String sTD2 = "<td " + sStyle2 + ">";
		
		String sTH1 = "<th " + sStyle1 + ">";
		String sTH2 = "<th " + sStyle2 + ">";
		
		String sTR = "<tr>";
				
		html.addLast("<table " + styleTable + ">");

		html.addLast(sTR);

		String sHeader = "";
		for(int i = 0; i < header.length; i++) {
			// The first header cell sits above the label column; each further header cell spans
			// the two cells of one plan column.
			sHeader += (i == 0) ? (sTH1 + header[i]) : (sTH2 + header[i]);
		}
		html.addLast(sHeader);
		
		html.addLast("</tr>");
		
		for(int r = 0; r < ROWS; r++) {
			html.addLast(sTR);
			html.addLast(sTD1 + (r + 1) + ". </td>");
			for(int c = 0; c < COLS; c++) {
				if( planS[r][c][0].equals(planS[r][c][1]) ) {
					html.addLast(sTD2 + planS[r][c][0] + "</td>");
				} else {
					// In the unequal case a blank entry is written back into planS as "-----", so
					// the caller's array is changed.
					if( planS[r][c][0].trim().isEmpty() ) { planS[r][c][0] = "-----" ; }
					if( planS[r][c][1].trim().isEmpty() ) { planS[r][c][1] = "-----" ; }
					html.addLast(sTD1 + planS[r][c][0] + "</td>");
					html.addLast(sTD1 + planS[r][c][1] + "</td>");
				}
			}
			html.addLast("</tr>");
		}
		
		html.addLast("</table>");
	}
	
	/**
	 * Pads on the left to size characters, e.g. size 4 and "7" gives three "&nbsp;" before "7";
	 * nothing is added if s is already that long.
	 */
	public static String html_add_space(int size, String s) {
		int missing = size - s.length();
		for(int i = 0; i < missing; i++) {
			s = "&nbsp;" + s;
		}
		return s;
	}
	
	/**
	 * Mirror of html_add_space that pads on the right, e.g. size 3 and "ab" gives "ab&nbsp;".
	 */
	public static String html_add_space_right(int size, String s) {
		int missing = size - s.length();
		for(int i = 0; i < missing; i++) {
			s = s + "&nbsp;";
		}
		return s;
	}
	
	/**
	 * Shows zero as an empty text and any other value as its decimal string.
	 */
	static String convertZero(int n) {
		if( n == 0 ) { return ""; }
		return (""+n);
	}
	
	/**
	 * Weeks are counted from 0 in the code and shown from 1, e.g. w 0 with mit_w true gives "W1".
	 */
	static String toWoche(int w, boolean mit_w) {
		return ((mit_w) ? "W" : "") + (w+1);
	}

	/**
	 * Checks the angle brackets of one rule line and returns its arguments in order, padded with
	 * empty strings to six slots. stack_size is 1 while inside a bracket, so a nested '<', a '>'
	 * without an opening bracket, an empty <>, a seventh argument or an unclosed bracket each
	 * throw UserException. E.g. "201#Kurs: Der Kurs <*> hat höchstens eine Kursdifferenz von <9>
	 * SuS." yields "*", "9" and four empty strings.
	 */
	static String[] regeln_check_and_extract(String text) throws UserException {
		String[] result = new String[6];
		for(int i = 0; i < result.length; i++) {
			result[i] = "";
		}
		
		char c;
		int indexE;
		int index_insert = 0;
		
		int indexS = 0;
		int stack_size = 0;
		
		for( indexE = 0; indexE < text.length(); indexE++) {
			c = text.charAt(indexE);
			if( c == '<' ) {
				if( stack_size != 0  ) {
					throw new UserException("Symbol '<' kommt unerwartet in Zeile: " + text);
				} else {
					indexS = indexE;
					stack_size++;
				}
			}
			
			if( c == '>' ) {
				if( stack_size != 1  ) {
					throw new UserException("Symbol '>' kommt unerwartet in Zeile: " + text);
				} else {
					stack_size--;
					
					if( index_insert >= result.length ) {
						throw new UserException("Zu viele Argumente in Zeile: " + text);
					}
					
					result[index_insert] = text.substring(indexS + 1, indexE);
					if( result[index_insert].length() == 0 ) {
						throw new UserException("Argument ist leer in Zeile: " + text);
					}
					index_insert++;
				}
			}
		}
		
		if( stack_size == 1 ) {
			throw new UserException("Symbol '>' fehlt in Zeile: " + text);
		}
		
		return result;
	}
	
	static String getStandardPfadKurs42() {
		Preferences pref = Preferences.userNodeForPackage(Static.class);
		return pref.get("StandardSpeicherpfadKurs42", "");
	}
	
	static void setStandardPfadKurs42(String value) {
		Preferences pref = Preferences.userNodeForPackage(Static.class);
		pref.put("StandardSpeicherpfadKurs42", value);
	}
	
	/**
	 * Falls back to the stored Kurs42 path, which in turn defaults to an empty string.
	 */
	static String getStandardPfadWunschliste() {
		Preferences pref = Preferences.userNodeForPackage(Static.class);
		return pref.get("StandardSpeicherpfadWunschliste", getStandardPfadKurs42());
	}
	
	static void setStandardPfadWunschliste(String value) {
		Preferences pref = Preferences.userNodeForPackage(Static.class);
		pref.put("StandardSpeicherpfadWunschliste", value);
	}
}

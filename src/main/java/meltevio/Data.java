/*
 * Keeps one school project in memory and manages the background computations and their results for
 * the GUI. mapE holds the project data (subjects, courses, students, rules, counters) as a nested
 * D_Map, where calling get with a key is how an entry is created and has tests for it; mapA holds
 * the saved results. Importers rebuild mapE from text tables, and misc_save/misc_open write and
 * read both maps in a fixed order. Computations are throttled by a counter guarded by this
 * object's monitor: co_berechnung_start waits for a free slot and co_berechnung_done frees it and
 * moves the result into the result list.
 */
package meltevio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.LinkedList;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

public class Data
{

	/**
	 * Project data. Not final, because misc_open replaces it with the deserialized map, so no
	 * other object should keep a long-lived reference to it.
	 */
	private D_Map mapE = new D_Map();
	/**
	 * Results keyed by integer id; every result in ausgabe_model is also written here by
	 * co_ausgabe_add so that saving captures the list.
	 */
	private D_Map mapA = new D_Map();

	private final GUI gui;
	private final DefaultListModel<D_Berechnung> model_berechnung = new DefaultListModel<>();
	private final DefaultListModel<D_Ausgabe> ausgabe_model = new DefaultListModel<>();

	/**
	 * Number of computations holding a slot; read and changed only inside synchronized methods,
	 * except the display runnable in co_berechnung_start.
	 */
	private int berechnung_laufend = 0;

	// ----------
	// ----------
	// ----------

	public Data(GUI arg_gui)
	{
		gui = arg_gui;
	}

	// ----------
	// Datei-Ops
	// ----------

	private void misc_reset()
	{
		// Clearing mapE also drops the computation counter and the parallel limit, so the next id
		// starts at 1 again and the limit falls back to the default of 3.
		mapE.clear();
		co_regeln_set(Static.REGELN_STANDARD);
		co_berechnung_clear();
		co_ausgabe_clear();
	}

	// ----------

	void misc_open(ObjectInputStream ois) throws IOException, ClassNotFoundException, ClassCastException
	{
		// Running computations are aborted before the maps are swapped, so a late
		// co_berechnung_done finds no matching entry and its result is not added to the new
		// project.
		co_berechnung_clear();
		co_ausgabe_clear();
		// Ein Projekt enthält nur D_Map mit String- und Integer-Schlüsseln; alles andere wird abgewiesen.
		ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("meltevio.D_Map;java.util.HashMap;java.util.Map$Entry;java.lang.String;java.lang.Integer;java.lang.Number;!*"));
		// The read order must match misc_save: mapE first, then mapA.
		mapE = (D_Map) ois.readObject();
		mapA = (D_Map) ois.readObject();
		// The result list model is rebuilt from mapA; co_ausgabe_add writes each result back into
		// mapA, keeping both in step.
		for (int id : mapA.keySetInteger())
		{
			D_Ausgabe ausgabe = new D_Ausgabe(id);
			ausgabe.load_from_map(mapA);
			co_ausgabe_add(ausgabe);
		}
	}

	// ----------

	void misc_save(ObjectOutputStream oos) throws IOException
	{
		oos.writeObject(mapE);
		oos.writeObject(mapA);
	}

	// ----------

	void misc_import_kurs42_ordner(File kurs42_ordner) throws Exception
	{
		// The import always starts from an empty project; if any check below throws, the project
		// is left partly filled.
		misc_reset();
		gui.debug("\n" + "Öffne Ordner: " + kurs42_ordner);
		// Kurse
		File file_kurse = new File(kurs42_ordner, "Kurse.txt");
		// The header line is not part of the table, so a file holding only a header counts as
		// empty here.
		String[][] table_kurse = misc_read_kurs42_file_as_table(file_kurse);
		gui.debug("\n" + "  Kurse.txt --> Zeilen = " + table_kurse.length);
		if (table_kurse.length < 1) throw new UserException("Die Datei 'Kurse.txt' ist leer!");
		// Schüler
		File file_schueler = new File(kurs42_ordner, "Schueler.txt");
		String[][] table_schueler = misc_read_kurs42_file_as_table(file_schueler);
		gui.debug("\n" + "  Schueler.txt --> Zeilen = " + table_schueler.length);
		if (table_schueler.length < 1) throw new UserException("Die Datei 'Schueler.txt' ist leer!");
		// Kursbelegungen
		File file_kursbelegung = new File(kurs42_ordner, "Kursbelegung.txt");
		String[][] table_kursbelegung = misc_read_kurs42_file_as_table(file_kursbelegung);
		gui.debug("\n" + "  Kursbelegung.txt --> Zeilen = " + table_kursbelegung.length);
		if (table_kursbelegung.length < 1) throw new UserException("Die Datei 'Kursbelegung.txt' ist leer!");
		//  Erzeuge Fächer (und Kurse)
		gui.debug("\n" + "  Erzeuge Kurse & Fächer");
		for (int r = 0; r < table_kurse.length; r++)
		{
			// Columns: 0 number, 1 subject, 2 course name, 3 teacher, 4 hours, 5 room, 6 course
			// type; columns 0 and 4 must parse as integers or a NumberFormatException aborts the
			// import.
			int iKuID = Integer.parseInt(table_kurse[r][0]);
			String sFach = table_kurse[r][1];
			String sName = table_kurse[r][2];
			String sLehrer = table_kurse[r][3];
			int iStd = Integer.parseInt(table_kurse[r][4]);
			String sRaum = table_kurse[r][5];
			String sKursart = table_kurse[r][6];
			// Fach
			if (!mapE.get(Static.ID_FAECHER).has(sFach))
			{
				// Adds the subject as a key; the returned map is not needed.
				mapE.get(Static.ID_FAECHER).get(sFach);
				gui.debug("  Fach: " + sFach);
			}
			// Kurs
			if (mapE.get(Static.ID_KURS_LISTE).has(sName))
			{
				// Course names are the keys that Kursbelegung.txt refers to, so they must be
				// unique.
				throw new UserException("Der Kurs '" + sName + "  existiert doppelt!");
			}
			mapE.get(Static.ID_KURS_LISTE).get(sName);
			mapE.get(Static.ID_KURS_LISTE).get(sName).get(Static.ID_KURS_NR).get(iKuID);
			mapE.get(Static.ID_KURS_LISTE).get(sName).get(Static.ID_KURS_NAME).get(sName);
			mapE.get(Static.ID_KURS_LISTE).get(sName).get(Static.ID_KURS_FACH).get(sFach);
			mapE.get(Static.ID_KURS_LISTE).get(sName).get(Static.ID_KURS_LEHRER).get(sLehrer);
			mapE.get(Static.ID_KURS_LISTE).get(sName).get(Static.ID_KURS_STD).get(iStd);
			mapE.get(Static.ID_KURS_LISTE).get(sName).get(Static.ID_KURS_RAUM).get(sRaum);
			mapE.get(Static.ID_KURS_LISTE).get(sName).get(Static.ID_KURS_KURSART).get(sKursart);
			gui.debug("  Kurs: " + iKuID + ", " + sName + ", " + sFach + ", " + sLehrer + ", " + sKursart);
		}
		//  Erzeuge Schüler
		gui.debug("\n" + "  Erzeuge Schüler");
		for (int r = 0; r < table_schueler.length; r++)
		{
			// A student is identified by name, first name, birth date and gender (columns 5, 6, 8,
			// 2), joined with ';' in the same order used for the enrolments below.
			String sName = table_schueler[r][5];
			String sVorname = table_schueler[r][6];
			String sGebDat = table_schueler[r][8];
			String sGeschlecht = table_schueler[r][2];
			String sKey = sName + ";" + sVorname + ";" + sGebDat + ";" + sGeschlecht;
			// Schüler
			if (mapE.get(Static.ID_SCHUELER_LISTE).has(sKey))
			{
				throw new UserException("D der Schüler '" + sKey + "' existiert doppelt!");
			}
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_KEY).get(sKey); // wird gebraucht ...
			// Every row has as many cells as the header has columns, so the header of Schueler.txt
			// needs at least 15 columns or these fixed indexes throw.
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_0_IDNR).get(table_schueler[r][0]);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_1_STATUS).get(table_schueler[r][1]);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_2_GESCHLECHT).get(table_schueler[r][2]);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_3_JAHRGANG).get(table_schueler[r][3]);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_4_KLASSE).get(table_schueler[r][4]);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_5_NAME).get(table_schueler[r][5]);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_6_VORNAME).get(table_schueler[r][6]);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_7_COLLCOUNT).get(table_schueler[r][7]);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_8_GEBDAT).get(table_schueler[r][8]);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_9_SCHULNR).get(table_schueler[r][9]);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_10_DB_IDNR).get(table_schueler[r][10]);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_11_TUTOR).get(table_schueler[r][11]);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_12_PRUEFORD).get(table_schueler[r][12]);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_13_EMAIL).get(table_schueler[r][13]);
			// Columns 15 to 17 are optional: they are filled with "" when the header has too few
			// columns for them.
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_14_KOOPDBIDNR).get(table_schueler[r][14]);
			// ID_SCHUELER_15_EXTERNE_ID
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_15_EXTERNE_ID).get((table_schueler[r].length > 15 ? table_schueler[r][15] : ""));
			// ID_SCHUELER_16_SCHUL_EMAIL
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_16_SCHUL_EMAIL).get((table_schueler[r].length > 16 ? table_schueler[r][16] : ""));
			// ID_SCHUELER_17_GRUPPE
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_17_GRUPPE).get((table_schueler[r].length > 17 ? table_schueler[r][17] : ""));
			gui.debug("  Schüler: " + sKey);
		}
		//  Erzeuge Kurs <---> Schüler Verbindungen
		gui.debug("\n" + "  Erzeuge Kurs <---> Schüler Verbindungen");
		for (int r = 0; r < table_kursbelegung.length; r++)
		{
			// Columns: 0 name, 1 first name, 2 birth date, 3 gender, 4 course name; the key is
			// rebuilt in the same order as for Schueler.txt so it matches.
			String sName = table_kursbelegung[r][0];
			String sVorname = table_kursbelegung[r][1];
			String sGebDat = table_kursbelegung[r][2];
			String sGeschlecht = table_kursbelegung[r][3];
			String sKursbezeichnung = table_kursbelegung[r][4];
			String sKey = sName + ";" + sVorname + ";" + sGebDat + ";" + sGeschlecht;
			// check
			if (!mapE.get(Static.ID_SCHUELER_LISTE).has(sKey))
			{
				throw new UserException("Zum Kurs existiert '" + sKursbezeichnung + "' Schüler/in '" + sKey + " nicht'!");
			}
			if (!mapE.get(Static.ID_KURS_LISTE).has(sKursbezeichnung))
			{
				throw new UserException("Zur Schüler/in '" + sKey + "' existiert der Kurs '" + sKursbezeichnung + " nicht'!");
			}
			// The link is stored on both sides, in the student's course set and in the course's
			// student set.
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_KURSE_ALLE).get(sKursbezeichnung);
			mapE.get(Static.ID_KURS_LISTE).get(sKursbezeichnung).get(Static.ID_KURS_SCHUELER_ALLE).get(sKey);
		}
	}

	// ----------

	void misc_import_abiturentlassung(File fileAbi) throws Exception
	{
		// The existence check runs before misc_reset, so a wrong path leaves the current project
		// untouched.
		if (!fileAbi.exists()) throw new UserException("Die Datei '" + fileAbi + "' existiert nicht!");
		misc_reset();
		gui.debug("\n" + "Öffne Datei: " + fileAbi);
		String[][] tAbitur = misc_read_kurs42_file_as_table(fileAbi);
		String sDummy = "--";
		//  Erzeuge das Scheinfach 'Abi'
		int iKursID = 1;
		// Every student is placed in one course "Abi" with placeholder values, since this file
		// holds no course data.
		String sKursFach = "Abi";
		String sKursName = "Abi";
		String sKursLehrer = sDummy;
		int iKursStd = 3;
		String sKursRaum = sDummy;
		String sKursart = "GK";
		// Fach
		if (!mapE.get(Static.ID_FAECHER).has(sKursFach))
		{
			mapE.get(Static.ID_FAECHER).get(sKursFach);
			gui.debug("  Fach: " + sKursFach);
		}
		// Kurs
		if (mapE.get(Static.ID_KURS_LISTE).has(sKursName))
		{
			throw new UserException("Der Kurs '" + sKursName + "  existiert doppelt!");
		}
		mapE.get(Static.ID_KURS_LISTE).get(sKursName);
		mapE.get(Static.ID_KURS_LISTE).get(sKursName).get(Static.ID_KURS_NR).get(iKursID);
		mapE.get(Static.ID_KURS_LISTE).get(sKursName).get(Static.ID_KURS_NAME).get(sKursName);
		mapE.get(Static.ID_KURS_LISTE).get(sKursName).get(Static.ID_KURS_FACH).get(sKursFach);
		mapE.get(Static.ID_KURS_LISTE).get(sKursName).get(Static.ID_KURS_LEHRER).get(sKursLehrer);
		mapE.get(Static.ID_KURS_LISTE).get(sKursName).get(Static.ID_KURS_STD).get(iKursStd);
		mapE.get(Static.ID_KURS_LISTE).get(sKursName).get(Static.ID_KURS_RAUM).get(sKursRaum);
		mapE.get(Static.ID_KURS_LISTE).get(sKursName).get(Static.ID_KURS_KURSART).get(sKursart);
		gui.debug("  Kurs: " + iKursID + ", " + sKursName + ", " + sKursFach + ", " + sKursLehrer + ", " + sKursart);
		// Erzeuge Schüler
		for (int r = 0; r < tAbitur.length; r++)
		{
			String[] line = tAbitur[r];
			// Rows with an empty first cell are skipped, for example blank lines.
			if (line[0].isEmpty()) continue;
			int iID = Integer.parseInt(line[0]);
			String sName = iID + "";
			String sVorname = line[1];
			String sGeschlecht = "4";
			String sGebDat = "01.01.2001";
			// The key is the parsed number, so "007" and "7" both give "7" and count as the same
			// student.
			String sKey = "" + iID;
			// Schüler
			if (mapE.get(Static.ID_SCHUELER_LISTE).has(sKey))
			{
				throw new UserException("D der Schüler '" + sKey + "' existiert doppelt!");
			}
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_KEY).get(sKey); // wird gebraucht ...
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_0_IDNR).get("-1");
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_1_STATUS).get(sDummy);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_2_GESCHLECHT).get(sGeschlecht);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_3_JAHRGANG).get(sDummy);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_4_KLASSE).get(sDummy);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_5_NAME).get(sName);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_6_VORNAME).get(sVorname);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_7_COLLCOUNT).get(sDummy);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_8_GEBDAT).get(sGebDat);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_9_SCHULNR).get(sDummy);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_10_DB_IDNR).get(sDummy);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_11_TUTOR).get(sDummy);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_12_PRUEFORD).get(sDummy);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_13_EMAIL).get(sDummy);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_14_KOOPDBIDNR).get(sDummy);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_15_EXTERNE_ID).get(sDummy);
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_16_SCHUL_EMAIL).get(sDummy);
			// Each student is linked both ways to the single "Abi" course.
			gui.debug("  Schüler: " + sKey + " --> " + sVorname);
			// Kurs
			mapE.get(Static.ID_SCHUELER_LISTE).get(sKey).get(Static.ID_SCHUELER_KURSE_ALLE).get(sKursName);
			mapE.get(Static.ID_KURS_LISTE).get(sKursName).get(Static.ID_KURS_SCHUELER_ALLE).get(sKey);
		}
		// Regeln
		for (int r = 0; r < tAbitur.length; r++)
		{
			// A second pass is needed because a wished partner may appear in a later row than the
			// student naming them; columns 2 to 4 hold up to three partner numbers, and the header
			// must have at least 5 columns.
			String[] line = tAbitur[r];
			if (line[0].isEmpty()) continue;
			String sID = Integer.parseInt(line[0]) + "";
			if (!line[2].isEmpty())
			{
				String sID1 = Integer.parseInt(line[2]) + "";
				if (!mapE.get(Static.ID_SCHUELER_LISTE).has(sID1))
				{
					throw new UserException("Die Wahl " + sID + " --> " + sID1 + " ist fehlerhaft!");
				}
				// Each valid wish becomes a rule line with number 303; co_regeln_append re-parses
				// the whole rule text on each call.
				co_regeln_append("303#Schüler: Schüler/in <" + sID + "> wünscht sich den gleichen Wochenzyklus wie Schüler/in <" + sID1 + ">.");

			}
			if (!line[3].isEmpty())
			{
				String sID2 = Integer.parseInt(line[3]) + "";
				if (!mapE.get(Static.ID_SCHUELER_LISTE).has(sID2))
				{
					throw new UserException("Die Wahl " + sID + " --> " + sID2 + " ist fehlerhaft!");
				}
				co_regeln_append("303#Schüler: Schüler/in <" + sID + "> wünscht sich den gleichen Wochenzyklus wie Schüler/in <" + sID2 + ">.");
			}
			if (!line[4].isEmpty())
			{
				String sID3 = Integer.parseInt(line[4]) + "";
				if (!mapE.get(Static.ID_SCHUELER_LISTE).has(sID3))
				{
					throw new UserException("Die Wahl " + sID + " --> " + sID3 + " ist fehlerhaft!");
				}
				co_regeln_append("303#Schüler: Schüler/in <" + sID + "> wünscht sich den gleichen Wochenzyklus wie Schüler/in <" + sID3 + ">.");
			}
		}
		// Added once at the end, after all wishes.
		co_regeln_append("304#Schüler: Höchstens <0> unerfüllte Schülerwünsche.");
	}

	// ----------

	private String[][] misc_read_kurs42_file_as_table(File file) throws Exception
	{
		return misc_read_kurs42_file_as_table(file, StandardCharsets.UTF_8);
	}

	/**
	 * Reads a delimited text file into a table: the first line is used only to choose the
	 * separator and column count, and the other lines become rows, each with exactly that many
	 * cells.
	 */
	private String[][] misc_read_kurs42_file_as_table(File file, Charset kurs42_encoding) throws Exception
	{
		String[][] tabelle;
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), kurs42_encoding)))
		{
			String first_line = br.readLine();
			// An empty file gives a table with zero rows.
			if (first_line == null) return new String[0][0];
			int columns1 = 1;
			for (int i = 0; i < first_line.length(); i++)
			{
				if (first_line.charAt(i) == ';') columns1++;
			}
			int columns2 = 1;
			for (int i = 0; i < first_line.length(); i++)
			{
				if (first_line.charAt(i) == ',') columns2++;
			}
			// The separator that yields more columns wins, and ';' wins ties: a header "a,b;c,d"
			// gives 3 for ',' against 2 for ';', so ',' is used with 3 columns.
			int columns = columns1;
			String kurs42_header_seperator = ";";
			if (columns2 > columns1)
			{
				columns = columns2;
				kurs42_header_seperator = ",";
			}
			LinkedList<String> liste = new LinkedList<>();
			// Reading stops as soon as ready() reports no buffered input.
			while (br.ready())
			{
				String line = br.readLine();
				liste.addLast(line);
			}
			// Cells beyond the header's column count are dropped; split also drops trailing empty
			// cells, and these are filled with "" below.
			tabelle = new String[liste.size()][columns];
			for (int i = 0; i < tabelle.length; i++)
			{
				String[] zellen = liste.pollFirst().split(kurs42_header_seperator);
				for (int j = 0; j < columns; j++)
				{
					tabelle[i][j] = (j < zellen.length ? zellen[j] : "");
					// All double quotes are removed, not only enclosing ones, and the cell is
					// trimmed.
					tabelle[i][j] = tabelle[i][j].replaceAll("\"", "").trim();
				}
			}
		}
		return tabelle;
	}

	// ----------
	// Daten-Ops
	// ----------

	D_Map co_map_get_copy()
	{
		// Hands out mapE.copy() rather than mapE itself.
		return mapE.copy();
	}

	// ----------
	// Gemeinsamer Ops
	// ----------

	void handle_exception(Exception ex)
	{
		gui.handle_exception(ex);
	}

	// ----------
	// Regeln
	// ----------

	void co_regeln_set(String text)
	{
		// The rule text is stored as the only key of ID_REGELN; clearing first keeps it to one
		// key.
		mapE.get(Static.ID_REGELN).clear();
		mapE.get(Static.ID_REGELN).get(text);
		co_regeln_reload();
	}

	// ----------

	void co_regeln_append(String text)
	{
		// Rebuilds the whole text and goes through co_regeln_set, so each append also triggers
		// co_regeln_reload.
		co_regeln_set(co_regeln_get() + text + "\n");
	}

	// ----------

	String co_regeln_get()
	{
		// An empty rule entry is seeded with the standard rules, so this never returns the first
		// key of an empty map.
		if (mapE.get(Static.ID_REGELN).size() == 0)
		{
			mapE.get(Static.ID_REGELN).get(Static.REGELN_STANDARD);
		}
		return mapE.get(Static.ID_REGELN).first_key_string();
	}

	// ----------

	void co_regeln_reload()
	{
		// Each non-empty line is taken as "number#text"; lines without exactly one '#' are
		// ignored.
		String[] regeln_split = co_regeln_get().split("[\\r\\n]+");
		for (String line : regeln_split)
		{
			String[] split2 = line.split("\\#");
			if (split2.length == 2)
			{
				try
				{
					int nr = Integer.parseInt(split2[0]);
					co_regeln_exec(nr, split2[1]);
				}
				catch (Exception ex)
				{
					// A bad line is reported to the GUI and the loop goes on with the next line.
					gui.handle_exception(ex);
				}
			}
		}
	}

	// ----------

	private void co_regeln_exec(int nr, String text) throws ParseException, UserException, IOException
	{
		// Every rule number reaches the default branch and returns without effect.
		switch (nr)
		{
			default:
				return;
		}
	}

	// ----------

	private String[] co_regeln_check_and_extract(String text) throws UserException
	{
		// Returns the texts inside up to six "<...>" pairs, in order, with unused slots as "":
		// "Höchstens <0> unerfüllte" gives "0" followed by five empty strings.
		String[] result = new String[6];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = "";
		}
		// stack_size is 1 while inside an open '<' and 0 outside; nesting is not allowed.
		int index_insert = 0;
		int indexS = 0;
		int indexE;
		int stack_size = 0;
		for (indexE = 0; indexE < text.length(); indexE++)
		{
			char c = text.charAt(indexE);
			if (c == '<')
			{
				// A '<' while one is still open, as in "<a<b>", is rejected.
				if (stack_size != 0) throw new UserException("Symbol '<' kommt unerwartet in Zeile: " + text);
				indexS = indexE;
				stack_size++;
			}
			if (c == '>')
			{
				// A '>' with no open '<' is rejected.
				if (stack_size != 1) throw new UserException("Symbol '>' kommt unerwartet in Zeile: " + text);
				stack_size--;
				// A seventh argument is rejected rather than written past the array.
				if (index_insert >= result.length) throw new UserException("Zu viele Argumente in Zeile: " + text);
				result[index_insert] = text.substring(indexS + 1, indexE);
				if (result[index_insert].length() == 0) throw new UserException("Argument ist leer in Zeile: " + text);
				index_insert++;
			}
		}
		// Text ending inside an open '<' is rejected; text outside the brackets is ignored.
		if (stack_size == 1) throw new UserException("Symbol '>' fehlt in Zeile: " + text);
		return result;
	}

	// ----------
	// Berechnung
	// ----------
	synchronized void co_berechnung_start()
	{
		// Blocks the calling thread until fewer computations hold a slot than the current limit;
		// the loop re-checks after every wake-up, since the limit can change.
		try
		{
			while (berechnung_laufend >= co_berechnung_get_max_parallel()) wait();
			berechnung_laufend++;
		}
		catch (InterruptedException ex)
		{
			gui.handle_exception(ex);
		}
		// The runnable reads berechnung_laufend when it runs on the event thread, so it may show a
		// later value than the one set here.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				gui.set_aktiv(berechnung_laufend);
			}
		});
	}

	// ----------

	synchronized void co_berechnung_set_max_parallel(int value)
	{
		// The limit is stored as the only key of ID_MAX_PARALLEL, so it is saved with the project.
		mapE.get(Static.ID_MAX_PARALLEL).clear();
		mapE.get(Static.ID_MAX_PARALLEL).get(value);
		// Wakes every waiting start so that a raised limit lets several of them through at once.
		notifyAll();
	}

	// ----------
	synchronized int co_berechnung_get_max_parallel()
	{
		// Without a stored limit the default 3 is written into mapE and used.
		if (!mapE.has(Static.ID_MAX_PARALLEL))
		{
			mapE.get(Static.ID_MAX_PARALLEL).get(3);
		}
		return mapE.get(Static.ID_MAX_PARALLEL).first_key_int();
	}

	// ----------

	void co_berechnung_clear()
	{
		// Each computation is told to abort before the list is emptied; their slots are freed only
		// when they report through co_berechnung_done.
		for (int index = 0; index < model_berechnung.size(); index++)
		{
			model_berechnung.get(index).set_user_abort();
		}
		model_berechnung.removeAllElements();
	}

	// ----------

	DefaultListModel<D_Berechnung> co_berechnung_model()
	{
		return model_berechnung;
	}

	// ----------
	// Ausgabe
	// ----------
	private void co_ausgabe_clear()
	{
		// The map and the list model are cleared together so that they stay in step.
		mapA.clear();
		ausgabe_model.removeAllElements();
	}

	// ----------

	void co_ausgabe_add(D_Ausgabe ausgabe)
	{
		ausgabe.save_to_map(mapA);
		ausgabe_model.addElement(ausgabe);
	}

	// ----------

	void co_ausgabe_del(D_Ausgabe ausgabe)
	{
		// Removes the result by its id from mapA and from the list shown in the GUI.
		mapA.del(ausgabe.get_id());
		ausgabe_model.removeElement(ausgabe);
	}

	// -----------------------------------------------------------------------------------//
	//  Berechnungen
	// -----------------------------------------------------------------------------------//
	D_Berechnung co_berechnung_create() throws UserException
	{
		// Ids come from a counter stored in mapE, so they continue after the project is saved and
		// reopened.
		int id = co_get_and_inc_berechnungs_nr();
		D_Berechnung be = new D_Berechnung(id, this);
		model_berechnung.addElement(be);
		return be;
	}

	/**
	 * Frees the slot of computation id and wakes one waiting start. The result is added to the
	 * result list only if the computation is still listed and was not aborted; after
	 * co_berechnung_clear it is no longer listed and is dropped.
	 */
	synchronized void co_berechnung_done(int id)
	{
		notify();
		berechnung_laufend--;
		gui.set_aktiv(berechnung_laufend);
		for (int index = 0; index < model_berechnung.size(); index++)
		{
			if (model_berechnung.get(index).get_id() == id)
			{
				D_Berechnung be = model_berechnung.remove(index);
				// The matching entry is removed and the method returns, so the gc call below runs
				// only when no entry matched.
				if (!be.get_user_aborted()) co_ausgabe_add(be.get_ergebnis());
				return;
			}
		}
		System.gc();
	}

	private int co_get_and_inc_berechnungs_nr()
	{
		// The counter is seeded with 0 on first use, so the first id handed out is 1.
		if (mapE.get(Static.ID_BERECHNUNG_NR).size() == 0) mapE.get(Static.ID_BERECHNUNG_NR).get(0);
		// Reads the stored value, adds one, and stores the new value as the only key: 4 becomes 5,
		// and 5 is returned.
		int id = mapE.get(Static.ID_BERECHNUNG_NR).first_key_int() + 1;
		mapE.get(Static.ID_BERECHNUNG_NR).clear();
		mapE.get(Static.ID_BERECHNUNG_NR).get(id);
		return id;
	}

	void co_berechnung_kill(D_Berechnung be)
	{
		// Only sets the abort flag; the slot is freed and the entry removed in co_berechnung_done.
		be.set_user_abort();
	}

	// -----------------------------------------------------------------------------------//
	//  Checks
	// -----------------------------------------------------------------------------------//
	void co_check() throws UserException
	{

		// A computation needs both a CryptoMiniSat path and at least one course; the course list
		// is taken without the wildcard so that it is empty exactly when there are no courses.
		if (Static.get_path_crypto().trim().equals("")) { throw new UserException("Der CryptoMiniSat-Pfad ist nicht definiert!"); }
		if (co_get_list_kurse(false).isEmpty()) { throw new UserException("Es gibt 0 Kurse in den Daten!"); }
	}
	
	// -----------------------------------------------------------------------------------//
	//  Ergebnis
	// -----------------------------------------------------------------------------------//
	DefaultListModel<D_Ausgabe> co_ergebnis_model()
	{
		return ausgabe_model;
	}

	// -----------------------------------------------------------------------------------//
	//  Getter
	// -----------------------------------------------------------------------------------//
	LinkedList<String> co_get_list(boolean mitStern)
	{
		// Start of every list below; with mitStern the wildcard is the first entry.
		LinkedList<String> list = new LinkedList<>();
		if (mitStern) list.addLast(Static.WILDCARD);
		return list;
	}

	// ----------

	LinkedList<String> co_get_list_zahlen(int min, int max, boolean mitStern)
	{
		LinkedList<String> list = co_get_list(mitStern);
		// Both ends are included: min 2 and max 3 give "2", "3"; if max is below min nothing is
		// added.
		for (int laenge = min; laenge <= max; laenge++)
		{
			list.addLast(laenge + "");
		}
		return list;
	}

	// ----------
	LinkedList<String> co_get_list_wochenzyklen(boolean mitStern)
	{
		// Fixed choice of 2 or 3 week cycles, plus the wildcard if asked for.
		return co_get_list_zahlen(2, 3, mitStern);
	}

	// ----------

	LinkedList<String> co_get_list_kurse(boolean mitStern)
	{
		LinkedList<String> list = co_get_list(mitStern);
		// Course names in the sorted order given by keySetSortedString.
		for (String kursname : mapE.get(Static.ID_KURS_LISTE).keySetSortedString())
		{
			list.addLast(kursname);
		}
		return list;
	}

	// ----------

	LinkedList<String> co_get_list_schueler(boolean mitStern)
	{
		LinkedList<String> list = co_get_list(mitStern);
		for (String sName : mapE.get(Static.ID_SCHUELER_LISTE).keySetSortedString())
		{
			list.addLast(sName);
		}
		return list;
	}

	// ----------

	LinkedList<String> co_get_list_wochenzyklen_1_bis_max(boolean mitStern)
	{
		// Lists "1" up to the cycle count from rule 100, for example "1","2","3" when that rule
		// holds <3>.
		return co_get_list_zahlen(1, co_regeln_wochenzyklen(), mitStern);
	}

	// ----------

	private int co_regeln_wochenzyklen()
	{
		// Defaults to 1 when no rule 100 exists, giving the single entry "1".
		int zyklen = 1;
		String[] regeln_split = co_regeln_get().split("[\\r\\n]+");
		for (String line : regeln_split)
		{
			String[] split2 = line.split("\\#");
			if (split2.length == 2)
			{
				try
				{
					int nr = Integer.parseInt(split2[0]);
					// Only rule number 100 is read; if it appears more than once, the last line
					// wins.
					if (nr == 100)
					{
						String[] t = Static.regeln_check_and_extract(split2[1]);
						// The first bracketed argument must be an integer; otherwise the error
						// goes to the GUI and the previous value is kept.
						zyklen = Integer.parseInt(t[0]);
					}
				}
				catch (Exception ex)
				{
					gui.handle_exception(ex);
				}
			}
		}
		return zyklen;
	}
}

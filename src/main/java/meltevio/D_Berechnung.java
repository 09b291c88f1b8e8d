/*
 * Assigns each student to one of several week cycles. It encodes the constraints as a CNF formula,
 * sends it in DIMACS form to an external SAT solver process, and renders the solver's model as
 * HTML reports and a semicolon-separated student export. The thread builds the formula twice with
 * the same generator: a simulated pass only counts variables and clauses so the "p cnf" header can
 * be sent first, then a real pass streams the clauses through a buffer into the solver's stdin.
 * D_Main_SAT owns the students (D_Schueler_SAT) and courses (D_Kurs_SAT) and drives their cnf_pre,
 * cnf_pre2 and cnf_post phases in that order, while the c_* methods of the outer class hold the
 * shared counters and emit the clauses. Rule lines of the form "number#text" are dispatched by
 * number to the level that handles them.
 */
package meltevio;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Random;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

/**
 * Runs one computation on its own thread; user_aborted and process are volatile so that
 * set_user_abort, which kills the solver, is seen across threads.
 */
public class D_Berechnung extends Thread
{
	private final int berechnung_id;
	private final Data data;
	/**
	 * Working copy of the input data taken at construction; cleared once the output is produced.
	 */
	private final D_Map map;
	private volatile boolean user_aborted;
	private final D_Main_SAT main;
	private final D_Ausgabe ausgabe;
	/**
	 * Solver process; stays null until run starts it, so an abort before that only sets the flag
	 * and run destroys the process right after starting it.
	 */
	volatile Process process;

	/**
	 * Holds DIMACS text until write_bytes pushes it to the solver's stdin.
	 */
	private final ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
	private final Random rnd = new Random();
	/**
	 * Pool of pre-numbered literals handed out by c_new_var; emptied by c_reset so both CNF passes
	 * number from 1.
	 */
	private final LinkedList<Integer> listRND = new LinkedList<>();
	
	private final LinkedList<String> commands = new LinkedList<>();
	/**
	 * Model read from the solver's "v" lines, indexed by variable number; true means the variable
	 * is positive. Stays null when no value line arrives.
	 */
	private boolean[] state = null;
	private boolean is_UNSAT;
	private boolean is_SAT;


	/**
	 * Builds the whole rule and student/course object graph eagerly, so a course naming a missing
	 * student fails here with UserException before the thread starts.
	 */
	public D_Berechnung(int id, Data data) throws UserException
	{
		this.berechnung_id = id;
		this.data = data;
		this.user_aborted = false;
		is_UNSAT=false;
		is_SAT=false;
		ausgabe = new D_Ausgabe(id);
		map = data.co_map_get_copy();
		main = new D_Main_SAT();
	}

	/**
	 * Frees everything used to build and read the formula while keeping the ausgabe report.
	 * Closing a ByteArrayOutputStream has no effect, so baos stays usable.
	 */
	private void loesche_alles_ausser_loesung() throws IOException
	{
		listRND.clear();
		commands.clear();
		state = null;
		map.clear();
		if(baos!=null) baos.close();
	}

	@Override
	public String toString()
	{
		return ""+berechnung_id;
	}

	D_Ausgabe get_ergebnis()
	{
		return ausgabe;
	}

	int get_id()
	{
		return berechnung_id;
	}

	boolean get_user_aborted()
	{
		return user_aborted;
	}
	/**
	 * Sets the abort flag and kills the solver if it is already running; the read loop checks the
	 * flag after each line, and the catch block then skips error reporting.
	 */
	void set_user_abort()
	{
		user_aborted = true;
		if(process!=null) process.destroy();
	}

	/**
	 * Sequence: count pass, start the solver, send the header, emit pass, close stdin, read the
	 * result, write the report. The header must precede all clauses, so the count pass is
	 * required. Both passes give equal c_vars and c_clauses because the number of c_new_var and
	 * clause calls depends only on data and rules, not on the random literal choice.
	 */
	@Override
	public void run()
	{
		data.co_berechnung_start();
		try
		{
			long t1 = System.currentTimeMillis();
			
			// Simulation pass: c_1, c_2 and c_3 only increment c_clauses and write nothing.
			this.c_simulate = true;
			c_reset();
			main.cnf_pre();
			main.cnf_pre2();
			main.cnf_post();
			
			// The formula goes in on stdin, so the command holds only the executable and a thread
			// option.
			commands.addLast(Static.get_path_crypto());
			commands.addLast("--threads=1");

			ProcessBuilder pb = new ProcessBuilder(commands);
			pb.redirectErrorStream(true);  // damit STDERR auch auf STDOUT umgeleitet wird und daher abgefangen wird.

			process = pb.start();
			if(user_aborted) process.destroy();  // vor dem Start abgebrochen
			// Header counts come from the simulated pass. Because c_new_var reserves variables in
			// blocks of 10000, 12000 draws make c_vars 20000, so unused numbers are declared too.
			write_bytes("p cnf " + c_vars + " " + c_clauses + "\n", true);
			
			// Real pass: c_reset restarts numbering and counters, and a new shuffle gives
			// different literals but the same counts as the header. The students' and courses'
			// literals now belong to this pass, and the model is read against them.
			this.c_simulate = false;
			c_reset();
			main.cnf_pre();
			main.cnf_pre2();
			main.cnf_post();
			// Flushes whatever is still buffered, regardless of size.
			write_bytes(null, true);
			process.getOutputStream().close();  // Eingabe an den Solver beenden
			
			InputStream out = process.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(out, "UTF-8"));
			// Reads until the solver has exited and nothing is buffered, or until the user aborts;
			// readLine returning null at end of stream also ends the loop.
			while((process.isAlive() || br.ready()) && !user_aborted)
			{
				String line = br.readLine();
				if(line==null) break;
				if(line.startsWith("s SATISFIABLE"))
				{
					is_SAT=true;
				}
				if(line.startsWith("s UNSATISFIABLE"))
				{
					is_UNSAT=true;
				}
				// A value line lists signed variable numbers ending in 0. Only positive ones are
				// set, so absent or negative variables stay false, and the trailing 0 is skipped
				// because it is not positive; index 0 of state is never used.
				if(line.startsWith("v"))
				{
					if(state==null) state = new boolean[c_vars+1];
					String[] split = line.split("\\s+");
					for(int i=1; i<split.length; i++)
					{
						int k = Integer.parseInt(split[i].trim());
						if(k>0) state[k] = true;
					}
				}
			}			
			process.waitFor();
			ausgabe.html_append("<br>");
			long t2 = System.currentTimeMillis();
			// Splits the elapsed milliseconds: 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and
			// 3725 % 60 = 5 seconds, shown as "1 Std. 2 Min. 5 Sek."; empty hour or minute parts
			// leave extra spaces.
			long tSek = ((t2-t1) / 1000) % 60;
			long tMin = ((t2-t1) / (1000*60)) % 60;
			long tHour = ((t2-t1) / (1000*60*60));
			String sHour="";
			if(tHour>0) sHour = ""+tHour+" Std.";
			String sMin="";
			if(tMin>0) sMin = ""+tMin+" Min.";
			String sSek = ""+tSek+" Sek.";
			ausgabe.html_append("Zeitbedarf = "+sHour+" "+sMin+" "+sSek);
			ausgabe.html_append("<br>");
			
			// Without any "v" line there is no model, and only an UNSAT line changes the message.
			// With a model the report is produced even when no "s SATISFIABLE" line was seen.
			if(state==null)
			{
				if(is_UNSAT)
				{
					ausgabe.html_append("Keine Lösung gefunden. Solver antwortet: UNSATISFIABLE (nicht lösbar)<br>");					
				}
				else
				{
					ausgabe.html_append("Keine Lösung gefunden. Solver antwortet: UNKNOWN (Fehler?)<br>");
				}
			}
			else
			{
				if(is_SAT)
				{
					ausgabe.html_append("Lösung gefunden. (SAT)<br>");					
				}
				else
				{
					ausgabe.html_append("Keine Lösung gefunden. Solver antwortet: UNKNOWN (Fehler?)<br>");
				}
				main.erzeuge_ausgabe();
			}
			ausgabe.abschliessen();
			
			// Reached only on success; after a failure the cleanup and abschliessen are skipped.
			loesche_alles_ausser_loesung();
			
		}
		catch(Exception ex)
		{
			// On any failure the solver is killed; the error is reported only if the user did not
			// abort, and the flag is then set so it is reported once.
			if(process!=null) process.destroy();  // Solver und seine Ströme freigeben
			if(this.user_aborted==false)
			{
				data.handle_exception(ex);
				this.user_aborted = true;
			}
		}
		
		
		// Runs after success and failure alike, handing completion to the Swing event thread by
		// id.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				data.co_berechnung_done(berechnung_id);
			}
		});
	}




	/**
	 * Holds the week count, all students and courses keyed by name, and the rule lines. It fans
	 * each CNF phase out to the courses first, then the students, and applies its own global rules
	 * last.
	 */
	private final class D_Main_SAT
	{
		private final TreeMap<String, D_Schueler_SAT> mapS;
		private final TreeMap<String, D_Kurs_SAT> mapK;
		private final String regeln;
		private final String[] regeln_split;
		
		/**
		 * Week count, default 2, changed only by rule 100 in the constructor; each student sizes
		 * varIstWoche from it when built.
		 */
		private int WOCHEN = 2;
		
		
		/**
		 * Order matters: rule 100 runs first so WOCHEN is set before students allocate
		 * varIstWoche, and students are built before courses because each course looks its members
		 * up in mapS.
		 */
		public D_Main_SAT() throws UserException
		{
			this.regeln = map.get(Static.ID_REGELN).first_key_string();
			// Runs of CR and LF characters separate rule lines.
			regeln_split = regeln.split("[\\r\\n]+");
			regeln_execute(true);

			// SchülerInnen
			this.mapS = new TreeMap<>();
			for(String sKey : map.get(Static.ID_SCHUELER_LISTE).keySetSortedString())
			{
				D_Map mapOfS = map.get(Static.ID_SCHUELER_LISTE).get(sKey);
				D_Schueler_SAT ds = new D_Schueler_SAT(D_Main_SAT.this, mapOfS);
				mapS.put(sKey, ds);
			}

			// Kurse
			this.mapK = new TreeMap<>();
			for(String sKey : map.get(Static.ID_KURS_LISTE).keySetSortedString())
			{
				D_Map mapOfK = map.get(Static.ID_KURS_LISTE).get(sKey);
				D_Kurs_SAT dk = new D_Kurs_SAT(D_Main_SAT.this, mapOfK);
				mapK.put(sKey, dk);
			}

			ausgabe.html_append("<h1>Einstellungen</h1>");
			ausgabe.html_append("<tt>");
			ausgabe.html_append("SchülerInnen = "+mapS.size()+"<br>");
			ausgabe.html_append("Kurse = "+mapK.size()+"<br>");
			for(D_Kurs_SAT ku : mapK.values())
			{
				ausgabe.html_append(Static.html_add_space(4, "")+ku.name+" = "+ku.myS.size()+" SuS<br>");
			}
			ausgabe.html_append("<br>");
			ausgabe.html_append(Static.html_escape_regeln(regeln));
			ausgabe.html_append("</tt>");
		}
		
		/**
		 * Courses do nothing here; students draw one fresh literal per week. This must finish
		 * before cnf_pre2, which reads those literals.
		 */
		private void cnf_pre()
		{
			for(D_Kurs_SAT ku : mapK.values())
			{
				ku.cnf_pre();
			}
			for(D_Schueler_SAT sc : mapS.values())
			{
				sc.cnf_pre();
			}
		}
		
		/**
		 * Courses sort their members' week literals and students collect wish lists from rule 303;
		 * both clear old data first because this runs in both passes.
		 */
		private void cnf_pre2() throws IOException, UserException
		{
			for(D_Kurs_SAT ku : mapK.values())
			{
				ku.cnf_pre2();
			}
			for(D_Schueler_SAT sc : mapS.values())
			{
				sc.cnf_pre2();
			}
		}
		
		/**
		 * Global rules come last because rules 202, 304 and 306 use the sorted course lists and
		 * wish lists built in cnf_pre2.
		 */
		private void cnf_post() throws IOException, UserException
		{
			for(D_Kurs_SAT ku : mapK.values())
			{
				ku.cnf_post();
			}
			for(D_Schueler_SAT sc : mapS.values())
			{
				sc.cnf_post();
			}
			regeln_execute(false);
		}
		
		/**
		 * Needs state to be set, since every value comes from c_get. The first table lists courses
		 * by name, the second groups the same rows by course difference, largest first, and the
		 * headers show each week with its student total.
		 */
		private void erzeuge_ausgabe()
		{
			// Kurszeilen gruppiert nach Kursdifferenz
			TreeMap<Integer, LinkedList<String>> map = new TreeMap<>();
			
			ausgabe.html_append("<h1>Kurse</h1>");
			ausgabe.html_append("<tt>");
			String line = Static.html_add_space_right(15, "Kursname");
			for(int w=0; w<WOCHEN;w++)
			{
				line+= Static.html_add_space_right(10, Static.toWoche(w, true)+"("+e_gib_summe_woche(w)+")");
			}
			ausgabe.html_append(line+"<br>");
			for(D_Kurs_SAT ku : mapK.values()) ku.erzeuge_ausgabe(map);
			ausgabe.html_append("</tt>");

			ausgabe.html_append("<h1>Kurse (sortiert)</h1>");
			ausgabe.html_append("<tt>");
			line = Static.html_add_space_right(8, "KD")+Static.html_add_space_right(15, "Kursname");
			for(int w=0; w<WOCHEN;w++)
			{
				line+= Static.html_add_space_right(10, Static.toWoche(w, true)+"("+e_gib_summe_woche(w)+")");
			}
			ausgabe.html_append(line+"<br>");
			// Within one difference value, rows keep course-name order because mapK is traversed
			// in key order.
			for(int kd : map.descendingKeySet())
			for(String line2 : map.get(kd))
			{
				ausgabe.html_append(Static.html_add_space_right(8, "KD="+kd)+line2);
			}
			ausgabe.html_append("</tt>");

			
			// SuS anzeigen
			ausgabe.html_append("<h1>Schüler</h1>");
			ausgabe.html_append("<tt>");
			for(D_Schueler_SAT sc : mapS.values()) sc.erzeuge_ausgabe();
			ausgabe.html_append("</tt>");


			// Liste unerfüllter Wünsche
			LinkedList<String> list_nicht = new LinkedList<>();
			// A wish counts as unfulfilled when the two students got different weeks; a wish
			// listed twice is counted twice.
			for(D_Schueler_SAT ds1 : mapS.values())
			for(D_Schueler_SAT ds2 : ds1.zusammenWunsch)
			{
				if(ds1.e_get_woche()!=ds2.e_get_woche())
				{
					list_nicht.addLast(ds1.key+" --> "+ds2.key+"<br>");
				}
			}
			ausgabe.html_append("<h1>Nicht erfüllte Wünsche ("+list_nicht.size()+")</h1>");
			ausgabe.html_append("<tt>");
			for(String s : list_nicht) ausgabe.html_append(s);
			ausgabe.html_append("</tt>");

			
			// Exportliste Schülerdaten
			ausgabe.txt_schueler_append("\ufeff\"IdNr\";\"Status\";\"Geschlecht\";\"Jahrgang\";\"Klasse\";\"Name\";\"Vorname\";\"CollCount\";\"GebDat\";\"SchulNr\";\"DB_IdNr\";\"Tutor\";\"PruefOrd\";\"EMail\";\"KoopDBIdNr\";\"ExterneId\";\"SchulEmail\";\"Gruppe\"\n");

			// Export rows are ordered by numeric IdNr. Students sharing an IdNr collapse to one
			// entry, the later in key order winning. A non-numeric IdNr throws
			// NumberFormatException, which run's catch reports.
			TreeMap<Integer,D_Schueler_SAT> mapSnachID = new TreeMap<>();
			for(D_Schueler_SAT ds : mapS.values())
			{
				int id = ds.get_id();
				mapSnachID.put(id, ds);
			}
			
			for(D_Schueler_SAT ds : mapSnachID.values())
			{
				String lineS = "";
				lineS+=   ds.mapOfS.get(Static.ID_SCHUELER_0_IDNR).first_key_string();
				lineS+=";"+ds.mapOfS.get(Static.ID_SCHUELER_1_STATUS).first_key_string();
				lineS+=";"+ds.mapOfS.get(Static.ID_SCHUELER_2_GESCHLECHT).first_key_string();
				lineS+=";\""+ds.mapOfS.get(Static.ID_SCHUELER_3_JAHRGANG).first_key_string()+"\"";
				String neue_klasse = ds.mapOfS.get(Static.ID_SCHUELER_4_KLASSE).first_key_string();
				lineS+=";\""+neue_klasse+"\"";
				lineS+=";\"" +ds.mapOfS.get(Static.ID_SCHUELER_5_NAME).first_key_string()+"\"";
				lineS+=";\"" +ds.mapOfS.get(Static.ID_SCHUELER_6_VORNAME).first_key_string()+"\"";
				lineS+=";"+ds.mapOfS.get(Static.ID_SCHUELER_7_COLLCOUNT).first_key_string();
				lineS+=";\""+ds.mapOfS.get(Static.ID_SCHUELER_8_GEBDAT).first_key_string()+"\"";
				lineS+=";"+ds.mapOfS.get(Static.ID_SCHUELER_9_SCHULNR).first_key_string();
				lineS+=";"+ds.mapOfS.get(Static.ID_SCHUELER_10_DB_IDNR).first_key_string();
				lineS+=";\""+ds.mapOfS.get(Static.ID_SCHUELER_11_TUTOR).first_key_string()+"\"";
				lineS+=";\""+ds.mapOfS.get(Static.ID_SCHUELER_12_PRUEFORD).first_key_string()+"\"";
				lineS+=";\""+ds.mapOfS.get(Static.ID_SCHUELER_13_EMAIL).first_key_string()+"\"";
				lineS += ";" + ds.mapOfS.get(Static.ID_SCHUELER_14_KOOPDBIDNR).first_key_string();
				lineS += ";\"" + ds.mapOfS.get(Static.ID_SCHUELER_15_EXTERNE_ID).first_key_string() + "\"";
				lineS+=";\""+ds.mapOfS.get(Static.ID_SCHUELER_16_SCHUL_EMAIL).first_key_string()+"\"";
				// Last column is the assigned week formatted by Static.toWoche without the week
				// prefix, or empty when no week literal is true.
				lineS+=";\""+ds.e_get_woche_s(false)+"\"";
				ausgabe.txt_schueler_append(lineS+"\n");
			}
		}
		
		private void erzeuge_ausgabe_statistik()
		{
			ausgabe.html_append("<h1>Statistik</h1>");
			
		}
		
		/**
		 * Each line is split on '#', and lines without exactly one '#' are ignored. A bad number
		 * or rule text goes to data.handle_exception without stopping the other lines. Numbers not
		 * in a level's switch fall through, so each level acts only on its own rules.
		 */
		private void regeln_execute(boolean pre)
		{
			for(String line : this.regeln_split)
			{
				String[] split2 = line.split("\\#");
				if(split2.length==2)
				{
					try
					{
						int nr = Integer.parseInt(split2[0]);
						if(pre) regeln_pre(nr, split2[1]);
						else    regeln_post(nr, split2[1]);
					}
					catch(Exception ex)
					{
						data.handle_exception(ex);
					}
				}
			}
		}

		
		private void regeln_pre(int nr, String text) throws UserException, IOException
		{
			String[] t = Static.regeln_check_and_extract(text);
			switch(nr)
			{
				case 100: regel_100_es_gibt_a_wochenzyklen(t[0]); break;
			}
		}
		
		/**
		 * Global post rules add cardinality limits over all courses or all students and need the
		 * full formula structure in place.
		 */
		private void regeln_post(int nr, String text) throws Exception
		{
			String[] t = Static.regeln_check_and_extract(text);
			switch(nr)
			{
				case 202: regel_202_kursdifferenz_a_kommt_hoechstens_b_mal_vor(t[0], t[1]); break;
				case 304: regel_304_hoechstens_a_unerfuellte_schuelerwuensche(t[0]); break;
				case 305: regel_305_schueler_a_hoechstens_b_unerfuellte_wuensche(t[0], t[1]); break;
				case 306: regel_306_hoechstens_a_schueler_mit_b_oder_mehr_unerfuellten_wuenschen(t[0], t[1]); break;
			}
		}

		
		/**
		 * With "3" every student gets three week literals.
		 */
		private void regel_100_es_gibt_a_wochenzyklen(String a)
		{
			WOCHEN = Integer.parseInt(a);
		}


		/**
		 * Collects one literal per course that is true when that course's difference is at least
		 * a, and allows at most b of them. With a=4 and b=2, at most two courses may differ by
		 * four or more students between some pair of weeks.
		 */
		private void regel_202_kursdifferenz_a_kommt_hoechstens_b_mal_vor(String a, String b) throws IOException, UserException
		{
			int a2 = Integer.parseInt(a);
			int b2 = Integer.parseInt(b);
			
			LinkedList<Integer> list = new LinkedList<>();
			for(D_Kurs_SAT ku : mapK.values())
			{
				int var = ku.regel_202_kursdifferenz_a_kommt_hoechstens_b_mal_vor(a2);
				list.addLast(var);
			}
			c_at_most_GENERIC(list, b2);
		}
		
		/**
		 * One literal per wish, true when the pair is split; at most a of them in total may be
		 * true.
		 */
		private void regel_304_hoechstens_a_unerfuellte_schuelerwuensche(String a) throws IOException, UserException
		{
			int a2 = Integer.parseInt(a);
			LinkedList<Integer> list = new LinkedList<>();
			for(D_Schueler_SAT sc1 : mapS.values())
			for(D_Schueler_SAT sc2 : sc1.zusammenWunsch)
			{
				int var = sc1.c_get_nicht_zusammen_mit(sc2);
				list.addLast(var);
			}
			c_at_most_GENERIC(list, a2);
		}

		
		
		/**
		 * Matches the wildcard or one exact key; the result may be empty.
		 */
		private LinkedList<D_Schueler_SAT> regel_gib_schueler(String b)
		{
			LinkedList<D_Schueler_SAT> list = new LinkedList<>();
			
			for(D_Schueler_SAT ds : mapS.values())
			{
				if(b.equals(Static.WILDCARD) || b.equals(ds.key))
				{
					list.addLast(ds);
				}
			}
			return list;
		}

		
		/**
		 * Counts students whose week-w literal is true in the model.
		 */
		private int e_gib_summe_woche(int w)
		{
			int summe = 0;
			for(D_Schueler_SAT ds : mapS.values())
			{
				if(ds.e_ist_in_woche(w)) summe++;
			}
			return summe;
		}
		

		/**
		 * Applies the per-student limit to the student named by a, or to every student with the
		 * wildcard.
		 */
		private void regel_305_schueler_a_hoechstens_b_unerfuellte_wuensche(String a, String b) throws IOException, UserException
		{
			for(D_Schueler_SAT ds : regel_gib_schueler(a))
			{
				ds.regel_305_schueler_a_hoechstens_b_unerfuellte_wuensche(b);
			}
		}
		
		/**
		 * One literal per student, true when that student has at least b unfulfilled wishes; at
		 * most a of them may be true.
		 */
		private void regel_306_hoechstens_a_schueler_mit_b_oder_mehr_unerfuellten_wuenschen(String a, String b)  throws Exception
		{
			int a2 = Integer.parseInt(a);
			int b2 = Integer.parseInt(b);
			LinkedList<Integer> list = new LinkedList<>();
			for(D_Schueler_SAT sc : mapS.values())
			{
				int var = sc.c_get_unerfuellt_b_oder_mehr(b2);
				list.addLast(var);
			}
			c_at_most_GENERIC(list, a2);
		}
	}







	/**
	 * Keeps a course's members and its per-week sorted counters. Limits default to 16 students per
	 * week and a course difference of 9, and rules 200, 201 and 203 override them by course name
	 * or wildcard.
	 */
	private final class D_Kurs_SAT
	{
		final D_Main_SAT ma;
		final int id;
		final String name;
		final String fach;
		final String lehrkraft;
		final int std;
		final String raum;
		final String kursart;
		final TreeMap<String, D_Schueler_SAT> myS;

		/**
		 * One list per week: the members' week literals passed through a bitonic network, so index
		 * i is true exactly when at least i+1 members are in that week; padded with c_FALSE to a
		 * power of two.
		 */
		final LinkedList<LinkedList<Integer>> listKD;
		int max_sus = 16;
		int max_kd = 9;
		boolean alle_sus_in_einer_woche = false;

		private D_Kurs_SAT(D_Main_SAT ma, D_Map mapOfK) throws UserException
		{
			this.ma = ma;
			this.myS = new TreeMap<>();
			this.id = mapOfK.get(Static.ID_KURS_NR).first_key_int();
			this.name = mapOfK.get(Static.ID_KURS_NAME).first_key_string();
			this.fach = mapOfK.get(Static.ID_KURS_FACH).first_key_string();
			this.lehrkraft = mapOfK.get(Static.ID_KURS_LEHRER).first_key_string();
			this.std = mapOfK.get(Static.ID_KURS_STD).first_key_int();
			this.raum = mapOfK.get(Static.ID_KURS_RAUM).first_key_string();
			this.kursart = mapOfK.get(Static.ID_KURS_KURSART).first_key_string();
			this.listKD = new LinkedList<>();

			for(String sKey : mapOfK.get(Static.ID_KURS_SCHUELER_ALLE).keySetSortedString())
			{
				// Every listed student key must exist among the students, otherwise construction
				// fails with a UserException naming the student and the course.
				if(!ma.mapS.containsKey(sKey)) throw new UserException("Schüler "+sKey+" nicht gefunden beim Erstellen des Kurses "+this.name);
				D_Schueler_SAT ds = ma.mapS.get(sKey);

				this.myS.put(sKey, ds);
				// Links both ways; the student's map is keyed by course name, so of two courses
				// with equal names only the last stays.
				ds.myK.put(this.name, this);
			}
			regeln_execute(true);
		}

		
		private void cnf_pre()
		{
		}

		/**
		 * Rebuilt in both passes after the students' cnf_pre, so it always wraps the current
		 * pass's literals; rule 202 reuses these lists in the global cnf_post.
		 */
		private void cnf_pre2() throws IOException, UserException
		{
			listKD.clear();
			for(int w=0; w<ma.WOCHEN; w++)
			{
				LinkedList<Integer> listW = new LinkedList<>();
				for(D_Schueler_SAT sc : myS.values())
				{
					listW.addLast(sc.varIstWoche[w]);
				}
				c_bitonic_sort(listW);
				listKD.addLast(listW);
			}
		}
		
		/**
		 * Adds the per-week capacity, then either forces every member into the first member's week
		 * (rule 203) or bounds the difference between any two weeks by max_kd.
		 */
		private void cnf_post() throws IOException, UserException
		{
			for(int w=0; w<ma.WOCHEN; w++)
			{
				LinkedList<Integer> list = new LinkedList<>();
				for(D_Schueler_SAT sc : myS.values())
				{
					list.addLast(sc.varIstWoche[w]);
				}
				// A maximum at or above the member count adds nothing.
				c_at_most_GENERIC(list, max_sus);
			}
			
			if(alle_sus_in_einer_woche)
			{
				if(myS.size()>0)
				{
					D_Schueler_SAT ds1 = myS.get(myS.firstKey());
					for(D_Schueler_SAT ds2 : myS.values())
					for(int w=0; w<main.WOCHEN; w++)
					{
						c_equal(ds1.varIstWoche[w], ds2.varIstWoche[w]);
					}
				}
			}
			else
			{
				// For each ordered week pair and each i ≥ max_kd: if week i1 has at least i+1
				// members, week i2 must have at least i+1-max_kd. With max_kd=9 and i=9, ten or
				// more in one week force at least one in every other week. Both directions
				// together keep the count difference at most max_kd.
				for(int i1=0; i1<listKD.size(); i1++)
				for(int i2=0; i2<listKD.size(); i2++)
				if(i1!=i2)
				{
					LinkedList<Integer> sorted1 = listKD.get(i1);
					LinkedList<Integer> sorted2 = listKD.get(i2);
					for(int i=max_kd; i<sorted1.size(); i++)
					{
						int x = sorted1.get(i);
						int y = sorted2.get(i-max_kd);
						c_2(-x, y);
					}
				}
			}
			
			regeln_execute(false);
		}

		/**
		 * Writes this course's HTML row with member counts per week and files the same row under
		 * its course difference in the caller's map.
		 */
		private void erzeuge_ausgabe(TreeMap<Integer,LinkedList<String>> map)
		{
			String line = Static.html_add_space_right(15, this.name);
			for(int w=0; w<ma.WOCHEN; w++)
			{
				LinkedList<D_Schueler_SAT> listS=new LinkedList<>();
				for(D_Schueler_SAT sc : myS.values()) if(c_get(sc.varIstWoche[w])) listS.addLast(sc);
				
				line+= Static.html_add_space_right(10, ""+listS.size());
			}
			line+="<br>";
			ausgabe.html_append(line);
			
			int kd = e_get_kursdiff();
			if(!map.containsKey(kd)) map.put(kd, new LinkedList<String>());
			map.get(kd).addLast(line);
		}

		/**
		 * Same dispatch as the global one over the shared rule lines; only pre rules 200, 201 and
		 * 203 take effect here, since regeln_post is empty.
		 */
		private void regeln_execute(boolean pre)
		{
			for(String line : ma.regeln_split)
			{
				String[] split2 = line.split("\\#");
				if(split2.length==2)
				{
					try
					{
						int nr = Integer.parseInt(split2[0]);
						if(pre) regeln_pre(nr, split2[1]);
						else    regeln_post(nr, split2[1]);
					}
					catch(Exception ex)
					{
						data.handle_exception(ex);
					}
				}
			}
		}
		
		
		private void regeln_pre(int nr, String text) throws UserException, IOException
		{
			String[] t = Static.regeln_check_and_extract(text);
			switch(nr)
			{
				case 200: regel_200_kurs_a_hat_hoechstens_b_sus(t[0], t[1]); break;
				case 201: regel_201_kurs_a_hat_hoechstens_kursdifferenz_b(t[0], t[1]); break;
				case 203: regel_203_kurs_a_hat_alle_sus_in_einer_woche(t[0]); break;
			}
		}
		
		private void regeln_post(int nr, String text) throws UserException, IOException
		{
		}
		

		// -----------------------------------------------------------------------------------------
		private int e_get_kursdiff()
		{
			// Largest minus smallest weekly member count in the model; counts 12 and 7 give 5.
			// Week 0 seeds both bounds, so WOCHEN must be at least 1.
			int min = e_get_sus_in_woche(0);
			int max = e_get_sus_in_woche(0);
			for(int w=1; w<ma.WOCHEN; w++)
			{
				int sus = e_get_sus_in_woche(w);
				min = Math.min(min, sus);
				max = Math.max(max, sus);
			}
			return max-min;
		}
		
		private int e_get_sus_in_woche(int w)
		{
			int sus = 0;
			for(D_Schueler_SAT sc : myS.values()) if(c_get(sc.varIstWoche[w])) sus++;
			return sus;
		}
		
		/**
		 * Later matching lines override earlier ones because rule lines are applied in order.
		 */
		private void regel_200_kurs_a_hat_hoechstens_b_sus(String a, String b)
		{
			if(a.equals(Static.WILDCARD) || a.equals(this.name))
			{
				this.max_sus = Integer.parseInt(b);
			}
		}
		
		private void regel_201_kurs_a_hat_hoechstens_kursdifferenz_b(String a, String b)
		{
			if(a.equals(Static.WILDCARD) || a.equals(this.name))
			{
				this.max_kd = Integer.parseInt(b);
			}
		}
		
		/**
		 * Returns a literal that is true exactly when some ordered week pair differs by at least
		 * a. After a--, the term x AND NOT y at index i means count1 ≥ i+1 and count2 ≤ i-a. With
		 * a=3 the value becomes 2, and i=4 tests count1 ≥ 5 with count2 ≤ 2, a difference of at
		 * least 3.
		 */
		private int regel_202_kursdifferenz_a_kommt_hoechstens_b_mal_vor(int a) throws IOException, UserException
		{
			a--;
			LinkedList<Integer> list = new LinkedList<>();

			for(int i1=0; i1<listKD.size(); i1++)
			for(int i2=0; i2<listKD.size(); i2++)
			if(i1!=i2)
			{
				LinkedList<Integer> sorted1 = listKD.get(i1);
				LinkedList<Integer> sorted2 = listKD.get(i2);
				
				for(int i=a; i<sorted1.size(); i++)
				{
					int x = sorted1.get(i);
					int y = sorted2.get(i-a);
					
					int varKommtVor = c_new_var_AND(x, -y);
					list.addLast(varKommtVor);
				}
			}
			
			// With fewer than two weeks there are no pairs, and the empty OR is c_FALSE.
			return c_OR_tree(list);
		}

		private void regel_203_kurs_a_hat_alle_sus_in_einer_woche(String a)
		{
			if(a.equals(Static.WILDCARD) || a.equals(this.name))
			{
				this.alle_sus_in_einer_woche = true;
			}
		}
	}








	/**
	 * Holds one literal per week, exactly one of them true in any model, plus the wish list and an
	 * optional fixed week from rule 300.
	 */
	private final class D_Schueler_SAT
	{
		final D_Main_SAT main;
		final String key;
		final D_Map mapOfS;
		final TreeMap<String, D_Kurs_SAT> myK;
		/**
		 * Filled anew in each pass by cnf_pre; before that it holds zeros.
		 */
		final int[] varIstWoche;
		/**
		 * Zero-based fixed week, -1 for none; cnf_post ignores values outside 0 to WOCHEN-1.
		 */
		int fixiere_w = -1;
		
		/**
		 * Students this one wants to share a week with, rebuilt from rule 303 in every cnf_pre2;
		 * it may hold duplicates or, through the wildcard, the student itself.
		 */
		final LinkedList<D_Schueler_SAT> zusammenWunsch;

		/**
		 * Pre rules run immediately, so rule 300 is applied during construction and main.WOCHEN
		 * must already be final.
		 */
		private D_Schueler_SAT(D_Main_SAT ma, D_Map mapOfS)
		{
			this.main = ma;
			this.mapOfS = mapOfS;
			this.key = mapOfS.get(Static.ID_SCHUELER_KEY).first_key_string();
			myK = new TreeMap<>();
			varIstWoche = new int[ma.WOCHEN];
			zusammenWunsch = new LinkedList<>();
			
			regeln_execute(true);
		}

		
		private void cnf_pre()
		{
			for(int w=0; w<main.WOCHEN; w++)
			{
				this.varIstWoche[w] = c_new_var();
			}
		}
		
		/**
		 * Wishes are resolved here rather than in the constructor because the wildcard needs the
		 * complete mapS, which is still being filled while students are built.
		 */
		private void cnf_pre2()
		{
			this.zusammenWunsch.clear();
			for(String line : main.regeln_split)
			{
				String[] split2 = line.split("\\#");
				if(split2.length==2)
				{
					try
					{
						int nr = Integer.parseInt(split2[0]);
						regeln_pre2(nr, split2[1]);
					}
					catch(Exception ex)
					{
						data.handle_exception(ex);
					}
				}
			}
		}
		
		/**
		 * With a single week the list size equals the amount, so that literal is asserted
		 * directly.
		 */
		private void cnf_post() throws IOException, UserException
		{
			// SuS genau in einer Woche
			c_exactly_GENERIC(toList(varIstWoche), 1);

			if(fixiere_w>=0 && fixiere_w < varIstWoche.length)
			{
				c_1(varIstWoche[fixiere_w]);
			}
			
			regeln_execute(false);
		}

		private void erzeuge_ausgabe()
		{
			String line = Static.html_add_space_right(10, e_get_woche_s(true))+this.key;
			ausgabe.html_append(line+"<br>");
		}

		/**
		 * Formats the last true week; the exactly-one constraint leaves only one, and the result
		 * is empty when none is true.
		 */
		private String e_get_woche_s(boolean mit_w)
		{
			String s = "";
			for(int w=0; w<main.WOCHEN; w++)
			{
				if(c_get(varIstWoche[w]))
				{
					s= Static.toWoche(w, mit_w);
				}
			}
			return s;
		}
		
		/**
		 * First true week, or -1 when none is true.
		 */
		private int e_get_woche()
		{
			for(int w=0; w<main.WOCHEN; w++)
			{
				if(c_get(varIstWoche[w]))
				{
					return w;
				}
			}
			return -1;
		}
		
		private boolean e_ist_in_woche(int w)
		{
			if(c_get(varIstWoche[w])) return true;
			return false;
		}
		

		private void regeln_execute(boolean pre)
		{
			for(String line : main.regeln_split)
			{
				String[] split2 = line.split("\\#");
				if(split2.length==2)
				{
					try
					{
						int nr = Integer.parseInt(split2[0]);
						if(pre) regeln_pre(nr, split2[1]);
						else    regeln_post(nr, split2[1]);
					}
					catch(Exception ex)
					{
						data.handle_exception(ex);
					}
				}
			}
		}
		
		private void regeln_pre2(int nr, String text) throws UserException, IOException
		{
			String[] t = Static.regeln_check_and_extract(text);
			switch(nr)
			{
				case 303: regel_pre2_303_schueler_a_wuenscht_schueler_b(t[0], t[1]); break;
			}
		}
		
		private void regeln_pre(int nr, String text) throws UserException, IOException
		{
			String[] t = Static.regeln_check_and_extract(text);
			switch(nr)
			{
				case 300: regel_pre_300_fixiere_schueler_a_in_woche_b(t[0], t[1]); break;
			}
		}
		
		private void regeln_post(int nr, String text) throws UserException, IOException
		{
			String[] t = Static.regeln_check_and_extract(text);
			switch(nr)
			{
				case 301: regel_301u302_schueler_a_zusammen_mit_schueler_b(t[0], t[1], true); break;
				case 302: regel_301u302_schueler_a_zusammen_mit_schueler_b(t[0], t[1], false); break;
			}
		}
		
		/**
		 * b is one-based: "2" fixes week index 1.
		 */
		private void regel_pre_300_fixiere_schueler_a_in_woche_b(String a, String b) throws IOException, UserException
		{
			if(a.equals(Static.WILDCARD) || a.equals(this.key))
			{
				this.fixiere_w = Integer.parseInt(b)-1;
			}
		}

		private int get_id()
		{
			return Integer.parseInt(mapOfS.get(Static.ID_SCHUELER_0_IDNR).first_key_string());
		}

		/**
		 * a needs an exact key match, with no wildcard, and b may match several students.
		 * "Together" forces identical week literals; "apart" forbids each week for both, so the
		 * two end up in different weeks.
		 */
		private void regel_301u302_schueler_a_zusammen_mit_schueler_b(String a, String b, boolean zusammen) throws IOException, UserException
		{
			if(a.equals(this.key))
			{
				for(D_Schueler_SAT p2 : main.mapS.values())
				{
					if(b.equals(p2.key))
					{
						if(zusammen)
						{
							for(int w=0; w<main.WOCHEN; w++)
							{
								c_equal(this.varIstWoche[w], p2.varIstWoche[w]);
							}
						}
						else
						{
							for(int w=0; w<main.WOCHEN; w++)
							{
								c_2(-this.varIstWoche[w], -p2.varIstWoche[w]);
							}
						}
					}
				}
			}
		}

		
		/**
		 * a must equal this key exactly; with b as the wildcard every student is added, this one
		 * included.
		 */
		private void regel_pre2_303_schueler_a_wuenscht_schueler_b(String a, String b)
		{
			if(a.equals(this.key))
			{
				LinkedList<D_Schueler_SAT> list = main.regel_gib_schueler(b);
				this.zusammenWunsch.addAll(list);
			}
		}
		
		/**
		 * Returns a literal that is true exactly when the two students share no week, i.e. the
		 * wish is unfulfilled, by negating the OR over weeks of "both in week w". Each call adds
		 * new AND and OR gates.
		 */
		private int c_get_nicht_zusammen_mit(D_Schueler_SAT that) throws IOException, UserException
		{
			LinkedList<Integer> list = new LinkedList<>();
			for(int w=0; w<main.WOCHEN; w++)
			{
				int var1 = this.varIstWoche[w];
				int var2 = that.varIstWoche[w];
				int var3 = c_new_var_AND(var1, var2);
				list.addLast(var3);
			}
			
			return -c_OR_tree(list);
		}
		
		/**
		 * Caps this student's unfulfilled-wish literals at b.
		 */
		private void regel_305_schueler_a_hoechstens_b_unerfuellte_wuensche(String b) throws IOException, UserException
		{
			int b2 = Integer.parseInt(b);
			LinkedList<Integer> list = new LinkedList<>();

			for(D_Schueler_SAT ds : this.zusammenWunsch)
			{
				list.addLast( c_get_nicht_zusammen_mit(ds) );
			}
			c_at_most_GENERIC(list, b2);
		}

		/**
		 * Variable, die wahr ist, wenn mindestens b Wünsche unerfüllt sind
		 */
		private int c_get_unerfuellt_b_oder_mehr(int b) throws Exception
		{
			if(this.zusammenWunsch.isEmpty())
			{
				return c_FALSE;
			}
			// With fewer wishes than b the count cannot reach b, so the constant false literal is
			// returned without adding gates.
			if(this.zusammenWunsch.size() < b)
			{
				return c_FALSE;
			}
			
			LinkedList<Integer> list_sort = new LinkedList<>();
			for(D_Schueler_SAT ds : this.zusammenWunsch)
			{
				list_sort.addLast( c_get_nicht_zusammen_mit(ds) );
			}
			
			c_bitonic_sort(list_sort);
			// Sorted with true values first, so index b-1 is true exactly when at least b wishes
			// are unfulfilled; b=2 reads element 1.
			return list_sort.get(b-1);
		}
	}

	
	
	
	
	
	
	
	/**
	 * Copies the array into a list in index order for the cardinality helpers.
	 */
	private LinkedList<Integer> toList(int[] a)
	{
		LinkedList<Integer> list = new LinkedList<>();
		for(int w=0; w<a.length; w++) list.addLast(a[w]);
		return list;
	}
	
	private LinkedList<Integer> toList(int[][] wt2)
	{
		LinkedList<Integer> list = new LinkedList<>();
		for(int w=0; w<wt2.length; w++)
		for(int t=0; t<wt2[w].length; t++) list.addLast(wt2[w][t]);
		return list;
	}
	
	private LinkedList<Integer> toList(int[][][] wt3)
	{
		LinkedList<Integer> list = new LinkedList<>();
		for(int w=0; w<wt3.length; w++)
		for(int t=0; t<wt3[w].length; t++)
		for(int s=0; s<wt3[w][t].length; s++) list.addLast(wt3[w][t][s]);
		return list;
	}
	
	
	
	
	
	/**
	 * Logic
	 */
	private int c_vars;
	/**
	 * Counted in both passes; after the simulated pass they form the DIMACS header, and after the
	 * real pass c_vars sizes state.
	 */
	private int c_clauses;
	/**
	 * When true, clause methods only count and write nothing.
	 */
	private boolean c_simulate;
	
	private int c_TRUE;  // immer TRUE (Einheitsklausel in c_reset)
	private int c_FALSE; // immer FALSE (Negation von c_TRUE)
	

	
	/**
	 * Must run before each pass; restarting numbering and counters is what gives both passes the
	 * same counts. The constant is itself a random-sign literal fixed by a unit clause, and
	 * c_FALSE is its negation.
	 */
	void c_reset() throws IOException, UserException
	{
		this.listRND.clear();
		
		this.c_vars = 0;
		this.c_clauses = 0;
		this.c_TRUE = c_new_var();
		this.c_1(c_TRUE);
		this.c_FALSE = -c_TRUE;
	}

	
	/**
	 * Hands out literals, not bare variable numbers. Each refill reserves the next 10000
	 * variables, gives each a random sign and shuffles them, so a result may be negative, such as
	 * -37. Each variable is handed out once, and negating a result flips it.
	 */
	int c_new_var()
	{
		if(this.listRND.isEmpty())
		{
			for(int i=0; i<10000; i++)
			{
				this.c_vars++;
				if(this.rnd.nextBoolean()) this.listRND.addLast(c_vars);
				else                       this.listRND.addLast(-c_vars);
			}
			Collections.shuffle(listRND, rnd);
		}
		return this.listRND.pollFirst();
	}

	int[] c_new_var_array(int size)
	{
		int[] a = new int[size];
		for(int i=0; i<a.length; i++) a[i] = c_new_var();
		return a;
	}

	int[][] c_new_var_matrix(int rows, int cols)
	{
		int[][] m = new int[rows][cols];
		for(int r=0; r<rows; r++)
		for(int c=0; c<cols; c++) m[r][c] = c_new_var();
		return m;
	}

	int[][][] c_new_var_matrix_3d2(int d1, int d2, int d3)
	{
		int[][][] m = new int[d1][d2][d3];
		for(int i1=0; i1<d1; i1++)
		for(int i2=0; i2<d2; i2++)
		for(int i3=0; i3<d3; i3++) m[i1][i2][i3] = c_new_var();
		return m;
	}


	/**
	 * Schreibt die Bytes in Gruppen von >=32MB
	 */
	void write_bytes(String line, boolean send) throws IOException
	{
		// getBytes uses the platform default charset, and only ASCII digits, signs, spaces and the
		// header letters are written. Buffered text goes to the solver once it exceeds 32 MiB or
		// when send is true, and the buffer is then emptied.
		if(line!=null) baos.write(line.getBytes());
		if(baos.size()>32*1024*1024 || send)
		{
			process.getOutputStream().write(baos.toByteArray());
			baos.reset();
		}
	}
	
		
	/**
	 * Zero would end a DIMACS clause early, so it is rejected. The clause count grows in both
	 * passes, so the header and body agree.
	 */
	void c_1(int x) throws IOException, UserException
	{
		if(x==0) throw new UserException("Klausel c_1 enthält den ungültigen Wert x="+x);

		this.c_clauses++;
		if(!c_simulate) write_bytes(x+" 0\n", false);		
	}

	void c_2(int x, int y) throws IOException, UserException
	{
		if(x==0) throw new UserException("Klausel c_2 enthält den ungültigen Wert x="+x);
		if(y==0) throw new UserException("Klausel c_2 enthält den ungültigen Wert y="+y);

		this.c_clauses++;
		if(!c_simulate) write_bytes(x+" "+y+" 0\n", false);
	}

	void c_3(int x, int y, int z) throws IOException, UserException
	{
		if(x==0) throw new UserException("Klausel c_3 enthält den ungültigen Wert x="+x);
		if(y==0) throw new UserException("Klausel c_3 enthält den ungültigen Wert y="+y);
		if(z==0) throw new UserException("Klausel c_3 enthält den ungültigen Wert z="+z);

		this.c_clauses++;
		if(!c_simulate) write_bytes(x+" "+y+" "+z+" 0\n", false);
	}

	/**
	 * Each round forbids the first two literals together and replaces them with their OR,
	 * shrinking the list by one. The returned OR is true when any input is, which under these
	 * clauses means exactly one. Four inputs give three rounds, three exclusion clauses and three
	 * OR gates. The list is consumed.
	 */
	int c_at_most_one_tree(LinkedList<Integer> list) throws IOException, UserException
	{
		while(list.size()>=2)
		{
			int a = list.pollFirst();
			int b = list.pollFirst();
			c_2(-a, -b);  // höchstens 1 unter a und b
			int c = c_new_var_OR(a, b);
			list.addLast(c);
		}
		if(list.isEmpty()) return c_FALSE;
		return list.pollFirst();
	}
	
	/**
	 * liefert z=OR(x,y)
	 */
	int c_new_var_OR(int x, int y) throws IOException, UserException
	{
		// The first two clauses make z true when x or y is; the third makes z false when both are
		// false.
		int z = c_new_var();
		c_2(-x, z);    // 1 Klausel
		c_2(-y, z);    // 1 Klausel
		c_3(x, y, -z); // 1 Klausel

		return z;
	}
	
	/**
	 * Two implications give x and y the same value.
	 */
	void c_equal(int x, int y) throws IOException, UserException
	{
		c_2(-x,  y);
		c_2( x, -y);
	}

	/**
	 * Consumes the list, asserts that one input is true and returns the OR literal.
	 */
	int c_exactly_one_tree(LinkedList<Integer> list) throws IOException, UserException
	{
		int var = c_at_most_one_tree(list);
		c_1(var);
		return var;
	}

	/**
	 * liefert das OR über alle Elemente der Liste
	 */
	int c_OR_tree(LinkedList<Integer> list) throws IOException, UserException
	{
		// Same pairwise reduction as c_at_most_one_tree without the exclusion clauses; an empty
		// list yields c_FALSE.
		while(list.size()>=2)
		{
			int a = list.pollFirst();
			int b = list.pollFirst();
			
			int c = c_new_var_OR(a, b);
			list.addLast(c);
		}
		if(list.isEmpty()) return c_FALSE;
		return list.pollFirst();
	}
	
	
	/**
	 * liefert c=x&&y
	 */
	int c_new_var_AND(int x, int y) throws IOException, UserException
	{
		// c implies x and y, and x together with y implies c.
		int c = c_new_var();
		c_2(  x, -c);
		c_2(  y, -c);
		c_3( -x,-y, c);
		return c;
	}

	
	/**
	 * Needs the model; a negative literal reads the negated value of its variable.
	 */
	boolean c_get(int var)
	{
		if(var>0) return state[var];
		return !state[-var];
	}


	/**
	 * The list is copied so the caller's list stays untouched. Cases are checked in order: zero
	 * forces all false, an amount equal to the size forces all true (covering a one-element list
	 * with amount 1), one uses the tree, and anything else uses the sorting network.
	 */
	void c_exactly_GENERIC(LinkedList<Integer> list, int amount) throws IOException, UserException
	{
		list = new LinkedList<>(list);  // Kopie, da die Liste verändert wird
		if(amount==0)
		{
			for(int x : list) c_1(-x);
		}
		else if(amount==list.size())
		{
			for(int x : list) c_1(x);
		}
		else if(amount==1)
		{
			int var = c_exactly_one_tree(list);
			c_1(var);
		}
		else
		{
			c_exactly_NETWORK(list, amount);
		}
	}


	/**
	 * A minimum of zero or less adds nothing. A minimum of 1 on an empty list asserts c_FALSE, and
	 * a minimum above both the size and 1 reaches c_at_least_NETWORK, which throws.
	 */
	void c_at_least_GENERIC(LinkedList<Integer> list, int minimum) throws IOException, UserException
	{
		list = new LinkedList<>(list);  // Kopie, da die Liste verändert wird
		if(minimum<=0)
		{
			return;
		}
		else if(minimum==list.size())
		{
			for(int x : list) c_1(x);
		}
		else if(minimum==1)
		{
			int var = c_OR_tree(list);
			c_1(var);
		}
		else
		{
			c_at_least_NETWORK(list, minimum);
		}
	}


	/**
	 * A maximum at or above the size adds nothing; zero forbids every input, one uses the pairwise
	 * tree, and larger values use the sorting network.
	 */
	void c_at_most_GENERIC(LinkedList<Integer> list, int maximum) throws IOException, UserException
	{
		list = new LinkedList<>(list);  // Kopie, da die Liste verändert wird
		if(maximum>=list.size())
		{
			return;
		}
		else if(maximum==0)
		{
			for(int x : list) c_1(-x);
		}
		else if(maximum==1)
		{
			c_at_most_one_tree(list);
		}
		else
		{
			c_at_most_NETWORK(list, maximum);
		}
	}

	
	/**
	 * After sorting, index i is true when at least i+1 inputs are, so negating every index from
	 * maximum upward caps the count. Maximum 2 over 5 inputs pads to 8 and negates indices 2 to 7.
	 */
	private void c_at_most_NETWORK(LinkedList<Integer> list, int maximum) throws IOException, UserException
	{
		c_bitonic_sort(list);
		for(int i=maximum; i<list.size(); i++)
		{
			c_1(-list.get(i));
		}
	}

	/**
	 * Asserting indices 0 to minimum-1 requires at least minimum true inputs.
	 */
	private void c_at_least_NETWORK(LinkedList<Integer> list, int minimum) throws IOException, UserException
	{
		if(minimum>list.size()) throw new UserException("Minimum " + minimum + " nicht möglich bei einer Liste der Größe " + list.size());
		c_bitonic_sort(list);
		for(int i=0; i<minimum; i++)
		{
			c_1(list.get(i));
		}
	}

	/**
	 * Fixes the sorted output to amount leading true values followed by false ones; the padding
	 * entries are already false.
	 */
	private void c_exactly_NETWORK(LinkedList<Integer> list, int amount) throws IOException, UserException
	{
		c_bitonic_sort(list);
		for(int i=0; i<list.size(); i++)
		{
			if(i<amount) c_1( list.get(i));
			else         c_1(-list.get(i));
		}
	}


	/**
	 * Bitonale Mischsortierung
	 */
	void c_bitonic_sort(LinkedList<Integer> list) throws IOException, UserException
	{
		// The network needs a power-of-two length, and c_FALSE padding does not change the count
		// of true inputs. Entries are replaced in place by sorted output literals, true values
		// first.
		c_fill_False_until_power_two(list);
		c_bitonic_sort_power_two(list);
	}

	/**
	 * 5 entries become 8 with three c_FALSE; an empty list gets one c_FALSE because size starts at
	 * 1.
	 */
	private void c_fill_False_until_power_two(LinkedList<Integer> list) throws IOException, UserException
	{
		int size=1;
		while(size<list.size()) size*=2;
		while(list.size()<size) list.addLast(c_FALSE);
	}
	
	/**
	 * For windows 2, 4, 8 and so on, a mirrored compare plus half-cleaners with shrinking distance
	 * sort each window. n entries use n/2 · log2 n · (log2 n + 1)/2 comparators: 6 for 4 entries,
	 * 24 for 8.
	 */
	private void c_bitonic_sort_power_two(LinkedList<Integer> list) throws IOException, UserException
	{
		for(int window=2; window <= list.size(); window *=2)
		{
			c_bitonic_sort_spiral(list, window);
			// The value passed is a block size; the half-cleaner compares entries half of it
			// apart, so the last step with 2 compares neighbours.
			for(int difference=window/2; difference >= 2; difference /= 2)
			{
				c_bitonic_sort_difference(list, difference);
			}
		}
	}

	/**
	 * Within each block, compares the first entry with the last, the second with the
	 * second-to-last, and so on toward the middle.
	 */
	private void c_bitonic_sort_spiral(LinkedList<Integer> list, int size) throws IOException, UserException
	{
		for(int i=0; i<list.size(); i+=size)
		{
			int i2=i+size-1;
			for(int i1=i; i1<i2; i1++,i2--)
			{
				c_bitonic_comparator(list, i1, i2);
			}
		}
	}

	/**
	 * Within each block, compares entry j with entry j+size/2 for each j in the first half.
	 */
	private void c_bitonic_sort_difference(LinkedList<Integer> list, int size) throws IOException, UserException
	{
		int half = size/2;
		for(int i=0; i< list.size(); i+=size)
		{
			for(int j=0; j<half; j++)
			{
				c_bitonic_comparator(list, i+j, i+j+half);
			}
		}
	}

	/**
	 * Replaces the pair with (a OR b, a AND b), moving a true value to the lower index; each call
	 * adds two gate variables and six clauses, and i1 must be below i2.
	 */
	private void c_bitonic_comparator(LinkedList<Integer> result, int i1, int i2) throws IOException, UserException
	{
		if(i1>=i2) throw new UserException("D_Ausgabe: c_bitonic_comparator: "+i1+","+i2+" <-- ERROR!!!");

		int a = result.get(i1);
		int b = result.get(i2);
		result.set(i1, c_new_var_OR(a, b));
		result.set(i2, c_new_var_AND(a, b));
	}
	
}

/*
 * Collects one result as HTML body lines and student text lines, turns them into two finished
 * strings and writes those strings either to two files or into a D_Map under this instance's id.
 * Callers append lines with html_append and txt_schueler_append, then call abschliessen, which
 * builds html_string and txt_schueler_string. save and save_to_map read only those strings, so
 * calling them before abschliessen writes empty content. load_from_map fills the strings straight
 * from a map and bypasses the line lists.
 */
package meltevio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

public class D_Ausgabe {

	private final int id;
	
	/**
	 * Raw body lines that only abschliessen reads; html_get_list hands out this same list, so
	 * callers can edit it in place.
	 */
	private final LinkedList<String> html;
	private String html_string;
	
	private final LinkedList<String> txt_schueler;
	private String txt_schueler_string;
	
	public D_Ausgabe(int id) {
		this.id = id;
		this.html = new LinkedList<>();
		this.html_string = "";
		this.txt_schueler = new LinkedList<>();
		this.txt_schueler_string = "";
	}
	
	@Override
	public String toString() {
		return id + "";
	}

	int get_id() {
		return id;
	}

	/**
	 * Overwrites ausgabe.html and Schueler.txt in folder with the strings built by abschliessen,
	 * both encoded as UTF-8.
	 */
	void save(File folder) throws FileNotFoundException, UnsupportedEncodingException, IOException {
		File file = new File(folder, "ausgabe.html");
		
		try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
			bw.write(html_string);
			bw.close();
		}
		
		file = new File(folder, "Schueler.txt");
		try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
			bw.write(this.txt_schueler_string);
			bw.close();
		}
	}

	String html_get_string() {
		return html_string;
	}

	void html_append(String line) {
		this.html.addLast(line);
	}

	LinkedList<String> html_get_list() {
		return this.html;
	}

	void txt_schueler_append(String txt) {
		this.txt_schueler.addLast(txt);
	}

	/**
	 * Each value is stored as the single key of a child map, and clearing the id's entry first
	 * leaves exactly one key per value for first_key_string to read back.
	 */
	void save_to_map(D_Map mapA) {
		mapA.get(id).clear();
		
		mapA.get(id).get(Static.ID_CONTENT).get(this.html_string);
		mapA.get(id).get(Static.ID_TXT_SCHUELER).get(this.txt_schueler_string);
	}
	
	/**
	 * Both entries must exist: get creates an empty child for a missing key, and first_key_string
	 * on an empty child throws NoSuchElementException.
	 */
	void load_from_map(D_Map mapA) {
		this.html_string = mapA.get(id).get(Static.ID_CONTENT).first_key_string();
		this.txt_schueler_string = mapA.get(id).get(Static.ID_TXT_SCHUELER).first_key_string();
	}

	void abschliessen() {
		StringBuilder sb1;
		
		LinkedList<String> temp = new LinkedList<>();
		
		temp.addLast("<!DOCTYPE html>");
		temp.addLast("<html>");
		temp.addLast("<body>");
		temp.addAll(this.html);
		temp.addLast("</body>");
		temp.addLast("</html>");
		
		// Umlauts and ß become entities only after the wrapper tags are added; the lines are then
		// joined with no separator, so any line break must already be inside an appended line.
		temp = Static.html_escape(temp);
		
		sb1 = new StringBuilder();
		for (String line : temp) {
			sb1.append(line);
		}
		this.html_string = sb1.toString();
		
		// Schueler
		StringBuilder sb3 = new StringBuilder();
		for (String line : this.txt_schueler) {
			sb3.append(line);
		}
		this.txt_schueler_string = sb3.toString();
		
	}
	
}

/*
 * Swing main window that builds rule lines from numbered templates, keeps the free-text rule list
 * in a shared Data object, starts and cancels solver computations and shows, deletes or saves
 * their results. Choosing a template in combo_regel shows one parameter combo per placeholder and
 * fills it from Data; the arrow button substitutes the chosen values and appends the line to the
 * rule text, which Data then receives in full. Whole sessions are written and read as
 * gzip-compressed Java object streams through Data's open and save methods. Any edit or import
 * sets the not_saved flag, a successful save clears it, and closing the window asks for
 * confirmation while it is set. The constructor must run initComponents before initialize, because
 * initialize sizes, hides and re-fonts the widgets that initComponents creates.
 */
package meltevio;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class GUI extends JFrame {

	// ----------------------------------------------------------------------------------------------------------
	// FILE-CHOOSER
	// ----------------------------------------------------------------------------------------------------------

	private final JFileChooser chooser_kurs42 = new JFileChooser();
	private final JFileChooser chooser_wunschliste = new JFileChooser();
	private final JFileChooser chooser_open_save = new JFileChooser();
	private final JFileChooser chooser_solver = new JFileChooser();
	private final JFileChooser chooser_speichern = new JFileChooser();

	// ----------------------------------------------------------------------------------------------------------
	// DATA
	// ----------------------------------------------------------------------------------------------------------

	private final Data data = new Data(this);
	/**
	 * Dirty flag for the close prompt: rule edits and both imports set it, and only a save whose
	 * stream closed without error clears it; opening a session file leaves it unchanged.
	 */
	private boolean not_saved = false;

	// ----------------------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	// ----------------------------------------------------------------------------------------------------------

	public GUI() {
		// Order matters: initialize dereferences panels, choosers and dialogs that only exist once
		// initComponents has run.
		initComponents();
		initialize();
	}

	// ----------------------------------------------------------------------------------------------------------
	// VARIABLES
	// ----------------------------------------------------------------------------------------------------------

	private JButton buttonCryptoWWW;

	private JButton button_ergebnis_loeschen;
	private JButton button_ergebnis_speichern;
	private JButton button_hilfe;
	private JButton button_regel_add;

	private JButton button_start;
	/**
	 * Parameter combos for placeholders <A> to <F>; their items are replaced by
	 * combo_regelActionPerformed each time a rule template is chosen.
	 */
	private JComboBox<String> combo_A;
	private JComboBox<String> combo_B;

	private JComboBox<String> combo_C;
	private JComboBox<String> combo_D;
	private JComboBox<String> combo_E;
	private JComboBox<String> combo_F;

	/**
	 * Entries have the form "number#text"; the number before '#' selects the help text and the
	 * value lists, and the placeholders in the text decide which parameter combos appear.
	 */
	private JComboBox<String> combo_regel;

	/**
	 * Non-modal log window filled by debug and gui_reload and toggled from the menu.
	 */
	private JDialog dialog_debug;

	private JDialog dialog_exception;
	private JDialog dialog_hilfe;
	private JButton jButton1;
	private JButton jButton4;
	private JMenu jMenu1;

	private JMenu jMenu2;
	private JMenu jMenu3;
	private JMenu jMenu4;
	private JMenuItem jMenuItem1;
	private JMenuItem jMenuItem10;
	private JMenuItem jMenuItem11;
	private JMenuItem jMenuItem12;
	private JMenuItem jMenuItem13;
	private JMenuItem jMenuItem14;
	private JMenuItem jMenuItem15;
	private JMenuItem jMenuItem2;
	private JMenuItem jMenuItem3;
	private JMenuItem jMenuItem4;
	private JMenuItem jMenuItem5;
	private JMenuItem jMenuItem6;
	private JMenuItem jMenuItem7;
	private JMenuItem jMenuItem8;
	private JMenuItem jMenuItem9;
	private JPanel jPanel1;
	private JPanel jPanel10;
	private JPanel jPanel11;
	private JPanel jPanel12;
	private JPanel jPanel13;
	private JPanel jPanel14;
	private JPanel jPanel15;
	private JPanel jPanel16;
	private JPanel jPanel17;
	private JPanel jPanel18;
	private JPanel jPanel19;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JPanel jPanel5;
	private JPanel jPanel6;
	private JPanel jPanel7;
	private JPanel jPanel8;
	private JPanel jPanel9;

	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
	private JScrollPane jScrollPane4;
	private JTabbedPane jTabbedPane1;
	private JLabel label_A;
	private JLabel label_B;
	private JLabel label_C;
	private JLabel label_D;
	private JLabel label_E;
	private JLabel label_F;
	private JLabel label_aktiv;
	private JLabel label_aktiv1;
	/**
	 * Rows are whatever Data puts into the model it hands out; this list only reads and selects
	 * them.
	 */
	private JList<D_Berechnung> list_berechnung;
	private JList<D_Ausgabe> list_ergebnis;
	private JMenuBar menu_bar;
	private JPanel panel_A;
	private JPanel panel_B;
	private JPanel panel_C;
	private JPanel panel_D;
	private JPanel panel_E;
	private JPanel panel_F;
	private JPanel panel_Z;

	private JPanel panel_ausgabe;
	private JPanel panel_berechnungen;

	private JPanel panel_config;
	private JPanel panel_crypto;
	private JPanel panel_debug;
	private JPanel panel_eingabe;
	private JPanel panel_eingabe2;

	private JPanel panel_exception;
	private JPanel panel_hilfe;
	private JPanel panel_l2;
	private JPanel panel_l4;
	private JPanel panel_regeln;
	private JScrollPane scroll_debug;
	private JScrollPane scroll_exception;
	private JScrollPane scroll_hilfe;
	private JScrollPane scroll_regeln;
	/**
	 * Limit on parallel computations; changes go straight to Data, and gui_reload copies Data's
	 * stored value back into it.
	 */
	private JSpinner spinner_max_parallel;
	private JTextField text_crypto;

	private JTextArea text_debug;
	/**
	 * Rendered as HTML, so the string a result returns from html_get_string is shown formatted
	 * rather than as source.
	 */
	private JTextPane text_ergebnis;
	private JTextArea text_exception;
	private JTextArea text_hilfe;
	/**
	 * Editable rule list; its whole text is copied into Data on every key release and after every
	 * appended rule.
	 */
	private JTextArea text_regeln;

	// ----------------------------------------------------------------------------------------------------------
	// FORM
	// ----------------------------------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		// All components are created first so that later setup code can wire any of them to any
		// other regardless of order.
		dialog_debug = new JDialog();
		panel_debug = new JPanel();
		scroll_debug = new JScrollPane();
		text_debug = new JTextArea();
		dialog_exception = new JDialog();
		panel_exception = new JPanel();
		scroll_exception = new JScrollPane();
		text_exception = new JTextArea();
		dialog_hilfe = new JDialog();
		panel_hilfe = new JPanel();
		scroll_hilfe = new JScrollPane();
		text_hilfe = new JTextArea();
		jTabbedPane1 = new JTabbedPane();
		panel_eingabe = new JPanel();
		panel_crypto = new JPanel();
		jButton1 = new JButton();
		jPanel14 = new JPanel();
		buttonCryptoWWW = new JButton();
		text_crypto = new JTextField();
		panel_eingabe2 = new JPanel();
		panel_regeln = new JPanel();
		jPanel3 = new JPanel();
		combo_regel = new JComboBox<>();
		button_hilfe = new JButton();
		panel_l4 = new JPanel();
		jPanel4 = new JPanel();
		panel_A = new JPanel();
		jPanel6 = new JPanel();
		label_A = new JLabel();
		combo_A = new JComboBox<>();
		panel_B = new JPanel();
		jPanel7 = new JPanel();
		label_B = new JLabel();
		combo_B = new JComboBox<>();
		panel_C = new JPanel();
		jPanel8 = new JPanel();
		label_C = new JLabel();
		combo_C = new JComboBox<>();
		panel_D = new JPanel();
		jPanel9 = new JPanel();
		label_D = new JLabel();
		combo_D = new JComboBox<>();
		panel_E = new JPanel();
		jPanel10 = new JPanel();
		label_E = new JLabel();
		combo_E = new JComboBox<>();
		panel_F = new JPanel();
		jPanel11 = new JPanel();
		label_F = new JLabel();
		combo_F = new JComboBox<>();
		panel_Z = new JPanel();
		button_regel_add = new JButton();
		jPanel5 = new JPanel();
		scroll_regeln = new JScrollPane();
		text_regeln = new JTextArea();
		panel_config = new JPanel();
		panel_l2 = new JPanel();
		panel_berechnungen = new JPanel();
		jPanel17 = new JPanel();
		jScrollPane3 = new JScrollPane();
		list_berechnung = new JList<>();
		jPanel1 = new JPanel();
		jPanel16 = new JPanel();
		button_start = new JButton();
		jButton4 = new JButton();
		jPanel12 = new JPanel();
		label_aktiv = new JLabel();
		label_aktiv1 = new JLabel();
		spinner_max_parallel = new JSpinner();
		panel_ausgabe = new JPanel();
		jPanel13 = new JPanel();
		jScrollPane2 = new JScrollPane();
		text_ergebnis = new JTextPane();
		jPanel15 = new JPanel();
		jPanel18 = new JPanel();
		button_ergebnis_loeschen = new JButton();
		button_ergebnis_speichern = new JButton();
		jPanel19 = new JPanel();
		jScrollPane4 = new JScrollPane();
		list_ergebnis = new JList<>();
		jPanel2 = new JPanel();
		menu_bar = new JMenuBar();
		jMenu1 = new JMenu();
		jMenuItem1 = new JMenuItem();
		jMenuItem2 = new JMenuItem();
		jMenu2 = new JMenu();
		jMenuItem3 = new JMenuItem();
		jMenuItem14 = new JMenuItem();
		jMenu3 = new JMenu();
		jMenuItem4 = new JMenuItem();
		jMenuItem5 = new JMenuItem();
		jMenuItem6 = new JMenuItem();
		jMenuItem7 = new JMenuItem();
		jMenuItem8 = new JMenuItem();
		jMenuItem9 = new JMenuItem();
		jMenuItem10 = new JMenuItem();
		jMenuItem11 = new JMenuItem();
		jMenu4 = new JMenu();
		jMenuItem12 = new JMenuItem();
		jMenuItem13 = new JMenuItem();
		jMenuItem15 = new JMenuItem();

		dialog_debug.setTitle("Debug Informationen");

		panel_debug.setLayout(new BorderLayout());

		text_debug.setEditable(false);
		text_debug.setColumns(20);
		text_debug.setRows(5);
		scroll_debug.setViewportView(text_debug);

		panel_debug.add(scroll_debug, BorderLayout.CENTER);

		dialog_debug.getContentPane().add(panel_debug, BorderLayout.CENTER);

		dialog_exception.setTitle("Fehler");
		// Modal, so handle_exception's setVisible(true) blocks until the user closes the error
		// window.
		dialog_exception.setModal(true);

		panel_exception.setLayout(new BorderLayout());

		text_exception.setEditable(false);
		text_exception.setColumns(20);
		text_exception.setRows(5);
		scroll_exception.setViewportView(text_exception);

		panel_exception.add(scroll_exception, BorderLayout.CENTER);

		dialog_exception.getContentPane().add(panel_exception, BorderLayout.CENTER);

		dialog_hilfe.setTitle("Erklärung der Regel");

		panel_hilfe.setLayout(new BorderLayout());

		scroll_hilfe.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		text_hilfe.setEditable(false);
		text_hilfe.setColumns(20);
		text_hilfe.setLineWrap(true);
		text_hilfe.setRows(5);
		text_hilfe.setWrapStyleWord(true);
		scroll_hilfe.setViewportView(text_hilfe);

		panel_hilfe.add(scroll_hilfe, BorderLayout.CENTER);

		dialog_hilfe.getContentPane().add(panel_hilfe, BorderLayout.CENTER);

		// Closing does nothing by itself; formWindowClosing decides whether to exit, so answering
		// No to the unsaved prompt simply keeps the window open.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(
				"bar_Corona_Planer_CNF_2021_03_07a (by Max Mustermann) (max.mustermann@schule.example) (Licence: CC0 / MIT)");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		panel_eingabe.setLayout(new BorderLayout());

		panel_crypto.setLayout(new BorderLayout());

		jButton1.setText("Pfadauswahl: CryptMiniSat");
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});
		panel_crypto.add(jButton1, BorderLayout.WEST);

		jPanel14.setLayout(new BorderLayout());

		buttonCryptoWWW.setFont(Static.FONT_DEFAULT);
		buttonCryptoWWW.setText("WWW");
		buttonCryptoWWW.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonCryptoWWWActionPerformed(evt);
			}
		});
		jPanel14.add(buttonCryptoWWW, BorderLayout.WEST);

		// Starts with the solver path remembered by Static, so the user does not have to pick the
		// executable again each run.
		text_crypto.setText(Static.get_path_crypto());
		jPanel14.add(text_crypto, BorderLayout.CENTER);

		panel_crypto.add(jPanel14, BorderLayout.CENTER);

		panel_eingabe.add(panel_crypto, BorderLayout.NORTH);

		panel_eingabe2.setLayout(new BorderLayout());

		panel_regeln.setBorder(BorderFactory.createTitledBorder("Regeln"));
		panel_regeln.setLayout(new BorderLayout());

		jPanel3.setLayout(new BorderLayout());

		combo_regel.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
		combo_regel.setMaximumRowCount(20);
		// Entries that are a single space act as visual separators; their trimmed number part is
		// empty, so selecting one hides all parameter controls, and the entry "0#..." is a prompt
		// that shows no add button.
		combo_regel.setModel(new DefaultComboBoxModel<>(
				new String[] { "0#Bitte wählen Sie eine Regel aus...", " ", "100#Definiere: Es gibt <A> Wochenzyklen.",
						" ", "200#Kurs: Der Kurs <A> hat höchstens <B> SuS.",
						"201#Kurs: Der Kurs <A> hat höchstens eine Kursdifferenz von <B> SuS.",
						"202#Kurs: Die Kursdifferenz <A> kommt höchstens bei <B> Kursen vor.",
						"203#Kurs: Der Kurs <A> soll alle SuS in einer Woche haben (die Kursdifferenz wird ignoriert).",
						" ", "300#Schüler: Fixiere den/die Schüler/in <A> in Wochenzyklus <B>.",
						"301#Schüler: Schüler/in <A> unbedingt im gleichen Wochenzyklus wie Schüler/in <B>.",
						"302#Schüler: Schüler/in <A> nicht im gleichen Wochenzyklus wie Schüler/in <B>.",
						"303#Schüler: Schüler/in <A> wünscht sich den gleichen Wochenzyklus wie Schüler/in <B>.",
						"304#Schüler: Höchstens <A> unerfüllte Schülerwünsche.",
						"305#Schüler: Schüler/in <A> höchstens <B> unerfüllte Schülerwünsche.",
						"306#Schüler: Höchstens <A> SchülerInnen mit <B> (oder mehr) unerfüllten Wünschen.", " " }));
		combo_regel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				combo_regelActionPerformed(evt);
			}
		});
		jPanel3.add(combo_regel, BorderLayout.CENTER);

		button_hilfe.setText("Hilfe");
		button_hilfe.setPreferredSize(null);
		button_hilfe.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				button_hilfeActionPerformed(evt);
			}
		});
		jPanel3.add(button_hilfe, BorderLayout.EAST);

		panel_regeln.add(jPanel3, BorderLayout.NORTH);

		panel_l4.setLayout(new BorderLayout());

		// One row with as many columns as children and a 5 px gap; hidden panels are left out of
		// the layout, so only the placeholders the chosen rule uses take space.
		jPanel4.setLayout(new GridLayout(1, 0, 5, 0));

		panel_A.setLayout(new BorderLayout());

		label_A.setText("<A>");
		label_A.setHorizontalTextPosition(SwingConstants.CENTER);
		jPanel6.add(label_A);

		panel_A.add(jPanel6, BorderLayout.NORTH);

		// Placeholder items only; fill replaces them before the panel is first made visible.
		combo_A.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		panel_A.add(combo_A, BorderLayout.CENTER);

		jPanel4.add(panel_A);

		panel_B.setLayout(new BorderLayout());

		label_B.setText("<B>");
		label_B.setHorizontalTextPosition(SwingConstants.CENTER);
		jPanel7.add(label_B);

		panel_B.add(jPanel7, BorderLayout.NORTH);

		combo_B.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		panel_B.add(combo_B, BorderLayout.CENTER);

		jPanel4.add(panel_B);

		panel_C.setLayout(new BorderLayout());

		label_C.setText("<C>");
		label_C.setHorizontalTextPosition(SwingConstants.CENTER);
		jPanel8.add(label_C);

		panel_C.add(jPanel8, BorderLayout.NORTH);

		combo_C.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		panel_C.add(combo_C, BorderLayout.CENTER);

		jPanel4.add(panel_C);

		panel_D.setLayout(new BorderLayout());

		label_D.setText("<D>");
		label_D.setHorizontalTextPosition(SwingConstants.CENTER);
		jPanel9.add(label_D);

		panel_D.add(jPanel9, BorderLayout.NORTH);

		combo_D.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		panel_D.add(combo_D, BorderLayout.CENTER);

		jPanel4.add(panel_D);

		panel_E.setLayout(new BorderLayout());

		label_E.setText("<E>");
		label_E.setHorizontalTextPosition(SwingConstants.CENTER);
		jPanel10.add(label_E);

		panel_E.add(jPanel10, BorderLayout.NORTH);

		combo_E.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		panel_E.add(combo_E, BorderLayout.CENTER);

		jPanel4.add(panel_E);

		panel_F.setLayout(new BorderLayout());

		label_F.setText("<F>");
		label_F.setHorizontalTextPosition(SwingConstants.CENTER);
		jPanel11.add(label_F);

		panel_F.add(jPanel11, BorderLayout.NORTH);

		combo_F.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		panel_F.add(combo_F, BorderLayout.CENTER);

		jPanel4.add(panel_F);

		panel_Z.setLayout(new BorderLayout());

		// Large down arrow that appends the filled-in rule to the text area below; hidden until a
		// rule with a number other than 0 is chosen.
		button_regel_add.setFont(new java.awt.Font("Dialog", 1, 18)); // NOI18N
		button_regel_add.setText("↓");
		button_regel_add.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				button_regel_addActionPerformed(evt);
			}
		});
		panel_Z.add(button_regel_add, BorderLayout.CENTER);

		jPanel4.add(panel_Z);

		panel_l4.add(jPanel4, BorderLayout.NORTH);

		jPanel5.setLayout(new BorderLayout());

		text_regeln.setColumns(20);
		text_regeln.setRows(5);
		text_regeln.addInputMethodListener(new InputMethodListener() {
			public void caretPositionChanged(InputMethodEvent evt) {
			}

			public void inputMethodTextChanged(InputMethodEvent evt) {
				text_regelnInputMethodTextChanged(evt);
			}
		});
		// Key release rather than key press, so the text area already contains the typed character
		// when its text is copied into Data.
		text_regeln.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				text_regelnKeyReleased(evt);
			}
		});
		scroll_regeln.setViewportView(text_regeln);

		jPanel5.add(scroll_regeln, BorderLayout.CENTER);

		panel_l4.add(jPanel5, BorderLayout.CENTER);

		panel_regeln.add(panel_l4, BorderLayout.CENTER);

		panel_eingabe2.add(panel_regeln, BorderLayout.CENTER);

		panel_config.setPreferredSize(new Dimension(350, 310));
		panel_config.setLayout(new BorderLayout());

		panel_l2.setLayout(new BorderLayout());

		panel_berechnungen.setBorder(BorderFactory.createTitledBorder("Laufende Berechnungen"));
		panel_berechnungen.setLayout(new BorderLayout());

		jPanel17.setLayout(new BorderLayout());

		// The model belongs to Data, so computations added or removed there show up here without
		// code in this class.
		list_berechnung.setModel(data.co_berechnung_model());
		list_berechnung.setPreferredSize(new java.awt.Dimension(100, 0));
		list_berechnung.setVisibleRowCount(6);
		list_berechnung.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				list_berechnungValueChanged(evt);
			}
		});
		jScrollPane3.setViewportView(list_berechnung);

		jPanel17.add(jScrollPane3, BorderLayout.CENTER);

		panel_berechnungen.add(jPanel17, BorderLayout.CENTER);

		jPanel1.setLayout(new BorderLayout());

		jPanel16.setMaximumSize(null);
		jPanel16.setLayout(new FlowLayout(FlowLayout.LEFT));

		button_start.setText("+");
		button_start.setMaximumSize(null);
		button_start.setMinimumSize(null);
		button_start.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				button_startActionPerformed(evt);
			}
		});
		jPanel16.add(button_start);

		jButton4.setText("-");
		// Disabled until a running computation is selected; list_berechnungValueChanged toggles
		// it.
		jButton4.setEnabled(false);
		jButton4.setMaximumSize(null);
		jButton4.setMinimumSize(null);
		jButton4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton4ActionPerformed(evt);
			}
		});
		jPanel16.add(jButton4);

		jPanel1.add(jPanel16, BorderLayout.SOUTH);

		label_aktiv.setText("Aktiv = 0");
		jPanel12.add(label_aktiv);

		label_aktiv1.setText("von");
		jPanel12.add(label_aktiv1);

		// Starts at 3 and allows 0 to 64 in steps of 1; gui_reload later sets it from Data, which
		// fires the change listener again if the value differs.
		spinner_max_parallel.setModel(new SpinnerNumberModel(3, 0, 64, 1));
		spinner_max_parallel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				spinner_max_parallelStateChanged(evt);
			}
		});
		jPanel12.add(spinner_max_parallel);

		jPanel1.add(jPanel12, BorderLayout.NORTH);

		panel_berechnungen.add(jPanel1, BorderLayout.NORTH);

		panel_l2.add(panel_berechnungen, BorderLayout.CENTER);

		panel_config.add(panel_l2, BorderLayout.CENTER);

		panel_eingabe2.add(panel_config, BorderLayout.EAST);

		panel_eingabe.add(panel_eingabe2, BorderLayout.CENTER);

		jTabbedPane1.addTab("Eingabe", panel_eingabe);

		panel_ausgabe.setLayout(new BorderLayout());

		jPanel13.setBorder(BorderFactory.createTitledBorder("Ergebnis im Detail"));
		jPanel13.setLayout(new BorderLayout());

		jScrollPane2.setMaximumSize(null);
		jScrollPane2.setMinimumSize(null);

		// HTML content type so the result text is interpreted as markup; the monospaced font
		// applies to text without explicit styling.
		text_ergebnis.setContentType("text/html"); // NOI18N
		text_ergebnis.setFont(new java.awt.Font("Monospaced", 0, 11)); // NOI18N
		jScrollPane2.setViewportView(text_ergebnis);

		jPanel13.add(jScrollPane2, BorderLayout.CENTER);

		panel_ausgabe.add(jPanel13, BorderLayout.CENTER);

		jPanel15.setBorder(BorderFactory.createTitledBorder("Ergebnisse"));
		jPanel15.setPreferredSize(new Dimension(280, 158));
		jPanel15.setLayout(new BorderLayout());

		jPanel18.setMaximumSize(null);
		jPanel18.setLayout(new FlowLayout(FlowLayout.LEFT));

		button_ergebnis_loeschen.setText("-");
		// Both result buttons stay disabled until list_ergebnisValueChanged sees a selected
		// result.
		button_ergebnis_loeschen.setEnabled(false);
		button_ergebnis_loeschen.setMaximumSize(null);
		button_ergebnis_loeschen.setMinimumSize(null);
		button_ergebnis_loeschen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				button_ergebnis_loeschenActionPerformed(evt);
			}
		});
		jPanel18.add(button_ergebnis_loeschen);

		button_ergebnis_speichern.setText("Speichern...");
		button_ergebnis_speichern.setEnabled(false);
		button_ergebnis_speichern.setMaximumSize(null);
		button_ergebnis_speichern.setMinimumSize(null);
		button_ergebnis_speichern.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				button_ergebnis_speichernActionPerformed(evt);
			}
		});
		jPanel18.add(button_ergebnis_speichern);

		jPanel15.add(jPanel18, BorderLayout.NORTH);

		jPanel19.setLayout(new BorderLayout());

		// Result entries also live in a model owned by Data, so finished computations can add rows
		// directly.
		list_ergebnis.setModel(data.co_ergebnis_model());
		list_ergebnis.setPreferredSize(new Dimension(100, 0));
		list_ergebnis.setVisibleRowCount(6);
		list_ergebnis.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				list_ergebnisValueChanged(evt);
			}
		});
		jScrollPane4.setViewportView(list_ergebnis);

		jPanel19.add(jScrollPane4, BorderLayout.CENTER);

		jPanel15.add(jPanel19, BorderLayout.CENTER);

		panel_ausgabe.add(jPanel15, BorderLayout.WEST);

		jTabbedPane1.addTab("Ausgabe", panel_ausgabe);

		getContentPane().add(jTabbedPane1, BorderLayout.CENTER);

		jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(jPanel2, BorderLayout.NORTH);

		jMenu1.setText("Datei");

		// Ctrl+O, Ctrl+S, Ctrl+I, Ctrl+H, Ctrl+D and Ctrl+E reach the menu actions without opening
		// the menus.
		jMenuItem1.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O,
				java.awt.event.InputEvent.CTRL_DOWN_MASK));
		jMenuItem1.setText("Öffnen...");
		jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem1ActionPerformed(evt);
			}
		});
		jMenu1.add(jMenuItem1);

		jMenuItem2.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S,
				java.awt.event.InputEvent.CTRL_DOWN_MASK));
		jMenuItem2.setText("Speichern...");
		jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem2ActionPerformed(evt);
			}
		});
		jMenu1.add(jMenuItem2);

		menu_bar.add(jMenu1);

		jMenu2.setText("Importieren");

		jMenuItem3.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I,
				java.awt.event.InputEvent.CTRL_DOWN_MASK));
		jMenuItem3.setText("Kurs42-Textdateien");
		jMenuItem3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem3ActionPerformed(evt);
			}
		});
		jMenu2.add(jMenuItem3);

		jMenuItem14.setText("Wunschliste (als CSV-oder TXT-Datei)");
		jMenuItem14.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem14ActionPerformed(evt);
			}
		});
		jMenu2.add(jMenuItem14);

		menu_bar.add(jMenu2);

		jMenu3.setText("Schriftgröße");

		jMenuItem4.setText("Faktor 0.7");
		jMenuItem4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem4ActionPerformed(evt);
			}
		});
		jMenu3.add(jMenuItem4);

		jMenuItem5.setText("Faktor 0.85");
		jMenuItem5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem5ActionPerformed(evt);
			}
		});
		jMenu3.add(jMenuItem5);

		jMenuItem6.setText("Faktor 1.0");
		jMenuItem6.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem6ActionPerformed(evt);
			}
		});
		jMenu3.add(jMenuItem6);

		jMenuItem7.setText("Faktor 1.1");
		jMenuItem7.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem7ActionPerformed(evt);
			}
		});
		jMenu3.add(jMenuItem7);

		jMenuItem8.setText("Faktor 1.2");
		jMenuItem8.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem8ActionPerformed(evt);
			}
		});
		jMenu3.add(jMenuItem8);

		jMenuItem9.setText("Faktor 1.3");
		jMenuItem9.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem9ActionPerformed(evt);
			}
		});
		jMenu3.add(jMenuItem9);

		jMenuItem10.setText("Faktor 1.4");
		jMenuItem10.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem10ActionPerformed(evt);
			}
		});
		jMenu3.add(jMenuItem10);

		jMenuItem11.setText("Faktor 1.5");
		jMenuItem11.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem11ActionPerformed(evt);
			}
		});
		jMenu3.add(jMenuItem11);

		menu_bar.add(jMenu3);

		jMenu4.setText("Über");

		jMenuItem12.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_H,
				java.awt.event.InputEvent.CTRL_DOWN_MASK));
		jMenuItem12.setText("Hilfe (Online-Link)");
		jMenuItem12.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem12ActionPerformed(evt);
			}
		});
		jMenu4.add(jMenuItem12);

		jMenuItem13.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_D,
				java.awt.event.InputEvent.CTRL_DOWN_MASK));
		jMenuItem13.setText("Zeige/Verstecke Debug-Fenster");
		jMenuItem13.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem13ActionPerformed(evt);
			}
		});
		jMenu4.add(jMenuItem13);

		jMenuItem15.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_E,
				java.awt.event.InputEvent.CTRL_DOWN_MASK));
		jMenuItem15.setText("E-Mail an: max.mustermann@schule.example");
		jMenuItem15.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem15ActionPerformed(evt);
			}
		});
		jMenu4.add(jMenuItem15);

		menu_bar.add(jMenu4);

		setJMenuBar(menu_bar);

		// pack sizes the frame to its preferred size; initialize then overrides this with bounds
		// relative to the screen.
		pack();
	}// </editor-fold>

	// ----------------------------------------------------------------------------------------------------------
	// EVENT-HANDLER
	// ----------------------------------------------------------------------------------------------------------

	private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {
		// A missing or unusable default folder is only reported; the dialog still opens in
		// whatever directory the chooser already has.
		try {
			String standardPfad = Static.getStandardPfadSpeichern();
			chooser_open_save.setCurrentDirectory(new File(standardPfad));
		} catch (Exception ex) {
			handle_exception(ex);
		}
		try {
			// Cancelling returns at once, so gui_reload below runs only after a load attempt,
			// whether it succeeded or threw.
			int result = chooser_open_save.showOpenDialog(rootPane);
			if (result != JFileChooser.APPROVE_OPTION)
				return;
			File file = chooser_open_save.getSelectedFile();
			if (!file.exists()) {
				JOptionPane.showMessageDialog(rootPane, "Datei nicht gefunden: " + file);
				return;
			}
			// Reads a gzip stream wrapping a Java object stream, the same layering
			// jMenuItem2ActionPerformed writes; try-with-resources closes the file even when
			// misc_open throws.
			try (ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)))) {
				data.misc_open(ois);
			}
			// The folder of the opened file becomes the default for the next open or save.
			Static.setStandardPfadSpeichern(file.getParentFile().getAbsolutePath());
		} catch (HeadlessException | IOException | ClassNotFoundException ex) {
			handle_exception(ex);
		}
		// Pulls the loaded rules and parallel limit from Data into the widgets and clears
		// selections and the parameter panels.
		gui_reload();
		repaint();
	}

	private void jMenuItem2ActionPerformed(java.awt.event.ActionEvent evt) {
		// Presets the folder the same way as opening; a failure is reported but does not cancel
		// saving.
		try {
			String standardPfad = Static.getStandardPfadSpeichern();
			chooser_open_save.setCurrentDirectory(new File(standardPfad));
		} catch (Exception ex) {
			handle_exception(ex);
		}
		// This call sits outside any try block, so a HeadlessException here is not routed through
		// handle_exception.
		int result = chooser_open_save.showSaveDialog(rootPane);
		if (result != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser_open_save.getSelectedFile();
		// Overwriting an existing file needs an explicit OK; Cancel or closing the prompt aborts
		// without writing.
		if (file.exists()) {
			int result2 = JOptionPane.showConfirmDialog(rootPane, "Überschreiben?", "Speichern...",
					JOptionPane.OK_CANCEL_OPTION);
			if (result2 != JOptionPane.OK_OPTION)
				return;
		}
		try {
			// The inner try-with-resources closes the object and gzip streams before the next
			// line, so the gzip trailer is written before the save counts as done; an IOException
			// from closing skips the steps below.
			try (ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
				data.misc_save(oos);
			}
			Static.setStandardPfadSpeichern(file.getParentFile().getAbsolutePath());
			// Cleared only here, after a complete write, so a failed save still triggers the close
			// prompt.
			not_saved = false;
		} catch (IOException ex) {
			handle_exception(ex);
		}
		repaint();
	}

	/**
	 * Each font-size menu item passes its factor to set_schrift_groesse; the factor scales a size
	 * derived from the screen height.
	 */
	private void jMenuItem4ActionPerformed(java.awt.event.ActionEvent evt) {
		set_schrift_groesse(0.7);
	}

	private void jMenuItem5ActionPerformed(java.awt.event.ActionEvent evt) {
		set_schrift_groesse(0.85);
	}

	private void jMenuItem6ActionPerformed(java.awt.event.ActionEvent evt) {
		set_schrift_groesse(1.0);
	}

	private void jMenuItem7ActionPerformed(java.awt.event.ActionEvent evt) {
		set_schrift_groesse(1.1);
	}

	private void jMenuItem8ActionPerformed(java.awt.event.ActionEvent evt) {
		set_schrift_groesse(1.2);
	}

	private void jMenuItem9ActionPerformed(java.awt.event.ActionEvent evt) {
		set_schrift_groesse(1.3);
	}

	private void jMenuItem10ActionPerformed(java.awt.event.ActionEvent evt) {
		set_schrift_groesse(1.4);
	}

	private void jMenuItem11ActionPerformed(java.awt.event.ActionEvent evt) {
		set_schrift_groesse(1.5);
	}

	private void jMenuItem12ActionPerformed(java.awt.event.ActionEvent evt) {
		Static.open_webpage("https://wiki.svws.nrw.de/mediawiki/index.php?title=Externe_Blockungs-Tools");
	}

	private void jMenuItem13ActionPerformed(java.awt.event.ActionEvent evt) {
		// Toggles visibility, so the same menu item or Ctrl+D both opens and closes the debug
		// window.
		dialog_debug.setVisible(!dialog_debug.isVisible());
	}

	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			// Picks the solver executable; the chooser is in files-only mode, and the checks below
			// additionally reject null, folders and paths that do not exist.
			int result = chooser_solver.showOpenDialog(this);
			if (result != JFileChooser.APPROVE_OPTION)
				return;
			File file = chooser_solver.getSelectedFile();
			if (file == null)
				return;
			if (file.isDirectory())
				return;
			if (!file.exists())
				return;
			// The path goes both into the visible field and into Static, where it is stored for
			// later runs.
			text_crypto.setText(file.getAbsolutePath());
			Static.set_path_crypto(file.getAbsolutePath());
			repaint();
		} catch (HeadlessException ex) {
			handle_exception(ex);
		}
	}

	private void button_hilfeActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			String line = (String) combo_regel.getSelectedItem();
			// Separator entries are blank and map to rule 0; otherwise the number before '#' is
			// parsed, so "300#Schüler: ..." gives 300, and a rule without a MAP_HILFE entry keeps
			// the default sentence.
			int nr = line.trim().isEmpty() ? 0 : Integer.parseInt(line.split("#")[0]);
			String text = "Hierfür gibt es leider noch keine Erklärung.";
			if (Static.MAP_HILFE.containsKey(nr))
				text = Static.MAP_HILFE.get(nr);
			text_hilfe.setText(text);
			dialog_hilfe.setVisible(true);
		} catch (HeadlessException | NumberFormatException ex) {
			handle_exception(ex);
		}
	}

	private void button_regel_addActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			String s = (String) combo_regel.getSelectedItem();
			// Visible panels are exactly the placeholders the current template contains, so each
			// Static.replace call is paired with one combo: index 1 with combo_A through index 6
			// with combo_F.
			if (panel_A.isVisible())
				s = Static.replace(s, 1, "" + combo_A.getSelectedItem());
			if (panel_B.isVisible())
				s = Static.replace(s, 2, "" + combo_B.getSelectedItem());
			if (panel_C.isVisible())
				s = Static.replace(s, 3, "" + combo_C.getSelectedItem());
			if (panel_D.isVisible())
				s = Static.replace(s, 4, "" + combo_D.getSelectedItem());
			if (panel_E.isVisible())
				s = Static.replace(s, 5, "" + combo_E.getSelectedItem());
			if (panel_F.isVisible())
				s = Static.replace(s, 6, "" + combo_F.getSelectedItem());
			// The whole template line, including its "number#" prefix, is appended with a newline
			// after the substitutions.
			text_regeln.append(s + "\n");
			// Resetting to the prompt entry fires combo_regelActionPerformed, which hides the
			// parameter panels and the add button; the values were already read above.
			combo_regel.setSelectedIndex(0);
			// Data receives the full text, not just the new line, so manual edits made earlier in
			// the area are kept.
			data.co_regeln_set(text_regeln.getText());
			not_saved = true;
			repaint();
		} catch (UserException ex) {
			handle_exception(ex);
		}
	}

	private void button_startActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			// co_check runs before anything is created, so a failed check leaves no half-started
			// computation in the list.
			data.co_check();
			D_Berechnung be = data.co_berechnung_create();
			list_berechnung.clearSelection();
			// The new computation is selected and scrolled into view before start, which also
			// enables the cancel button through the selection listener.
			list_berechnung.setSelectedValue(be, true);
			// Any exception, including from start, is shown through handle_exception;
			// UserException subclasses become a plain message.
			be.start();
		} catch (Exception ex) {
			handle_exception(ex);
		}
	}

	private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {
		// The prompt lists every selected computation using each one's toString; only OK proceeds.
		int result = JOptionPane.showConfirmDialog(rootPane,
				"Wollen Sie " + list_berechnung.getSelectedValuesList() + " wirklich abbrechen?",
				"Abbrechen von Berechnungen", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result != JOptionPane.OK_OPTION)
			return;
		for (D_Berechnung be : list_berechnung.getSelectedValuesList())
			data.co_berechnung_kill(be);
		// Clearing the selection fires list_berechnungValueChanged and disables the cancel button
		// again.
		list_berechnung.clearSelection();
		repaint();
	}

	private void button_ergebnis_loeschenActionPerformed(java.awt.event.ActionEvent evt) {
		int result = JOptionPane.showConfirmDialog(rootPane,
				"Wollen Sie " + list_ergebnis.getSelectedValuesList() + " wirklich löschen?", "Löschen von Resultaten",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result != JOptionPane.OK_OPTION)
			return;
		// Each selected result is removed through Data, whose model then drops the row from
		// list_ergebnis.
		for (D_Ausgabe er : list_ergebnis.getSelectedValuesList())
			data.co_ausgabe_del(er);
		list_ergebnis.clearSelection();
		repaint();
	}

	private void button_ergebnis_speichernActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			// This chooser starts in the Kurs42 import folder, since results are written as files
			// into a folder.
			String standardPfad = Static.getStandardPfadKurs42();
			chooser_speichern.setCurrentDirectory(new File(standardPfad));
		} catch (Exception ex) {
			handle_exception(ex);
		}
		try {
			// Exactly one result must be selected; with 0 or 2 the UserException text reports that
			// count to the user.
			int size = list_ergebnis.getSelectedValuesList().size();
			if (size != 1)
				throw new UserException("Bitte genau ein Element auswählen und nicht " + size + "!");
			int result = chooser_speichern.showSaveDialog(rootPane);
			if (result != JFileChooser.APPROVE_OPTION)
				return;
			File file = chooser_speichern.getSelectedFile();
			// The chooser is in directories-only mode, but a typed name that is not an existing
			// folder still arrives here and is rejected.
			if (!file.isDirectory())
				throw new UserException("Es muss ein Ordner ausgewählt werden!");
			// getSelectedValue is the single selected result, guaranteed by the size check above.
			list_ergebnis.getSelectedValue().save(file);
		} catch (HeadlessException | IOException | UserException ex) {
			handle_exception(ex);
		}
	}

	private void combo_regelActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			// Everything is hidden first, so panels of the previous rule never linger when the new
			// entry is a separator or fails to parse.
			panel_A.setVisible(false);
			panel_B.setVisible(false);
			panel_C.setVisible(false);
			panel_D.setVisible(false);
			panel_E.setVisible(false);
			panel_F.setVisible(false);
			button_regel_add.setVisible(false);
			String line = (String) combo_regel.getSelectedItem();
			if (line == null)
				return;
			// Splits at '#'; for a separator " " the first part trims to empty and the method
			// returns with all controls hidden.
			String[] split = line.split("\\#");
			if (split[0].trim().isEmpty())
				return;
			int nr = Integer.parseInt(split[0]);
			// Rule 0 is the prompt entry, so it gets no add button even though it parses.
			button_regel_add.setVisible(nr != 0);
			// Panel visibility follows the placeholder text: rule 200 contains <A> and <B>, so
			// only panels A and B appear, and rule 100 shows only A.
			panel_A.setVisible(line.contains("<A>"));
			panel_B.setVisible(line.contains("<B>"));
			panel_C.setVisible(line.contains("<C>"));
			panel_D.setVisible(line.contains("<D>"));
			panel_E.setVisible(line.contains("<E>"));
			panel_F.setVisible(line.contains("<F>"));
			// Fills the visible combos with the values each rule accepts, such as 1 to 40 for the
			// student limit of rule 200 or 1 to 9 for the course difference of rules 201 and 202.
			switch (nr) {
			case 0:
				break;
			case 100:
				load_wochenzyklen(combo_A, false);
				break;
			case 200:
				load_kurs_liste(combo_A, true);
				load_zahlen_liste(combo_B, 1, 40, false);
				break;
			case 201:
				load_kurs_liste(combo_A, true);
				load_zahlen_liste(combo_B, 1, 9, false);
				break;
			case 202:
				load_zahlen_liste(combo_A, 1, 9, false);
				// Upper bound is the current number of courses, so with 12 courses the choices run
				// from 0 to 12.
				load_zahlen_liste(combo_B, 0, data.co_get_list_kurse(false).size(), false);
				break;
			case 203:
				load_kurs_liste(combo_A, false);
				break;
			case 300:
				load_schueler_liste(combo_A, false);
				load_wochenzyklen_1_bis_max(combo_B, false);
				break;
			case 301:
				load_schueler_liste(combo_A, false);
				load_schueler_liste(combo_B, false);
				break;
			case 302:
				load_schueler_liste(combo_A, false);
				load_schueler_liste(combo_B, false);
				break;
			case 303:
				load_schueler_liste(combo_A, false);
				load_schueler_liste(combo_B, false);
				break;
			case 304:
				// Upper bound is three times the student count, so 100 students give choices from
				// 0 to 300.
				load_zahlen_liste(combo_A, 0, data.co_get_list_schueler(false).size() * 3, false);
				break;
			case 305:
				load_schueler_liste(combo_A, true);
				load_zahlen_liste(combo_B, 0, 3, false);
				break;
			case 306:
				load_zahlen_liste(combo_A, 0, data.co_get_list_schueler(false).size(), false);
				load_zahlen_liste(combo_B, 1, 3, false);
				break;
			default:
				// A numbered entry without a case here is reported as a UserException message
				// rather than a stack trace.
				throw new UserException("Die Regel mit Nummer " + nr + " ist unbekannt!");
			}
		} catch (UserException | NumberFormatException ex) {
			handle_exception(ex);
		}
	}

	private void text_regelnKeyReleased(java.awt.event.KeyEvent evt) {
		// Every key release resends the full text, so Data always holds exactly what the area
		// shows.
		data.co_regeln_set(text_regeln.getText());
		not_saved = true;
	}

	private void text_regelnInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
	}

	private void list_ergebnisValueChanged(ListSelectionEvent evt) {
		// With several results selected, getSelectedValue returns the one with the lowest index,
		// and that one is displayed.
		D_Ausgabe er = list_ergebnis.getSelectedValue();
		button_ergebnis_loeschen.setEnabled(er != null);
		button_ergebnis_speichern.setEnabled(er != null);
		if (er == null) {
			text_ergebnis.setText("");
			// Moving the caret to 0 scrolls the detail view back to the top after each text
			// change.
			text_ergebnis.setCaretPosition(0);
			return;
		}
		text_ergebnis.setText(er.html_get_string());
		text_ergebnis.setCaretPosition(0);
	}

	private void list_berechnungValueChanged(ListSelectionEvent evt) {
		D_Berechnung be = list_berechnung.getSelectedValue();
		// Cancelling needs at least one selected computation; the button follows the selection.
		jButton4.setEnabled(be != null);
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		// While unsaved, exiting needs a Yes; No leaves the window open because the default close
		// operation does nothing.
		if (not_saved) {
			int result = JOptionPane.showConfirmDialog(this, "Beenden OHNE zu speichern?", "Warnung",
					JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION) {
				// Running computations are cleared through Data before System.exit ends the
				// process.
				data.co_berechnung_clear();
				setVisible(false);
				System.exit(0);
			}
		} else {
			data.co_berechnung_clear();
			setVisible(false);
			System.exit(0);
		}
	}

	private void spinner_max_parallelStateChanged(ChangeEvent evt) {
		try {
			// SpinnerNumberModel built with int values yields Integer, so the cast holds for
			// values typed into the editor as well.
			int value = (Integer) spinner_max_parallel.getValue();
			data.co_berechnung_set_max_parallel(value);
			repaint();
		} catch (Exception ex) {
			handle_exception(ex);
		}
	}

	private void jMenuItem3ActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			String standardPfad = Static.getStandardPfadKurs42();
			chooser_kurs42.setCurrentDirectory(new File(standardPfad));
		} catch (Exception ex) {
			handle_exception(ex);
		}
		try {
			// Expects a folder of Kurs42 text files; the chooser is in directories-only mode.
			int result = chooser_kurs42.showOpenDialog(rootPane);
			if (result != JFileChooser.APPROVE_OPTION)
				return;
			File file = chooser_kurs42.getSelectedFile();
			// Typed paths can bypass the chooser's mode, so existence and folder status are
			// checked again and reported as plain messages.
			if (!file.exists())
				throw new UserException("Ordner nicht gefunden: " + file);
			if (!file.isDirectory())
				throw new UserException("Es handelt sich nicht um einen Ordner: " + file);
			data.misc_import_kurs42_ordner(file);
			not_saved = true;
			// The imported folder itself becomes the start folder for the next Kurs42 import and
			// for saving results.
			Static.setStandardPfadKurs42(file.getAbsolutePath());
			JOptionPane.showMessageDialog(this, "Daten wurden importiert!");
		} catch (Exception ex) {
			handle_exception(ex);
		}
		// Runs after errors as well, but not after Cancel, because the return above leaves the
		// method.
		gui_reload();
		repaint();
	}

	private void buttonCryptoWWWActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			// Opens the solver's public release page in the default browser; if Desktop browsing
			// is unsupported the exception is shown in the error dialog.
			URI uri = new URI("https://github.com/msoos/cryptominisat/releases");
			Desktop.getDesktop().browse(uri);
		} catch (Exception ex) {
			handle_exception(ex);
		}
	}

	private void jMenuItem14ActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			String standardPfad = Static.getStandardPfadWunschliste();
			chooser_wunschliste.setCurrentDirectory(new File(standardPfad));
		} catch (Exception ex) {
			handle_exception(ex);
		}
		try {
			int result = chooser_wunschliste.showOpenDialog(rootPane);
			if (result != JFileChooser.APPROVE_OPTION)
				return;
			File file = chooser_wunschliste.getSelectedFile();
			if (!file.exists())
				throw new UserException("Datei nicht gefunden: " + file);
			data.misc_import_abiturentlassung(file);
			not_saved = true;
			// Unlike the Kurs42 import, the stored default here is the chosen file's own path, not
			// its folder.
			Static.setStandardPfadWunschliste(file.getAbsolutePath());
			JOptionPane.showMessageDialog(this, "Abitur-Daten wurden importiert!");
		} catch (Exception ex) {
			handle_exception(ex);
		}
		gui_reload();
		repaint();
	}

	private void jMenuItem15ActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			// Opens the default mail client with a prefilled recipient and subject; failures go to
			// the error dialog.
			Desktop.getDesktop().mail(new URI("mailto:max.mustermann@schule.example?subject=melteVio"));
		} catch (Exception ex) {
			handle_exception(ex);
		}
	}

	// ----------------------------------------------------------------------------------------------------------
	// MAIN
	// ----------------------------------------------------------------------------------------------------------

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// Uses the Nimbus look and feel when installed and otherwise keeps the default; a failure
		// is only logged.
		try {
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| javax.swing.UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(GUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}

		// The splash screen runs on the main thread and blocks for SPLASH_TIME before the window
		// is even queued.
		show_splash();

		/* Create and display the form */
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// Builds and shows the window on the event dispatch thread; exceptions here
					// are only printed because handle_exception needs an existing window.
					new GUI().setVisible(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	public static void show_splash() {
		// The splash window takes 80 percent of the screen, centred, the same size initialize
		// gives the main window.
		Rectangle r = Static.get_centered_rectangle(0.8);
		JWindow f = new JWindow();
		f.setBounds(r);
		JLabel label_icon = new JLabel(" ");
		label_icon.setIconTextGap(100);
		label_icon.setIcon(new ImageIcon(GUI.class.getResource("/meltevio/1.png")));
		JPanel pR = new JPanel(new GridLayout(0, 1));
		JLabel label_t1 = new JLabel("bar_Corona_Planer_CNF_2021_03_07a");
		JLabel label_t2 = new JLabel("by Max Mustermann");
		JLabel label_t3 = new JLabel("max.mustermann@schule.example");
		JLabel label_t4 = new JLabel("Licence: CC0 / MIT");
		// Text height scales with the window: a 1080 pixel screen gives a height of 864 and a font
		// size of 864 / 25 = 34.
		int font_size = r.height / 25;
		label_t1.setFont(new Font("Liberation Sans", Font.BOLD, font_size));
		label_t2.setFont(new Font("Liberation Sans", Font.PLAIN, font_size));
		label_t3.setFont(new Font("Liberation Sans", Font.PLAIN, font_size));
		label_t4.setFont(new Font("Liberation Sans", Font.PLAIN, font_size));
		pR.add(new JLabel()); // Leerzeile
		pR.add(new JLabel());
		pR.add(label_t1);
		pR.add(label_t2);
		pR.add(label_t3);
		pR.add(label_t4);
		pR.add(new JLabel()); // Leerzeile
		pR.add(new JLabel());
		JPanel pL = new JPanel(new BorderLayout(50, 50));
		pL.add(label_icon, BorderLayout.EAST);
		JPanel p1 = new JPanel(new GridLayout(1, 2));
		p1.add(pL);
		p1.add(pR);
		f.getContentPane().add(p1);
		f.setVisible(true);
		try {
			// The window stays up for the whole sleep; an interruption only prints its trace and
			// the splash closes early.
			Thread.sleep(Static.SPLASH_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		f.setVisible(false);
	}

	// ----------------------------------------------------------------------------------------------------------
	// INTERNE FUNKTIONEN
	// ----------------------------------------------------------------------------------------------------------

	void debug(String s) {
		// Package-private so other classes in the package can log into the debug window; each call
		// adds one line.
		text_debug.append(s + "\n");
	}

	void handle_exception(Exception ex) {
		// null is ignored, so callers can pass an exception variable without checking it first.
		if (ex == null)
			return;
		// UserException carries a message meant for the user and is shown plainly, without a stack
		// trace.
		if (ex instanceof UserException) {
			JOptionPane.showMessageDialog(rootPane, ex.getMessage());
			return;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		String sError = "";
		sError += "Es ist ein Fehler passiert, der nicht passieren sollte.\n";
		sError += "Bitte senden Sie den folgenden Text an 'support@schule.example':\n";
		sError += "\n";
		sError += "bar_Corona_Planer_CNF_2021_03_07a (by Max Mustermann) (max.mustermann@schule.example) (Licence: CC0 / MIT)\n";
		sError += "\n";
		sError += sw.toString();
		text_exception.setText(sError);
		// The modal dialog blocks here until closed; the trace is then also printed to standard
		// error.
		dialog_exception.setVisible(true);
		ex.printStackTrace();
		System.out.println("...");
	}

	// ----------------------------------------------------------------------------------------------------------
	// WEITERE INITIALISIERUNGEN
	// ----------------------------------------------------------------------------------------------------------

	private void initialize() {
		// Window and dialogs are sized as fractions of the screen through Static, from 80 percent
		// for the main window down to 40 percent for the help dialog.
		setBounds(Static.get_centered_rectangle(0.8));
		dialog_debug.setBounds(Static.get_centered_rectangle(0.6));
		dialog_exception.setBounds(Static.get_centered_rectangle(0.6));
		dialog_hilfe.setBounds(Static.get_centered_rectangle(0.4));

		// Folder-only choosers serve the Kurs42 import and result saving; the others pick single
		// files.
		chooser_kurs42.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser_kurs42.setMultiSelectionEnabled(false);
		chooser_wunschliste.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser_wunschliste.setMultiSelectionEnabled(false);
		chooser_solver.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser_solver.setMultiSelectionEnabled(false);
		chooser_open_save.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser_open_save.setMultiSelectionEnabled(false);
		chooser_speichern.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser_speichern.setMultiSelectionEnabled(false);

		// Parameter panels and the add button start hidden, because no rule is selected yet.
		panel_A.setVisible(false);
		panel_B.setVisible(false);
		panel_C.setVisible(false);
		panel_D.setVisible(false);
		panel_E.setVisible(false);
		panel_F.setVisible(false);
		button_regel_add.setVisible(false);

		// Data reloads its rules before gui_reload copies them into the text area.
		data.co_regeln_reload();
		gui_reload();
		// The default factor 1.1 matches the menu item "Faktor 1.1".
		set_schrift_groesse(1.1);
	}

	private void set_schrift_groesse(double faktor) {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Base size is screen height times factor divided by 80: at 1080 pixels and factor 1.1
		// that is 14.85, truncated to 14, and the smaller size is 14 * 3 / 4 = 10 in integer
		// arithmetic.
		int size1 = (int) (d.height * faktor / 80);
		int size2 = size1 * 3 / 4;
		Static.FONT_DEFAULT = new Font("SansSerif", Font.PLAIN, size1);
		Static.FONT_DEFAULT_SMALLER = new Font("SansSerif", Font.PLAIN, size2);
		Static.FONT_TITLED_BORDER = new Font("Serif", Font.BOLD, size2);
		Static.FONT_TEXT_AREA = new Font("Monospaced", Font.PLAIN, size1);
		Static.FONT_CHECK_BOX = new Font("SansSerif", Font.PLAIN, size1);
		// Choosers and dialogs are separate windows outside the frame's component tree, so they
		// are passed in explicitly.
		set_font_recursive(new Component[] { this, chooser_kurs42, chooser_wunschliste, chooser_open_save,
				chooser_solver, chooser_speichern, dialog_debug, dialog_exception, dialog_hilfe });
		set_font_recursive(getComponents());
		repaint();
	}

	private void set_font_recursive(Component[] comp) {
		for (int x = 0; x < comp.length; x++) {
			Component c = comp[x];
			try {
				// Every component first gets the default font; failures are ignored so one odd
				// component does not stop the walk.
				c.setFont(Static.FONT_DEFAULT);
			} catch (Exception e) {
			}
			// Children are handled before the type-specific overrides below, so a text area or
			// check box keeps its special font after the recursion.
			if (c instanceof Container)
				set_font_recursive(((Container) c).getComponents());
			if (c instanceof JCheckBox) {
				c.setFont(Static.FONT_CHECK_BOX);
			}
			if (c instanceof JTextArea) {
				c.setFont(Static.FONT_TEXT_AREA);
			}
			if (c instanceof JScrollPane) {
				JScrollPane scroll = (JScrollPane) c;
				if (scroll.getBorder() instanceof TitledBorder) {
					TitledBorder tb = (TitledBorder) scroll.getBorder();
					tb.setTitleFont(Static.FONT_DEFAULT_SMALLER);
				}
			}
			if (c instanceof JSpinner) {
				JSpinner spinner = (JSpinner) c;
				((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setFont(Static.FONT_DEFAULT);
			}
			if (c instanceof JPanel) {
				JPanel panel = (JPanel) c;
				if (panel.getBorder() instanceof TitledBorder) {
					TitledBorder tb = (TitledBorder) panel.getBorder();
					tb.setTitleFont(Static.FONT_TITLED_BORDER);
				}
			}
			// A menu's items live in its popup, which getComponents does not reach, so they are
			// walked through getMenuComponents.
			if (c instanceof JMenu) {
				JMenu menu = (JMenu) c;
				menu.setFont(new javax.swing.plaf.FontUIResource(Static.FONT_DEFAULT));
				set_font_recursive(menu.getMenuComponents());
			}
		}
	}

	// ----------------------------------------------------------------------------------------------------------
	// GUI-ANPASSUNG
	// ----------------------------------------------------------------------------------------------------------

	private void gui_reload() {
		// Marks each reload in the debug window with a block of blank lines around a label.
		text_debug.append("\n");
		text_debug.append("\n");
		text_debug.append(" gui_reload \n");
		text_debug.append("\n");
		text_debug.append("\n");
		text_exception.setText("");
		// Setting the spinner fires spinner_max_parallelStateChanged when the value differs, which
		// passes the same value back to Data.
		spinner_max_parallel.setValue(data.co_berechnung_get_max_parallel());
		text_regeln.setText(data.co_regeln_get());
		// Selecting the prompt entry fires combo_regelActionPerformed, which hides all parameter
		// panels and the add button.
		combo_regel.setSelectedIndex(0);
		// Clearing both lists disables the cancel, delete and save buttons and empties the detail
		// view through their selection listeners.
		list_berechnung.clearSelection();
		list_ergebnis.clearSelection();
	}

	void set_aktiv(int aktiv) {
		// Package-private so other classes in the package can report how many computations are
		// running; only the label text changes.
		label_aktiv.setText("Aktiv = " + aktiv);
	}

	// wird aufgerufen bei combo_regelActionPerformed
	private void fill(JComboBox<String> cb, LinkedList<String> list) {
		// Old items are removed before the new ones are added, so switching rules never mixes
		// value lists.
		cb.removeAllItems();
		for (String s : list)
			cb.addItem(s);
	}

	/**
	 * Each loader takes its value list from Data and puts it into the given combo; the flag is
	 * passed through to Data unchanged.
	 */
	private void load_wochenzyklen(JComboBox<String> cb, boolean mitStern) {
		fill(cb, data.co_get_list_wochenzyklen(mitStern));
	}

	private void load_kurs_liste(JComboBox<String> cb, boolean mitStern) {
		fill(cb, data.co_get_list_kurse(mitStern));
	}

	private void load_zahlen_liste(JComboBox<String> cb, int min, int max, boolean mitStern) {
		fill(cb, data.co_get_list_zahlen(min, max, mitStern));
	}

	private void load_schueler_liste(JComboBox<String> cb, boolean mitStern) {
		fill(cb, data.co_get_list_schueler(mitStern));
	}

	private void load_wochenzyklen_1_bis_max(JComboBox<String> cb, boolean mitStern) {
		fill(cb, data.co_get_list_wochenzyklen_1_bis_max(mitStern));
	}

}

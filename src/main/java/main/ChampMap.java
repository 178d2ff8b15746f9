/*
 * Provides a Swing editor for a map literal: rows of key and value text fields, each with a delete
 * button, under header radios that mark the key column and the value column as Texte or Nombre,
 * plus an Ajouter button and a NULL checkbox. set() parses a literal such as [k : v, ...] or null
 * into ClefMap rows in champsListe, maj() rebuilds the FormLayout from that list, and
 * getPourCode() writes the rows back as a literal using the radio choices. champsListe is the
 * shared state: every add, delete and parse changes it and then calls maj() so the panel matches
 * it. The NULL checkbox disables the whole list through desactiverListe() and makes getPourCode()
 * return the text null.
 */
package main;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jregex.Matcher;
import jregex.Pattern;

class ChampMap extends JPanel {
	private JButton btnAjouter;
	private JPanel panel_liste;
	/**
	 * Each ClefMap holds one row's key and value fields, and on-screen row order follows list
	 * order; set() can replace this list object itself, so keep no other reference to it.
	 */
	ArrayList<ClefMap> champsListe = new ArrayList<ClefMap>();
	String labelClef;
	String labelValeur;
	
	/**
	 * Create the panel.
	 */
	public ChampMap(String labelClef, String labelValeur) {
		setLayout(new BorderLayout(0, 0));
		setBorder(BorderFactory.createLineBorder(Color.GRAY));
		
		// A null label falls back to the translated default text; these strings only feed the two
		// column header labels.
		if (labelClef == null)
			this.labelClef = Tr.t("Clé");
		else
			this.labelClef = labelClef;
		
		if (labelValeur == null)
			this.labelValeur = Tr.t("Valeur");
		else
			this.labelValeur = labelValeur;
		
		JPanel panelCentre = new JPanel();
		add(panelCentre, BorderLayout.CENTER);
		panelCentre.setLayout(new BorderLayout(0, 0));
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		panelCentre.add(scrollPane, BorderLayout.CENTER);
		
		panel_liste = new JPanel();
		scrollPane.setViewportView(panel_liste);
		
		
		// The listener sits on panel_liste, so the wheel is handled over the rows themselves. Each
		// notch moves by a tenth of the directional block increment, less a fifth of the plain
		// block increment, then truncates to int: with 300 and 10 and a rotation of 1, the value
		// moves by 30 - 2 = 28.
		panel_liste.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent event) {
				JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
				int rotation = event.getWheelRotation();
				if (scrollBar != null) {
					scrollBar.setValue((int) (scrollBar.getValue()
												+ scrollBar.getBlockIncrement(rotation) * rotation * 0.1
												- scrollBar.getBlockIncrement() * 2 * rotation * 0.1));
				}
			}
		});
		// Initial layout with one editable row at 6. It is replaced by maj(), which rebuilds the
		// rows from champsListe; the initial row is held there as cleMapInitial and is dropped by set().
		panel_liste.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormSpecs.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,},
			new RowSpec[] {
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				}));
		
		panelEnteteClef = new JPanel();
		panel_liste.add(panelEnteteClef, "2, 2, fill, fill");
		// One group per column keeps Texte and Nombre exclusive; neither is selected here, and
		// getPourCode() then treats that column as text because it only tests the Nombre radio.
		ButtonGroup groupeRadio = new ButtonGroup();
		ButtonGroup groupeRadio2 = new ButtonGroup();
		rdbtnTexteClef = new JRadioButton(Tr.t("Texte"));
		panelEnteteClef.add(rdbtnTexteClef);
		rdbtnNombreClef = new JRadioButton(Tr.t("Nombre"));
		panelEnteteClef.add(rdbtnNombreClef);
		groupeRadio.add(rdbtnNombreClef);
		groupeRadio.add(rdbtnTexteClef);
		
		panelEnteteValeur = new JPanel();
		panel_liste.add(panelEnteteValeur, "4, 2, fill, fill");
		rdbtnTexteValeur = new JRadioButton(Tr.t("Texte"));
		panelEnteteValeur.add(rdbtnTexteValeur);
		rdbtnNombreValeur = new JRadioButton(Tr.t("Nombre"));
		panelEnteteValeur.add(rdbtnNombreValeur);
		groupeRadio2.add(rdbtnTexteValeur);
		groupeRadio2.add(rdbtnNombreValeur);
		
		lblClef = new JLabel(this.labelClef);
		lblClef.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 11));
		lblClef.setHorizontalAlignment(SwingConstants.CENTER);
		panel_liste.add(lblClef, "2, 4");
		
		lblValeur = new JLabel(this.labelValeur);
		lblValeur.setHorizontalAlignment(SwingConstants.CENTER);
		lblValeur.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 11));
		panel_liste.add(lblValeur, "4, 4");
		
		JTextField textClefInitial = new JTextField();
		cleMapInitial.textClef = textClefInitial;
		ChampsTexteNombre.ControlSPourEnregistrer(textClefInitial);
		Fc.creerMenuClicDroit(textClefInitial);
		panel_liste.add(textClefInitial, "2, 6, fill, default");
		textClefInitial.setColumns(10);
		
		JButton btnSupprimer = new JButton("");
		btnSupprimer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				// Removes the initial row held in champsListe.
				champsListe.remove(cleMapInitial);
				maj();
			}
		});
		
		textValeurInitial = new JTextField();
		ChampsTexteNombre.ControlSPourEnregistrer(textValeurInitial);
		Fc.creerMenuClicDroit(textValeurInitial);
		panel_liste.add(textValeurInitial, "4, 6, fill, default");
		textValeurInitial.setColumns(10);
		cleMapInitial.textValeur = textValeurInitial;
		champsListe.add(cleMapInitial);
		btnSupprimer.setIcon(new ImageIcon(ChampListe.class.getResource("/img/close.png")));
		btnSupprimer.setOpaque(false);
		btnSupprimer.setContentAreaFilled(false);
		btnSupprimer.setBorderPainted(false);
		panel_liste.add(btnSupprimer, "6, 6");
		
		panelBoutons = new JPanel();
		panelCentre.add(panelBoutons, BorderLayout.SOUTH);
		panelBoutons.setLayout(new BorderLayout(0, 0));
		
		btnAjouter = new JButton(Tr.t("Ajouter"));
		panelBoutons.add(btnAjouter);
		// New rows get the same keystroke check as rows parsed by set(): typing an ASCII letter in
		// a key or value switches that column to Texte, and nothing switches it back to Nombre.
		btnAjouter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ClefMap cleMap = new ClefMap();
				cleMap.textClef = new JTextField();
				cleMap.textValeur = new JTextField();
				ChampsTexteNombre.ControlSPourEnregistrer(cleMap.textClef);
				ChampsTexteNombre.ControlSPourEnregistrer(cleMap.textValeur);
				Fc.creerMenuClicDroit(cleMap.textClef);
				Fc.creerMenuClicDroit(cleMap.textValeur);
				
				cleMap.textClef.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						// Only the released key's character is tested against [a-zA-Z]; digits,
						// punctuation and keys with no character leave the radio as it is.
						if (Fc.trouverTxtReturnNull("([a-zA-Z]+)", String.valueOf(e.getKeyChar()), 1) != null)
							rdbtnTexteClef.setSelected(true);
					}
				});
				
				cleMap.textValeur.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						if (Fc.trouverTxtReturnNull("([a-zA-Z]+)", String.valueOf(e.getKeyChar()), 1) != null)
							rdbtnTexteValeur.setSelected(true);
					}
				});
				
				champsListe.add(cleMap);
				maj();
				
			}
		});
		btnAjouter.setIcon(new ImageIcon(ChampListe.class.getResource("/img/plus.png")));
		
		// NULL disables the rows rather than clearing them, so unchecking it brings back the same
		// entries; getPourCode() tests it before anything else.
		chkNull = new JCheckBox("NULL");
		panelBoutons.add(chkNull, BorderLayout.EAST);
		chkNull.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (chkNull.isSelected())
					desactiverListe();
				else
					activerListe();
			}
		});
	}

	/**
	 * Next FormLayout row for an entry; maj() resets it to 6 because rows 2 and 4 hold the header
	 * radios and labels, and odd rows are gaps.
	 */
	int iRow = 2;
	/**
	 * Collects the delete buttons made by maj() so activerListe() and desactiverListe() can toggle
	 * them; maj() adds to it on every rebuild.
	 */
	ArrayList<JButton> boutonsSupprimer = new ArrayList<JButton>();
	private JTextField textValeurInitial;
	/**
	 * The constructor's first row; set() removes it from champsListe before loading parsed
	 * entries.
	 */
	private ClefMap cleMapInitial = new ClefMap();
	private JLabel lblClef;
	private JLabel lblValeur;
	private JPanel panelEnteteClef;
	private JRadioButton rdbtnTexteClef;
	private JRadioButton rdbtnNombreClef;
	private JPanel panelEnteteValeur;
	private JRadioButton rdbtnTexteValeur;
	private JRadioButton rdbtnNombreValeur;
	private JPanel panelBoutons;
	private JCheckBox chkNull;
	/**
	 * Rebuilds the grid from champsListe: text fields are reused as they are, while each row gets
	 * a fresh delete button whose listener removes that ClefMap and calls maj() again. Each entry
	 * adds a gap spec and a content spec, and four more are appended for the header rows, so n
	 * entries give 2n+4 specs; with 3 entries they sit at rows 6, 8 and 10, the last spec.
	 */
	void maj() {
		// removeAll() also drops the headers, so they are added again once the new layout is set.
		panel_liste.removeAll();
		
		iRow = 6;
		
		ArrayList<RowSpec> listeRowSpec = new ArrayList<RowSpec>();
		// Constraints are gathered before the new layout exists; HashMap order does not matter
		// because each constraint string fixes its own cell.
		HashMap<Component, String> champPosition = new HashMap<Component, String>();
		Iterator<ClefMap> it = champsListe.iterator();
		while(it.hasNext()) {
			listeRowSpec.add(FormSpecs.RELATED_GAP_ROWSPEC);
			listeRowSpec.add(FormSpecs.DEFAULT_ROWSPEC);
			ClefMap cleMap = it.next();
			champPosition.put(cleMap.textClef, "2, "+iRow+", fill, default");
			cleMap.textClef.setColumns(10);
			champPosition.put(cleMap.textValeur, "4, "+iRow+", fill, default");
			cleMap.textValeur.setColumns(10);
			JButton btnSupprimer = new JButton("");
			btnSupprimer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {				
					champsListe.remove(cleMap);
					maj();
				}
			});
			boutonsSupprimer.add(btnSupprimer);
			btnSupprimer.setIcon(new ImageIcon(ChampListe.class.getResource("/img/close.png")));
			btnSupprimer.setOpaque(false);
			btnSupprimer.setContentAreaFilled(false);
			btnSupprimer.setBorderPainted(false);
			champPosition.put(btnSupprimer, "6, "+iRow);
			
			iRow+=2;
		}
		
		
		// These four specs are the gap and content rows for the radio headers and the labels.
		// Every pair is a gap then a default row, so appending them last still leaves gaps on odd
		// rows and content on even rows; with no entries the headers alone fill rows 2 and 4.
		listeRowSpec.add(FormSpecs.RELATED_GAP_ROWSPEC);
		listeRowSpec.add(FormSpecs.DEFAULT_ROWSPEC);
		listeRowSpec.add(FormSpecs.RELATED_GAP_ROWSPEC);
		listeRowSpec.add(FormSpecs.DEFAULT_ROWSPEC);
		panel_liste.setLayout(
				new FormLayout(new ColumnSpec[] {
				FormSpecs.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormSpecs.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,},
			listeRowSpec.toArray(new RowSpec[listeRowSpec.size()])));
		
		
		
		panel_liste.add(panelEnteteClef, "2, 2, fill, fill");
		
		panel_liste.add(panelEnteteValeur, "4, 2, fill, fill");
		
		panel_liste.add(lblClef, "2, 4");
		
		panel_liste.add(lblValeur, "4, 4");
		
		for (Map.Entry<Component, String> ent : champPosition.entrySet()) {
			panel_liste.add(ent.getKey(), ent.getValue());
		}
		// The refresh is skipped when GestionnaireCloud.gestionnaireCloud is set and
		// Developpeur.conf.forcerEditeurModeSimple is true; the panel contents change either way,
		// only the validate and repaint calls are left out.
		if(GestionnaireCloud.gestionnaireCloud == null || !Developpeur.conf.forcerEditeurModeSimple)
			synchronized(getTreeLock()) {
				validate();
				revalidate();
				repaint();
			}
	}
	
	/**
	 * Re-enables every row field, every button in boutonsSupprimer, Ajouter and all four radios;
	 * the NULL checkbox is never disabled, so it can always undo desactiverListe().
	 */
	void activerListe() {
		Iterator<ClefMap> it = champsListe.iterator();
		while(it.hasNext()) {
			ClefMap cleMap = it.next();
			cleMap.textClef.setEnabled(true);
			cleMap.textValeur.setEnabled(true);
		}
		Iterator<JButton> it2 = boutonsSupprimer.iterator();
		while(it2.hasNext()) {
			it2.next().setEnabled(true);
		}
		btnAjouter.setEnabled(true);
		rdbtnNombreClef.setEnabled(true);
		rdbtnNombreValeur.setEnabled(true);
		rdbtnTexteValeur.setEnabled(true);
		rdbtnTexteClef.setEnabled(true);
	}
	
	/**
	 * Mirror of activerListe(), called when NULL is checked or when set() reads null.
	 */
	void desactiverListe() {
		Iterator<ClefMap> it = champsListe.iterator();
		while(it.hasNext()) {
			ClefMap cleMap = it.next();
			cleMap.textClef.setEnabled(false);
			cleMap.textValeur.setEnabled(false);
		}
		Iterator<JButton> it2 = boutonsSupprimer.iterator();
		while(it2.hasNext()) {
			it2.next().setEnabled(false);
		}
		btnAjouter.setEnabled(false);
		rdbtnNombreClef.setEnabled(false);
		rdbtnNombreValeur.setEnabled(false);
		rdbtnTexteValeur.setEnabled(false);
		rdbtnTexteClef.setEnabled(false);
	}
	
	/**
	 * Parses a map literal of the form [k : v, k : v] (optionally followed by ';') or the word
	 * null, and rebuilds the rows from it. Both type radios start on Nombre and switch to Texte as
	 * soon as one quoted key or value is read, so a single quoted entry makes the whole column
	 * text. Entries parsed here are appended to the current champsListe, from which the initial
	 * row is dropped; only the null branch replaces it.
	 */
	void set(String code) {
		// Trimming lets both anchored patterns below accept surrounding whitespace.
		code = code.trim();
		champsListe.remove(cleMapInitial);
		rdbtnNombreClef.setSelected(true);
		rdbtnNombreValeur.setSelected(true);
		
		
		// This is an anchored match on the trimmed text, so only the word null itself (with an
		// optional ';') takes this branch.
		if (Fc.trouverTxtReturnNull("^(null)\\s*;?$", code, 1) != null) {
			// A new empty list replaces the old one, so every row, added or parsed, is gone after
			// the closing maj().
			champsListe = new ArrayList<ClefMap>();
			chkNull.setSelected(true);
			desactiverListe();
		} 
		else {
			// The brackets need at least one character between them, so [] matches nothing and
			// adds no entries; the output [  ] of getPourCode() for no rows does match, but yields
			// no entries because spaces outside quotes are skipped.
			Pattern p = new Pattern("^\\[(.+)\\]\\s*;?$");
			Matcher m = p.matcher(code);
			String interieur;
			if (m.find()) {
				interieur = m.group(1);
			
				
	
				// Holds a finished key until its value arrives; tokens alternate key, value, key,
				// and the ':' or ',' between them does not decide which is which.
				String cleTrouvee = null;
	
				
				if (interieur != null) {
					// Non-null while inside a quoted token, holding the quote character that
					// opened it, so the other quote kind is ordinary text inside it.
					String separateurChampActuel = null; 
					String entreeCourante = "";
					// Set by a backslash inside quotes so the next character is read as an escape.
					boolean echappement = false;
					
					for(int car=0; car < interieur.length(); ++car) {
						char caractere = interieur.charAt(car);
						
						if (separateurChampActuel != null) {
								// Inside quotes, an escaped backslash, an escaped opening quote
								// and escaped n, t and r give a backslash, the quote, a newline, a
								// tab and a carriage return.
								if (echappement && Character.compare(caractere, '\\') == 0) {
									entreeCourante += "\\";
									echappement = false;
								}
								else if (echappement && Character.compare(caractere, separateurChampActuel.charAt(0)) == 0) {
									entreeCourante += separateurChampActuel;
									echappement = false;
								}
								else if (echappement && Character.compare(caractere, 'n') == 0) {
									entreeCourante+="\n";
									echappement = false;
								} 
								else if (echappement && Character.compare(caractere, 't') == 0) {
									entreeCourante+="\t";
									echappement = false;
								} 
								else if (echappement && Character.compare(caractere, 'r') == 0) {
									entreeCourante+="\r";
									echappement = false;
								} 
								else if (Character.compare(caractere, '\\') == 0) 
									echappement = true;
								else if (Character.compare(caractere, separateurChampActuel.charAt(0)) == 0) {
									if (cleTrouvee == null) {
										cleTrouvee = entreeCourante;
										rdbtnTexteClef.setSelected(true);
									}
									else { // cleTrouvee n'est pas null donc il s'agit d'un valeur
										// Parsed rows get the same helper calls and letter-key
										// listeners as rows made by Ajouter, so they behave alike
										// once shown.
										ClefMap cleMap = new ClefMap();
										cleMap.textClef = new JTextField(cleTrouvee);
										cleMap.textValeur = new JTextField(entreeCourante);
										ChampsTexteNombre.ControlSPourEnregistrer(cleMap.textClef);
										ChampsTexteNombre.ControlSPourEnregistrer(cleMap.textValeur);
										Fc.creerMenuClicDroit(cleMap.textClef);
										Fc.creerMenuClicDroit(cleMap.textValeur);
										
										cleMap.textClef.addKeyListener(new KeyAdapter() {
											public void keyReleased(KeyEvent e) {
												if (Fc.trouverTxtReturnNull("([a-zA-Z]+)", String.valueOf(e.getKeyChar()), 1) != null)
													rdbtnTexteClef.setSelected(true);
											}
										});
										
										cleMap.textValeur.addKeyListener(new KeyAdapter() {
											public void keyReleased(KeyEvent e) {
												if (Fc.trouverTxtReturnNull("([a-zA-Z]+)", String.valueOf(e.getKeyChar()), 1) != null)
													rdbtnTexteValeur.setSelected(true);
											}
										});
										
										champsListe.add(cleMap);
										rdbtnTexteValeur.setSelected(true);
										cleTrouvee = null;
									}
									// Clearing the token here means the ':' or ',' after a quoted
									// token finds nothing collected and is ignored.
									entreeCourante = "";
									separateurChampActuel = null;
									echappement = false;
								}
								else {
									entreeCourante+=String.valueOf(caractere);
								}
						}
						else {
							// An opening quote discards any unquoted characters gathered before
							// it, so ab"c" yields c.
							if (Character.compare(caractere, '"') == 0 || Character.compare(caractere, '\'') == 0) {
								entreeCourante = "";
								separateurChampActuel = String.valueOf(caractere);
								echappement = false;
							} 
							else if (Character.compare(caractere, ' ') == 0  || Character.compare(caractere, '\n') == 0 || Character.compare(caractere, '\t') == 0 || Character.compare(caractere, '\r') == 0) {
								// on ne fait rien car il s'agit d'espaces hors des chaines de caractères
							}
							else if ((Character.compare(caractere, ',') == 0 || Character.compare(caractere, ':') == 0) && separateurChampActuel == null && !entreeCourante.equals("")) {
								// An unquoted token ends at ',' or ':' only when it has text;
								// whitespace outside quotes is dropped, so 1 2 reads as 12.
								if (cleTrouvee == null) 
									cleTrouvee = entreeCourante;
								else { // cleTrouvee n'est pas null donc il s'agit d'un valeur
									ClefMap cleMap = new ClefMap();
									cleMap.textClef = new JTextField(cleTrouvee);
									cleMap.textValeur = new JTextField(entreeCourante);
									ChampsTexteNombre.ControlSPourEnregistrer(cleMap.textClef);
									ChampsTexteNombre.ControlSPourEnregistrer(cleMap.textValeur);
									Fc.creerMenuClicDroit(cleMap.textClef);
									Fc.creerMenuClicDroit(cleMap.textValeur);
									
									cleMap.textClef.addKeyListener(new KeyAdapter() {
										public void keyReleased(KeyEvent e) {
											if (Fc.trouverTxtReturnNull("([a-zA-Z]+)", String.valueOf(e.getKeyChar()), 1) != null)
												rdbtnTexteClef.setSelected(true);
										}
									});
									
									cleMap.textValeur.addKeyListener(new KeyAdapter() {
										public void keyReleased(KeyEvent e) {
											if (Fc.trouverTxtReturnNull("([a-zA-Z]+)", String.valueOf(e.getKeyChar()), 1) != null)
												rdbtnTexteValeur.setSelected(true);
										}
									});
									
									champsListe.add(cleMap);
									cleTrouvee = null;
								}
								entreeCourante = "";
								// normalement pas besoin de remettre la variable "separateurChampActuel" à null sans cela on aurait pas rentrer dans cette condition.
								echappement = false;
							}
							else if (Character.compare(caractere, ',') != 0 && Character.compare(caractere, ':') != 0) {
								entreeCourante+=String.valueOf(caractere);
							}
						}
					}
					// The final unquoted value has no separator after it, so it is flushed after
					// the loop. Example: ["a" : 1, 'b' : 2] gives key a (key column Texte), value
					// 1 at the comma, key b, then value 2 here, and the value column stays Nombre.
					// A key with no value, as in [1 : 2, 3], is dropped.
					if (!entreeCourante.equals("") && cleTrouvee != null) {
						ClefMap cleMap = new ClefMap();
						cleMap.textClef = new JTextField(cleTrouvee);
						cleMap.textValeur = new JTextField(entreeCourante);
						ChampsTexteNombre.ControlSPourEnregistrer(cleMap.textClef);
						ChampsTexteNombre.ControlSPourEnregistrer(cleMap.textValeur);
						Fc.creerMenuClicDroit(cleMap.textClef);
						Fc.creerMenuClicDroit(cleMap.textValeur);
						
						cleMap.textClef.addKeyListener(new KeyAdapter() {
							public void keyReleased(KeyEvent e) {
								if (Fc.trouverTxtReturnNull("([a-zA-Z]+)", String.valueOf(e.getKeyChar()), 1) != null)
									rdbtnTexteClef.setSelected(true);
							}
						});
						
						cleMap.textValeur.addKeyListener(new KeyAdapter() {
							public void keyReleased(KeyEvent e) {
								if (Fc.trouverTxtReturnNull("([a-zA-Z]+)", String.valueOf(e.getKeyChar()), 1) != null)
									rdbtnTexteValeur.setSelected(true);
							}
						});
						
						champsListe.add(cleMap);
						cleTrouvee = null;
					}
				}
			}
		}
		// maj() runs on every path, including text that matched neither pattern, so the initial
		// row removed above leaves the panel too.
		maj();
	}
	
	/**
	 * Builds the literal from the rows in list order: a Nombre column takes the trimmed text and
	 * skips the whole row if it is blank, while any other column passes the untrimmed text through
	 * ChampsTexteNombre.stringToCode. Rows (1, 5) and (2, blank) with both columns on Nombre give
	 * [ 1 : 5 ], and no rows give [  ].
	 */
	String getPourCode() {		
		if (chkNull.isSelected())
			return "null";
		ArrayList<String> retour = new ArrayList<String>();
		Iterator<ClefMap> it = champsListe.iterator();
		while (it.hasNext()) {
			ClefMap cleMap = it.next();
			String retourEntree = "";
			if (rdbtnNombreClef.isSelected()) {
				if (cleMap.textClef.getText().trim().equals(""))
					continue;
				else 
					retourEntree = cleMap.textClef.getText().trim();
			}
			else
				retourEntree = ChampsTexteNombre.stringToCode(cleMap.textClef.getText());
			
			retourEntree+=" : ";
			
			
			// Skipping here also discards the key text already built for this row.
			if (rdbtnNombreValeur.isSelected()){
				if (cleMap.textValeur.getText().trim().equals(""))
					continue;
				else
					retourEntree += cleMap.textValeur.getText().trim();
			}
			else
				retourEntree+=ChampsTexteNombre.stringToCode(cleMap.textValeur.getText());
			
			retour.add(retourEntree);
		}
		return"[ "+String.join(", ", retour)+" ]";
	}
	
	
}

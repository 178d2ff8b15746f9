/*
 * A Swing editor for one list value, which is either NULL, a list of numbers or a list of text
 * items, and which reads and writes it as a bracketed literal. set parses a literal into
 * JTextFields held in champsListe, and maj rebuilds the visible grid from that list, giving each
 * field its own delete button. getPourCode turns the fields back into a literal according to the
 * selected radio button. champsListe is the model that set, the add button, the delete buttons and
 * getPourCode all share, and any change to it reaches the screen only through maj.
 */
package main;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import jregex.Matcher;
import jregex.Pattern;

class ChampListe extends JPanel {
	private JRadioButton rdbtnTexte;
	private JRadioButton rdbtnNombre;
	private JRadioButton rdbtnNull;
	private JButton btnNewButton;
	private JPanel panel_liste;
	/**
	 * Field order here is the order of the rows on screen and of the items in getPourCode's
	 * output.
	 */
	ArrayList<JTextField> champsListe = new ArrayList<JTextField>();

	public ChampListe() {
		setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();
		add(panel, BorderLayout.SOUTH);

		setBorder(BorderFactory.createLineBorder(Color.GRAY));

		ButtonGroup groupeRadio = new ButtonGroup();
		rdbtnTexte = new JRadioButton(Tr.t("Texte"));
		rdbtnTexte.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnNewButton.setEnabled(true);
				activerListe();
			}
		});
		panel.add(rdbtnTexte);
		rdbtnNombre = new JRadioButton(Tr.t("Nombre"));
		rdbtnNombre.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnNewButton.setEnabled(true);
				activerListe();
			}
		});
		panel.add(rdbtnNombre);
		rdbtnNull = new JRadioButton("NULL");
		rdbtnNull.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// NULL mode disables the add button and every field and delete button, while the
				// other two modes enable them again.
				btnNewButton.setEnabled(false);
				desactiverListe();
			}
		});
		panel.add(rdbtnNull);
		// The group keeps at most one mode selected, but none is selected until set or a user
		// click picks one.
		groupeRadio.add(rdbtnNombre);
		groupeRadio.add(rdbtnTexte);
		groupeRadio.add(rdbtnNull);

		JPanel panel_1 = new JPanel();
		add(panel_1, BorderLayout.CENTER);
		panel_1.setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		panel_1.add(scrollPane, BorderLayout.CENTER);

		panel_liste = new JPanel();
		scrollPane.setViewportView(panel_liste);
		panel_liste.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent event) {
				JScrollBar b = scrollPane.getVerticalScrollBar();
				int i = event.getWheelRotation();

				if (b != null) {
					// The step scales with the rotation count i and a tenth of the block
					// increment, and the double sum is truncated by the int cast.
					b.setValue((int) (b.getValue() + b.getBlockIncrement(i) * i * 0.1
							- b.getBlockIncrement() * 2 * i * 0.1));// 0.1
																	// :
																	// facteur
				}
			}
		});
		// Column 2 grows to hold the field and column 4 holds the delete button, and each entry
		// uses a gap row plus a content row, so the first entry sits in row 2.
		panel_liste.setLayout(new FormLayout(
				new ColumnSpec[] { FormSpecs.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow"),
						FormSpecs.RELATED_GAP_COLSPEC, FormSpecs.DEFAULT_COLSPEC, },
				new RowSpec[] { FormSpecs.RELATED_GAP_ROWSPEC, FormSpecs.DEFAULT_ROWSPEC, }));

		// This starting field is placed on the panel but never added to champsListe, so the first
		// maj drops it and getPourCode never reads it.
		JTextField textField = new JTextField();
		ChampsTexteNombre.ControlSPourEnregistrer(textField);
		panel_liste.add(textField, "2, 2, fill, default");
		textField.setColumns(10);
		Fc.creerMenuClicDroit(textField);

		JButton btnNewButton_1 = new JButton("");
		btnNewButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				champsListe.remove(textField);
				maj();
			}
		});
		btnNewButton_1.setIcon(new ImageIcon(ChampListe.class.getResource("/img/close.png")));
		btnNewButton_1.setOpaque(false);
		btnNewButton_1.setContentAreaFilled(false);
		btnNewButton_1.setBorderPainted(false);
		panel_liste.add(btnNewButton_1, "4, 2");

		btnNewButton = new JButton(Tr.t("Ajouter"));
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JTextField champ = new JTextField();
				ChampsTexteNombre.ControlSPourEnregistrer(champ);
				Fc.creerMenuClicDroit(champ);
				champ.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						// A released key that matches an ASCII letter switches the list to text
						// mode.
						if (Fc.trouverTxtReturnNull("([a-zA-Z]+)", String.valueOf(e.getKeyChar()), 1) != null) {
							rdbtnTexte.setSelected(true);
						}
					}
				});
				champsListe.add(champ);
				// The new empty field appears only after maj rebuilds the grid.
				maj();
			}
		});
		btnNewButton.setIcon(new ImageIcon(ChampListe.class.getResource("/img/plus.png")));
		panel_1.add(btnNewButton, BorderLayout.SOUTH);
	}

	/**
	 * Next content row for maj, which starts at 2 and advances by 2 per entry to skip each gap
	 * row.
	 */
	int iRow = 2;
	/**
	 * Holds delete buttons so that activerListe and desactiverListe can toggle them along with the
	 * fields.
	 */
	ArrayList<JButton> boutonsSupprimer = new ArrayList<JButton>();

	/**
	 * Rebuilds the grid from champsListe: for 3 fields it builds 6 row specs and puts the fields
	 * in rows 2, 4 and 6 of column 2, with their buttons in column 4, and an empty list gives a
	 * layout with no rows.
	 */
	void maj() {
		panel_liste.removeAll();
		iRow = 2;

		ArrayList<RowSpec> listeRowSpec = new ArrayList<RowSpec>();

		// Each component carries its own cell constraint, so the order in which the HashMap is
		// iterated does not affect placement.
		HashMap<Component, String> champPosition = new HashMap<Component, String>();
		for (Iterator<JTextField> it = champsListe.iterator(); it.hasNext();) {
			listeRowSpec.add(FormSpecs.RELATED_GAP_ROWSPEC);
			listeRowSpec.add(FormSpecs.DEFAULT_ROWSPEC);

			JTextField textField = it.next();
			champPosition.put(textField, "2, " + iRow + ", fill, default");

			textField.setColumns(10);

			JButton btnNewButton_1 = new JButton("");
			btnNewButton_1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					champsListe.remove(textField);
					maj();
				}
			});
			boutonsSupprimer.add(btnNewButton_1);
			btnNewButton_1.setIcon(new ImageIcon(ChampListe.class.getResource("/img/close.png")));
			btnNewButton_1.setOpaque(false);
			btnNewButton_1.setContentAreaFilled(false);
			btnNewButton_1.setBorderPainted(false);
			champPosition.put(btnNewButton_1, "4, " + iRow);
			iRow += 2;
		}

		panel_liste.setLayout(new FormLayout(
				new ColumnSpec[] { FormSpecs.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow"),
						FormSpecs.RELATED_GAP_COLSPEC, FormSpecs.DEFAULT_COLSPEC, },
				listeRowSpec.toArray(new RowSpec[listeRowSpec.size()])));

		for (Map.Entry<Component, String> entry : champPosition.entrySet()) {
			panel_liste.add(entry.getKey(), entry.getValue());
		}

		// Revalidation and repainting are skipped only when a cloud manager exists and the simple
		// editor mode is forced.
		if (GestionnaireCloud.gestionnaireCloud == null || !Developpeur.conf.forcerEditeurModeSimple) {
			synchronized (getTreeLock()) {
				this.validate();
				this.revalidate();
				repaint();
			}
		}
	}

	void activerListe() {
		for (Iterator<JTextField> it = champsListe.iterator(); it.hasNext();) {
			it.next().setEnabled(true);
		}
		for (Iterator<JButton> itBoutons = boutonsSupprimer.iterator(); itBoutons.hasNext();) {
			itBoutons.next().setEnabled(true);
		}
	}

	void desactiverListe() {
		for (Iterator<JTextField> it = champsListe.iterator(); it.hasNext();) {
			it.next().setEnabled(false);
		}
		for (Iterator<JButton> itBoutons = boutonsSupprimer.iterator(); itBoutons.hasNext();) {
			itBoutons.next().setEnabled(false);
		}
	}

	/**
	 * Starts in number mode, and only a closing quote switches to text mode, so [1, 2] stays
	 * numeric while ['a'] becomes text. A string that is neither null nor matches the bracket
	 * pattern leaves champsListe untouched.
	 */
	void set(String code) {
		code = code.trim();
		this.rdbtnNombre.setSelected(true);
		if (code.equalsIgnoreCase("null")) {
			champsListe = new ArrayList<JTextField>();

			this.rdbtnNull.setSelected(true);
		} else {
			// The whole trimmed string must be [ followed by at least one character and ], with an
			// optional trailing semicolon.
			Pattern pattern = new Pattern("^\\[(.+)\\]\\s*;?$");

			Matcher matcher = pattern.matcher(code);
			if (matcher.find()) {
				champsListe = new ArrayList<JTextField>();
				String interieur = matcher.group(1);

				if (interieur != null) {
					// Holds the opening quote character while the loop is inside a quoted item,
					// and is null otherwise.
					String separateurChampActuel = null;
					boolean echappement = false;
					String entreeCourante = "";

					for (int car = 0; car < interieur.length(); ++car) {
						char caractere = interieur.charAt(car);

						if (separateurChampActuel != null) {
							// After a backslash, a second backslash, the current quote, n, t or r
							// adds the matching character.
							if (echappement && Character.compare(caractere, '\\') == 0) {
								entreeCourante += "\\";
								echappement = false;
								continue;
							} else if (echappement
									&& Character.compare(caractere, separateurChampActuel.charAt(0)) == 0) {
								entreeCourante += separateurChampActuel;
								echappement = false;
								continue;
							} else if (echappement && Character.compare(caractere, 'n') == 0) {
								entreeCourante += "\n";
								echappement = false;
								continue;
							} else if (echappement && Character.compare(caractere, 't') == 0) {
								entreeCourante += "\t";
								echappement = false;
								continue;
							} else if (echappement && Character.compare(caractere, 'r') == 0) {
								entreeCourante += "\r";
								echappement = false;
								continue;
							} else if (Character.compare(caractere, '\\') == 0) {
								echappement = true;
								continue;
							} else if (Character.compare(caractere, separateurChampActuel.charAt(0)) == 0) {
								JTextField champ = new JTextField(entreeCourante);
								ChampsTexteNombre.ControlSPourEnregistrer(champ);
								Fc.creerMenuClicDroit(champ);
								champ.addKeyListener(new KeyAdapter() {
									public void keyReleased(KeyEvent e) {
										if (Fc.trouverTxtReturnNull("([a-zA-Z]+)", String.valueOf(e.getKeyChar()),
												1) != null) {
											rdbtnTexte.setSelected(true);
										}
									}
								});

								champsListe.add(champ);
								this.rdbtnTexte.setSelected(true);
								entreeCourante = "";
								separateurChampActuel = null;
								echappement = false;
								continue;
							} else {
								entreeCourante += String.valueOf(caractere);
							}
						} else {
							// Outside quotes, either quote character starts a new item and
							// discards any bare text gathered so far.
							if (Character.compare(caractere, '"') == 0 || Character.compare(caractere, '\'') == 0) {
								entreeCourante = "";
								separateurChampActuel = String.valueOf(caractere);
								echappement = false;
								continue;
							}

							// Whitespace outside quotes is dropped, so bare 1 2 reads as 12.
							if (Character.compare(caractere, ' ') == 0 || Character.compare(caractere, '\n') == 0
									|| Character.compare(caractere, '\t') == 0
									|| Character.compare(caractere, '\r') == 0) {
								continue;
							}

							// A comma closes only non-empty bare text. Otherwise it is added to
							// entreeCourante, so in ['a', "b"] the comma after a is cleared by the
							// quote before b, which gives the fields a and b.
							if (Character.compare(caractere, ',') == 0 && separateurChampActuel == null
									&& !entreeCourante.equals("")) {
								JTextField champ = new JTextField(entreeCourante);
								ChampsTexteNombre.ControlSPourEnregistrer(champ);
								Fc.creerMenuClicDroit(champ);
								champ.addKeyListener(new KeyAdapter() {
									public void keyReleased(KeyEvent e) {
										if (Fc.trouverTxtReturnNull("([a-zA-Z]+)", String.valueOf(e.getKeyChar()),
												1) != null) {
											rdbtnTexte.setSelected(true);
										}
									}
								});

								champsListe.add(champ);
								entreeCourante = "";
								echappement = false;
								continue;
							}

							entreeCourante += String.valueOf(caractere);
						}
					}

					// Keeps the last bare item, which has no trailing comma, such as the 2 in [1,
					// 2], and also the text of a quoted item whose closing quote is missing.
					if (!entreeCourante.equals("")) {
						JTextField champ = new JTextField(entreeCourante);
						ChampsTexteNombre.ControlSPourEnregistrer(champ);
						Fc.creerMenuClicDroit(champ);
						champ.addKeyListener(new KeyAdapter() {
							public void keyReleased(KeyEvent e) {
								if (Fc.trouverTxtReturnNull("([a-zA-Z]+)", String.valueOf(e.getKeyChar()), 1) != null) {
									rdbtnTexte.setSelected(true);
								}
							}
						});

						champsListe.add(champ);
					}
				}
			}
		}

		maj();
	}

	/**
	 * In number mode it trims each field and skips blank ones, so the fields "1", " 2 " and ""
	 * give [ 1, 2 ]. In text mode every field, even an empty one, goes through
	 * ChampsTexteNombre.stringToCode.
	 */
	String getPourCode() {
		if (rdbtnNull.isSelected()) {
			return "null";
		}

		ArrayList<String> retour = new ArrayList<String>();
		for (Iterator<JTextField> it = champsListe.iterator(); it.hasNext();) {
			JTextField champ = it.next();

			if (rdbtnNombre.isSelected() && champ.getText().trim().equals("")) {
				continue;
			}

			if (rdbtnNombre.isSelected()) {
				retour.add(champ.getText().trim());
			} else {
				retour.add(ChampsTexteNombre.stringToCode(champ.getText()));
			}
		}

		// An empty list gives [  ] with two spaces between the brackets.
		return "[ " + String.join(", ", retour) + " ]";
	}
}

package main;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import jregex.Matcher;
import jregex.Pattern;

public class Developpeur extends JFrame {
	
	static Developpeur developpeur = null;
	
	ArrayList<RowSpec> assistantRowSpecs = new ArrayList<RowSpec>();
	
	boolean isAssistantGere = false;
	
	HashMap<Object, String> champ2ligne = new HashMap<>();
	HashMap<Component, String> champ2position = new HashMap<>();
	HashMap<String, Component> id2element = new HashMap<>();
	
	int iAssistantRow = 2;
	
void repererVariablesAssistant(String typeScript, final String code) {
			
			if (code == null) return;
			
			Pattern p;
			Matcher m;
			String[] listeLignes = code.split("\n");
			
			//Gestion du mode multi-ligne pour pouvoir n'éditer qu'une zone limitée
			Integer iPremiereLigneCode = null;
			StringBuilder codeCourant = null;
			String labelCode = null;
			String idCode = null;
			
			for (int iLigne = 0; iLigne < listeLignes.length; iLigne++) {
				final String line = listeLignes[iLigne];
				if (line.contains("//WIZ_VARIABLE"))
				{
					String label = "";
					String valeurAtraiter = "";
					String options = "";
					p = new Pattern("^(.*?)([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_VARIABLE(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						if (!m.group(1).contains("//")) {
							label = m.group(2);
							valeurAtraiter = m.group(3);
							options = m.group(4);
							
							valeurAtraiter = valeurAtraiter.trim();
							valeurAtraiter = valeurAtraiter.replaceFirst(";$", "").trim();
							String valeurDansString;
							String separateurChamp = "\"";
							valeurDansString = Fc.trouverTxtReturnNull("^\"(.*)\"$", valeurAtraiter,1);
							if (valeurDansString == null) {
								valeurDansString = Fc.trouverTxtReturnNull("^'(.*)'$", valeurAtraiter,1);
								separateurChamp = "'";
							}
							
							String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", options, 1);
							if (labelOption != null) label = labelOption;
							label = label.trim();
							String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", options, 1); 
							
							Component champ = null;
							boolean isBool = false;
							
							if ((valeurDansString != null) && (options.contains("#css")||options.contains("#regex"))) {
								champ = new ChampsSelecteur(options.contains("#css")?"CSS":"REGEX", valeurDansString,developpeur, separateurChamp);
							}
							else if (valeurDansString != null) {
								champ = new ChampsTexteNombre(valeurDansString, separateurChamp);
								((ChampsTexteNombre)champ).cbxTexte.setSelected(true);
							}
							else if (valeurAtraiter.equalsIgnoreCase("null")) {
								champ = new ChampsTexteNombre(null, null);
							}
							else if (Fc.trouverTxtReturnNull("^([0-9.]+)$", valeurAtraiter,1) != null) {
								champ = new ChampsTexteNombre(valeurAtraiter,null);
								((ChampsTexteNombre)champ).cbxNombre.setSelected(true);
							}
							else if (valeurAtraiter.equals("true") || valeurAtraiter.equals("false")) {			
								assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
								assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
								final JCheckBox chckbxNewCheckBox = new JCheckBox("<html>"+label+"</html>");
								valeurAtraiter = valeurAtraiter.trim();
								if (SimpleCrawler.isTrue(valeurAtraiter)) chckbxNewCheckBox.setSelected(true); else chckbxNewCheckBox.setSelected(false);
								String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", options, 1);
								if (codeExecutable != null) {
									final JCheckBox champF = chckbxNewCheckBox;
									new Thread() {
										public void run() {
											Object[] sortie = executerCodeCommentaire(codeExecutable, champF, false);
											if (sortie != null && sortie[0] != null)
												champF.setText(sortie[0].toString());
											if (sortie != null && sortie[1] != null)
												ajouterOnClick(champF, sortie[1]);
											if (sortie != null && sortie[2] != null)
												ajouterOnKey(champF, sortie[2]);
 										}
									}.start();
								}
								String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", options, 1);
								if (codeExecutablePlus != null) {
									final JCheckBox champF = chckbxNewCheckBox;
									new Thread() {
										public void run() {
											Object[] sortie = executerCodeCommentaire(codeExecutablePlus, champF, true);
											if (sortie != null && sortie[0] != null)
												champF.setText(sortie[0].toString());
											if (sortie != null && sortie[1] != null)
												ajouterOnClick(champF, sortie[1]);
											if (sortie != null && sortie[2] != null)
												ajouterOnKey(champF, sortie[2]);
 										}
									}.start();
								}

								champ2position.put(chckbxNewCheckBox, "4, "+iAssistantRow+", left, default");
								isAssistantGere = true;	
								synchronized (champ2ligne) {
									champ2ligne.put(chckbxNewCheckBox, typeScript+"_"+iLigne);
								}
								if (id != null)
								    id2element.put("element_"+id.trim(), chckbxNewCheckBox);
								
								iAssistantRow += 2;
								isBool = true;
							}
							else {
								champ = new ChampsTexteNombre(valeurAtraiter,null);
							}
							if (!isBool) {
								String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", options, 1);
								String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", options, 1);
								if (champ instanceof ChampsTexteNombre) {
									if (Fc.trouverTxtReturnNull("(#number)", options,1)!=null) ((ChampsTexteNombre)champ).cbxNombre.setSelected(true);
									if (Fc.trouverTxtReturnNull("(#text)", options,1)!=null) ((ChampsTexteNombre)champ).cbxTexte.setSelected(true);
									if (valeurAtraiter.equalsIgnoreCase("null")) {
										((ChampsTexteNombre)champ).cbxNull.setSelected(true);
									}
									if (codeExecutable != null)
									{
										final ChampsTexteNombre champF = (ChampsTexteNombre)champ;
										champF.lblChargement.show();
										new Thread() {
											public void run() {
												Object[] sortie = executerCodeCommentaire(codeExecutable, champF, false);
												if (sortie != null && sortie[0] != null)
													champF.setSelectModelTentative(sortie[0]);
												if (sortie != null && sortie[1] != null)
													ajouterOnClick(champF, sortie[1]);
												if (sortie != null && sortie[2] != null)
													ajouterOnKey(champF, sortie[2]);
												champF.lblChargement.hide();
											}
										}.start();
									}
									if (codeExecutablePlus != null)
									{
										final ChampsTexteNombre champF = (ChampsTexteNombre)champ;
										champF.lblChargement.show();
										new Thread() {
											public void run() {
												Object[] sortie = executerCodeCommentaire(codeExecutablePlus, champF, true);
												if (sortie != null && sortie[0] != null)
													champF.setSelectModelTentative(sortie[0]);
												if (sortie != null && sortie[1] != null)
													ajouterOnClick(champF, sortie[1]);
												if (sortie != null && sortie[2] != null)
													ajouterOnKey(champF, sortie[2]);
												champF.lblChargement.hide();
											}
										}.start();
									}
								}
								else if (champ instanceof ChampsSelecteur) {
									if (codeExecutable != null)
									{
										final ChampsSelecteur champF = (ChampsSelecteur)champ;
										new Thread() {
											public void run() {
												Object[] sortie = executerCodeCommentaire(codeExecutable, champF, false);
												if (sortie != null && sortie[0] != null)
													champF.setText(sortie[0].toString(), false);
												if (sortie != null && sortie[1] != null)
													ajouterOnClick(champF, sortie[1]);
												if (sortie != null && sortie[2] != null)
													ajouterOnKey(champF, sortie[2]);
											}
										}.start();
									}
									if (codeExecutablePlus != null)
									{
										final ChampsSelecteur champF = (ChampsSelecteur)champ;
										new Thread() {
											public void run() {
												Object[] sortie = executerCodeCommentaire(codeExecutablePlus, champF, true);
												if (sortie != null && sortie[0] != null)
													champF.setText(sortie[0].toString(), false);
												if (sortie != null && sortie[1] != null)
													ajouterOnClick(champF, sortie[1]);
												if (sortie != null && sortie[2] != null)
													ajouterOnKey(champF, sortie[2]);
											}
										}.start();
									}
								}
								
								assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
								assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
								JLabelMultilignes lbl = new JLabelMultilignes(label+" : ");
								champ2position.put(lbl, "2, "+iAssistantRow+", right, default");
								champ2position.put(champ, "4, "+iAssistantRow+", fill, default");
								isAssistantGere = true;
								synchronized (champ2ligne) {
									champ2ligne.put(champ, typeScript+"_"+iLigne);
								}
								if (id != null) {
									id2element.put("label_"+id.trim(), lbl);
									id2element.put("element_"+id.trim(), champ);
								}		
								iAssistantRow += 2;
							}
						}
					}
				}
				else if (line.contains("//WIZ_LIST")) {
					String label = "";
					String valeurAtraiter = "";
					String options = "";
					p = new Pattern("^(.*?)([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_LIST(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						if (!m.group(1).contains("//")) {
							label = m.group(2);
							valeurAtraiter = m.group(3);
							options = m.group(4);
							
							String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", options, 1);
							if (labelOption != null) label = labelOption;
							label = label.trim();
							String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", options, 1);
							
							assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
							assistantRowSpecs.add(RowSpec.decode("150dlu"));			
							ChampListe champ = new ChampListe();
							champ.set(valeurAtraiter);
		
							JLabelMultilignes lbl = new JLabelMultilignes(label+" : ");
							champ2position.put(lbl, "2, "+iAssistantRow+", right, default");
							champ2position.put(champ, "4, "+iAssistantRow+", fill, fill");
							isAssistantGere = true;
							synchronized (champ2ligne) {
								champ2ligne.put(champ, typeScript+"_"+iLigne);
							}
							if (id != null) {
							    id2element.put("label_"+id.trim(), lbl);
							    id2element.put("element_"+id.trim(), champ);
							}							
							
						    iAssistantRow += 2;
						}
					}
				}
				else if (line.contains("//WIZ_MAP")) {
					String label = "";
					String valeurAtraiter = "";
					String options = "";
					p = new Pattern("^(.*?)([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_MAP(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						if (!m.group(1).contains("//")) {
							label = m.group(2);
							valeurAtraiter = m.group(3);
							options = m.group(4);
							
							String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", options, 1);
							if (labelOption != null) label = labelOption;
							
							String labelCle = null;
							String labelValeur = null;
							String labelCleOption = Fc.trouverTxtReturnNull("#keyName:(.*?)(( #)|$)", options, 1);
							if (labelCleOption != null) labelCle = labelCleOption;
							String labelValeurOption = Fc.trouverTxtReturnNull("#valueName:(.*?)(( #)|$)", options, 1);
							if (labelValeurOption != null) labelValeur = labelValeurOption;
							
							label = label.trim();
							String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", options, 1);
							
							assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
							assistantRowSpecs.add(RowSpec.decode("150dlu"));			
							ChampMap champ = new ChampMap(labelCle, labelValeur);
							champ.set(valeurAtraiter);
		
							JLabelMultilignes lbl = new JLabelMultilignes(label+" : ");
							champ2position.put(lbl, "2, "+iAssistantRow+", right, default");
							champ2position.put(champ, "4, "+iAssistantRow+", fill, fill");
							isAssistantGere = true;
							synchronized (champ2ligne) {
								champ2ligne.put(champ, typeScript+"_"+iLigne);
							}
							if (id != null) {
							    id2element.put("label_"+id.trim(), lbl);
							    id2element.put("element_"+id.trim(), champ);
							}							
							
						    iAssistantRow += 2;
							
						}
					}
				}
				else if (line.contains("//WIZ_BOOL")) {
					String label = "";
					String valeurAtraiter = "";
					String options = "";
					p = new Pattern("^(.*?)([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_BOOL(EAN)?(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						if (!m.group(1).contains("//")) {
							label = m.group(2);
							valeurAtraiter = m.group(3);
							options = m.group(5);
							String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", options, 1);
							if (labelOption != null) label = labelOption;
							label = label.trim();
							String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", options, 1);
						
							assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
							assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
							final JCheckBox chckbxNewCheckBox = new JCheckBox("<html>"+label+"</html>");
							String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", options, 1);
							if (codeExecutable != null) {
								final JCheckBox champF = chckbxNewCheckBox;
								new Thread() {
									public void run() {
										Object[] sortie = executerCodeCommentaire(codeExecutable, champF, false);
										if (sortie != null && sortie[0] != null)
											champF.setText(sortie[0].toString());
										if (sortie != null && sortie[1] != null)
											ajouterOnClick(champF, sortie[1]);
										if (sortie != null && sortie[2] != null)
											ajouterOnKey(champF, sortie[2]);
 									}
								}.start();
							}
							String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", options, 1);
							if (codeExecutablePlus != null) {
								final JCheckBox champF = chckbxNewCheckBox;
								new Thread() {
									public void run() {
										Object[] sortie = executerCodeCommentaire(codeExecutablePlus, champF, true);
										if (sortie != null && sortie[0] != null)
											champF.setText(sortie[0].toString());
										if (sortie != null && sortie[1] != null)
											ajouterOnClick(champF, sortie[1]);
										if (sortie != null && sortie[2] != null)
											ajouterOnKey(champF, sortie[2]);
 									}
								}.start();
							}

							valeurAtraiter = valeurAtraiter.trim();
							valeurAtraiter = valeurAtraiter.replaceFirst(";$", "").trim();
							if (SimpleCrawler.isTrue(valeurAtraiter)) chckbxNewCheckBox.setSelected(true); else chckbxNewCheckBox.setSelected(false);

							champ2position.put(chckbxNewCheckBox, "4, "+iAssistantRow+", left, default");
							isAssistantGere = true;
							synchronized (champ2ligne) {
								champ2ligne.put(chckbxNewCheckBox, typeScript+"_"+iLigne);
							}		
							if (id != null)
							    id2element.put("element_"+id.trim(), chckbxNewCheckBox);
						
 							iAssistantRow += 2;
						}
					}
				
				}
				else if (line.contains("//WIZ_TEXT")) {
					String label = "";
					String valeurAtraiter = "";
					String options = "";
					p = new Pattern("^(.*?)([a-z0-9A-Z_]+)\\s*=\\s*\"(.*?)\"\\s*;?\\s*//WIZ_TEXT(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						if (!m.group(1).contains("//")) {
							label = m.group(2);
							valeurAtraiter = ChampsTexteNombre.code2TextePourChamp(m.group(3));
							options = m.group(4);
							
							String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", options, 1);
							if (labelOption != null) label = labelOption;
							label = label.trim();
							String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", options, 1);
							
							assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
							assistantRowSpecs.add(RowSpec.decode("50dlu"));					
							JScrollPane scrollPane_4 = new JScrollPane();
	
							final JTextArea textArea = new JTextArea();
							textArea.setText(valeurAtraiter);
							scrollPane_4.setViewportView(textArea);
							String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", options, 1);
							if (codeExecutable != null) {
								final JTextArea champF = textArea;
								new Thread() {
									public void run() {
										Object[] sortie = executerCodeCommentaire(codeExecutable, champF, false);
										if (sortie != null && sortie[0] != null)
											champF.setText(sortie[0].toString());
 									}
								}.start();
							}
							String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", options, 1);
							if (codeExecutablePlus != null) {
								final JTextArea champF = textArea;
								new Thread() {
									public void run() {
										Object[] sortie = executerCodeCommentaire(codeExecutablePlus, champF, true);
										if (sortie != null && sortie[0] != null)
											champF.setText(sortie[0].toString());
 									}
								}.start();
							}
							

							JLabelMultilignes lbl = new JLabelMultilignes(label+" : ");
							champ2position.put(lbl, "2, "+iAssistantRow+", right, default");
							champ2position.put(scrollPane_4, "4, "+iAssistantRow+", fill, fill");
							isAssistantGere = true;
							synchronized (champ2ligne) {
								champ2ligne.put(textArea, typeScript+"_"+iLigne);
							}						
							if (id != null) {
								id2element.put("label_"+id.trim(), lbl);
								id2element.put("element_"+id.trim(), scrollPane_4);
							}							
							
 							iAssistantRow += 2;
						}
					}
				}
				else if (line.contains("//WIZ_CODE")) {
					String options = "";					
					p = new Pattern("//WIZ_CODE(.*)<\\s*$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						options = m.group(1);
						String label = Tr.t("Code");
						String id = null;
						String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", options, 1);
						if (labelOption != null) label = labelOption;
						label = label.trim();
						id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", options, 1);						
					
						labelCode = label;
						idCode = id;
						iPremiereLigneCode = iLigne;
						codeCourant = new StringBuilder();
					}
				}
				else if ((iPremiereLigneCode != null) && Fc.trouverTxtReturnNull("^(.*)//\\s*>\\s*WIZ_CODE",line,1) != null) {
					String codeDevant = Fc.trouverTxtReturnNull("^(.*)//\\s*>\\s*WIZ_CODE",line,1);
					assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
					assistantRowSpecs.add(RowSpec.decode("100dlu"));					
					Editeur edit = new Editeur(this, GestionnaireCloud.gestionnaireCloud != null);
					edit.setText(codeCourant.toString()+codeDevant);
					edit.setPreferredSize(new Dimension(500, 100));		
					JLabelMultilignes lbl = new JLabelMultilignes(labelCode+" : ");
					champ2position.put(lbl, "2, "+iAssistantRow+", right, default");
					champ2position.put(edit, "4, "+iAssistantRow+", default, fill");
					isAssistantGere = true;
					synchronized (champ2ligne) {
						champ2ligne.put(edit, typeScript+"_"+iPremiereLigneCode+"_"+iLigne);
					}
					if (idCode != null) {
					    id2element.put("label_"+idCode.trim(), lbl);
					    id2element.put("element_"+idCode.trim(), edit);
					}							
					
					iAssistantRow += 2;						
					labelCode = null;
					iPremiereLigneCode = null;
					codeCourant = null;
				}
				else if (line.contains("//WIZ_TITLE")) {
					p = new Pattern("//WIZ_TITLE(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						String label = m.group(1);
						String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", label, 1);
						String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", label, 1);						
						String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", label, 1);
						String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", label, 1);
						if (labelOption != null) label = labelOption;
						label = label.trim();
					
						assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
						assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
						
						JLabel lblNewLabel_1 = new JLabel("<html>"+ label + "</html>");
						lblNewLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
						lblNewLabel_1.setFont(new Font("Tahoma", Font.BOLD, 15));
						champ2position.put(lblNewLabel_1, "2, "+iAssistantRow+", 3, 1");
						isAssistantGere = true;

						if (id != null) {
							id2element.put("label_"+id.trim(), lblNewLabel_1);
							id2element.put("element_"+id.trim(), lblNewLabel_1);
						}					
						
						if (codeExecutable != null)
						{
							final JLabel champF = lblNewLabel_1;
							new Thread() {
								public void run() {
									Object[] sortie = executerCodeCommentaire(codeExecutable, champF, false);
									if (sortie != null && sortie[0] != null)
										champF.setText(sortie[0].toString());
								}
							}.start();
						}
						if (codeExecutablePlus != null)
						{
							final JLabel champF = lblNewLabel_1;
							new Thread() {
								public void run() {
									Object[] sortie = executerCodeCommentaire(codeExecutablePlus, champF, true);
									if (sortie != null && sortie[0] != null)
										champF.setText(sortie[0].toString());
								}
							}.start();
						}
						
						iAssistantRow += 2;
					}
				}				
				else if (line.contains("//WIZ_COMMENT")) {
					p = new Pattern("//WIZ_COMMENT(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						String label = m.group(1);
						String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", label, 1);
						String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", label, 1);						
						String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", label, 1);
						String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", label, 1);
						if (labelOption != null) label = labelOption;
						label = label.trim();
					
						assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
						assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
						
						JLabelMultilignes lblNewLabel_1 = new JLabelMultilignes(label);
						lblNewLabel_1.setFont(new Font("Tahoma", Font.PLAIN, 12));
						champ2position.put(lblNewLabel_1, "2, "+iAssistantRow+", 3, 1");
						isAssistantGere = true;

						if (id != null) {
							id2element.put("label_"+id.trim(), lblNewLabel_1);
							id2element.put("element_"+id.trim(), lblNewLabel_1);
						}					
						
						if (codeExecutable != null)
						{
							final JLabelMultilignes champF = lblNewLabel_1;
							new Thread() {
								public void run() {
									Object[] sortie = executerCodeCommentaire(codeExecutable, champF, false);
									if (sortie != null && sortie[0] != null)
										champF.setText(sortie[0].toString());
								}
							}.start();
						}
						if (codeExecutablePlus != null)
						{
							final JLabelMultilignes champF = lblNewLabel_1;
							new Thread() {
								public void run() {
									Object[] sortie = executerCodeCommentaire(codeExecutablePlus, champF, true);
									if (sortie != null && sortie[0] != null)
										champF.setText(sortie[0].toString());
								}
							}.start();
						}
						
						iAssistantRow += 2;
					}
				}
				else if (line.contains("//WIZ_LINK")) {
					p = new Pattern("//WIZ_LINK(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						String link = m.group(1);
						String label = link;
						String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", link, 1);
						String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", link, 1);						
						String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", link, 1);
						String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", link, 1);
						if (labelOption != null) label = labelOption;
						label = label.trim();
						String linkOption = Fc.trouverTxtReturnNull("#link:(.*?)(( #)|$)", link, 1);
						if (linkOption != null) link = linkOption;
					
						assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
						assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
						
						final JButton bouton = new JButton("<html>"+ label + "</html>");
						final String linkF = link;
						final String labelF = label;
						bouton.addActionListener(new ActionListener() {
						
							public void actionPerformed(ActionEvent e) {
								try {
									if (codeExecutable != null) 
									{
										Object[] sortie = executerCodeCommentaire(codeExecutable, bouton, false);
										if (sortie != null && sortie[0] != null)
											new FenetreTexte(sortie[0].toString(), "#code - Output of "+labelF);
										if (sortie != null && sortie[1] != null)
											ajouterOnClick(bouton, sortie[1]);
										if (sortie != null && sortie[2] != null)
											ajouterOnKey(bouton, sortie[2]);
									}
									else if (codeExecutablePlus != null) 
									{
										Object[] sortie = executerCodeCommentaire(codeExecutablePlus, bouton, true);
										if (sortie != null && sortie[0] != null)
											new FenetreTexte(sortie[0].toString(), "#code+ - Output of "+labelF);
										if (sortie != null && sortie[1] != null)
											ajouterOnClick(bouton, sortie[1]);
										if (sortie != null && sortie[2] != null)
											ajouterOnKey(bouton, sortie[2]);
									}
									else
										Desktop.getDesktop().browse(new URI(linkF.trim()));
								} catch (IOException e1) {
									e1.printStackTrace();
								} catch (URISyntaxException e1) {
									e1.printStackTrace();
								}
							}
						});
						champ2position.put(bouton, "4, "+iAssistantRow+", left, default");
						isAssistantGere = true;

						if (id != null) {
							id2element.put("label_"+id.trim(), bouton);
							id2element.put("element_"+id.trim(), bouton);
						}					
				
						
						iAssistantRow += 2;
					}
				}
				else if (line.contains("//WIZ_BUTTON")) {
					p = new Pattern("//WIZ_BUTTON(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						String link = m.group(1);
						String label = link;
						String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", link, 1);
						String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", link, 1);						
						String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", link, 1);
						String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", link, 1);
						if (labelOption != null) label = labelOption;
						label = label.trim();
						String linkOption = Fc.trouverTxtReturnNull("#link:(.*?)(( #)|$)", link, 1);
						if (linkOption != null) link = linkOption;		
						assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
						assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
						
						final JButton bouton = new JButton("<html>"+ label + "</html>");
						final String linkF = link;
						final String labelF = label;
						bouton.addActionListener(new ActionListener() {
						
							public void actionPerformed(ActionEvent e) {
								try {
									if (codeExecutable != null) 
									{
										Object[] sortie = executerCodeCommentaire(codeExecutable, bouton, false);
										if (sortie != null && sortie[0] != null)
											new FenetreTexte(sortie[0].toString(), "#code - Output of "+labelF);
										if (sortie != null && sortie[1] != null)
											ajouterOnClick(bouton, sortie[1]);
										if (sortie != null && sortie[2] != null)
											ajouterOnKey(bouton, sortie[2]);
									}
									else if (codeExecutablePlus != null) 
									{
										Object[] sortie = executerCodeCommentaire(codeExecutablePlus, bouton, true);
										if (sortie != null && sortie[0] != null)
											new FenetreTexte(sortie[0].toString(), "#code+ - Output of "+labelF);
										if (sortie != null && sortie[1] != null)
											ajouterOnClick(bouton, sortie[1]);
										if (sortie != null && sortie[2] != null)
											ajouterOnKey(bouton, sortie[2]);
									}
									else
										Desktop.getDesktop().browse(new URI(linkF.trim()));
								} catch (IOException e1) {
									e1.printStackTrace();
								} catch (URISyntaxException e1) {
									e1.printStackTrace();
								}
							}
						});
						champ2position.put(bouton, "4, "+iAssistantRow+", left, default");
						isAssistantGere = true;

						if (id != null) {
							id2element.put("label_"+id.trim(), bouton);
							id2element.put("element_"+id.trim(), bouton);
						}					
				
						
						iAssistantRow += 2;
					}
				}
				
				else if (line.contains("//WIZ_SEPARATOR")) {
					String options = "";					
					p = new Pattern("//WIZ_SEPARATOR(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						options = m.group(1);
					
						String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", options, 1); 
					
						
						assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
						assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
						
						separator_6 = new JSeparator();
						champ2position.put(separator_6, "2, "+iAssistantRow+", 3, 1");
						
						isAssistantGere = true;
						if (id != null) id2element.put("element_"+id.trim(), separator_6);
						
						iAssistantRow += 2;
					}
				}
				else if (line.contains("//WIZ_EXECUTE")) {
					p = new Pattern("//WIZ_EXECUTE(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) 
					{
						final String codeEx = m.group(1);
						new Thread() {
							public void run() {
								executerCodeCommentaire(codeEx, null, true);
							}
						}.start();
					}
				}	
				else if (line.contains("//WIZ_NOCACHE_EXECUTE")) {
					p = new Pattern("//WIZ_NOCACHE_EXECUTE(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) 
					{
						final String codeEx = m.group(1);
						new Thread() {
							public void run() {
								executerCodeCommentaire(codeEx, null, false);
							}
						}.start();
					}
				}	
				if ((iPremiereLigneCode != null) && (iLigne != iPremiereLigneCode))
					codeCourant.append(line+"\n");
			}
		}
	private JSeparator separator_6;
	
}

package main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class Developpeur extends JFrame {

	static Developpeur developpeur = null; // contiendra l'unique instance de développeur (singleton)

	static Configuration conf;

	JTextField lienConnexion;
	JTextField idEmployee;

	JTextField rechercheSite;
	Concurrent scriptCourant = null;
	
	Site siteCourant = null;

	Concurrent scriptTmp = new Concurrent("");
	
	MegaImporter megaImporter;
	
	Lanceur lanceurTest = null;
	
	String codeSourceManuelTest = null;

	JPanel panSite = null;

	public Editeur editeur;
	private JTextField nom;
	private JCheckBox actif;
	JComboBox comboSites;

	private JButton button_options;
	
	private JButton btnCodeSourceManuelTest;
	
	JScrollPane getPanneauSite(final Site site) {
		siteCourant = site;
		// The flag is static and shared, so it must be cleared before testUtf8 runs; the check
		// below then reflects only this site's connection.
		Fc.isErreurHTTP = false; // remis à false : un appel précédent a pu le passer à true
		if(site.lienConnexion != null && !site.lienConnexion.trim().equals("")) {
			megaImporter.lien = site.lienConnexion;
			BDD bdd = new BDD(megaImporter);
			bdd.testUtf8();
			// Scripts are fetched from the remote site only when the UTF-8 test raised no HTTP
			// error; on error the site shows an empty list instead of stale scripts.
			if(!Fc.isErreurHTTP) {
				bdd.getTypeConfig();
				site.scripts = bdd.getConcurrents(false, site);
				conf.enregitrer();
			} else {
				site.scripts = new ArrayList<>();
			}
		}

		JPanel panRetour = new JPanel();
		panRetour.setLayout(new BorderLayout());
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{2, 2, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		// The rowWeights array has one entry per script, so an empty site gets a zero-length array
		// and every row keeps weight 0.
		gridBagLayout.rowWeights = new double[site.scripts.size()];
		Arrays.fill(gridBagLayout.rowWeights, 0.0);
		// Giving the last row weight 1.0 makes it absorb the spare height, which keeps the earlier
		// rows packed at the top. With 3 scripts the weights are {0, 0, 1}.
		if(site.scripts.size() >= 1) {
			gridBagLayout.rowWeights[site.scripts.size()-1] = 1.0;
		}

		panSite = new JPanel();
		panSite.setLayout(gridBagLayout);
		
		int gridy = 0;
		
		String recherchePrincipale = rechercheSite.getText().trim().toLowerCase();

		for (final Concurrent script : site.scripts) {
			JPanel panelScript = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// Local sites show only the unique id; remote sites show both ids, e.g. "Import (#12 /
			// #3)".
			JButton btnSite = new JButton(script.name + " (#" + (site.isStockageLocal() ? script.idUnique : (script.idUnique + " / #" + script.id_concurrents)) + ")");
			btnSite.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// Clic sur le script
					lanceurTest = null;
					codeSourceManuelTest = null;
					button_options.setBackground(null);
					btnCodeSourceManuelTest.setBackground(null);
					// The current site and script are switched only after loading succeeds, so a
					// failed load leaves the previous selection in place.
					boolean isCharger = chargerScript(site, script, true);
					if(isCharger) {
						siteCourant = site;
						scriptCourant = script;
						// The clone is kept as a separate object from the script in the site list.
						scriptTmp = (Concurrent) script.clone(false);
					}
				}
			});
			btnSite.setToolTipText(script.idUnique + "");

			boolean mettreEnEvidence = false;
			// Nothing is highlighted when the search field is empty or still holds its translated
			// "Recherche" placeholder.
			if(!recherchePrincipale.equals("") && !recherchePrincipale.equals(Tr.t("Recherche").toLowerCase())) {
				if(script.name.toLowerCase().contains(recherchePrincipale)) {
					mettreEnEvidence = true;
				}
				// The regex check ensures the text is digits only before parseInt runs. A number
				// matches a script when it equals its idUnique.
				if(script.idUnique != null && Fc.trouverTxtReturnNull("^([0-9]+)$", recherchePrincipale, 1) != null && script.idUnique.equals(Integer.parseInt(recherchePrincipale))) {
					mettreEnEvidence = true;
				}
			}
			if(mettreEnEvidence) {
				btnSite.setBackground(Color.CYAN);
			}

			if(!script.actif) {
				btnSite.setForeground(Color.gray);
			}

			panelScript.add(btnSite);

			JButton btnSupprimerScript = new JButton("");
			btnSupprimerScript.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					siteCourant = site;
					// This is a three-way choice. YES deletes both locally and on the remote site.
					// NO only means "local only" for non-local sites. CANCEL, or closing the
					// dialog, does nothing.
					int dialogResult = JOptionPane.showConfirmDialog (null, (site.isStockageLocal() ? Tr.t("Êtes-vous sûr de vouloir supprimer ce script ?") : Tr.t("Vous allez supprimer ce script localement, sur ce PC. Voulez-vous également le supprimer du site distant interfacé ?")),Tr.t("Supprimer ce script"),JOptionPane.YES_NO_CANCEL_OPTION);
					if(dialogResult == JOptionPane.YES_OPTION) {
						// If the deleted script is open in the editor, the editor is cleared and
						// disabled before the script leaves the list.
						if(script.equals(scriptCourant)) {
							// Si c'est le script ouvert dans l'éditeur
							scriptCourant = null;
							viderEditeur();
							desactiverPanneauEdition();
						}
						site.scripts.remove(script);
						megaImporter.lien = site.lienConnexion;
						BDD bdd = new BDD(megaImporter);
						bdd.supprScript(script.id_concurrents);
						site.maj();
						// Reopening the site rebuilds this panel, so the deleted script's row
						// disappears.
						ouvrirSite((siteCourant != null) ? siteCourant : null, false);
						conf.enregitrer();
					} else if (!site.isStockageLocal() && dialogResult == JOptionPane.NO_OPTION) {
						// Si on supprime seulement sur le miroir local et pas sur le site distant
						site.scripts.remove(script);
						boolean isOuvert = ouvrirSite((siteCourant != null) ? siteCourant : null, false);
						conf.enregitrer();
						if(isOuvert) {
							viderEditeur();
						}
					}
				}
			});
			btnSupprimerScript.setIcon(new ImageIcon(Developpeur.class.getResource("/img/close.png")));
			btnSupprimerScript.setToolTipText(Tr.t("Supprimer ce script"));
			btnSupprimerScript.setOpaque(false);
			btnSupprimerScript.setContentAreaFilled(false);
			btnSupprimerScript.setBorderPainted(false);
			panelScript.add(btnSupprimerScript);

			GridBagConstraints gbc_comboSites = new GridBagConstraints();
			gbc_comboSites.anchor = GridBagConstraints.NORTHWEST;
			gbc_comboSites.insets = new Insets(0, 0, 5, 0);
			gbc_comboSites.fill = GridBagConstraints.VERTICAL;
			gbc_comboSites.gridx = 0;
			gbc_comboSites.gridy = gridy;
			panSite.add(panelScript, gbc_comboSites);

			gridy++;
		}

		panRetour.add(panSite, BorderLayout.CENTER);
		
		JPanel panneauFin = new JPanel();

		JButton btnAjouterScript = new JButton("");
		btnAjouterScript.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The user is asked first about unsaved edits, and can cancel before anything is
				// created.
				boolean continuer = controleScriptNonEnregistre();
				if(!continuer) {
					return;
				}
				// on crée un nouveau script
				Concurrent c = new Concurrent("");
				c.name = Tr.t("Nouveau script");
				c.isSynchronise = true;
				siteCourant = site;
				// The new script goes first in the list. The site is removed and then re-added at
				// index 0, so it moves to the front of the configuration without appearing twice.
				site.scripts.add(0, c);
				Site.removeFromConfig(site);
				conf.sites.add(0, site);
				site.maj();
				conf.enregitrer();
				
				// Ensuite on ouvre le site avec l'éditeur
				boolean isOuvert = ouvrirSite(site, true);
				if(isOuvert) {
					viderEditeur();
					// The new script becomes current only if the editor actually loaded it.
					boolean isCharger = chargerScript(site, c, false);
					if(isCharger) {
						scriptCourant = c;
						conf.enregitrer();
					}
				}
			}
		});
		btnAjouterScript.setIcon(new ImageIcon(Developpeur.class.getResource("/img/plus.png")));
		btnAjouterScript.setToolTipText(Tr.t("Ajouter un script"));

		panneauFin.add(btnAjouterScript);
		
		
		// Setup for remote sites, and for sites whose platform has not been detected yet.
		if(site.typePlateforme == null || !site.stockageScript.equals("LOCAL")) {
			// Platform detection for older entries. A site named like the translated "Scripts
			// locaux" becomes LOCAL. Any other site whose link contains "http" is assumed to be
			// PrestaShop. Each detection is saved immediately.
			if(site.typePlateforme == null && site.nom != null && site.nom.equals(Tr.t("Scripts locaux"))) {
				site.typePlateforme = "LOCAL";
				site.typePlateformeAjSite = "LOCAL";
				site.typeConnexion = "LOCAL";
				site.stockageScript = "LOCAL";
				conf.enregitrer();
			} else if(site.typePlateforme == null && site.lienConnexion != null && site.lienConnexion.contains("http")) {
				site.setTypeByTypePlateforme("PRESTASHOP");
				conf.enregitrer();
			}
	
			// The footer is marked red for CMS-type (or unset) connections that have no known
			// platform or whose last request failed. Shopify sites are excluded.
			if((site.typePlateforme == null || Fc.isErreurHTTP) && (site.typeConnexion == null || site.typeConnexion.equals("CMS")) && !site.typePlateformeAjSite.equals("Shopify")) {
				// Plateforme inconnue ou erreur HTTP : on signale le site en rouge
				panneauFin.setBackground(Color.red);
			}
			
			
			btnAjouterScript.setIcon(new ImageIcon(Developpeur.class.getResource("/img/plus.png")));
			btnAjouterScript.setToolTipText(Tr.t("Ajouter un script"));

			panneauFin.add(btnAjouterScript);
			
			JButton btnBackoffice = new JButton("");
			btnBackoffice.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// A right click follows a separate path from the left-click action listener,
					// which also fires on the same button.
					if(SwingUtilities.isRightMouseButton(e)) {
						megaImporter.lien = site.lienConnexion;
						BDD bdd = new BDD(megaImporter);
						if(site.typePlateforme != null && site.typePlateforme.equals("PRESTASHOP")) {
							// Fonction cachée : PrestaShop : Accès au backoffice et ajout de l'IP à la whiteliste (pour ne plus avoir l'erreur avec la maintenance)
							String finLien = bdd.getLien("AdminModules",siteCourant.idEmployee);
							// getLien returns the literal "finLien" when the connection link is
							// invalid.
							if(finLien != null && finLien.equals("finLien")) {
								Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
								return;
							}
							String lien = Fc.ajouterSeparateur(nettoyerUrlBackoffice(site.typePlateforme,site.backoffice)) + finLien;
							// These query parameters target the module page so that the IP can be
							// added to the maintenance whitelist.
							lien = lien + "&configure=megaimporter&analyse&ajIPmaintenance";
							try {
								Desktop.getDesktop().browse(new URI(lien));
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (URISyntaxException e1) {
								e1.printStackTrace();
							}
						}
						
					}
				}
			});
			btnBackoffice.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					siteCourant = site;
					if (site.backoffice != null && !site.backoffice.equals("")) {
						if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
							megaImporter.lien = site.lienConnexion;
							BDD bdd = new BDD(megaImporter);
							try {
								if(site.typePlateforme != null && site.typePlateforme.equals("PRESTASHOP")) {
									String finLien = null;
									finLien = bdd.getLien("AdminProducts",siteCourant.idEmployee);
									
									if(finLien != null && finLien.equals("finLien")) {
										Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
										finLien = "";
									}
									// A null, empty or over-1000-character link suffix is dropped,
									// so the browser opens the backoffice root.
									if(finLien == null || finLien.equals("") || finLien.length() > 1000) {
										finLien = "";
									}
									Desktop.getDesktop().browse(new URI(Fc.ajouterSeparateur(nettoyerUrlBackoffice(site.typePlateforme,site.backoffice)) + finLien));
								} else if(site.typePlateforme != null && site.typePlateforme.equals("WORDPRESS")) {
									// Accès à l'administration WordPress
									Desktop.getDesktop().browse(new URI(Fc.ajouterSeparateur(site.backoffice)));
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (URISyntaxException e1) {
								e1.printStackTrace();
							}
						}
					} else {
						Fc.mess(Tr.t("Aucun backoffice indiqué. Allez dans la configuration du site pour en ajouter un."), megaImporter);
					}
				}
			});
			btnBackoffice.setIcon(new ImageIcon(Developpeur.class.getResource("/img/backoffice.png")));
			btnBackoffice.setToolTipText(Tr.t("Aller dans le backoffice \n(clic droit: whitelister l'IP en mode Maintenance)"));

			panneauFin.add(btnBackoffice);
			
			if(site.backoffice == null || site.backoffice.equals("")) {
				// Hidden rather than left out, so the panel layout stays the same.
				btnBackoffice.hide();
			}
			
			JButton btnProduit = new JButton("");
			btnProduit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					siteCourant = site;
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
						megaImporter.lien = site.lienConnexion;
						BDD bdd = new BDD(megaImporter);
						
						// Cancelling the dialog returns null and aborts. An empty answer
						// continues.
						String idProduit = JOptionPane.showInputDialog(null, Tr.t("ID Produit ou référence :"), "");
						if(idProduit == null) {
							return;
						}
						idProduit = idProduit.trim();
						Developpeur.developpeur.revaliderApresDelai(); // rafraîchissement différé de l'affichage
						
						try {
							
							if(site.typePlateforme != null && site.typePlateforme.equals("PRESTASHOP")) {
								
								String finLien = bdd.getLien("AdminProducts",siteCourant.idEmployee);
								if(finLien != null && finLien.equals("finLien")) {
									Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
									return;
								}
								
								String lien;
								
								if(finLien == null || finLien.equals("") || finLien.length() > 1000) {
									// Without a usable suffix the product cannot be targeted, so
									// only the backoffice root opens.
									lien = Fc.ajouterSeparateur(site.backoffice);
								} else {
									lien = Fc.ajouterSeparateur(nettoyerUrlBackoffice(site.typePlateforme,site.backoffice)) + finLien;
								
									// Récupération de l'ID du produit
									String idProduitTMP = bdd.getProductID(idProduit);
									if(idProduitTMP != null && !idProduitTMP.equals("")) {
										idProduit = idProduitTMP;
									} else {
										idProduit = null;
									}
									
									if(idProduit == null && site.version.compareTo("1.7") <= 0) {
										lien = String.valueOf(lien);
									}
									
									
									// Versions are compared as strings. "1.7.8" sorts after "1.7"
									// and gets the path form "/42?". "1.7" and "1.6.1" get the
									// query form "&id_product=42". Every "?" in the link is
									// replaced.
									if(site.version.compareTo("1.7") > 0) {
										lien = lien.replace("?", "/" + idProduit + "?");
									} else {
										lien = lien + "&updateproduct&id_product=" + idProduit;
									}
								}
								
								Desktop.getDesktop().browse(new URI(lien));
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (URISyntaxException e1) {
							e1.printStackTrace();
						}
						
					}
				}
			});
			btnProduit.setIcon(new ImageIcon(Developpeur.class.getResource("/img/tshirt.png")));
			btnProduit.setToolTipText(Tr.t("Aller dans un produit"));

			// The product and PHP-function buttons are added to the panel only in DEVELOPPEUR
			// mode.
			if(Configuration.getMode().equals("DEVELOPPEUR")) {
				panneauFin.add(btnProduit);
			}

			// The product button needs a backoffice URL and a non-BDD connection type.
			if((site.backoffice == null || site.backoffice.equals("")) || site.typeConnexion == null || site.typeConnexion.equals("BDD")) {
				btnProduit.hide();
			}
			
			JButton btnFonctionsPhp = new JButton("");
			btnFonctionsPhp.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if(SwingUtilities.isRightMouseButton(e)) {
						// The right click toggles debug mode on the remote site after a
						// confirmation.
						int dialogResult = JOptionPane.showConfirmDialog(null,Tr.t("Êtes-vous sûr de vouloir supprimer activer/désactiver le mode debug ?"),Tr.t("Attention"),JOptionPane.YES_NO_OPTION);
						if(dialogResult == JOptionPane.YES_OPTION){
							BDD bdd = new BDD(megaImporter);
							bdd.changeDebugMode(); 
						}
					}
				}
			});
			btnFonctionsPhp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					siteCourant = site;
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
						megaImporter.lien = site.lienConnexion;
						BDD bdd = new BDD(megaImporter);
						try {
							
							if(site.typePlateforme != null && site.typePlateforme.equals("PRESTASHOP")) {

								String finLien = bdd.getLien("AdminModules",siteCourant.idEmployee); //page index (adminModules)
								
								if(finLien != null && finLien.equals("finLien")) {
									Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
									return;
								}

								// Selected editor text is URL-encoded and passed as "goto", so the
								// function library opens at that name.
								if(editeur.textArea.getSelectedText() != null) {
									finLien += "&goto=" + Fc.urlEncode(editeur.textArea.getSelectedText().trim());
								}
								
								String lien = Fc.ajouterSeparateur(nettoyerUrlBackoffice(site.typePlateforme,site.backoffice)) + finLien;
								
								lien += "&configure=megaimporter&fonctions";
								
								Desktop.getDesktop().browse(new URI(lien));
								
							} else if(site.typePlateforme != null && site.typePlateforme.equals("WORDPRESS")) {
								String finLien = "plugin-editor.php?file=megaimporter/fonctions.php&plugin=megaimporter/megaimporter.php";
								if(editeur.textArea.getSelectedText() != null) {
									finLien += "&goto=" + Fc.urlEncode(editeur.textArea.getSelectedText().trim());
								}
								String lien = Fc.ajouterSeparateur(nettoyerUrlBackoffice(site.typePlateforme,site.backoffice)) + finLien;
								Desktop.getDesktop().browse(new URI(lien));
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (URISyntaxException e1) {
							e1.printStackTrace();
						}
						
					}
				}
			});
			btnFonctionsPhp.setIcon(new ImageIcon(Developpeur.class.getResource("/img/php.png")));
			btnFonctionsPhp.setToolTipText(Tr.t("Librairie de fonctions PHP"));

			if(Configuration.getMode().equals("DEVELOPPEUR")) {
				panneauFin.add(btnFonctionsPhp);
			}

			// The PHP library is only available for CMS connections that have a backoffice URL.
			if((site.backoffice == null || site.backoffice.equals("")) || site.typeConnexion == null || !site.typeConnexion.equals("CMS")) {
				btnFonctionsPhp.hide();
			}
			
			JButton btnMettreAJour = new JButton("");
			btnMettreAJour.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					siteCourant = site;
					megaImporter.lien = site.lienConnexion;
					BDD bdd = new BDD(megaImporter);
					// The refresh order matters: the encoding test and config type come before the
					// scripts are fetched.
					bdd.testUtf8();
					bdd.getTypeConfig();
					// The PRICESTRACKER flag follows the connection link path on every refresh.
					if(megaImporter.lien != null && megaImporter.lien.contains("/pricestracker/")) {
						megaImporter.PRICESTRACKER = true;
					} else {
						megaImporter.PRICESTRACKER = false;
					}
					site.scripts = bdd.getConcurrents(false, site);
					site.fonctions = bdd.getFonctionsDoc();
					// The editor shares the site's function list, so autocompletion is rebuilt
					// right away.
					editeur.fonctions = site.fonctions; // on modifie la liste des fonctions de l'éditeur 
					editeur.cleanAutocompletion(); // on l'applique directement
					ouvrirSite(site, false);
				}
			});
			btnMettreAJour.setIcon(new ImageIcon(Developpeur.class.getResource("/img/reload.png")));
			btnMettreAJour.setToolTipText(Tr.t("Mettre à jour par rapport au site distant"));

			panneauFin.add(btnMettreAJour);
			
			if(site.typeConnexion == null || !site.typeConnexion.equals("CMS")) {
				btnMettreAJour.hide(); // mise à jour possible seulement pour une connexion CMS
			}
		}
		
		// The local-scripts site cannot be reconfigured or deleted; the two sites are matched by
		// id.
		if(site.id != Site.getSiteScriptsLocaux().id) {
			JButton btnReconfigurer = new JButton("");
			btnReconfigurer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					siteCourant = site;
					new AjSite(developpeur, site);

					// Skipped only when the cloud manager exists and the simple editor mode is
					// forced.
					if(GestionnaireCloud.gestionnaireCloud == null || !conf.forcerEditeurModeSimple) {
						synchronized (getTreeLock()) {
							validate();
							revalidate();
						}
						repaint();
						developpeur.revaliderApresDelai();

						// petit hack pour pallier un problème de rafraichissement
						new Thread() {
							public void run() {
								try {
									Thread.sleep(500);
									synchronized (Developpeur.this.getTreeLock()) {
										Developpeur.this.validate();
										Developpeur.this.revalidate();
									}
									Developpeur.this.repaint();
									Thread.sleep(2000);
									synchronized (Developpeur.this.getTreeLock()) {
										Developpeur.this.validate();
										Developpeur.this.revalidate();
									}
									Developpeur.this.repaint();
									developpeur.revaliderApresDelai();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}
			});
			btnReconfigurer.setIcon(new ImageIcon(Developpeur.class.getResource("/img/configuration.png")));
			btnReconfigurer.setToolTipText(Tr.t("Reconfigurer le site"));

			panneauFin.add(btnReconfigurer);
			
			JButton btnSupprimerSite = new JButton("");
			btnSupprimerSite.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					siteCourant = site;
					int dialogResult = JOptionPane.showConfirmDialog (null, Tr.t("Êtes-vous sûr de vouloir supprimer ce site interfacé ? Cette action n'est que locale et n'a aucun impact sur votre site."),Tr.t("Attention"),JOptionPane.YES_NO_OPTION);
					if(dialogResult == JOptionPane.YES_OPTION){
						// Removal only touches the local configuration. Opening null leaves no
						// site shown, and the combo box resets to its first entry.
						Site.removeFromConfig(site);
						boolean isOuvert = ouvrirSite(null, false);
						
						if(isOuvert) {
							setMenuSites();
							comboSites.setSelectedIndex(0);
							conf.enregitrer();
							viderEditeur();
						}
					}
				}
			});
			btnSupprimerSite.setIcon(new ImageIcon(Developpeur.class.getResource("/img/close.png")));
			btnSupprimerSite.setToolTipText(Tr.t("Supprimer ce site interfacé"));

			panneauFin.add(btnSupprimerSite);
		}
		
		panRetour.add(panneauFin, BorderLayout.SOUTH);

		final JScrollPane scrollScripts = new JScrollPane(panRetour);
		
		// On gère le scroll
		panRetour.addMouseWheelListener(new MouseWheelListener()
		{
			@Override
			public void mouseWheelMoved(MouseWheelEvent event)
			{
				JScrollBar scrollBar = scrollScripts.getVerticalScrollBar();
				int rotation = event.getWheelRotation();
				if (scrollBar != null)
				{
					// The move is 0.1 × rotation × getBlockIncrement(rotation), minus 0.2 ×
					// rotation × getBlockIncrement(). When both increments equal 100, one notch
					// gives 10 − 20 = −10 pixels.
					scrollBar.setValue((int) (scrollBar.getValue() + ((scrollBar.getBlockIncrement(rotation) * rotation * 0.1) - (scrollBar.getBlockIncrement()*2*rotation*0.1))));
				}
			}
		});
		
		return scrollScripts;
	}
}

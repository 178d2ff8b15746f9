package main;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Developpeur extends JFrame {
	MegaImporter megaImporter;
	private JToggleButton montrerCommandesExecutees;
	private JCheckBoxMenuItem montrerUrlAttente;
	private JCheckBoxMenuItem montrerUrlCrawle;
	public CloudCrawling crawlingCourant=null;
	ContinuerSynchroConsole reactivateurActionSynchroConsole=null;
	/**
	 * @wbp.parser.entryPoint
	 */
	protected void afficherCrawleur(CloudCrawling crawling) {
		btnCloudTelechargerRapport.show();
		crawlingCourant=crawling;
		// A crawl counts as finished when dateFin is set and non-zero. Both null and 0 mean still
		// running, the same test used in rafraichirListeCrawling.
		if(crawling.dateFin!=null && crawling.dateFin!=0) {
			scrollPane_6.hide();
			menuBar.hide();
			montrerCommandesExecutees.hide();
			emailFin.hide();
			btnCloudSupprLiens.hide();
			menuBar0.hide();
			menuBar.hide();
			btnArretCrawleur.hide();
			console_cloud.setText("");
			dernierMessage.hide();
		}else {
			scrollPane_6.show();
			menuBar.show();
			montrerCommandesExecutees.show();
			emailFin.show();
			btnCloudSupprLiens.show();
			menuBar0.show();
			btnArretCrawleur.show();
			console_cloud.setText(Tr.t("Synchronisation de la console avec le serveur Cloud en cours..."));
			montrerUrlAttente.setSelected(false);
			montrerUrlCrawle.setSelected(false);
			montrerCommandesExecutees.setSelected(false);
			emailFin.setSelected(false);
			dernierMessage.show();
			// The array is read by position: [0] is passed as an Integer and [1] as a String to
			// the synchroniser, so both entries must be present and [1] non-null.
			Integer[] retourAction=GestionnaireCloud.creerActionSynchroConsole(crawling.idCrawlingUnique, crawling.idServeur);
			reactivateurActionSynchroConsole=new ContinuerSynchroConsole(retourAction[0], retourAction[1].toString(), crawling.idCrawlingUnique);
		}
		// In forced simple editor mode with a cloud manager present, the revalidate is skipped;
		// the same guard wraps the other revalidate and repaint calls in this class.
		if(GestionnaireCloud.gestionnaireCloud!=null && Developpeur.conf.forcerEditeurModeSimple) {

		}else {
			panel_cloud.revalidate();
		}
	}
	static Configuration conf;
	Concurrent scriptCourant=null;
	Site siteCourant=null;
	public JComboBox debbugage_liste_variables;
	public JTextArea debuggerAfficheur;
	Map variablesDebuggage=null;
	/**
	 * Each call drops the old combo box from panel_9 and adds a new one, so listeners and
	 * autocompletion never pile up on one instance. A null model leaves the new box empty.
	 */
	void setComboboxVariablesDebug(ArrayList<Object> model) {
		if(debbugage_liste_variables!=null)
			panel_9.remove(debbugage_liste_variables);
		debbugage_liste_variables=new JComboBox();
		debbugage_liste_variables.setEditable(true);
		debbugage_liste_variables.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only selections react, because a selection change also fires a DESELECTED event
				// for the previous item.
				if(e.getStateChange() != ItemEvent.SELECTED)
					return;
				Object nomVariable=debbugage_liste_variables.getSelectedItem();
				if(nomVariable==null)
					return;
				// The placeholder item clears the viewer instead of being looked up as a variable
				// name.
				if(nomVariable.equals(Tr.t("Sélectionner une variable"))) {
					debuggerAfficheur.setText("");
					return;
				}
				if(variablesDebuggage==null)
					return;
				afficherVariableDansDeuggeur(nomVariable);
			}
		});
		if(model!=null)
		debbugage_liste_variables.setModel(new DefaultComboBoxModel(model.toArray(new Object[model.size()])));
		try {
			AutoCompleteDecorator.decorate(debbugage_liste_variables);
		} catch (Exception e) {
			e.printStackTrace();
		}
		panel_9.add(debbugage_liste_variables, gbc_debbugage_liste_variables);
	}
	private JTextField nom;
	private JPanel panel_9;
	GridBagConstraints gbc_debbugage_liste_variables;
	private JPanel panel_cloud;
	private JLabel labelInfos;
	public JButton btnCloudSupprLiens;
	private JButton btnProgrammerCloud;
	private JButton btnLancerCloud;
	private JButton btnCloudTelechargerRapport;
	private JScrollPane scrollPane_6;
	public JTextAreaSelection console_cloud;
	private JProgressBar progressBarCloud;
	private JComboBox selectionCrawling;
	private JButton btnRafrachirCrawlingCloud;
	private JButton btnArretCrawleur;
	private JMenuBar menuBar0;
	private JMenuBar menuBar;
	private JLabel lblNomScriptCloud;
	JLabel dernierMessage;
	private JToggleButton emailFin;
	protected void rafraichirListeCrawling() {
		if(scriptCourant==null)
			return;
		// Any console sync still running for the previously shown crawl is told to stop before the
		// list is rebuilt.
		if(reactivateurActionSynchroConsole!=null)
			reactivateurActionSynchroConsole.stop=true;
		selectionCrawling.setEnabled(false);
		btnRafrachirCrawlingCloud.setEnabled(false);
		dernierMessage.hide();
		progressBarCloud.show();
		progressBarCloud.setIndeterminate(true);
		
		String prixCrawling=null;
		String codeCloud=conf.codeCloud;
		// Only for an admin, when the site has its own code and is not the local scripts entry, is
		// the site's cloud code used for pricing instead of the configured one.
		if(Developpeur.isAdmin()) {
			if(siteCourant.codeCloudPourAdmin!=null)
				if(!siteCourant.nom.equals(Tr.t("Scripts locaux")))
					codeCloud=siteCourant.codeCloudPourAdmin;
		}
		String retourPrix=null;
		String balance=null;
		// A null reply skips all pricing, so the button labels keep their previous text and no
		// balance is shown.
		String retourJSON=Fc.url("https://www.cloud-pricing.example/get_prix_cloud.php?type_proxy="+Fc.urlEncode(GestionnaireCloud.detecterProxy(scriptCourant))+"&code_cloud="+Fc.urlEncode(codeCloud), 0);
		if(retourJSON!=null) {
			JSONParser parser=new JSONParser();
			HashMap map=null;
			try {
				map= (HashMap) Fc.jsonToNormal(parser.parse(retourJSON));
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
			
			if(map!=null)
			if(map.get("prix_heure_crawling")!=null)
				retourPrix=map.get("prix_heure_crawling").toString();
			
			if(map!=null)
			if(map.get("balance")!=null)
				balance=map.get("balance").toString();
			if(balance!=null) {
				// A blank balance is treated as absent so the info text gets no empty credits
				// line.
				if(balance.trim().equals(""))
					balance=null;
			}
			
			if(retourPrix!=null) {
				try {
					Locale local = Locale.getDefault();
					NumberFormat format = NumberFormat.getCurrencyInstance(local);
					format.setCurrency(Currency.getInstance("EUR"));
					// Amounts are shown in euros using the default locale's layout, e.g. 0.5 gives
					// "0,50 €" in a French locale. A value that fails to parse is left out without
					// blocking the rest.
					prixCrawling=format.format(Double.parseDouble(retourPrix.trim()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(balance!=null) {
				try {
					Locale local = Locale.getDefault();
					NumberFormat format = NumberFormat.getCurrencyInstance(local);
					format.setCurrency(Currency.getInstance("EUR"));
					balance=format.format(Double.parseDouble(balance.trim()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(prixCrawling!=null) {
			btnLancerCloud.setText(Tr.t("Lancer dans le Cloud")+" ("+prixCrawling+"/h)");
			btnProgrammerCloud.setText(Tr.t("Programmer régulièrement dans le Cloud")+" ("+prixCrawling+"/h)");
		}
		
		ArrayList<CloudCrawling> crawlings=GestionnaireCloud.getListeCrawlings(scriptCourant.idUnique);
		ArrayList<Object> liste=new ArrayList<Object>();
		// The first entry is always a text prompt and the crawls follow it, so index 0 is never a
		// CloudCrawling.
		liste.add(crawlings.size() <= 0 ? Tr.t("Aucun crawl n'a pour le moment été fait sur ce script") : Tr.t("Sélectionnez un crawling"));
		boolean isEnCours=false;
		for (CloudCrawling crawl : crawlings) {
			if(crawl.dateFin==null || crawl.dateFin==0) isEnCours=true;
			liste.add(crawl);
		}
		selectionCrawling.setModel(new DefaultComboBoxModel(liste.toArray(new Object[liste.size()])));
		selectionCrawling.setEnabled(true);
		btnRafrachirCrawlingCloud.setEnabled(true);
		progressBarCloud.hide();
		
		btnCloudTelechargerRapport.hide();
		scrollPane_6.hide();
		montrerCommandesExecutees.hide();
		emailFin.hide();
		btnCloudSupprLiens.hide();
		menuBar0.hide();
		menuBar.hide();
		btnArretCrawleur.hide();
		
		lblNomScriptCloud.setText(nom.getText());
		String textInfo=Tr.t("Ce script ne s'est jamais exécuté dans le Cloud idIA Tech.");
		if(crawlings.size() > 0) textInfo=Tr.t("Ce script ne s'exécute pas actuellement dans le cloud idIA Tech mais des crawlings terminés dans le cloud peuvent être consultés.");
		// Later assignments override earlier ones: "running" beats "past crawls", which beats
		// "never run".
		if(isEnCours) textInfo=Tr.t("Ce script est actuellement en cours d'exécution dans le Cloud idIA Tech.");
		if(balance!=null) textInfo+=" "+Tr.t("Crédits Cloud restants")+" : "+balance+".";
		if(!BDD.compatibleCloud) textInfo+=" "+Tr.t("Il semble que le module ait besoin d'être remis à jour pour être compatible avec le Cloud.");
		labelInfos.setText(textInfo.trim());
		if(GestionnaireCloud.gestionnaireCloud!=null && Developpeur.conf.forcerEditeurModeSimple) {
		}else {
			labelInfos.revalidate();
			selectionCrawling.revalidate();
		}
	}
	protected void telechargerEtOuvrirRapportCloud(String lien) {
		try {
			if(progressBarCloud!=null) {
				progressBarCloud.setValue(progressBarCloud.getMinimum());
				progressBarCloud.show();
				progressBarCloud.setIndeterminate(false);
			}
			// Clearing dossierLogs first makes Fc.dossierLogs work the folder out again instead of
			// using a cached value.
			megaImporter.dossierLogs=null;
			String cheminDossierLogs=Fc.dossierLogs(megaImporter);
			String nomRapport="Report from the Cloud.zip";
			// Takes the last path segment ending in ".zip" from the link, or null if the link has
			// no such segment, in which case the default report name is kept.
			String nomRapportTmp=Fc.trouverTxtReturnNull("[/\\\\]([^/\\\\]+\\.zip)$", lien, 1);
			if(nomRapportTmp!=null) {
				nomRapport=nomRapportTmp;
				try {
					nomRapport=URLDecoder.decode(nomRapport, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Decoding can turn "%2F" or "%5C" into a separator, so everything up to the last
				// '/' or '\' is cut again. This keeps the file inside the logs folder, e.g.
				// "a%2F..%2Fx.zip" becomes "x.zip".
				nomRapport=nomRapport.substring(Math.max(nomRapport.lastIndexOf('/'), nomRapport.lastIndexOf('\\'))+1);
				// An empty name, "." or ".." would name the folder itself or its parent rather
				// than a file, so the default name is used instead.
				if(nomRapport.isEmpty() || nomRapport.equals(".") || nomRapport.equals(".."))
					nomRapport="Report from the Cloud.zip";
			}
			// Only spaces are re-encoded before the URL is opened; other characters in the link
			// are passed through unchanged.
			lien=lien.replace(" ", "%20");
			int compteur;
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(lien).openConnection();
				con.setRequestMethod("GET");
				// getContentLength() returns -1 when the server sends no length, and the bar
				// maximum then stays below any value, so the bar shows full from the first block.
				if(progressBarCloud!=null) progressBarCloud.setMaximum(con.getContentLength());
				try(BufferedInputStream in = new BufferedInputStream(con.getInputStream());
						FileOutputStream fileOutputStream = new FileOutputStream(cheminDossierLogs+nomRapport)) {
					byte dataBuffer[] = new byte[1024];
					int bytesRead;
					compteur=0;
					while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
						fileOutputStream.write(dataBuffer, 0, bytesRead);
						if(progressBarCloud!=null) {
							// The counter only advances when a progress bar exists. It is used for
							// nothing else.
							compteur+=bytesRead;
							progressBarCloud.setValue(compteur);
							if(GestionnaireCloud.gestionnaireCloud!=null && Developpeur.conf.forcerEditeurModeSimple) {
							}else {
								progressBarCloud.revalidate();
								progressBarCloud.repaint();
							}
						}
					}
					fileOutputStream.close();
					in.close();
					Fc.ouvrirFichier(cheminDossierLogs+nomRapport);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (ProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// progressBarCloud is dereferenced here without the null checks used above, so
				// this method expects the bar to exist.
				progressBarCloud.hide();
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
}

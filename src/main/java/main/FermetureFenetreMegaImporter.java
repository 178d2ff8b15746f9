package main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class FermetureFenetreMegaImporter extends WindowAdapter {
	private final MegaImporter megaImporter;
	FermetureFenetreMegaImporter(MegaImporter importeur){
		megaImporter=importeur;
	}
		/**
		 * Sleep-at-end is turned off before any confirmation, so it stays off even if the user
		 * cancels.
		 */
		@Override
		public void windowClosing(WindowEvent e) {

			megaImporter.veilleALaFin = false;
			megaImporter.miseEnVeille.setSelected(false);
			// On compte les fermetures demandées. Lorsqu'elles dépassent 3 en 10
			// sec, on force la fermeture
			if (megaImporter.nbDemandesFermeture >= 4) {
				if (GestionnaireCloud.gestionnaireCloud!=null) {
					GestionnaireCloud.log("Fermeture de Grimport forcée 333");
				}
				
				System.exit(0);
			}
			// One reset timer is started per close request.
			new ThreadDelaiFermeture(this,megaImporter).start();
			if (Developpeur.conf!=null && Developpeur.conf.avertissementFermetureCrawler) {
				int dialogResult = JOptionPane.showConfirmDialog (null,Tr.t("Êtes-vous sûr de vouloir arrêter le crawling ?"),Tr.t("Attention"),JOptionPane.YES_NO_OPTION);			
				if(dialogResult != JOptionPane.YES_OPTION){
					return;
				}
			}
			
			// Offers a second chance while an error report is being sent. Only a yes closes the
			// application.
			if (megaImporter.envoiRapportCrawlingEnCours == true) {
				int dialogResult = JOptionPane.showConfirmDialog (null,Tr.t("Un rapport d'erreur est en cours d'envoi. Êtes-vous sûr de vouloir fermer ? Cela interrompera l'envoi."),Tr.t("Attention"),JOptionPane.YES_NO_OPTION);			
				if(dialogResult != JOptionPane.YES_OPTION){
					return;
				}
			}
			MegaImporter.fermer(megaImporter,"INSTANCE_MANUEL");
		}
	}

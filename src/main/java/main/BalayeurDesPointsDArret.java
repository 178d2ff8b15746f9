/*
 * Runs in the background: every 2 s it rebuilds the breakpoint line list for the script type
 * currently selected in typeScript. Index 0 selects the initial list, 1 the forpage list and 2 the
 * final list. The list is emptied and refilled in place by reading the gutter icons of every line,
 * so the editor's own list object always holds the current breakpoints.
 */
package main;

import java.util.ArrayList;

import javax.swing.text.BadLocationException;

import org.fife.ui.rtextarea.GutterIconInfo;

//sert a lire dans textarea la liste de points d'arret
//c'est pour le debuggage
class BalayeurDesPointsDArret extends Thread{
	Developpeur developpeur;
	/**
	 * Checked once per loop turn, so the thread ends after the current sleep and update.
	 */
	boolean stop = false;
	BalayeurDesPointsDArret(Developpeur developpeur)
	{
		this.developpeur = developpeur;
	}
	@Override
	public void run()
	{
		while(!stop && developpeur != null)
		{
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			majPointsArret();
		}
	}
	void majPointsArret()
	{
		// The editor comes from the developpeur field, but the selected script type comes from the
		// static Developpeur.developpeur.
		if(developpeur == null || developpeur.editeur == null || Developpeur.developpeur == null || Developpeur.developpeur.typeScript == null)return;
		ArrayList<Integer> mesPointsDarret=null;
		// When the selected index has no matching non-null list, or the index is not 0 to 2,
		// mesPointsDarret stays null and the method returns.
		if(developpeur.editeur.pointsArretsLignesInitial != null && Developpeur.developpeur.typeScript.getSelectedIndex() == 0)
			mesPointsDarret = developpeur.editeur.pointsArretsLignesInitial;
		else if (developpeur.editeur.pointsArretsLignesForpage != null && Developpeur.developpeur.typeScript.getSelectedIndex() == 1)
			mesPointsDarret = developpeur.editeur.pointsArretsLignesForpage;
		else if (developpeur.editeur.pointsArretsLignesFinal != null && Developpeur.developpeur.typeScript.getSelectedIndex() == 2)
			mesPointsDarret = developpeur.editeur.pointsArretsLignesFinal;
		if(mesPointsDarret == null || developpeur.editeur.textArea == null || developpeur.editeur.iconeRowHeader  == null)return;
		
		int nbLignesTotales = developpeur.editeur.textArea.getDocument().getDefaultRootElement().getElementCount();
		// The lock is this thread object, so it only excludes other code that synchronizes on the
		// same object.
		synchronized (this) {
			mesPointsDarret.clear();
			for(int ligne = 1;ligne <= nbLignesTotales;ligne++)
			{
				try {
					// Gutter rows are counted from 0, and the list stores line numbers from 1.
					GutterIconInfo[] pointsDejaPresents = developpeur.editeur.iconeRowHeader.getTrackingIcons(ligne - 1);
					if (isIconePresentIsPointArret(pointsDejaPresents))
						mesPointsDarret.add(ligne);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	/**
	 * True only when the first icon of the row has a toString containing one of the three
	 * breakpoint image paths; other icons on the row are not checked.
	 */
	static boolean isIconePresentIsPointArret(GutterIconInfo[] iconessDejaPresents)
	{
		if(iconessDejaPresents != null && iconessDejaPresents.length > 0)
		{
			String cheminIconeBarre = iconessDejaPresents[0].getIcon().toString();
			if(cheminIconeBarre.contains("img/point-arre-et-ligne-actuelle.png") || cheminIconeBarre.contains("img/point-arret.png") || cheminIconeBarre.contains("img/point-arret-off.png"))
			{
				return true;
			}
		}
		return false;
	}
}

package main;

/**
 * Ancien nom du Lanceur de scripts : c'est la fenêtre PanLanceurs, qui reste unique d'elle-même.
 * Le champ n'est jamais renseigné, ainsi le bouton de la console la rouvre après fermeture.
 */
class LanceurScript
{
	static LanceurScript lanceurScript = null;

	LanceurScript()
	{
		// The window is not stored, so lanceurScript always stays null.
		new PanLanceurs();
	}
}

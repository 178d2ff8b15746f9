/*
 * Watchdog thread that its own constructor starts while an external script runs. It polls once a
 * second until stop is set or two minutes pass. Only on timeout does it print a warning to the
 * console with the script's path and content.
 */
package main;

class SurveillantAHKPython extends Thread{
	boolean stop = false;
	MegaImporter megaImporter;
	String script;
	String chemin;
	SurveillantAHKPython(MegaImporter megaImporter, String script, String chemin) {
		this.megaImporter = megaImporter;
		this.script = script;
		this.chemin = chemin;
		start();
	}
	@Override
	public void run() {
		super.run();
		Long debut = System.currentTimeMillis();
		// 1000 * 60 * 2 is 120000 ms; an interrupt is printed and polling continues.
		while (stop == false && System.currentTimeMillis() - debut <= (1000 * 60 *2)){
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (System.currentTimeMillis() - debut > (1000 * 60 *2) && megaImporter != null){
			megaImporter.console(Tr.t("L'exécution d'un script externe à Grimport prend plus de 2 minutes à s'exécuter. Cela indique soit que le script exécute une tâche longue, soit qu'il a buggué et qu'il ne se termine donc pas. Si c'est le cas, vous pouvez essayer de le lancer manuellement pour inspecter son bon déroulement. Pensez à utiliser aussi le paramètre de timeout pour limiter le temps maximum d'exécution du script externe et éviter un temps d'exécution infini.")+"\nScript path: "+chemin+"\nScript content: \n"+script);
		}
	}
}

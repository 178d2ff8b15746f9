/*
 * Timer thread that sets the importer's nbDemandesFermeture back to 0 ten seconds after it starts,
 * so close requests only add up within that delay.
 */
package main;

class ThreadDelaiFermeture extends Thread{
	   final FermetureFenetreMegaImporter parent;
	private final MegaImporter megaImporter;
	   ThreadDelaiFermeture(FermetureFenetreMegaImporter o,MegaImporter importeur){
	      super();
	      parent=o;
	      megaImporter=importeur;
	   }
	   public void run(){
	      try {
	         Thread.sleep(10000);
	      } catch (InterruptedException e) {
	         e.printStackTrace();
	         megaImporter.logSecondaire(e);
	      }
	      // Also reached after an interrupted sleep, which ends the delay early.
	      megaImporter.nbDemandesFermeture=0;
	   }
	}

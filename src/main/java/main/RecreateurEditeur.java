package main;

/**
 * Un chronometre derriere l'editeur de texte : il attend 2H=7200000 millisecondes puis recree
 * l'editeur, sauf si stop a ete mis a true avant
 */
class RecreateurEditeur extends Thread
{
	Editeur editeur;
	boolean stop=false;

	RecreateurEditeur(Editeur editeur)
	{
		this.editeur=editeur;
		// The countdown starts as soon as the object is built.
		start();
	}

	@Override
	public void run()
	{
		//Il va attendre 2H=7200000 millis secondes
		try
		{
			// Two hours, that is 2 x 3600 x 1000 = 7200000 ms.
			Thread.sleep(7200000);
		}
		catch(InterruptedException e) {e.printStackTrace();}
		// stop is not volatile, so a write from another thread may not be seen here.
		if(! stop)
			editeur.recreer();
	}

}

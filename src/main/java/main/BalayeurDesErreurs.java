/*
 * Runs in the background: every 6 s, after a first wait of 1 s, it compiles the editor's script
 * with a new GroovyShell, without running it, and highlights the span of each syntax error
 * reported. Only MultipleCompilationErrorsException is examined, and within it only the
 * SyntaxErrorMessage entries that have a cause.
 */
package main;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.HashMap;
import java.util.List;

import org.codehaus.groovy.control.MultipleCompilationErrorsException;
import org.codehaus.groovy.control.messages.Message;
import org.codehaus.groovy.control.messages.SyntaxErrorMessage;

// Via un autre thread , après avoir ouvert un script , affiche les ligne fautive
class BalayeurDesErreurs extends Thread {
	Developpeur developpeur;
	/**
	 * Checked once per loop turn, so the thread ends after the current sleep and check.
	 */
	boolean stop = false;
	BalayeurDesErreurs(Developpeur developpeur)
	{
		this.developpeur = developpeur;
	}
	
	public synchronized void run()
	{
		try {
			sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		while(!stop && developpeur != null)
		{
			try {
				sleep(6000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			chercherLerreur();
		}
	}
	HashMap<String,String> erreursTrouvees = new HashMap<String, String>();
	public void chercherLerreur()
	{
		// parse compiles the text into a script class without executing it, so a script with
		// correct syntax produces no exception and nothing is highlighted.
		GroovyShell shell = new GroovyShell();
		Binding binding=null;
		try
		{
			shell.parse(developpeur.editeur.getText());
		}
		catch(Throwable e)
		{
			if(e instanceof MultipleCompilationErrorsException)
			{
				// When the message contains this class-generation error, none of the errors in
				// that exception are highlighted.
				if(e.getMessage() != null && !e.getMessage().contains("General error during class generation: Method too large:"))
				{
					MultipleCompilationErrorsException em = (MultipleCompilationErrorsException)e;
					List<Message> erreurs = em.getErrorCollector().getErrors();
					for(Message erreur : erreurs)
					{
						if(erreur instanceof SyntaxErrorMessage)
						{
							SyntaxErrorMessage se = (SyntaxErrorMessage)erreur;
							if(se.getCause() != null)
							{
								int ligne = se.getCause().getLine();
								int colone = se.getCause().getStartColumn();
								int coloneFin = se.getCause().getEndColumn();
								//Faut aller chercher la ligne pour connaitre l'offset , ensuite faire  [0] + colone
								int debut = developpeur.editeur.getOffsetsLigne(developpeur.editeur.textArea.getDocument(), ligne - 1)[0];
								developpeur.editeur.surbrillanceErreur(debut + colone, debut +  coloneFin + 1);
							}
						}	
					}
				}
			}
		}
	}
}

/*
 * Buffers commands, each tagged with the crawler task that produced it, and sends them in batches
 * to either a database or a site endpoint. A background thread (run) polls every three seconds and
 * flushes once aj has pushed the list past tailleMaxPile, unless bloquerTransmissions is set. A
 * flush either joins SQL statements into one Fc.requeteSQL call ("BDD") or posts them as numbered
 * form fields to megaImporter.lien ("CMS"), optionally packed as Base64 JSON. aj and most send
 * methods lock the instance, and transmissionEnCours makes a concurrent flush answer "ALREADY
 * SENDING" instead of sending twice.
 */
package main;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONObject;

class TPileCommande extends Thread implements Serializable
{
	private static final long serialVersionUID = 4200361347039765720L;
	/**
	 * Shared by every instance: when true, CMS posts pack all fields into one JSON object,
	 * Base64-encode it and send it as the single field "commandeCompressees" plus the two control
	 * fields.
	 */
	public static boolean compresser = false;
	/**
	 * Pending commands in insertion order; aj appends under the instance lock and the transmission
	 * methods remove entries only after they have been processed.
	 */
	ArrayList<CommandeTache> pile = new ArrayList<CommandeTache>();
	int id_concurrents;
	/**
	 * Threshold and batch cap: aj requests a flush when the size exceeds 50 (so on the 51st
	 * entry), and a non-blocked flush visits at most this many entries per call.
	 */
	static int tailleMaxPile = 50;

	/**
	 * Raised by aj, read and cleared by the run loop after a flush.
	 */
	boolean transmettre = false;
	/**
	 * Ends the run loop and makes every transmission method return null without sending.
	 */
	boolean stop = false;
	/**
	 * Becomes true only after the run loop has exited, so other code can poll it to know the
	 * thread has finished.
	 */
	boolean finThread = false;
	/**
	 * When set, the per-flush cap becomes Integer.MAX_VALUE, so an explicit call on a blocked
	 * stack empties it in one go.
	 */
	boolean bloquerTransmissions = true; // permet à un Stack de ne pas faire de transmission

	@Override
	public void run()
	{
		// Polling loop; a flush requested by aj can wait up to three seconds before it starts.
		while(!this.stop)
		{
			if(this.transmettre && !bloquerTransmissions)
			{
				// The flag is cleared only after the flush returns, once per three-second cycle.
				this.transmission();
				this.transmettre = false;
			}

			{
				// An interrupt is only printed and the loop keeps going; only stop ends the
				// thread.
				try{Thread.sleep(3000);}catch(InterruptedException e){e.printStackTrace();}
			}
		}
		this.finThread = true;
	}

	TPileCommande(MegaImporter megaImporter2, int id_concurrents2)
	{
		megaImporter = megaImporter2;
		id_concurrents = id_concurrents2;
	}

	MegaImporter megaImporter;

	/**
	 * Wraps the command with its task (null allowed) and appends it; with tailleMaxPile at 50, the
	 * 51st pending entry sets transmettre for the run loop.
	 */
	public synchronized void aj(String commande, CrawlerTache tache)
	{
		CommandeTache commandeDeTache = new CommandeTache();
		commandeDeTache.commande = commande;
		commandeDeTache.tache = tache;

		this.pile.add(commandeDeTache);

		if(this.pile.size() > tailleMaxPile)
		this.transmettre = true;
	}

	/**
	 * True while a flush is building or sending; a second call arriving meanwhile gets "ALREADY
	 * SENDING" rather than resending the same entries.
	 */
	boolean transmissionEnCours = false;

	/**
	 * First flushes with a null task, then makes one pass per task listed in the script's crawl;
	 * any platform type other than "CMS" or "BDD" sends nothing.
	 */
	public void transmission()
	{
		if(megaImporter.typePlateformeAjSite.equals("CMS"))
			{
				// For CMS a null task means no task filter, so this first call can already take
				// commands of every task up to the cap.
				this.transmissionCMS(null);
				if(megaImporter.script != null && megaImporter.script.crawl != null && megaImporter.script.crawl.mesTaches != null)
				for(CrawlerTache tache : megaImporter.script.crawl.mesTaches)
					this.transmissionCMS(tache);

				return;
			}

			if(megaImporter.typePlateformeAjSite.equals("BDD"))
			{
				// For BDD the task match is by identity, so this null pass only takes commands
				// that were added with a null task.
				this.transmissionBDD(null);
				if(megaImporter.script != null && megaImporter.script.crawl != null && megaImporter.script.crawl.mesTaches != null)
					for(CrawlerTache tache : megaImporter.script.crawl.mesTaches)
						this.transmissionBDD(tache);
				return;
			}
		}

		/**
		 * Single-task variant returning the server or database reply, or null when the platform
		 * type is neither value.
		 */
		public String transmission(CrawlerTache tache)
		{
			if(megaImporter.typePlateformeAjSite.equals("CMS")) return this.transmissionCMS(tache);
			if(megaImporter.typePlateformeAjSite.equals("BDD")) return this.transmissionBDD(tache);
			return null;
		}
		/**
		 * True joins all statements into one SQL string sent once after the loop; false runs each
		 * statement inside the loop as it is reached.
		 */
		boolean autoriserRequetesMultiples = true;

		/**
		 * Returns null when stopped, "" when nothing is pending, "ALREADY SENDING" during another
		 * flush, otherwise the concatenated replies; the finally block resets the busy flag even
		 * if a call throws.
		 */
		public synchronized String transmissionBDD(CrawlerTache tache)
		{
			if(stop) return null;
			if(pile.size() < 1) return "";
			if(transmissionEnCours)return "ALREADY SENDING";
			transmissionEnCours = true;
			try
			{
			Iterator<CommandeTache> it = pile.iterator();
			StringBuilder aEcrire = new StringBuilder();

			StringBuilder sql = new StringBuilder();
			StringBuilder retour = new StringBuilder();
			ArrayList<CommandeTache> aSuppr = new ArrayList<CommandeTache>();
			// Used only to decide whether console lines get a thread-id suffix.
			int nbTaches = 1; if(tache != null && tache.crawl != null && tache.crawl.nbTaches > 1)nbTaches = tache.crawl.nbTaches;
			// i also counts entries skipped for belonging to another task, so the cap of 50 limits
			// entries examined, not entries sent.
			for(int i = 1; i <= (bloquerTransmissions?Integer.MAX_VALUE:tailleMaxPile) && it.hasNext(); i ++)
			{
				CommandeTache commandeDeTache = it.next();
				// Reference comparison: only commands added with exactly this task object are
				// taken.
				if(commandeDeTache.tache != tache) continue;
				String pr = commandeDeTache.commande;
				String prTravail = pr;

				if(autoriserRequetesMultiples)
					{
						// When no trailing semicolon is found (empty result), one is added, e.g.
						// "UPDATE t SET a=1" becomes "UPDATE t SET a=1; ".
						if(Fc.trouverTxt("(?si)(;)\\s*$", prTravail, 1).equals(""))
						prTravail += "; ";
						sql.append(prTravail+"\n"); // SQL doit obligatoirement se terminer par un ";", on force donc ce manque avec cet endroit du programme
					}
					else
					{
						long tempsTmp = System.currentTimeMillis();
						// Per-statement mode: each statement is executed and timed on its own, and
						// its reply appended to retour.
						retour.append(Fc.requeteSQL(megaImporter, megaImporter.driverBdd, megaImporter.urlBdd, megaImporter.identifiantBdd, megaImporter.mdpBdd, prTravail, true, false));
						if(megaImporter.script != null)megaImporter.script.tempsCommunicationVotreSite += System.currentTimeMillis() - tempsTmp;
					}


				// Commands are echoed when the crawl, the importer or the checked UI option asks
				// for it.
				if((megaImporter.script != null && megaImporter.script.crawl != null && megaImporter.script.crawl.afficherCommandes) || megaImporter.afficherCommandes || (megaImporter.montrerCommandesExecutees != null && megaImporter.montrerCommandesExecutees.isSelected()))
				{
					// With several tasks running, each line is tagged with a short form of the
					// current thread id so interleaved output can be told apart.
					aEcrire.append(prTravail + (nbTaches > 1?"        --      (#"+Fc.nombre2Lettres(Thread.currentThread().getId())+")":"")+"\r\n");
				}

				if(megaImporter.afficherCommandesEnLog)
				{
					try
					{
						// Logging failures are swallowed so a log problem cannot abort the flush.
						Fc.ecrireFin((Fc.dossierLogs(megaImporter))+"log Grimport.txt",prTravail+"\r\n");
					}catch(Exception e){}
				}


				// Entries are collected and removed after the loop because removing from pile
				// while its iterator is live would throw ConcurrentModificationException.
				aSuppr.add(commandeDeTache);
			}

			if((megaImporter.script != null && megaImporter.script.crawl != null && megaImporter.script.crawl.afficherCommandes) || megaImporter.afficherCommandes || (megaImporter.montrerCommandesExecutees != null && megaImporter.montrerCommandesExecutees.isSelected()))
			{
				String aEcrireFinal = aEcrire.toString();
				// Drops the final "\r\n" (two characters); Math.max keeps the substring valid when
				// nothing was appended.
				megaImporter.console(aEcrireFinal.substring(0, Math.max(0, aEcrireFinal.length()-2)));
			}

			Iterator<CommandeTache> it2 = aSuppr.iterator();
			while(it2.hasNext()) //DIFFERENT ET NECESSAIRE (A NE PAS FUSIONNER AVEC LA BOUCLE DU DESSUS)
				{
					CommandeTache pr = it2.next();
					pile.remove(pr);
				}

			// The joined batch is sent in one call; the time spent is added to the script's
			// site-communication total.
			if(!sql.toString().equals(""))
			{
				long tempsTmp = System.currentTimeMillis();
				retour.append(Fc.requeteSQL(megaImporter, megaImporter.driverBdd, megaImporter.urlBdd, megaImporter.identifiantBdd, megaImporter.mdpBdd, sql.toString(), true,true));
				if(megaImporter.script != null)megaImporter.script.tempsCommunicationVotreSite += System.currentTimeMillis() - tempsTmp;
			}
			// Cleared before the debug output; the finally block clears it again on every exit
			// path.
			transmissionEnCours = false;
			// In debug mode a non-blank reply is printed with a timestamp; an empty reply prints
			// "+", on its own line when a cloud manager exists, otherwise without a newline so
			// successive flushes form a row.
			if(megaImporter.debugRetour)
			{
				if(retour != null && !retour.toString().trim().equals(""))
					megaImporter.console(retour+"                 "+Fc.aujourdhui(megaImporter,"dd/MM/yyyy HH:mm:ss")+(nbTaches > 1?"        --      (#"+Fc.nombre2Lettres(Thread.currentThread().getId())+")":""));
				else
				if(GestionnaireCloud.gestionnaireCloud != null)
					megaImporter.console("+                 "+Fc.aujourdhui(megaImporter,"dd/MM/yyyy HH:mm:ss")+(nbTaches > 1?"        --      (#"+Fc.nombre2Lettres(Thread.currentThread().getId())+")":""));
				else
					megaImporter.consoleSansSaut("+");
			}

			return retour.toString();
			}
			finally
			{
				transmissionEnCours = false;
			}
		}

		/**
		 * Returns null when stopped, when BDD.isLienNormal rejects the link or when no entry
		 * matched; "" when the list is empty; otherwise the raw reply from the post.
		 */
		public synchronized String transmissionCMS(CrawlerTache tache)
		{
			if(stop || !BDD.isLienNormal(megaImporter.lien))return null;
			if(pile.size() < 1) return "";
			if(transmissionEnCours)return "ALREADY SENDING";
			transmissionEnCours = true;
			ArrayList<String[]> tab = new ArrayList<String[]>();
			ArrayList<CommandeTache> aSuppr = new ArrayList<CommandeTache>();
			int nbTaches = 1; if(tache != null && tache.crawl != null && tache.crawl.nbTaches > 1)nbTaches = tache.crawl.nbTaches;
			Iterator<CommandeTache> it = pile.iterator();
			StringBuilder aEcrire = new StringBuilder();
			// Numbers only the commands actually sent (commande1, commande2, ...), while i also
			// counts skipped entries.
			int iCommande = 1;

			for(int i = 1; i <=  (bloquerTransmissions?Integer.MAX_VALUE:tailleMaxPile) && it.hasNext(); i ++)
			{
				CommandeTache commandeDeTache = it.next();
				// Unlike the BDD path, a null task takes commands of any task.
				if(tache != null && commandeDeTache.tache != tache) continue;
				String pr = commandeDeTache.commande;
				// In timing-test mode the first command is prefixed with an echo of the start
				// date, and every command is followed by an echo of its own serialized text and
				// the current date.
				tab.add(new String[]{"commande"+iCommande,(megaImporter.testTemps && iCommande == 1?"echo 'BEGINING: '.date('Y/m/d H:i:s').' --- '; ":"")+pr+(megaImporter.testTemps?(" echo ' // '."+SimpleCrawler.serializePourPHP(pr)+".' -- '.date('Y/m/d H:i:s')."+BDD.phpSupplementaireTestPerf+".\"\\n\"; "):"")});

				if((megaImporter.script != null && megaImporter.script.crawl != null && megaImporter.script.crawl.afficherCommandes) || megaImporter.afficherCommandes || (megaImporter.montrerCommandesExecutees != null && megaImporter.montrerCommandesExecutees.isSelected()))
				{
					aEcrire.append(pr + (nbTaches > 1?"        --      (#"+Fc.nombre2Lettres(Thread.currentThread().getId())+")":"")+"\r\n");
				}

				if(megaImporter.afficherCommandesEnLog)
				{
					try
					{
						Fc.ecrireFin((Fc.dossierLogs(megaImporter))+"log Grimport.txt",pr+"\r\n");
					}catch(Exception e){}
				}

					aSuppr.add(commandeDeTache);

				iCommande++;
			}

			if((megaImporter.script != null && megaImporter.script.crawl != null && megaImporter.script.crawl.afficherCommandes) || megaImporter.afficherCommandes || (megaImporter.montrerCommandesExecutees != null && megaImporter.montrerCommandesExecutees.isSelected()))
			{
				String aEcrireFinal = aEcrire.toString();
				megaImporter.console(aEcrireFinal.substring(0, Math.max(0, aEcrireFinal.length()-2)));
			}
			Iterator<CommandeTache> it2 = aSuppr.iterator();
			while(it2.hasNext()) //DIFFERENT ET NECESSAIRE (A NE PAS FUSIONNER AVEC LA BOUCLE DU DESSUS)
				{
					CommandeTache pr = it2.next();
					pile.remove(pr);
				}

			// Nothing matched the task: the flag is reset and null returned without posting.
			if(tab.size() <= 0){transmissionEnCours = false; return null;}
			// Control fields always follow the command fields, so the compressed and plain forms
			// carry the same three kinds of data.
			tab.add(new String[]{"id_concurrents",id_concurrents+""});
			tab.add(new String[]{"setCommandes","1"});

			// Each field name becomes a JSON key; the numbered names are unique, so no command
			// overwrites another.
			if(compresser)
			{
				JSONObject obj = new JSONObject();
				Iterator<String[]> it3 = tab.iterator();
				while(it3.hasNext())
				{
					String[] pr = it3.next();
					pile.remove(pr);
					obj.put(pr[0], pr[1]);
				}

				StringWriter out = new StringWriter();
				try
				{
					obj.writeJSONString(out);
				}catch(IOException e){
					e.printStackTrace();
				}

				String jsonText = out.toString();
				tab = new ArrayList<String[]>();
				// The JSON text is encoded with the platform default charset before Base64.
				tab.add(new String[]{"commandeCompressees",new String(Base64.encodeBase64(jsonText.getBytes()))});
				tab.add(new String[]{"id_concurrents",id_concurrents+""});
				tab.add(new String[]{"setCommandes","1"});
			}

			long tempsTmp = System.currentTimeMillis();
			// Posts the name/value pairs as a two-column array; the elapsed time is added to the
			// script's communication total.
			String retour = Fc.post(megaImporter, megaImporter.lien, tab.toArray(new String[tab.size()][2]), false, 0);
			if(megaImporter.script != null)megaImporter.script.tempsCommunicationVotreSite += System.currentTimeMillis() - tempsTmp;
			transmissionEnCours = false;
			if(megaImporter.debugRetour)
			{
				if(retour != null && !retour.trim().equals(""))
				{
					megaImporter.console("---------------------------------------");
					boolean erreurIdentifie = false;
					// A reply containing "trace-details" is treated as a PHP error page: the text
					// of at least 40 characters before the HTML doctype is extracted, style blocks
					// dropped, list items split onto new lines, tags replaced by spaces,
					// numbered-line prefixes removed and entities decoded.
					if(retour != null && retour.toString().contains("trace-details"))
					{
						String erreurPrestashop = Fc.trouverTxtReturnNull("^(.{40,})<!DOCTYPE html>\\s*<html>",retour.toString(), 1);
						if(erreurPrestashop != null)
						{
							erreurIdentifie = true;
							megaImporter.console(Tr.t("Erreur identifiée côté PHP (probablement au niveau de la couche Prestashop)")+"   --   "+Fc.aujourdhui(megaImporter,"dd/MM/yyyy HH:mm:ss") + (nbTaches > 1?"        --      (#"+Fc.nombre2Lettres(Thread.currentThread().getId())+")":"")+"  : ");
							megaImporter.console(Fc.remplacerCaracteresHTML(Pattern.compile("<style[^>]*>.*?</style>", Pattern.DOTALL).matcher(erreurPrestashop).replaceAll("").replaceAll("<li>", "\n\n<li>").replaceAll("<[^>]*?>", " ").replaceAll("\n *[0-9]{1,5}\\.","")).trim());
							megaImporter.console("------------");
						}
					}

					// When no error text could be extracted, a generic label is printed; the full
					// reply is printed in both cases.
					if(!erreurIdentifie) megaImporter.console(Tr.t("Erreur non identifiée côté PHP")+"   --   "+Fc.aujourdhui(megaImporter,"dd/MM/yyyy HH:mm:ss") + (nbTaches > 1?"        --      (#"+Fc.nombre2Lettres(Thread.currentThread().getId())+")":"")+"  : ");
					megaImporter.console(retour+"                 "+Fc.aujourdhui(megaImporter,"dd/MM/yyyy HH:mm:ss")+(nbTaches > 1?"        --      (#"+Fc.nombre2Lettres(Thread.currentThread().getId())+")":""));
				}
				else
				if(GestionnaireCloud.gestionnaireCloud != null)
					megaImporter.console("+                 "+Fc.aujourdhui(megaImporter,"dd/MM/yyyy HH:mm:ss")+(nbTaches > 1?"        --      (#"+Fc.nombre2Lettres(Thread.currentThread().getId())+")":""));
				else
					megaImporter.consoleSansSaut("+");
			}
			return retour;
		}
		
		/** Transmet en une seule requête la liste de commandes donnée, dans son ordre */
		public String transmissionCMSParListe(List<String> pileCommandes)
		{
			// Sends every given command in list order with no cap and no task filter; unlike the
			// other senders it is not synchronized and does not check transmissionEnCours before
			// setting it.
			if(stop || !BDD.isLienNormal(megaImporter.lien))return null;
			if(pileCommandes.size() < 1) return "";
			transmissionEnCours = true;
			ArrayList<String[]> tab = new ArrayList<String[]>();
			ArrayList<String> aSuppr = new ArrayList<String>();
			// Task count comes from the importer's script crawl, since the given strings carry no
			// task.
			int nbTaches = 1; if(megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null &&  megaImporter.script.crawl.nbTaches > 1)nbTaches = megaImporter.script.crawl.nbTaches;
			Iterator<String> it = pileCommandes.iterator();
			StringBuilder aEcrire = new StringBuilder();
			int iCommande = 1;
			while(it.hasNext())
			{
				String commande = it.next();
				
				String pr = commande;
				tab.add(new String[]{"commande"+iCommande,(megaImporter.testTemps && iCommande == 1?"echo 'BEGINING: '.date('Y/m/d H:i:s').' --- '; ":"")+pr+(megaImporter.testTemps?(" echo ' // '."+SimpleCrawler.serializePourPHP(pr)+".' -- '.date('Y/m/d H:i:s')."+BDD.phpSupplementaireTestPerf+".\"\\n\"; "):"")});

				if(megaImporter.script.crawl.afficherCommandes || megaImporter.afficherCommandes || (megaImporter.montrerCommandesExecutees != null && megaImporter.montrerCommandesExecutees.isSelected()))
				{
					// The suffix adds the list's hash code alongside the thread id so commands
					// from different stacks can be told apart in the console.
					aEcrire.append(pr + (nbTaches > 1?"        --      (Thread ID:#"+Fc.nombre2Lettres(Thread.currentThread().getId())+" - Stack ID:"+pileCommandes.hashCode()+")":"")+"\r\n");
				}

				if(megaImporter.afficherCommandesEnLog)
				{
					try
					{
						Fc.ecrireFin((Fc.dossierLogs(megaImporter))+"log Grimport.txt",pr+"\r\n");
					}catch(Exception e){}
				}

					aSuppr.add(commande);

				iCommande++;
			}

			if(megaImporter.script.crawl.afficherCommandes || megaImporter.afficherCommandes || (megaImporter.montrerCommandesExecutees != null && megaImporter.montrerCommandesExecutees.isSelected()))
			{
				String aEcrireFinal = aEcrire.toString();
				megaImporter.console(aEcrireFinal.substring(0, Math.max(0, aEcrireFinal.length()-2)));
			}
			Iterator<String> it2 = aSuppr.iterator();
			while(it2.hasNext()) //DIFFERENT ET NECESSAIRE (A NE PAS FUSIONNER AVEC LA BOUCLE DU DESSUS)
				{
					String pr = it2.next();
					pile.remove(pr);
				}

			tab.add(new String[]{"id_concurrents",id_concurrents+""});
			tab.add(new String[]{"setCommandes","1"});

			if(compresser)
			{
				JSONObject obj = new JSONObject();
				Iterator<String[]> it3 = tab.iterator();
				while(it3.hasNext())
				{
					String[] pr = it3.next();
					pile.remove(pr);
					obj.put(pr[0], pr[1]);
				}

				StringWriter out = new StringWriter();
				try
				{
					obj.writeJSONString(out);
				}catch(IOException e){
					e.printStackTrace();
				}

				String jsonText = out.toString();
				tab = new ArrayList<String[]>();
				tab.add(new String[]{"commandeCompressees",new String(Base64.encodeBase64(jsonText.getBytes()))});
				tab.add(new String[]{"id_concurrents",id_concurrents+""});
				tab.add(new String[]{"setCommandes","1"});
			}

			long tempsTmp = System.currentTimeMillis();
			String retour = Fc.post(megaImporter, megaImporter.lien, tab.toArray(new String[tab.size()][2]), false, 0);
			if(megaImporter.script != null)megaImporter.script.tempsCommunicationVotreSite += System.currentTimeMillis() - tempsTmp;
			transmissionEnCours = false;
			if(megaImporter.debugRetour)
			{
				if(retour != null && !retour.trim().equals(""))
				{
					megaImporter.console("---------------------------------------");
					boolean erreurIdentifie = false;
					if(retour != null && retour.toString().contains("trace-details"))
					{
						String erreurPrestashop = Fc.trouverTxtReturnNull("^(.{40,})<!DOCTYPE html>\\s*<html>",retour.toString(), 1);
						if(erreurPrestashop != null)
						{
							erreurIdentifie = true;
							megaImporter.console(Tr.t("Erreur identifiée côté PHP (probablement au niveau de la couche Prestashop)")+"   --   "+Fc.aujourdhui(megaImporter,"dd/MM/yyyy HH:mm:ss") + (nbTaches > 1?"        --      (#"+Fc.nombre2Lettres(Thread.currentThread().getId())+")":"")+"  : ");
							megaImporter.console(Fc.remplacerCaracteresHTML(Pattern.compile("<style[^>]*>.*?</style>", Pattern.DOTALL).matcher(erreurPrestashop).replaceAll("").replaceAll("<li>", "\n\n<li>").replaceAll("<[^>]*?>", " ").replaceAll("\n *[0-9]{1,5}\\.","")).trim());
							megaImporter.console("------------");
						}
					}

					if(!erreurIdentifie) megaImporter.console(Tr.t("Erreur non identifiée côté PHP")+"   --   "+Fc.aujourdhui(megaImporter,"dd/MM/yyyy HH:mm:ss") + (nbTaches > 1?"        --      (#"+Fc.nombre2Lettres(Thread.currentThread().getId())+")":""));
					megaImporter.console(retour+"                 "+Fc.aujourdhui(megaImporter,"dd/MM/yyyy HH:mm:ss")+(nbTaches > 1?"        --      (#"+Fc.nombre2Lettres(Thread.currentThread().getId())+")":""));
				}
				else
				if(GestionnaireCloud.gestionnaireCloud != null)
					megaImporter.console("+                 "+Fc.aujourdhui(megaImporter,"dd/MM/yyyy HH:mm:ss")+(nbTaches > 1?"        --      (#"+Fc.nombre2Lettres(Thread.currentThread().getId())+")":""));
				else
					megaImporter.consoleSansSaut("+");
			}
			return retour;
		}
		
		/**
		 * Sends one command as commande1 with an empty id_concurrents, bypassing pile, the busy
		 * flag, timing-test wrapping and compression.
		 */
		public synchronized String transmissionUniqueCMS(String commande)
		{
			if(stop || !BDD.isLienNormal(megaImporter.lien))return null;

			ArrayList<String[]> tab = new ArrayList<String[]>();
			StringBuilder aEcrire = new StringBuilder();

			int nbTaches = 1; if(megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null &&  megaImporter.script.crawl.nbTaches > 1)nbTaches = megaImporter.script.crawl.nbTaches;

				tab.add(new String[]{"commande"+1,commande});
				if(megaImporter.script.crawl.afficherCommandes || megaImporter.afficherCommandes || (megaImporter.montrerCommandesExecutees != null && megaImporter.montrerCommandesExecutees.isSelected()))
				{
					aEcrire.append(commande + "\r\n");
				}

			tab.add(new String[]{"id_concurrents",""});
			tab.add(new String[]{"setCommandes","1"});

			long tempsTmp = System.currentTimeMillis();
			String retour = Fc.post(megaImporter, megaImporter.lien, tab.toArray(new String[tab.size()][2]), false,0);
			// Time spent posting is added to the script's communication total like in the batched
			// paths.
			if(megaImporter.script != null)megaImporter.script.tempsCommunicationVotreSite += System.currentTimeMillis() - tempsTmp;

			// Same debug output as the other senders: the reply with a timestamp, or a "+" marker
			// when the reply is blank.
			if(megaImporter.debugRetour)
			{
				if(retour != null && !retour.trim().equals(""))
					megaImporter.console(retour+"                 "+Fc.aujourdhui(megaImporter,"dd/MM/yyyy HH:mm:ss")+(nbTaches > 1?"        --      (#"+Fc.nombre2Lettres(Thread.currentThread().getId())+")":""));
				else
				if(GestionnaireCloud.gestionnaireCloud != null)
					megaImporter.console("+                 "+Fc.aujourdhui(megaImporter,"dd/MM/yyyy HH:mm:ss")+(nbTaches > 1?"        --      (#"+Fc.nombre2Lettres(Thread.currentThread().getId())+")":""));
				else
					megaImporter.consoleSansSaut("+");
			}
			return retour;
		}
}

package main;

import java.io.Serializable;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Fonctions de communications avec l'api php situé sur votre serveur.
 *
 */
public class BDD implements Serializable
{
	/**
	 * Only getTypeConfig sets this, and only to true. Once set, getConcurrents base64-decodes
	 * fields 6 to 9 of each script line, and setScript and setRegexUrlBloquer encode the regex and
	 * script texts they send, so both directions use the same encoding.
	 */
	boolean convertirBase64;
	/**
	 * Vrai si le site interfacé renvoie les scripts au format pricestracker (elements decrits un par un).
	 */
	boolean pricestracker = false;
	/**
	 * Shared context for every call. It supplies lien, id_autorise, script and the concurrents
	 * list, and getConcurrents writes PRICESTRACKER, concurrents and the database access settings
	 * back onto it. Most public methods return an empty or null result when it is null.
	 */
	MegaImporter megaImporter;
	
	BDD(MegaImporter megaImporter)
	{
		this.megaImporter = megaImporter;
	}
	

	private static final long serialVersionUID = -7266503003746481724L;
	
	static String phpSupplementaireTestPerf = "''";

	/*
	 * Vrai si le site interfacé renvoie l'identifiant unique des scripts.
	 */
	static boolean compatibleCloud = true;
	
	/**
	 * Toutes les categories de la base de donnees. Cle contient l'id et Value contient le nom de la categorie.
	 */
	HashMap<String,String> categories;
	/**
	 * Toutes les categories de la base de donnees. Cle contient l'id et Value contient le path de la categorie (sans son nom).
	 */
	HashMap<String,String> categories_path;
	
	/**
	 * Permet d'extraire les scripts
	 * 
	 * @param actifs	true si uniquement les scripts actifs doit etre renvoyees
	 * @return	la liste des scripts de la bdd
	 */
	public ArrayList<Concurrent> getConcurrents(boolean actifs,Site site)
	{
		// Without an importer there is nothing to read, so the caller gets a fresh empty list and
		// no shared state changes.
		if(this.megaImporter == null)return new ArrayList<Concurrent>();
		
		// PRICESTRACKER is recomputed on every call from the link path. Together with the
		// pricestracker field, it decides which of the two line layouts below is parsed.
		if(this.megaImporter.lien != null && this.megaImporter.lien.contains("/pricestracker/"))
			this.megaImporter.PRICESTRACKER = true;
		else
			this.megaImporter.PRICESTRACKER = false;
		
		
		// The shared list is replaced with a new empty one under this lock, so every return path
		// below hands back the list built during this call.
		synchronized (this.megaImporter.concurrents)
		{
			this.megaImporter.concurrents = new ArrayList<Concurrent>();
			
			// si l'utilisateur veut des urls specifique de script, on renvoie tous les scripts
			if(this.megaImporter.id_autorise != null && !this.megaImporter.id_autorise.trim().equals(""))
				actifs = false;
			
			// For a local project, scripts come from the launcher if there is one, and otherwise
			// from Developpeur.getScriptsLocaux. The network request below is never made.
			if(!isLienNormal(this.megaImporter.lien))
			{
				// si le projet à crawler ne vient pas d'un site
				if(this.megaImporter.lanceur != null)
				{
					// si on est sur un site en cloud, on garde ces accès au compte d'origine
					if(this.megaImporter.lanceur.site != null)
					{
						// These database settings are copied from the launcher's site onto the
						// importer, so the run keeps the access of the account that owns the site.
						this.megaImporter.typePlateformeAjSite = this.megaImporter.lanceur.site.typePlateformeAjSite;
						this.megaImporter.driverBdd = this.megaImporter.lanceur.site.driverBdd;
						this.megaImporter.urlBdd = this.megaImporter.lanceur.site.urlBdd;
						this.megaImporter.identifiantBdd = this.megaImporter.lanceur.site.identifiantBdd;
						this.megaImporter.mdpBdd = this.megaImporter.lanceur.site.mdpBdd;
					}
					
					// A single script chosen on the launcher takes priority over the site's script
					// list and is the only entry returned.
					if(this.megaImporter.lanceur.script != null)
					{
						this.megaImporter.concurrents.add(this.megaImporter.lanceur.script);
						return this.megaImporter.concurrents;
					}
					else 
					{
						// si on avait choisi un site, on recupere la liste des scripts de ce site
						if(this.megaImporter.lanceur.site != null)
						{
							for(Concurrent c : this.megaImporter.lanceur.site.scripts)
							{
								// The id is surrounded by a non-digit or a string boundary on each
								// side. With id_autorise "12,35", id 12 fits, but id 1 does not
								// because a 2 follows it, and the idUnique is tested the same way.
								if(this.megaImporter.id_autorise != null && !this.megaImporter.id_autorise.trim().equals(""))
									if(!Fc.isTxt("(^|[^0-9])"+c.id_concurrents+"([^0-9]|$)",this.megaImporter.id_autorise) && !Fc.isTxt("(^|[^0-9])"+c.idUnique+"([^0-9]|$)",this.megaImporter.id_autorise))
										continue;
								
								this.megaImporter.concurrents.add(c);
							}
							
							return this.megaImporter.concurrents;
						}
					}
					
				}
				
				// sinon, on recupere la liste des scripts en local pour les webizard
				this.megaImporter.concurrents = Developpeur.getScriptsLocaux(this.megaImporter.id_autorise,this.megaImporter);
				
				// Returns whatever list getScriptsLocaux produced, even when the launcher had
				// neither a script nor a site.
				return this.megaImporter.concurrents;
			}
			
			// The elapsed time is added to tempsCommunicationVotreSite only when a script is
			// running, and a null result is measured too.
			long tempsTmp = System.currentTimeMillis();
			String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getConcurrents","1"},{"actifs",actifs ? "1" : "0"}},false,0);
			if(this.megaImporter.script !=null)
			{
				this.megaImporter.script.tempsCommunicationVotreSite += (System.currentTimeMillis()-tempsTmp);
			}
			// A null result leaves the empty list created above, so the caller gets no scripts
			// rather than null.
			if(resultat == null) return this.megaImporter.concurrents;
			// The two marker sequences are removed first, so that the exact comparison with
			// "Erreur k1" and the numeric parsing of field 0 are not thrown off.
			resultat = resultat.replace("ï»¿","").replace("\uFEFF","");
			
			// After an invalid key, a message is shown and Fc.isErreurHTTP is set. The error text
			// splits into a single field, so the loop below adds nothing and the list stays empty.
			if(resultat.equals("Erreur k1"))
			{
				this.megaImporter.console(Tr.t("Accès refusé, clé d'accès invalide. Remettez à jour le lien de connexion à partir du lien de connexion présent sur la configuration du module de votre site. Indiquez le dans les paramètres du site interfacé (icone roue dentée).")+" https://www.docs-site.example/tuto-wizard-interface-site.php");
				Fc.isErreurHTTP = true;
			}

			// Each line describes one script, and its fields are separated by "#t-#".
			String[] lignes = resultat.split("\n");
			for(int i=0;i<lignes.length;i++)
			{
				String[] cases = lignes[i].split("#t-#");
				// The try sits inside the loop, so a non-numeric field or a short line drops only
				// that script. Its stack trace is printed and parsing goes on with the next line.
				try 
				{
					
					
					// Lines with fewer than 10 fields, including blank ones, are ignored.
					if(cases.length>=10)
					{
						Concurrent c = new Concurrent("");
				
						c.id_concurrents = Integer.parseInt(cases[0].trim());
						// Standard layout: fields 0 to 9 are required, 10 to 12 (name, order,
						// active flag) are read only when at least 13 fields exist, 13 to 15 are
						// optional numbers, and 16 is the unique id.
						if(!this.megaImporter.PRICESTRACKER && !BDD.this.pricestracker)
						{
							c.url = cases[1];
							c.httpAgent = cases[2];
							c.profondeur = Integer.parseInt(cases[3]);
							c.delai = Long.parseLong(cases[4]);
							c.maxUrl = Long.parseLong(cases[5]);
	
							// si besoin, on decode le resultat en base 64
							if(convertirBase64)
							{
								// The four text fields are decoded in place before the assignments
								// below read them.
								cases[7] = Fc.base64Decode(cases[7]);
								cases[8] = Fc.base64Decode(cases[8]);
								cases[9] = Fc.base64Decode(cases[9]);
								cases[6] = Fc.base64Decode(cases[6]);
							}
							
							c.regexUrlBloquer = cases[6];
							// Records are split on newlines, so line breaks and tabs inside a
							// script arrive as "#$n#" and "#$t#" and are restored here.
							c.scriptGroovy = cases[7].replace("#$n#","\n").replace("#$t#","\t").trim();
							c.scriptLiens = cases[8].replace("#$n#","\n").replace("#$t#","\t").trim();
							c.scriptFinal = cases[9].replace("#$n#","\n").replace("#$t#","\t").trim();
							
							// A length greater than 12 guarantees that index 12 exists.
							if(cases.length>12)
							{
								c.name = cases[10];
								c.ordre = Double.parseDouble(cases[11]);
								c.actif = cases[12].trim().equals("1");
							}
							
							// A "." or an empty field means the value was not sent, so the
							// Concurrent keeps its default.
							if(cases.length > 13 && !cases[13].equals(".") && !cases[13].equals("")) c.nbTaches = Integer.parseInt(cases[13]);
							if(cases.length > 14 && !cases[14].equals(".") && !cases[14].equals("")) c.modeSuiviCookie = Integer.parseInt(cases[14]);
							if(cases.length > 15 && !cases[15].equals(".") && !cases[15].equals("")) c.urlsAutoSavProgression = Integer.parseInt(cases[15]);
							
							// si le module renvoie l'identifiant unique, on le recupere
							if(cases.length > 16 && !cases[16].equals(".") && !cases[16].equals(""))
							{
								// compatibleCloud is static, so the last parsed line that reaches
								// this point decides its value for every BDD instance.
								c.setIdUnique(cases[16]);
								compatibleCloud = true;
								
								if(site != null)
								{
									// The offset, last selected script type and breakpoints of a
									// local script with the same unique id are carried over, so
									// editor state survives a reload from the server.
									Concurrent concLocal = site.getScriptByIdUnique(c.idUnique);
									if(concLocal != null)
									{
										c.dernierOffset = concLocal.dernierOffset;
										c.dernierTypeScriptSelectionne = concLocal.dernierTypeScriptSelectionne;
										
										c.pointsArretsLignesInitial = concLocal.pointsArretsLignesInitial;
										c.pointsArretsLignesForpage = concLocal.pointsArretsLignesForpage;
										c.pointsArretsLignesFinal = concLocal.pointsArretsLignesFinal;
									}
								}
							}			
							else
								compatibleCloud = false;
						}
						else
						{
							// cas des scripts configuré pour pricestracker, qui ne stocke pas les scripts, mais les elements 1 par 1
							
							c.url = cases[1].trim();
							// Element-by-element layout: fields 6 to 10 hold the title regex,
							// price regex, blocked-URL regex, and the title and price masks.
							c.httpAgent = cases[2];
							c.profondeur = Integer.parseInt(cases[3]);
							c.delai = Long.parseLong(cases[4]);
							c.maxUrl = Long.parseLong(cases[5]);
							
							c.regexTitre = cases[6];
							c.regexPrix = cases[7];
							c.regexUrlBloquer = cases[8];
							c.masqueTitre = Integer.parseInt(cases[9]);
							c.masquePrix = Integer.parseInt(cases[10]);
							
							// Extended form: fields 11 to 16 are image, quantity and reference
							// regexes with their masks, and 17 is the task count.
							if(cases.length > 11)
							{
								c.regexImage = cases[11];
								c.masqueImage = Integer.parseInt(cases[12]);
								c.regexQuantite = cases[13];
								c.masqueQuantite = Integer.parseInt(cases[14]);
								c.regexRef = cases[15];
								c.masqueRef = Integer.parseInt(cases[16]);
								
								c.nbTaches = Integer.parseInt(cases[17]);
								// The three script texts are optional trailing fields 18 to 20,
								// unescaped the same way as in the standard layout.
								if(cases.length >= 19) c.scriptGroovy = (cases[18].replace("#$n#","\n").replace("#$t#","\t")).trim();
								if(cases.length >= 20) c.scriptLiens = (cases[19].replace("#$n#","\n").replace("#$t#","\t")).trim();
								if(cases.length >= 21) c.scriptFinal = (cases[20].replace("#$n#","\n").replace("#$t#","\t")).trim();
								
								// Fields 22 and 23 use the same "." or empty convention for absent
								// values, and field 24 carries the unique id.
								if(cases.length > 22 && !cases[22].equals(".") && !cases[22].equals("")) c.modeSuiviCookie = Integer.parseInt(cases[22]);
								if(cases.length > 23 && !cases[23].equals(".") && !cases[23].equals("")) c.urlsAutoSavProgression = Integer.parseInt(cases[23]);
								
								// si le module renvoie l'identifiant unique, on le recupere
								if(cases.length > 24 && !cases[24].equals(".") && !cases[24].equals(""))
								{
									c.setIdUnique(cases[24]);
									compatibleCloud = true;
									
									if(site != null)
									{
										Concurrent concLocal = site.getScriptByIdUnique(c.idUnique);
										if(concLocal != null)
										{
											c.dernierOffset = concLocal.dernierOffset;
											c.dernierTypeScriptSelectionne = concLocal.dernierTypeScriptSelectionne;
											
											c.pointsArretsLignesInitial = concLocal.pointsArretsLignesInitial;
											c.pointsArretsLignesForpage = concLocal.pointsArretsLignesForpage;
											c.pointsArretsLignesFinal = concLocal.pointsArretsLignesFinal;
										}
									}
								}			
								else
									compatibleCloud = false;
							}
							
							// The name sits at index 21, which is read after the optional block
							// because it lies between the scripts and the cookie mode.
							if(cases.length > 21 && !cases[21].equals(".") && !cases[21].equals("")) c.name = cases[21];	
						}
						
						
						// This applies the same digit-boundary filter as the launcher path: a
						// script is kept when id_autorise is blank, or when it names either the
						// numeric id or the unique id.
						if(this.megaImporter.id_autorise == null || this.megaImporter.id_autorise.trim().equals("") || Fc.isTxt("(^|[^0-9])"+c.id_concurrents+"([^0-9]|$)",this.megaImporter.id_autorise) || Fc.isTxt("(^|[^0-9])"+c.idUnique+"([^0-9]|$)",this.megaImporter.id_autorise))
							this.megaImporter.concurrents.add(c);
					}
				}
				catch(Exception e) 
				{	
					e.printStackTrace();
				}
				
			}
			
			return this.megaImporter.concurrents;	
		}
	}
	
	/**
	 * Renvoie une map contenant tous les concurrents indéxés par leur id.
	 * @param actifs si seulement les actifs
	 * @return toutes les concurrents
	 */
	public HashMap<Integer, Concurrent> getConcurrentsMap(boolean actifs,Site site)
	{
		// Builds the map from a fresh getConcurrents call. If two scripts share an id, the one
		// later in the list replaces the earlier one.
		ArrayList<Concurrent> liste = this.getConcurrents(actifs,site);
		HashMap<Integer, Concurrent> map = new HashMap<Integer, Concurrent>();
		for (Iterator<Concurrent> iterator = liste.iterator(); iterator.hasNext();)
		{
			Concurrent c = iterator.next();
			map.put(c.id_concurrents, c);
		}
		return map;
	}
	
	/**
	 * Renvoie la liste des pages a crawler.
	 * @param id_concurrents le script
	 * @return 			la liste des url a crawler
	 */
	public LinkedList<CrawlerUrl> getPageToCrawl(int id_concurrents, SimpleCrawler crawl)
	{
		// Reads the URLs to crawl for one script in numbered packs. A null result ends the loop
		// but keeps the URLs from the packs already read.
		LinkedList<CrawlerUrl> retour = new LinkedList<CrawlerUrl>();
		
		// pour pouvoir avoir de tres grandes pages de retour et quand même boucler en cas de page incomplete, utilisation de pack
		for(int pack=0;pack!=-1;pack++)
		{	
			String resultat = Fc.post(megaImporter,this.megaImporter.lien,
					new String[][]{{"getPageToCrawl","1"},{"id_concurrents",id_concurrents+""},{"pack",""+pack}},false,0);
			if(resultat == null) break;
			resultat = resultat.replace("ï»¿","");
			if(resultat.trim().equals("AUCUN"))
			{
				// The break is what ends the loop. Setting pack to -1 only matches the loop
				// condition.
				pack = -1;
				break;
			}
				
			String[] lignes = resultat.split("\n");
			for(int i=0;i<lignes.length;i++)
			{
				// Blank lines, such as the one after a trailing newline, are skipped.
				if(lignes[i].equals(""))continue;
				String[] cases = lignes[i].split("#t-#");
				// Field 0 is the URL, added at depth 0. An optional field 1 is a product id parsed
				// as a BigInteger, and a non-numeric value throws out of this method, since
				// nothing here catches it.
				CrawlerUrl url = new CrawlerUrl(crawl,cases[0],0);
				if(cases.length>1)
				{
					url.idProductAAssocier = new BigInteger(cases[1]);
				}
				
				retour.add(url);
			}
		}
		return retour;
	}
	
	/**
	 * Renvoie la liste des pages deja crawlees.
	 * @param id_concurrents le script deja crawle
	 * @return 			la liste des url deja crawlee
	 */
	public ArrayList<String>  getPageDejaCrawlees(int id_concurrents)
	{
		// Uses the same pack loop as getPageToCrawl, but each non-empty line is kept whole as an
		// already crawled URL.
		ArrayList<String>  retour = new ArrayList<String>();
		
		// pour pouvoir avoir de tres grandes pages de retour et quand même boucler en cas de page incomplete, utilisation de pack
		for(int pack=0;pack!=-1;pack++)
		{
			
			String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getPageDejaCrawlees","1"},{"id_concurrents",id_concurrents+""},{"pack",""+pack}},false,0);
			if(resultat == null) break;
			resultat = resultat.replace("ï»¿","");
			if(resultat.trim().equals("AUCUN"))
			{
				pack = -1;
				break;
			}
			String[] lignes = resultat.split("\n");
			for(int i=0;i<lignes.length;i++)
			{
				if(!lignes[i].equals(""))retour.add(lignes[i]);
			}
		}
		return retour;
	}
	
	/**
	 * A link counts as remote when it is non-empty and contains either scheme anywhere in it. For
	 * example, a folder path such as "C:\projets\site" is treated as a local project.
	 */
	static boolean isLienNormal(String lien)
	{
		if(lien== null || lien.equals("")) return false;
		if(!lien.contains("http://") && !lien.contains("https://")) return false;
		return true;
	}
	
	public String[] getTypeConfig()
	{	
		// Returns null without an importer. For a local link it returns {"OK","LOCAL"} without
		// calling out.
		if(this.megaImporter == null)return null;
		
		if(!isLienNormal(this.megaImporter.lien)) return new String[]{"OK","LOCAL"};
		
		long tempsTmp = System.currentTimeMillis();
		String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getStoreConfig","1"}},false,0);
		
		if(this.megaImporter.script !=null)
			this.megaImporter.script.tempsCommunicationVotreSite += (System.currentTimeMillis()-tempsTmp);
		
		if(resultat == null) return null;
		resultat = resultat.replace("ï»¿","").replace("\uFEFF","");
		// The reply is tab-separated: "OK", two values returned to the caller, and an optional
		// fourth field of keywords.
		String[] cases = resultat.split("\t");
		
		// With the text "OK\tA\tB\tconvertirBase64", this method returns {"A","B"} and sets
		// convertirBase64. With "OK\tA", it returns {"A",""}.
		if(cases.length>=2 && cases[0].trim().equals("OK"))
		{
			if(cases.length>=4)
			{
				String infosDiverses = cases[3];
				// These keywords only ever switch the flags on, so a later reply without them
				// leaves the flags set.
				if(infosDiverses.contains("convertirBase64"))convertirBase64 = true;
				if(infosDiverses.contains("pricestracker"))pricestracker = true;
				if(infosDiverses.contains("pm_autoReindex"))
				{
					// When the keyword pm_autoReindex is present, a configuration warning is shown
					// on the console and the type pair is still returned.
					megaImporter.console(Tr.t("ATTENTION !!! Grimport Crawler a détecté que le module PM Advanced Search est installé. Ce module cause fréquemment des soucis important, il provoque des timeout à cause de son système de cache mal programmé. Il est fortement conseillé de decocher l'option 'Activer l'indexation automatique lors de l'ajout/modification/suppression d'objets (peut ralentir votre back-office)' dans la configuration de ce module ou de le désinstaller. Utilisez à la place le CRON du module : YOUR_DOMAIN/module/pm_advancedsearch4/cron?secure_key=YOUR_KEY."));
				}
			}
			return new String[]{cases[1].trim(),cases.length <= 2 ? "" : cases[2].trim()};
		}
		
		// Any reply that is not "OK" with at least two fields gives null.
		return null;
	}
	
	
	
	/**
	 * The same result pattern is used by getLien, getLienProduit, changeDebugMode and
	 * desactiverCache: "" without an importer or for a local link, null when Fc.post returns null,
	 * and otherwise the text stripped of markers and trimmed. A null employee id is sent as "0".
	 */
	public String getLien(String controlleur,Integer idEmployee)
	{
		if(this.megaImporter == null)return "";
		
		if(!isLienNormal(this.megaImporter.lien)) return "";
		
		String resultat = Fc.post(
								 megaImporter,this.megaImporter.lien,
								 new String[][]{{"getLien","1"},{"controlleur",controlleur},{"id_employee",idEmployee == null ? "0" : idEmployee+""}},
								 false,
								 0);
		
		if(resultat == null) return null;
		resultat = resultat.replace("ï»¿","").replace("\uFEFF","");
		return resultat.trim();
	}
	
	/**
	 * Sends the product id as given, without trimming it.
	 */
	public String getLienProduit(String idProduct)
	{
		if(this.megaImporter == null)return "";
		
		if(!isLienNormal(this.megaImporter.lien)) return "";
		
		String resultat = Fc.post(
								 megaImporter,this.megaImporter.lien,
								 new String[][]{{"getLienProduit","1"},{"id_product",idProduct}},
								 false,
								 0);
		
		if(resultat == null) return null;
		resultat = resultat.replace("ï»¿","").replace("\uFEFF","");
		return resultat.trim();
	}
	
	/**
	 * Sends only the toogleDebugMode action and returns the trimmed answer.
	 */
	public String changeDebugMode()
	{
		if(this.megaImporter == null)return "";
		
		if(!isLienNormal(this.megaImporter.lien)) return "";
		
		String resultat = Fc.post(
								 megaImporter,this.megaImporter.lien,
								 new String[][]{{"toogleDebugMode","1"}},
								 false,
								 0);
		
		if(resultat == null) return null;
		resultat = resultat.replace("ï»¿","").replace("\uFEFF","");
		return resultat.trim();
	}
	
	/**
	 * Sends only the disableCache action and returns the trimmed answer.
	 */
	public String desactiverCache()
	{
		if(this.megaImporter == null)return "";
		
		if(!isLienNormal(this.megaImporter.lien)) return "";
		
		String resultat = Fc.post(
								 megaImporter,this.megaImporter.lien,
								 new String[][]{{"disableCache","1"}},
								 false,
								 0);
		
		if(resultat == null) return null;
		resultat = resultat.replace("ï»¿","").replace("\uFEFF","");
		return resultat.trim();
	}
	
	public String retablirCache()
	{
		if(this.megaImporter == null)return "";
		
		if(!isLienNormal(this.megaImporter.lien)) return "";
		
		// Unlike the methods above, this one needs a running script with a crawl, because it uses
		// the Fc.post overload that takes the crawl instead of the importer.
		if(this.megaImporter.script == null || this.megaImporter.script.crawl == null) return "";
		
		String resultat = Fc.post(
								 this.megaImporter.script.crawl,this.megaImporter.lien,
								 new String[][]{{"retablirCache","1"}},
								 true,
								 false,
								 false,
								 null,
								 false,
								 0,
								 null,
								 null);
		
		if(resultat == null) return null;
		resultat = resultat.replace("ï»¿","").replace("\uFEFF","");
		return resultat.trim();
	}
	
	public String getProductID(String idProduct)
	{
		// The product id is trimmed before it is sent. A null result gives null, and a local link
		// gives "".
		if(!isLienNormal(this.megaImporter.lien)) return "";
		
		String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getIDProduct","1"},{"id_product",idProduct.trim()}},false,0);
		
		if(resultat == null) return null;
		resultat = resultat.replace("ï»¿","").replace("\uFEFF","");
		return resultat.trim();
	}
	
	public String getInfoClient()
	{
		if(!isLienNormal(this.megaImporter.lien)) return "";
		
		String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getInfoClient","1"}},false,0);
		
		// A null result gives "" here, not null, so callers can use the text directly.
		if(resultat == null) return "";
		resultat = resultat.replace("ï»¿","").replace("\uFEFF","");
		return resultat.trim();
	}
	
	public ArrayList<Fonction> getFonctionsDoc()
	{
		// Each line reads name#t-#arguments#t-#explanation, and lines with fewer than two fields
		// are skipped.
		if(!isLienNormal(this.megaImporter.lien)) return new ArrayList<Fonction>();
		
		String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getFonctionsDoc","1"}},false,0);
		if(resultat == null) return new ArrayList<Fonction>();
		resultat = resultat.replace("ï»¿","").replace("\uFEFF","");
		
		
		// The error text has a single field, so after the message the returned list is empty.
		if(resultat.equals("Erreur k1"))
		{
			this.megaImporter.console(Tr.t("Accès refusé, clé d'accès invalide"));
		}
		
		ArrayList<Fonction> retour = new ArrayList<Fonction>();
		
		String[] lignes = resultat.split("\n");
		for(int i=0;i<lignes.length;i++)
		{
			String[] cases = lignes[i].split("#t-#");
				
			if(cases.length >= 2)
			{
				Fonction f = new Fonction();
				f.nom = cases[0].trim();
				// Dollar signs are removed from the argument list, so "$url, $n" becomes "url, n".
				f.arguments = cases[1].trim().replace("$", "");
				if(cases.length >= 3)
					f.explication = Fonction.formaterExplication(cases[2].replace("#$n#","\n").replace("#$t#","\t").trim());
				
				retour.add(f);
			}
		}
		
		return retour;
	}
	
	/*
	 * Test si on peut utiliser une bonne encodage utf8
	 */
	public boolean testUtf8()
	{

		// Sends a command that echoes à and compares the answer. A local link or a null result
		// reports true without changing utf8_decode.
		if(!isLienNormal(this.megaImporter.lien)) return true;
		
		String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"setCommandes","1"},{"commande1","echo '\u00E0';"}},false,0);
		
		if(resultat == null) return true;
		resultat = resultat.replace("ï»¿","").replace("\uFEFF","");
		

		
		// This only ever sets utf8_decode to true, so a previous true stays in place and is what
		// the method returns.
		if(!resultat.equals("\u00E0"))
			this.megaImporter.utf8_decode = true;
		
		// Answers containing "error" or "Error" are also shown on the console.
		if(resultat != null && (resultat.contains("error") || resultat.contains("Error")))
			this.megaImporter.console(resultat);
		
		return this.megaImporter.utf8_decode;
	}
	
	public void setRegexUrlBloquer(int idConcurrent,String regexUrlBloquer)
	{
		if(this.megaImporter == null)return;
		
		if(!isLienNormal(this.megaImporter.lien)) return;
		
		ArrayList<String[]> tab = new  ArrayList<String[]>();
		// The regex is encoded only when getTypeConfig has enabled base64, matching the decoding
		// in getConcurrents.
		if(convertirBase64)
			regexUrlBloquer = Fc.base64Encode(regexUrlBloquer);
		tab.add(new String[]{"regexUrlBloquer",regexUrlBloquer});
		tab.add(new String[]{"id_concurrents",idConcurrent+""});
		tab.add(new String[]{"setRegexUrlBloquer","1"});
		
		// The list becomes a String[n][2] array of name/value pairs, which is the form Fc.post
		// takes throughout this class.
		Fc.post(megaImporter,this.megaImporter.lien,tab.toArray(new String[tab.size()][2]),false,0);
	}
	
	/**
	 * Ajouter un article wiki pour le script, avec son url bloquer.
	 */
	public void wikiRegexUrlBloquer(final int idConcurrent,String regexUrlBloquer) 
	{
		
		// reagir au changement d'url bloquer
		
		if(this.megaImporter.concurrents != null) 
		{
			// The work runs on a new thread, so the caller returns at once. Nothing happens when
			// the importer has no concurrents list.
			new Thread() 
			{
				@Override
				public void run()
				{
					// The lock keeps getConcurrents from rebuilding the list while this thread
					// searches it.
					synchronized (BDD.this.megaImporter.concurrents)
					{
						// récupérer le nom du script demandé
						
						Concurrent script = null;
						// The search does not stop at the first match, so if ids repeat, the last
						// script with the id wins.
						for(Iterator<Concurrent> it = BDD.this.megaImporter.concurrents.iterator();it.hasNext();)
						{
							Concurrent c = it.next();
							
							if(c.id_concurrents == idConcurrent)
								script = c;
						}
						
						// Requires a non-empty name. The first letter is upper-cased, so
						// "boutique" becomes "Boutique", and the host of a remote link is then
						// appended in parentheses, or " (local)" for a local project.
						if(script !=null && script.name.length() >= 1)
						{
							// mettre la 1ere lettre du titre en majuscule
							
							String titre = (script.name.substring(0, 1).toUpperCase())+(script.name.substring(1));
							
							// créer le nom du script
							

							if(isLienNormal(BDD.this.megaImporter.lien)) {
								
						    	URI uri = null;
								try {
									uri = new URI(BDD.this.megaImporter.lien);
								} catch (URISyntaxException e) {
									e.printStackTrace();
								}
						    	String domain = uri.getHost();
						    	
						    	
						        titre += " ("+domain+")";
						        
						    } else 
						    {
						    	// projet local
						    	titre += " (local)";
						    }
						
							
							
							// The page name and the blocked-URL regex are passed to Fc.post with a
							// fixed wiki address instead of megaImporter.lien.
							Fc.post(
									 	BDD.this.megaImporter,						
									 	"https://www.wiki-site.example/ajouterWikiScript.php",
										new String[][]{{"nom_page",titre},{"editUrlBloquer",regexUrlBloquer}},
										0);
							
							
							super.run();
						}
					}
				};
			}.start();
		}
		
	}
	
	
	/**
	 * Does nothing without an importer or for a local link. It sends the id with the supprScript
	 * action and ignores the result.
	 */
	public void supprScript(int idConcurrent)
	{
		if(megaImporter == null)return;
		
		if(!isLienNormal(this.megaImporter.lien)) return;
		
		ArrayList<String[]> tab = new  ArrayList<String[]>();
		
		tab.add(new String[]{"id_concurrents",idConcurrent+""});
		tab.add(new String[]{"supprScript","1"});
		
		Fc.post(megaImporter,this.megaImporter.lien,tab.toArray(new String[tab.size()][2]),false,0);
	}
	
	/**
	 * Sends every field of both layouts, whichever one the site uses, and returns the raw Fc.post
	 * result. That is null without an importer and "" for a local link.
	 */
	public String setScript(int idConcurrent,Concurrent script)
	{
		if(megaImporter == null)return null;
		
		if(!isLienNormal(this.megaImporter.lien)) return "";
		
		ArrayList<String[]> tab = new  ArrayList<String[]>();
		// The regex and the three script texts are base64-encoded under the same flag that
		// getConcurrents uses to decode fields 6 to 9.
		tab.add(new String[]{"regexUrlBloquer",convertirBase64 ? Fc.base64Encode(script.regexUrlBloquer) : script.regexUrlBloquer});
		tab.add(new String[]{"delai",script.delai+""});
		tab.add(new String[]{"suivi_cookies",script.modeSuiviCookie+""});
		tab.add(new String[]{"nb_taches",script.nbTaches+""});
		tab.add(new String[]{"urls_sav_progression",script.urlsAutoSavProgression+""});
		tab.add(new String[]{"httpAgent",script.httpAgent});
		tab.add(new String[]{"maxUrl",script.maxUrl+""});
		tab.add(new String[]{"nom",script.name});
		tab.add(new String[]{"profondeur",script.profondeur+""});
		tab.add(new String[]{"ordre",script.ordre+""});
		tab.add(new String[]{"actif",(script.actif ? "1" : "0")});
		tab.add(new String[]{"scriptFinal",convertirBase64 ? Fc.base64Encode(script.scriptFinal) : script.scriptFinal});
		tab.add(new String[]{"scriptGroovy",convertirBase64 ? Fc.base64Encode(script.scriptGroovy) : script.scriptGroovy});
		tab.add(new String[]{"scriptLiens",convertirBase64 ? Fc.base64Encode(script.scriptLiens) : script.scriptLiens});
		tab.add(new String[]{"url",script.url});
		tab.add(new String[]{"id_concurrents",idConcurrent+""});
		tab.add(new String[]{"id_unique",script.idUnique+""});
		tab.add(new String[]{"regexTitre",script.regexTitre});
		tab.add(new String[]{"regexPrix",script.regexPrix});
		tab.add(new String[]{"regexImage",script.regexImage});
		tab.add(new String[]{"regexRef",script.regexRef});
		tab.add(new String[]{"masqueImage",script.masqueImage+""});
		tab.add(new String[]{"masqueRef",script.masqueRef+""});
		tab.add(new String[]{"masqueTitre",script.masqueTitre+""});
		tab.add(new String[]{"masquePrix",script.masquePrix+""});
		tab.add(new String[]{"setScript","1"});
		
		return Fc.post(megaImporter,this.megaImporter.lien,tab.toArray(new String[tab.size()][2]),false,0);
	}
	
	/**
	 * Copies of categories and categories_path with simplified values, built by getCategories only
	 * when SimpleCrawler.flexibleGetDansTableau is on.
	 */
	HashMap<String,String> categoriesFlex = null;
	HashMap<String,String> categories_pathFlex = null;
	
	/**
	 * Toutes les categories de la base de donnees. Cle contient l'id et Value contient l'id de la categorie parente.
	 */
	HashMap<String,String> categories_parent;
	/**
	 * Stays true while getCategories refills the maps and returns to false when loading completes.
	 */
	boolean blockCategories = false;
	/**
	 * When true, getCategories finishes by removing every category that is the parent of another.
	 */
	boolean garderJusteLesDernieresProfondeurs = false;
	
	/**
	 * Renvoie toutes les catégories et leurs id.
	 * @return les categories du site interfacé (id et nom), null si pas de lien ou si le script est arrete pendant l'import.
	 */
	public HashMap<String,String> getCategories(String idLang)
	{
		// Reads the categories in packs. Each tab-separated line gives id, name, and optionally a
		// path and a parent id. The three maps are replaced at the start, so the previous content
		// is lost even if loading stops early.
		if(this.megaImporter == null)return null;
		
		synchronized(this.megaImporter)
		{
			if(!isLienNormal(this.megaImporter.lien)) return null;
			
			this.blockCategories = true;
			int pack = 0;
			this.categories = new HashMap<String,String>();
			this.categories_path = new HashMap<String,String>();
			this.categories_parent = new HashMap<String,String>();
			
			// l'import des categories est ignore si demande ou si le script est arrete
			if(this.megaImporter.bypasserImportDesCategories || this.megaImporter.script == null || this.megaImporter.script.stopThread)return this.categories;
			
			// pour pouvoir avoir de tres grandes pages de retour et quand même boucler en cas de page incomplete, utilisation de pack
			String resultatPasse = "";
			
			while(pack != -1)
			{
				// Checked before every pack, so a stopped script ends the import with null between
				// two requests.
				if(this.megaImporter.script == null || this.megaImporter.script == null || this.megaImporter.script.stopThread)
				{
					// si le thread du script qui appele les id est fermé, on ferme celui ci
					return null;
				}
				
				long tempsTmp = System.currentTimeMillis();
				String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getCategories","1"},{"pack",pack+""},{"id_lang",idLang}},false,0);
				
				if(this.megaImporter.script !=null)
				{
					this.megaImporter.script.tempsCommunicationVotreSite += (System.currentTimeMillis()-tempsTmp);
				}
				// A failed pack ends the import, as in the other pack loops; the categories of the
				// packs already read are kept.
				if(resultat == null) 
				{
					break;
				}
				
				resultat = resultat.replace("ï»¿","").replace("\uFEFF","");
				// "AUCUN" is compared without trimming here. A pack identical to the previous one
				// also ends the loop, so a server that ignores the pack number cannot make it
				// repeat forever.
				if(resultat.equals("AUCUN") || resultatPasse.equals(resultat))
				{	
					pack = -1;
					break;
				}
				resultatPasse = resultat;
				
				String[] lignes = resultat.split("\n");
				
				for(int i=0;i<lignes.length;i++)
				{
					String[] cases =lignes[i].split("\t");
					
					if(cases.length >= 2)
					{
						// on enleve les balises HTML
						this.categories.put(cases[0].trim(), Fc.stripTags(cases[1]));
						// Names lose their HTML tags. Paths have HTML character entities replaced,
						// then lose their tags and are trimmed.
						if(cases.length >= 3)
						{
							this.categories_path.put(cases[0].trim(), Fc.stripTags(Fc.remplacerCaracteresHTML(cases[2]).trim()));
						}
						
						if(cases.length >= 4)
						{
							// The parent id is stored untrimmed, and
							// garderJusteLesDernieresProfondeurs uses it as a key exactly as it
							// is.
							this.categories_parent.put(cases[0].trim(), cases[3]);
						}
					}
				}
				
				pack ++;
			}
			this.blockCategories = false;
			
			// The simplified copies are made after all packs are read, so they reflect the
			// complete maps.
			if(SimpleCrawler.flexibleGetDansTableau)
				this.categoriesFlex = flexibiliser(this.categories);
			
			if(SimpleCrawler.flexibleGetDansTableau)
				categories_pathFlex = flexibiliser(categories_path);
			
			// Trimming runs last, so it also removes the parents from the simplified copies built
			// just above.
			if(garderJusteLesDernieresProfondeurs)
			{
				// supprimer les categories parentes pour ne garder que les plus profondes
				garderJusteLesDernieresProfondeurs();
			}
			
			return this.categories;
		}
	}
	
	/**
	 * Supprime les categories qui sont parentes d'une autre categorie, pour ne garder que les dernieres profondeurs de l'arborescence.
	 */
	public void garderJusteLesDernieresProfondeurs()
	{
		// Every id that appears as some category's parent is removed from the name, path and
		// simplified maps. With 3 under 2 and 2 under 1, categories 1 and 2 are removed and only 3
		// is kept.
		synchronized(this.megaImporter)
		{
			for ( Map.Entry<String, String> mapEntry : categories_parent.entrySet())
			{
			    String id_cat = mapEntry.getKey();
			    String id_parent = mapEntry.getValue();
			    
			    if(id_parent != null)
			    {
			 	   this.categories.remove(id_parent);
			 	   this.categories_path.remove(id_parent);
			 	   
			 	   if(categories_pathFlex != null)categories_pathFlex.remove(id_parent);
			 	   if(this.categoriesFlex != null)this.categoriesFlex.remove(id_parent);
			    }
			    
			    
			}
		}
	
	}
	
	/**
	 * Cloned attributes with simplified values, built by getAttributes when
	 * SimpleCrawler.flexibleGetDansTableau is on.
	 */
	ArrayList<Attribute> attributesFlex = null;
	/**
	 * Tous les attributs de la base de donnees. L'id de l'attribut au debut et sa declinaison à la fin.
	 */
	ArrayList<String[]> attributes_combinations;
	/**
	 * Tous les attributs de la base de donnees.
	 */
	ArrayList<Attribute> attributes;
	/**
	 * Shared by getAttributes and getCombinations: true while either of them is refilling its
	 * data.
	 */
	boolean blockCombinations = false;
	/**
	 * Each line needs at least id, value and declinaison separated by tabs. The same line also
	 * adds an {id, declinaison} pair to attributes_combinations. Returns null without an importer,
	 * for a local link, without a running script, or when Fc.post returns null.
	 */
	public ArrayList<Attribute> getAttributes(String idLang)
	{
		if(this.megaImporter == null)return null;
		
		synchronized(this.megaImporter)
		{
			
			if(!isLienNormal(this.megaImporter.lien) || this.megaImporter.script == null || this.megaImporter.script.stopThread) return null;
			
			this.blockCombinations = true;
			
			long tempsTmp = System.currentTimeMillis();
			String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getAttributes","1"},{"id_lang",idLang}},false,0);
			
			if(this.megaImporter.script !=null)
			{
				this.megaImporter.script.tempsCommunicationVotreSite += (System.currentTimeMillis()-tempsTmp);
			}
			
			if(resultat == null) return null;
			resultat = resultat.replace("ï»¿","").replace("\uFEFF","");

			
			String[] lignes = resultat.split("\n");
			this.attributes = new ArrayList<Attribute>();
			this.attributes_combinations = new ArrayList<String[]>();
			for(int i=0;i<lignes.length;i++)
			{
				String[] cases = lignes[i].split("\t");
				
				if(cases.length >= 3)
				{
					Attribute attr = new Attribute();
					attr.id = cases[0].trim();
					attr.valeur = cases[1];
					attr.declinaison = cases[2];
					
					this.attributes.add(attr);
					this.attributes_combinations.add(new String[]{attr.id+"",cases[2]});
				}
			}
			
			this.blockCombinations = false;
			
			// The simplified copy clones each attribute, so the values in attributes keep their
			// original text.
			if(SimpleCrawler.flexibleGetDansTableau)
				this.attributesFlex = flexibiliserAttributes(this.attributes);
			
			return this.attributes;
		}
	}
	
	
	

	HashMap<String,String> combinationsFlex = null;
	
	/**
	 * Tous les groupes d'attributs de la base de donnees. Cle contient l'id et Value contient le nom du groupe.
	 */
	HashMap<String,String> combinations;
	/**
	 * Reads attribute groups as id-to-name pairs. Lines with fewer than two tab-separated fields
	 * are skipped, and a repeated id keeps the last name.
	 */
	public HashMap<String,String> getCombinations(String idLang)
	{
		if(this.megaImporter == null)return null;
		
		synchronized(this.megaImporter)
		{
			if(!isLienNormal(this.megaImporter.lien) || this.megaImporter.script == null || this.megaImporter.script.stopThread) return null;
			
			this.blockCombinations = true;
			
			long tempsTmp = System.currentTimeMillis();
			String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getAttributesGroups","1"},{"id_lang",idLang}},false,0);
			
			if(this.megaImporter.script !=null)
			{
				this.megaImporter.script.tempsCommunicationVotreSite += (System.currentTimeMillis()-tempsTmp);
			}
			
			if(resultat == null) return null;
			resultat = resultat.replace("ï»¿","").replace("\uFEFF","");

			String[] lignes = resultat.split("\n");
			this.combinations = new HashMap<String,String>();
			for(int i=0;i<lignes.length;i++)
			{
				String[] cases = lignes[i].split("\t");
				
				if(cases.length >= 2)
					this.combinations.put(cases[0].trim(), cases[1]);
			}
			
			this.blockCombinations = false;
			
			if(SimpleCrawler.flexibleGetDansTableau)
				this.combinationsFlex = flexibiliser(this.combinations);
			
			return this.combinations;
		}
	}
	
	HashMap<String,String> featureValuesFlex = null;
	/**
	 * Tous les valeurs de caracteristiques de la base de donnees. Cle contient l'id et Value contient la valeur.
	 */
	HashMap<String,String> featureValues;
	
	HashMap<String,String> fValues_feature;
	boolean blockFeatures = false;
	/**
	 * Each line needs three fields: the value id, its text, and a third field stored by value id
	 * in fValues_feature. Both maps are rebuilt together.
	 */
	public HashMap<String,String> getFeatureValues(String idLang)
	{

		if(this.megaImporter == null)return null;
		
		synchronized(this.megaImporter)
		{
			if(!isLienNormal(this.megaImporter.lien) || this.megaImporter.script == null || this.megaImporter.script.stopThread) return null;
			
			this.blockFeatures = true;
			
			long tempsTmp = System.currentTimeMillis();
			String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getFeatureValues","1"},{"id_lang",idLang}},false,0);
			if(this.megaImporter.script !=null)
			{
				this.megaImporter.script.tempsCommunicationVotreSite += (System.currentTimeMillis()-tempsTmp);
			}
			
			if(resultat == null) return null;
			resultat = resultat.replace("ï»¿","").replace("\uFEFF","");
	
			String[] lignes = resultat.split("\n");
			this.featureValues = new HashMap<String,String>();
			
			this.fValues_feature = new HashMap<String,String>();
			for(int i=0;i<lignes.length;i++)
			{
				String[] cases =lignes[i].split("\t");
				
				if(cases.length >= 3)
				{
					this.featureValues.put(cases[0].trim(), cases[1]);
					this.fValues_feature.put(cases[0].trim(), cases[2]);
				}
			}
			this.blockFeatures = false;
			
			if(SimpleCrawler.flexibleGetDansTableau)
				this.featureValuesFlex = flexibiliser(this.featureValues);
			
			return this.featureValues;
		}
	}
	
	
	
	
	
	HashMap<String,String> featuresFlex = null;
	/**
	 * Toutes les caracteristiques de la base de donnees. Cle contient l'id et Value contient le nom de la caracteristique.
	 */
	HashMap<String,String> features;
	/**
	 * Reads features as id-to-name pairs under the same lock and null rules as the other catalogue
	 * loaders, with blockFeatures set while loading.
	 */
	public HashMap<String,String> getFeatures(String idLang)
	{
		if(this.megaImporter == null)return null;
		
		synchronized(this.megaImporter)
		{
			if(!isLienNormal(this.megaImporter.lien) || this.megaImporter.script == null || this.megaImporter.script.stopThread) return null;
			
			this.blockFeatures = true;
			
			long tempsTmp = System.currentTimeMillis();
			String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getFeatures","1"},{"id_lang",idLang}},false,0);
			
			if(this.megaImporter.script !=null)
			{
				this.megaImporter.script.tempsCommunicationVotreSite += (System.currentTimeMillis()-tempsTmp);
			}
			if(resultat == null) return null;
			resultat = resultat.replace("ï»¿","").replace("\uFEFF","");

			String[] lignes = resultat.split("\n");
			this.features = new HashMap<String,String>();
			for(int i=0;i<lignes.length;i++)
			{
				String[] cases = lignes[i].split("\t");
				if(cases.length >= 2)
				{
					this.features.put(cases[0].trim(), cases[1]);
				}
			}
			
			this.blockFeatures = false;
			
			if(SimpleCrawler.flexibleGetDansTableau)
				this.featuresFlex = flexibiliser(this.features);
			
			return this.features;
		}

	}
	
	HashMap<String,String> suppliersFlex = null;
	boolean blockSuppliers = false;
	
	/**
	 * Tous les fournisseurs de la base de donnees. Cle contient l'id et Value contient le nom du fournisseur.
	 */
	HashMap<String,String> suppliers;
	/**
	 * Reads suppliers as id-to-name pairs. The id is trimmed and the name is kept as sent.
	 */
	public HashMap<String,String> getSuppliers(String idLang)
	{

		if(this.megaImporter == null)return null;
		
		synchronized(this.megaImporter)
		{
			if(!isLienNormal(this.megaImporter.lien) || this.megaImporter.script == null || this.megaImporter.script.stopThread) return null;
			
			this.blockSuppliers = true;
			
			long tempsTmp = System.currentTimeMillis();
			String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getSuppliers","1"},{"id_lang",idLang}},false,0);
			
			if(this.megaImporter.script !=null)
			{
				this.megaImporter.script.tempsCommunicationVotreSite += (System.currentTimeMillis()-tempsTmp);
			}
			
			if(resultat == null) return null;
			resultat = resultat.replace("ï»¿","").replace("\uFEFF","");

			String[] lignes = resultat.split("\n");
			this.suppliers = new HashMap<String,String>();
			for(int i=0;i<lignes.length;i++)
			{
				String[] cases =lignes[i].split("\t");
				
				if(cases.length >= 2)
				{
					this.suppliers.put(cases[0].trim(), cases[1]);
				}
			}
			
			this.blockSuppliers = false;
			
			if(SimpleCrawler.flexibleGetDansTableau)
				this.suppliersFlex = flexibiliser(this.suppliers);
			
			return this.suppliers;
		}

	}
	
	HashMap<String,String> manufacturersFlex = null;
	boolean blockManufacturers = false;
	
	/**
	 * Toutes les marques de la base de donnees. Cle contient l'id et Value contient le nom de la marque.
	 */
	HashMap<String,String> manufacturers;
	/**
	 * Reads manufacturers as id-to-name pairs, following the same pattern as getSuppliers.
	 */
	public HashMap<String,String> getManufacturers(String idLang)
	{
		if(this.megaImporter == null)return null;
		
		synchronized(this.megaImporter)
		{
			if(!isLienNormal(this.megaImporter.lien) || this.megaImporter.script == null || this.megaImporter.script.stopThread) return null;
			
			this.blockManufacturers = true;
			
			long tempsTmp = System.currentTimeMillis();
			String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getManufacturers","1"},{"id_lang",idLang}},false,0);
			
			if(this.megaImporter.script !=null)
			{
				this.megaImporter.script.tempsCommunicationVotreSite += (System.currentTimeMillis()-tempsTmp);
			}
			
			if(resultat == null) return null;
			resultat = resultat.replace("ï»¿","").replace("\uFEFF","");

			String[] lignes = resultat.split("\n");
			this.manufacturers = new HashMap<String,String>();
			for(int i=0;i<lignes.length;i++)
			{
				String[] cases =lignes[i].split("\t");
				
				if(cases.length >= 2)
				{
					this.manufacturers.put(cases[0].trim(), cases[1]);
				}
			}
			
			this.blockManufacturers = false;
			
			if(SimpleCrawler.flexibleGetDansTableau)
				this.manufacturersFlex = flexibiliser(this.manufacturers);
			
			return this.manufacturers;
		}
	}
	

	/**
	 * Reads the site's own products in packs. Each line is id#t-#name, with optional reference,
	 * EAN, UPC and supplier reference fields after it.
	 */
	public ArrayList<MonProduit> getMesProduits(boolean justTest)
	{
		ArrayList<MonProduit> retour = new ArrayList<MonProduit>();
		
		
		for(int pack=0;pack!=-1;pack++)
		{
			String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getMesProduits","1"},{"justTest",justTest ? "1" : "0"},{"pack",pack+""}},false,0);
			if(resultat == null) break;
			resultat = resultat.replace("ï»¿","");
			
			if(resultat.trim().equals("AUCUN"))
			{	
				pack = -1;
				break;
			}
			
			String[] lignes = resultat.split("\n");
			for(int i=0;i<lignes.length;i++)
			{
				String[] cases = lignes[i].split("#t-#");
				
				if(cases.length >= 2)
				{
					MonProduit pr = new MonProduit();
					
					// Lines with a blank id are skipped. Other ids are parsed as BigInteger, and a
					// non-numeric id throws out of this method.
					if(!cases[0].trim().equals(""))
					{
						pr.id = new BigInteger(cases[0].trim());
						pr.setName(cases[1]);
						
						// si la reference du mon produit est uniquement remplacer si elle contient du texte
						if(cases.length >= 3 && cases[2] != null && !cases[2].equals("")) pr.setRef(cases[2]);
						if(cases.length >= 4 && cases[3] != null && !cases[3].equals("")) pr.setEan(cases[3]);
						if(cases.length >= 5 && cases[4] != null && !cases[4].equals("")) pr.setUpc(cases[4]);
						if(cases.length >= 6 && cases[5] != null && !cases[5].equals("")) pr.setRefFournisseur(cases[5]);
						retour.add(pr);
					}
				}
			}
		}
		
		return retour;
	}
	
	/**
	 * Simplifie toutes les valeurs avec Fc.simplifierTexteAZ09.
	 */
	static HashMap<String,String> flexibiliser(HashMap<String,String> liste)
	{
		HashMap<String,String> retour = new HashMap<String,String>();
		
		for ( Map.Entry<String, String> mapEntry : liste.entrySet())
		{
		    String id = mapEntry.getKey();
		    String value = mapEntry.getValue();
		    
		    retour.put(id, Fc.simplifierTexteAZ09(value));
		}
		
		return retour;
	}
	
	/**
	 * Simplifie les valeurs des attributs avec Fc.simplifierTexteAZ09, sur des copies.
	 */
	static HashMap<String, Attribute> flexibiliserAttributes(HashMap<String,Attribute> liste)
	{
		// Each attribute is cloned before its value is simplified, so the attributes in the input
		// map keep their original values.
		HashMap<String,Attribute> retour = new HashMap<String,Attribute>();
		
		for ( Map.Entry<String, Attribute> mapEntry : liste.entrySet())
		{
		    String id = mapEntry.getKey();
		    Attribute value = (Attribute) mapEntry.getValue().clone();
		    value.valeur = Fc.simplifierTexteAZ09(value.valeur);
		    
		    retour.put(id, value);
		}
		
		return retour;
	}
	
	/**
	 * List form used by getAttributes. It clones each attribute and simplifies only valeur,
	 * keeping the input order.
	 */
	static ArrayList<Attribute> flexibiliserAttributes(ArrayList<Attribute> liste)
	{
		ArrayList<Attribute> retour = new ArrayList<Attribute>();
		
		for (Iterator<Attribute> iterator = liste.iterator(); iterator.hasNext();)
		{
			Attribute value = (Attribute) iterator.next().clone();
			value.valeur = Fc.simplifierTexteAZ09(value.valeur);
		    
		    retour.add(value);
		}
		
		return retour;
	}
	
	/**
	 * Reads the products already found for one script, in packs. Each line gives a link, a name
	 * and an optional reference.
	 */
	public ArrayList<Produit> getProduitsConcurrents(int idConcurrent)
	{
		ArrayList<Produit> retour = new ArrayList<Produit>();
		
		for(int pack=0;pack!=-1;pack++)
		{
			String resultat = Fc.post(megaImporter,this.megaImporter.lien,new String[][]{{"getProduitsConcurrents","1"},{"id_concurrents",idConcurrent+""},{"pack",pack+""}},false,0);
			if(resultat == null) break;
			resultat = resultat.replace("ï»¿","");
			if(resultat.trim().equals("AUCUN"))
			{	
				pack = -1;
				break;
			}
				
			
			String[] lignes = resultat.split("\n");
			for(int i=0;i<lignes.length;i++)
			{
				String[] cases =lignes[i].split("#t-#");
				
				if(cases.length >= 2)
				{
					Produit pr = new Produit();
					pr.lien = cases[0];
					pr.setName(cases[1]);
					if(cases.length >= 3) pr.setRef(cases[2]);
					retour.add(pr);
				}
			}
		}
		
		return retour;
	}
	
   public void setProximite(int idMonProduit)
   {
	   // Sends the links of at most the first 15 found products as p1 to p15. With 20 products
	   // found, p16 onward are not sent.
	   ArrayList<String[]> tab = new  ArrayList<String[]>();
	   // The lock is held only while links are copied, so the call to Fc.post runs without
	   // blocking other users of produitsTrouves.
	   synchronized (this.megaImporter.produitsTrouves)
	    {
			Iterator<Produit> it = this.megaImporter.produitsTrouves.iterator();
			for(int i=1;i<=15 && it.hasNext();i++)
			{
				Produit pr = it.next();
				tab.add(new String[]{"p"+i,pr.lien});
			}
	    }
		tab.add(new String[]{"idMonProduit",idMonProduit+""});
		tab.add(new String[]{"setProximite","1"});
		
		Fc.post(megaImporter,this.megaImporter.lien,tab.toArray(new String[tab.size()][2]),false,0);
   }
	
   
   // permet de savoir si on en mode test ou non avec le site interfacé
   
   public boolean isModeTest()
   {
	   // Returns true only when the trimmed answer is exactly "1". A null answer or any other text
	   // gives false.
	   ArrayList<String[]> tab = new  ArrayList<String[]>();

		tab.add(new String[]{"isModeTest","1"});
		
		String retour = Fc.post(megaImporter,this.megaImporter.lien,tab.toArray(new String[tab.size()][2]),false,0);
		
		if(retour != null && retour.trim().equals("1")) return true;
		
		return false;
   }
   
   // mettre à jour la valeur du mode test
   
   public void setModeTest(String modeTest) 
   {
	   // The mode value is sent as given, and the answer is ignored.
	   ArrayList<String[]> tab = new  ArrayList<String[]>();
	   tab.add(new String[]{"modeTest",modeTest});
	   tab.add(new String[]{"setModeTest","1"});
		
		Fc.post(megaImporter,this.megaImporter.lien,tab.toArray(new String[tab.size()][2]),false,0);
   }
   

}

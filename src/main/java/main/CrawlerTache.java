package main;

import groovy.jmx.builder.JmxBuilder;
import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnmappableCharacterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLException;

import jregex.Matcher;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.helper.RequestAuthenticator;
import org.jsoup.nodes.Document;

/**
 * Tache de crawling : representation d'un thread de crawling
 */
public class CrawlerTache extends Thread implements Serializable{
	private static final long serialVersionUID = -8243186209942457085L;
	SimpleCrawler crawl;
	TPileCommande pileCommandesTache;
	/**
	 * True only while this task is blocked in the pause loop of crawl().
	 */
	public boolean pauseEnCours = false;
	public boolean isFini = false;
	/**
	 * constructeur de la tache (tache de crawling)
	 * @param crawl : le crawler
	 */
	@SuppressWarnings("unused")
	CrawlerTache(SimpleCrawler crawl){
		this.crawl = crawl;
	}
	/**
	 * lancer le thread
	 */
	public void run(){
		try {
			crawl();
			// ...et on attend la fin des threads d'import
			crawl.attendreFinGestionnairesAsynchrones();
			// The end-of-task message is shown only when several crawling tasks run.
			if(this.crawl.nbTaches>1) crawl.megaImporter.console(Tr.t("Fin de la tache de crawling " )+getId()+" le " +Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
			// isFini becomes true only after crawling and the asynchronous import managers have
			// finished without an exception.
			isFini = true;
		} catch (Exception e){
			crawl.megaImporter.erreur(e);
		} catch (Throwable e){
			crawl.megaImporter.erreur(e);
		}
	}
	
	/**
	 * Cleared before each script run, and checked after it to decide whether the page's links are
	 * queued.
	 */
	boolean dontAddLinks = false;
	/**
	 * le code de crawling
	 * se resume a des while et des requetes : c'est ici que l'on va chercher les pages
	 * on extrait les liens des pages et on les ajoute dans la liste a parser
	 * quand la fonction s'arrete, cela signifie que le crawler n'a plus envie de crawler
	 * @throws Exception : les erreurs survenues pendant le crawling seront remontees en haut
	 */
	@SuppressWarnings("unused")
	public void crawl() throws Exception{
		// True only during the first pass, which lets test mode run once without a queued URL.
		boolean debut = true;
		while(crawl.continueCrawling()){
			if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("getNextUrl - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
			CrawlerUrl url = null;
			try {
				if(crawl==null) return;
				url = crawl.getNextUrl();
			} catch (Exception e){
				e.printStackTrace();
			}
			// s'il n'y a pas d'url posee, on continue, ou si on test le code il faut que ca soit une url sinon ca ne passera pas
			if(url==null && (crawl.megaImporter.codeTest==null || crawl.megaImporter.codeTest.trim().equals("")))
				continue;
			// In test mode the first pass runs the test code against a placeholder URL. On any
			// later pass an empty queue ends the task.
			if(url==null){
				if(!debut)
					break;
				else url = new CrawlerUrl(crawl, "http://NO-SITE.ext",0);
			}
			if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("printCrawlInfo - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
			// on affiche les infos de crawling
			crawl.printCrawlInfo();

			if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("getContent - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
			// on recupere la page pour l'exploiter en appelant le script
			if(crawl.megaImporter.codeTest!=null && !crawl.megaImporter.codeTest.trim().equals("")){
				crawl.markUrlAsVisited(url);
				url.setRawContent(crawl.megaImporter.codeTest);
			} else
				getContent(url);
			if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("executerScript - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
			boolean traiter = true;
			// si l'url d'arrivee differe (redirection) et qu'elle est bloquee, on ne traite pas la page
			if(crawl!=null && crawl.pUrlBloquer!=null && url.urlFinale!=null && !url.urlFinale.equals(url.urlString)){
				Matcher m = crawl.pUrlBloquer.matcher(url.urlFinale); // on test celle de l'arrivee
				if(m.find())
					traiter = false;
			}
			if(traiter){
				// Reset before each script run because the script can set it to keep this page's
				// links out of the queue.
				dontAddLinks = false;
				executerScript(url);
				if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("addUrlsToUrlQueue - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
				// s'il n'y a pas eu d'interdiction, on ajoute les liens dans la liste a parser
				if(!dontAddLinks)
					crawl.addUrlsToUrlQueue(url);
			}
			if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("raz - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
			url.raz();
			// Clears the temporary headers so they never carry over to the next URL.
			crawl.postHeadersTemporaire = new HashMap<String, String>();
			// pause entre deux urls
			if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("sleep "+crawl.delayBetweenUrls+" - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
			Thread.sleep(crawl.delayBetweenUrls);
			// sauvegarde auto de la progression tous les urlsAutoSavProgression urls visitees
			int nbUrlVisites = crawl.visitedUrls.size();
			// Saves progress every urlsAutoSavProgression visited URLs. For example, with 50 it
			// saves at 50, 100 and so on. derniereSauvegardeAuto stops a second save when the
			// visited count did not change between two iterations.
			if(crawl.urlsAutoSavProgression>0 && nbUrlVisites!=0 &&
					nbUrlVisites%crawl.urlsAutoSavProgression==0 && nbUrlVisites!=crawl.derniereSauvegardeAuto){
				crawl.derniereSauvegardeAuto = nbUrlVisites;
				crawl.megaImporter.sauvegarderProgression(false);
			}
			// si on a mis en pause le crawler
			if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("enPause - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
			debut = false;
			// Polls once per second while the crawler is paused. A stop request from the script
			// ends the wait, and pauseEnCours stays true while waiting.
			while(crawl.enPause && (crawl.megaImporter.script == null || !crawl.megaImporter.script.stopThread || crawl.megaImporter.script==null)){
				pauseEnCours = true;
				// si toutes les tache sont en pause, on envoie ca plus haut
				crawl.isToutesTachesEnPause();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					if(crawl != null)
						crawl.megaImporter.logSecondaire(e);
				}
			}
			pauseEnCours = false;
			if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("fin while - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
		}
	}
	
	//---------------------------------------------
	//---------------------------------------------
	// 				HTTP CLIENT
	//---------------------------------------------
	//---------------------------------------------
	
	/**
	 * recuperer le contenu d'une url quand blocages eventuels, mise en pause eventuelle du programme
	 * @param urlString : l'url
	 * @return la page lue
	 */
	String getContent(String urlString){
		// Convenience overloads start at attempt 0, with actions enabled and no forced proxy or
		// headers.
		return getContent(new CrawlerUrl(this.crawl, urlString,0),false,0,true,0,null,null);
	}
	public String getContent(CrawlerUrl url){
		return getContent(url,false,0,true,0,null,null);
	}
	/**
	 * recuperer le contenu d'une url quand blocages eventuels, mise en pause eventuelle du programme
	 * @param urlString : l'url
	 * @param sansCrawl : renee si on ne crawle pas cette url c'est-a-dire qu'on ne la met pas dans la liste des urls crawlees, on ne stocke rien, et on ne la met pas en cache, etc
	 * @return la page lue
	 */
	String getContent(String urlString,boolean sansCrawl){
		return getContent(new CrawlerUrl(this.crawl, urlString,0),sansCrawl,0,true,0,null,null);
	}
	String getContent(String urlString,boolean sansCrawl, Proxy proxyForce, HashMap<String,String> headerForce){
		return getContent(new CrawlerUrl(this.crawl, urlString,0),sansCrawl,0,true,0,proxyForce,headerForce);
	}
	/**
	 * Same defaults as getContent, but these always use HttpURLConnection.
	 */
	String getContent2(String urlString,boolean sansCrawl){
		return getContent2(new CrawlerUrl(this.crawl, urlString,0),sansCrawl,0,true,0,null,null);
	}
	String getContent2(String urlString,boolean sansCrawl, Proxy proxyForce, HashMap<String,String> headerForce){
		return getContent2(new CrawlerUrl(this.crawl, urlString,0),sansCrawl,0,true,0,proxyForce,headerForce);
	}
	/**
	 * recuperer le contenu d'une url quand blocages eventuels, mise en pause eventuelle du programme
	 * @param url : l'url
	 * @param sansCrawl : renee si on ne crawle pas cette url c'est-a-dire qu'on ne la met pas dans la liste des urls crawlees, on ne stocke rien, et on ne la met pas en cache, etc
	 * @return la page lue
	 */
	public String getContent(CrawlerUrl url, boolean sansCrawl, int tentative,boolean activerActions,int nbHttpRedirection, Proxy proxyForce, HashMap<String,String> headerForce){
		// Once the script has been stopped, or if there is none, no request is sent and "" is
		// returned.
		if(crawl.megaImporter.script==null || crawl.megaImporter.script.stopThread)
				return "";
		if(url!=null && !url.getUrlString().equals("") && !url.getUrlString().equals("http://")){
			// Each redirect, http-to-https switch and fallback to getContent2 increments
			// tentative, so this cap ends any chain of hops or retries. After 30 attempts the
			// caller gets "" instead of recursing further.
			if(tentative>=30) return ""; // trop de tentatives donc on abandonne
			// Cookie-follow mode 4 bypasses both HTTP clients and loads the page through the
			// browser driver.
			if(crawl!=null && crawl.conc!=null && crawl.conc.modeSuiviCookie==4)
				return getContentFirefox(url,sansCrawl,activerActions,headerForce);
			// on active l'affichage des urls si un des boutons d'affichage est active
			if(crawl.afficherURLcrawler || crawl.megaImporter.afficherURLcrawler || (crawl.megaImporter.montrerUrlCrawle!=null && crawl.megaImporter.afficherConsole
					&& crawl.megaImporter.montrerUrlCrawle.isSelected()))
				crawl.megaImporter.console(url.getUrlString().replace(" ","%20"));
			
			// The classic-request option skips Jsoup and goes straight to HttpURLConnection,
			// counting one attempt.
			if(crawl.megaImporter.requeteClassique)
				{tentative++;return getContent2(url,sansCrawl,tentative,true,0,proxyForce,headerForce);}
			
			// ---------------
			// Tentative avec Jsoup
			// ---------------
			org.jsoup.Connection.Response rep = null;
			try {
				Connection req = Jsoup.connect(Fc.urlClean(url.getUrlString(),true));
				req.ignoreContentType(true);
				req.header("Host",url.getURL().getHost());
				req.userAgent(crawl.userAgent);
				req.timeout(SimpleCrawler.timeout);
				req.maxBodySize(Integer.MAX_VALUE);
				// Accept, Cookie and X-CSRFToken go out only on the first request unless
				// redirectionsComportement is 4 or more. The configured and temporary headers
				// follow the same rule but need only 2 or more.
				if(nbHttpRedirection==0 || (crawl!=null && crawl.redirectionsComportement>=4)) req.header("Accept",SimpleCrawler.acceptPageType);
				req.header("Accept-Language",SimpleCrawler.acceptLanguage);
				req.header("Accept-Encoding", "gzip, deflate");
				if(GestionnaireCookie.getCookieValue(crawl, url.getUrlString())!=null && (nbHttpRedirection==0 || crawl.redirectionsComportement>=4))
					req.header("Cookie", GestionnaireCookie.getCookieValue(crawl, url.getUrlString()));
				if(crawl.CSRFToken!=null && (nbHttpRedirection==0 || crawl.redirectionsComportement>=4))
					req.header("X-CSRFToken", crawl.CSRFToken);
				// The last maxBodySize call wins, so bodies are capped at 100000000 bytes rather
				// than Integer.MAX_VALUE.
				req.maxBodySize(100000000); // stop if over 100mo
				if(GestionnaireCookie.getAuthenticator(crawl, url.getUrlString())!=null){
	                // Set on this request only, so other crawling threads keep their own.
	                req.auth(new RequestAuthenticator() {
	                    public PasswordAuthentication authenticate(RequestAuthenticator.Context contexte) {
	                    	PasswordAuthentication pa = GestionnaireCookie.getAuthenticator(crawl, url.getUrlString());
	                        return pa;
	                    }
	                });
	            }
				// Redirects are followed by hand so each hop's cookies are stored,
				// actionHttpRedirect fires and the hop counts toward tentative.
				req.followRedirects(false);
				if(nbHttpRedirection==0 || crawl.redirectionsComportement>=2){
					for (Map.Entry<String, String> head : crawl.postHeaders.entrySet())
						req.header(head.getKey(), head.getValue());
					for (Map.Entry<String, String> head : crawl.postHeadersTemporaire.entrySet()) // on ajoute les headers temporaires
						req.header(head.getKey(), head.getValue());
					if(headerForce!=null)
						for (Map.Entry<String, String> head : headerForce.entrySet())
							req.header(head.getKey(), head.getValue());
				}
				if(proxyForce!=null)
					req.proxy(proxyForce);
				else if(crawl.megaImporter.fiddler4Proxy || crawl.proxy!=null){
					Proxy proxy = crawl.proxy!=null?crawl.proxy:new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 8888)); // port de fiddler
					req.proxy(proxy);
				} else if(crawl.megaImporter.proxyDinterception!=null){
					String[] proxyDinterceptionS = crawl.megaImporter.proxyDinterception.split(":");
					Proxy proxy = crawl.proxy!=null?crawl.proxy:new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyDinterceptionS[0], Integer.parseInt(proxyDinterceptionS[1])));
					req.proxy(proxy);
				}
				// envoi de la requete au serveur
				long tempsTmp = System.currentTimeMillis();
				if(crawl!=null && crawl.megaImporter!=null && crawl.megaImporter.requestReporting){
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Host",url.getURL().getHost());
					headers.put("User-Agent",crawl.userAgent);
					if(nbHttpRedirection==0 || (crawl!=null && crawl.redirectionsComportement>=4))
						headers.put("Accept",SimpleCrawler.acceptPageType);
					headers.put("Accept-Language",SimpleCrawler.acceptLanguage);
					headers.put("Accept-Encoding", "gzip, deflate");
					if(GestionnaireCookie.getCookieValue(crawl, url.getUrlString())!=null  && (nbHttpRedirection==0 || crawl.redirectionsComportement>=4))
						headers.put("Cookie", GestionnaireCookie.getCookieValue(crawl, url.getUrlString()));
					if(crawl.CSRFToken!=null && (nbHttpRedirection==0 || crawl.redirectionsComportement>=4))
						headers.put("X-CSRFToken", crawl.CSRFToken);
					if(nbHttpRedirection==0 || crawl.redirectionsComportement>=2){
						for (Map.Entry<String, String> head : crawl.postHeaders.entrySet())
							headers.put(head.getKey(), head.getValue());
						for (Map.Entry<String, String> head : crawl.postHeadersTemporaire.entrySet()) // on ajoute les headers temporaires
							headers.put(head.getKey(), head.getValue());
						if(headerForce!=null)
							for (Map.Entry<String, String> head : headerForce.entrySet())
								headers.put(head.getKey(), head.getValue());
					}
					crawl.megaImporter.requestReporting("GET", Fc.urlClean(url.getUrlString(),true), headers, null);
				}
				rep = req.execute();
				if(rep.bodyAsBytes()!=null && rep.bodyAsBytes().length>SimpleCrawler.maxTailleDocument || (rep.contentType() != null && rep.contentType().equals("application/pdf"))){
					crawl.megaImporter.logSecondaire(url.getUrlString()+" not parsed because the document size exceed the maximum. Document size: "+rep.bodyAsBytes().length+". Maximum: "+SimpleCrawler.maxTailleDocument+".");
					return "";
				}
				// cookies manager
				Map<String,String> cookies = rep.cookies();
				// Cookies from the response are stored only from cookie mode 1 upward, or when
				// there is no crawler at all.
				if(crawl==null || crawl.modeSuiviCookie>=1)
					Fc.setCookiesByEntetes(crawl, Fc.urlClean(url.getUrlString(),true), cookies);
				// si le code est 200 c'est ok normalement, sinon c'est une redirection
				int code = rep.statusCode();
				url.httpCode = code;
				if(rep.url()!=null) url.urlFinale = rep.url().toString();
				// The Location header is made absolute against the current URL, the CrawlerUrl is
				// updated in place, and the fetch recurses with nbHttpRedirection increased. From
				// then on the header rules above may drop some headers.
				if(code == 302 || code == 301 || code == 303){
					String newUrl = rep.header("Location");
					newUrl = Fc.lienRelToAbs(newUrl,url.toString());
					url.changerURL(newUrl);
					if(crawl!=null && crawl.actionHttpRedirect!=null) crawl.actionHttpRedirect.call(new Object[] {newUrl,url.toString(),code,"getPage"});
					tentative++;
					nbHttpRedirection++;
					return getContent(url,sansCrawl,tentative,activerActions,nbHttpRedirection,proxyForce,headerForce);
				} else if(code == 307){ // bannir cookie
					String newUrl = rep.header("Location");
					newUrl = Fc.lienRelToAbs(newUrl,url.toString());
					url.changerURL(newUrl);
					if(crawl!=null && crawl.actionHttpRedirect!=null) crawl.actionHttpRedirect.call(new Object[] {newUrl,url.toString(),code,"getPage"});
					tentative++;
					nbHttpRedirection++;
					String  codeCookie = Fc.setCookie(crawl,newUrl, null, false,"Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:82.0) Gecko/20100101 Firefox/82.0",url.getUrlString(),null,nbHttpRedirection+1,true);
					// on enregistre sauf si sans crawl
					if(!sansCrawl){ // on ne peut pas mettre en cache cette page
						crawl.markUrlAsVisited(url);
						url.setRawContent(codeCookie);
					}
					return codeCookie; // on retourne le code de bannissement de la page par cookie
				} else if(code == 400 && url.getUrlString().contains("http://")){ // requete refusee en http, on passe en https
					String newUrl = Fc.urlClean(url.getUrlString(),true).replace("http://","https://");
					url.changerURL(newUrl);
					if(crawl!=null && crawl.actionHttpRedirect!=null) SimpleCrawler.gestionErreurAction("actionHttpRedirect",crawl.actionHttpRedirect, new Object[] {newUrl,url.toString(),code,"getPage"},getId(),url.toString(),crawl.bindingCourantCrawleurGlobal,crawl.megaImporter);
					tentative++;
					return getContent(url,sansCrawl,tentative,activerActions,nbHttpRedirection,proxyForce,headerForce);
				} else { // c'est bon
					String codeSource;
					// Anything not declared text/plain is parsed by Jsoup and re-serialised as
					// HTML. text/plain bodies, or bodies with no content type, are kept raw.
					if(rep.contentType()!=null && !rep.contentType().equals("text/plain"))
						codeSource = rep.parse().html();
					else codeSource = rep.body();
					// Temporary POST headers apply to a single successful request. They are
					// dropped here, and the crawl loop also resets them after each URL.
					crawl.postHeadersTemporaire = new HashMap<String, String>(); // on vide le post Header
					if(crawl!=null && crawl.megaImporter!=null && crawl.megaImporter.script!=null) crawl.megaImporter.script.tempsChargementsSiteCible += (System.currentTimeMillis()-tempsTmp);
					req = null;
					// on enregistre sauf si sans crawl
					if(!sansCrawl){ // on ne peut pas mettre en cache cette page
						crawl.markUrlAsVisited(url);
						url.setRawContent(codeSource);
					}
					 if(crawl!=null && crawl.megaImporter!=null && crawl.megaImporter.responseReporting) crawl.megaImporter.responseReporting(code, rep.url().toString(), rep.headers(), codeSource);
					return codeSource;
				}
			} catch(Exception e2){
				if(url.getUrlString().contains("sitemap") || url.getUrlString().contains("robot.txt") || url.getUrlString().contains("robots.txt")){
					System.out.println("Normal crawling error");
					if(crawl!=null)
						crawl.megaImporter.logSecondaire("Normal crawling error (404) on "+url.getUrlString());
				}
				if(e2 instanceof SocketTimeoutException){
					crawl.megaImporter.console("Timeout (more than "+(SimpleCrawler.timeout/1000)+" sec) on "+url.getUrlString());
					crawl.megaImporter.logSecondaire("Timeout (more than "+(SimpleCrawler.timeout/1000)+" sec) on "+url.getUrlString());
				}
				e2.printStackTrace();
				if(crawl!=null) crawl.megaImporter.logSecondaire(e2);
				tentative++;
				// From cookie mode 3 onward, cookies are kept even from a response that led to an
				// exception.
				if(crawl!=null && rep!=null && crawl.modeSuiviCookie>=3) // possibilite de recuperer les cookies
					Fc.setCookiesByEntetes(crawl, url.getUrlString(), rep.cookies());
				// Any Jsoup failure falls back to the HttpURLConnection client. tentative is kept
				// so the 30-attempt cap spans both clients, but the redirect count restarts at 0.
				return getContent2(url,sansCrawl,tentative,true,0,proxyForce,headerForce);
			}
		}
		return "";
	}
	
	/**
	 * recuperer le contenu d'une url quand blocages eventuels, mise en pause eventuelle du programme
	 * @param url : l'url
	 * @param sansCrawl : renee si on ne crawle pas cette url c'est-a-dire qu'on ne la met pas dans la liste des urls crawlees, on ne stocke rien, et on ne la met pas en cache, etc
	 * @return la page lue
	 */
	public String getContent2(CrawlerUrl url, boolean sansCrawl, int tentative,boolean activerActions,int nbHttpRedirection, Proxy proxyForce, HashMap<String,String> headerForce){
		// Same stop check as getContent, so a stop request also halts the fallback client.
		if(crawl.megaImporter.script==null || crawl.megaImporter.script.stopThread)
			return "";
		if(url!=null && !url.getUrlString().equals("") && !url.getUrlString().equals("http://")){
			if(tentative>=30) return "";
			// on active l'affichage des urls si un des boutons d'affichage est active
			if(crawl.afficherURLcrawler || crawl.megaImporter.afficherURLcrawler)
				crawl.megaImporter.console(url.getUrlString().replace(" ","%20"));
			
			// ---------------
			// Tentative avec HttpURLConnection
			// ---------------
			BufferedReader reader = null;
			HttpURLConnection conn = null;
			HashMap<String, ArrayList<String>> entetes = null;
			String text = new String();
			Integer code = null;
			int length;
			StringBuilder sb = new StringBuilder();
			try {
				URL url2 = new URL(Fc.urlClean(url.getUrlString(),true));
				// A direct connection is opened first. It is replaced when a forced, crawler or
				// interception proxy applies.
				conn = (HttpURLConnection) url2.openConnection();
				if(proxyForce!=null)
					conn = (HttpURLConnection) url2.openConnection(proxyForce);
				else if(crawl.megaImporter.fiddler4Proxy || crawl.proxy!=null){
					Proxy proxy = crawl.proxy!=null?crawl.proxy:new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 8888)); // port de fiddler
					conn = (HttpURLConnection) url2.openConnection(proxy);
				} else if(crawl.megaImporter.proxyDinterception!=null){
					String[] proxyDinterceptionS = crawl.megaImporter.proxyDinterception.split(":");
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyDinterceptionS[0], Integer.parseInt(proxyDinterceptionS[1])));
					conn = (HttpURLConnection) url2.openConnection(proxy);
				}
				
				conn.setConnectTimeout(SimpleCrawler.timeout);
				conn.setReadTimeout(SimpleCrawler.timeout);
				conn.setRequestProperty("Host",url2.getHost());
				conn.setRequestProperty("User-Agent",crawl.userAgent);
				if(nbHttpRedirection==0 || (crawl!=null && crawl.redirectionsComportement>=4)) conn.setRequestProperty("Accept",SimpleCrawler.acceptPageType);
				conn.setRequestProperty("Accept-Language",SimpleCrawler.acceptLanguage);
				conn.setRequestProperty("Accept-Encoding", "gzip, deflate, br");
				if(GestionnaireCookie.getCookieValue(crawl, url.getUrlString())!=null && (nbHttpRedirection==0 || crawl.redirectionsComportement>=4))
					conn.setRequestProperty("Cookie", GestionnaireCookie.getCookieValue(crawl, url.getUrlString()));
				if(crawl.CSRFToken!=null && (nbHttpRedirection==0 || crawl.redirectionsComportement>=4))
					conn.setRequestProperty("X-CSRFToken", crawl.CSRFToken);
				if(GestionnaireCookie.getAuthenticator(crawl, url.getUrlString())!=null){
	                conn.setAuthenticator (new Authenticator() {
	                    protected PasswordAuthentication getPasswordAuthentication() {
	                    	PasswordAuthentication pa = GestionnaireCookie.getAuthenticator(crawl, url.getUrlString());
	                        return pa;
	                    }
	                });
	            }
				conn.setInstanceFollowRedirects(false); // les redirections sont a la main
				// connexion : on recupere la page
				long tempsTmp = System.currentTimeMillis();
				// The request properties are copied before the extra headers are added. Each extra
				// header is then mirrored into this copy so that request reporting shows what was
				// actually sent.
				entetes = Fc.cloneMapEntete(conn.getRequestProperties());
				if(nbHttpRedirection==0 || crawl.redirectionsComportement>=2){
					for (Map.Entry<String, String> head : crawl.postHeaders.entrySet()){
						conn.setRequestProperty(head.getKey(), head.getValue());
						entetes.put(head.getKey(), new ArrayList<String>(){{add(head.getValue());}});
					}
					for (Map.Entry<String, String> head : crawl.postHeadersTemporaire.entrySet()){// on ajoute les headers temporaires
						conn.setRequestProperty(head.getKey(), head.getValue());
						entetes.put(head.getKey(), new ArrayList<String>(){{add(head.getValue());}});
					}
					if(headerForce!=null)
						for (Map.Entry<String, String> head : headerForce.entrySet()){
							conn.setRequestProperty(head.getKey(), head.getValue());
							entetes.put(head.getKey(), new ArrayList<String>(){{add(head.getValue());}});
						}
				}
				if(crawl!=null && crawl.megaImporter!=null && crawl.megaImporter.requestReporting){
					crawl.megaImporter.requestReporting("GET", Fc.urlClean(url.getUrlString(),true), entetes, null);
				}
				code = conn.getResponseCode();
				url.httpCode = code;
				if(conn.getURL()!=null) url.urlFinale = conn.getURL().toString();
				if(crawl!=null && crawl.megaImporter!=null && crawl.megaImporter.script!=null) crawl.megaImporter.script.tempsChargementsSiteCible += (System.currentTimeMillis()-tempsTmp);
			
				// cookies manager
				if(crawl==null || crawl.modeSuiviCookie>=1)
					Fc.setCookiesByEntetes(crawl, Fc.urlClean(url.getUrlString(),true),conn);
				if(code == 302 || code == 301 || code == 303){
					String newUrl = conn.getHeaderField("Location");
					newUrl = Fc.lienRelToAbs(newUrl,url.toString());
					url.changerURL(newUrl);
					if(crawl!=null && crawl.actionHttpRedirect!=null) SimpleCrawler.gestionErreurAction("actionHttpRedirect",crawl.actionHttpRedirect, new Object[] {newUrl,url.toString(),code,"getPage"},getId(),url.toString(),crawl.bindingCourantCrawleurGlobal,crawl.megaImporter);
					tentative++;
					nbHttpRedirection++;
					return getContent2(url,sansCrawl,tentative,activerActions,nbHttpRedirection,proxyForce,headerForce);
				} else if(code == 307){ // bannir cookie
					String newUrl = conn.getHeaderField("Location");
					newUrl = Fc.lienRelToAbs(newUrl,url.toString());
					url.changerURL(newUrl);
					if(crawl!=null && crawl.actionHttpRedirect!=null) SimpleCrawler.gestionErreurAction("actionHttpRedirect",crawl.actionHttpRedirect, new Object[] {newUrl,url.toString(),code,"getPage"},getId(),url.toString(),crawl.bindingCourantCrawleurGlobal,crawl.megaImporter);
					tentative++;
					nbHttpRedirection++;
					String  codeCookie = Fc.setCookie(crawl,newUrl, null, false,"Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:82.0) Gecko/20100101 Firefox/82.0",url.getUrlString(),null,nbHttpRedirection+1,true);
					// on enregistre sauf si sans crawl
					if(!sansCrawl){ // on ne peut pas mettre en cache cette page
						crawl.markUrlAsVisited(url);
						url.setRawContent(codeCookie);
					}
					return codeCookie; // on retourne le code de bannissement de la page par cookie
				} else if(code == 400 && url.getUrlString().contains("http://")){ // requete refusee en http, on passe en https
					String newUrl = Fc.urlClean(url.getUrlString(),true).replace("http://","https://");
					url.changerURL(newUrl);
					if(crawl!=null && crawl.actionHttpRedirect!=null) SimpleCrawler.gestionErreurAction("actionHttpRedirect",crawl.actionHttpRedirect, new Object[] {newUrl,url.toString(),code,"getPage"},getId(),url.toString(),crawl.bindingCourantCrawleurGlobal,crawl.megaImporter);
					tentative++;
					return getContent2(url,sansCrawl,tentative,activerActions,nbHttpRedirection,proxyForce,headerForce);
				} else { // c'est bon
					// on recupere le contenu de la page
					InputStream is = Fc.ConnectionToInputStream(conn);
					// PDF responses are refused just like oversized ones, and "" is returned.
					if(is.available()>SimpleCrawler.maxTailleDocument || (conn.getHeaderField("Content-type") != null && conn.getHeaderField("Content-type").equals("application/pdf"))){
						crawl.megaImporter.logSecondaire(url.getUrlString()+" not parsed because the document size exceed the maximum. Document size: "+is.available()+". Maximum: "+SimpleCrawler.maxTailleDocument+".");
						return "";
					}
					if(crawl.megaImporter.detectionComplexeCharset && Fc.aviableInputStream(is)){ // lecture avec le charset par defaut
						reader = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
						char[] arr = new char[8 * 1024]; // 8K at a time
						while ((length = reader.read(arr)) >= 0) {
							sb.append(arr,0,length);
						}
						text = sb.toString();
						if(code >= 400 && code < 600){ // erreur HTTP
							if(crawl!=null) crawl.megaImporter.logSecondaire("Error "+code+" on page "+url.getUrlString());
							if(crawl.actionHttpErreur!=null && activerActions) crawl.actionHttpErreur.call(new Object[] {"HttpError on get content page crawler - main",url.getUrlString(),code});
						}
						crawl.postHeadersTemporaire = new HashMap<String, String>(); // on vide le post Header apres la requete
					} else { // sinon on passe par la lecture avec un decodeur tolerant
						// This exception is thrown on purpose, not as a real decoding error. It
						// routes the read into the catch below, which decodes with a tolerant
						// decoder that drops bad bytes.
						throw new UnmappableCharacterException(1);
					}
				}
			} catch(UnmappableCharacterException e){ // charset invalide ou non detecte : changer le mode de decodage pour eviter le plantage en serie
				if(url.getUrlString().contains("sitemap") || url.getUrlString().contains("robot.txt") || url.getUrlString().contains("robots.txt")){
					System.out.println("Normal crawling error");
				}
				try {
					boolean defaut = true;
					String contentType2 = conn.getHeaderField("Content-type");
					// A Content-type containing "iso" selects ISO-8859-1, anything else selects
					// UTF-8. Malformed or unmappable bytes are then skipped instead of failing the
					// read.
					if(contentType2 != null && contentType2.toLowerCase().contains("iso")) defaut = false;
					CharsetDecoder decoder;
					if(defaut)
						decoder = StandardCharsets.UTF_8.newDecoder();
					else decoder = StandardCharsets.ISO_8859_1.newDecoder();
					
					decoder.onMalformedInput(CodingErrorAction.IGNORE)
					  .onUnmappableCharacter(CodingErrorAction.IGNORE);
					// on gere pour setCookie
					if(crawl==null || crawl.modeSuiviCookie>=1)
						Fc.setCookiesByEntetes(crawl, Fc.urlClean(url.getUrlString(),true),conn);
					
					reader = new BufferedReader(new InputStreamReader(Fc.ConnectionToInputStream(conn), decoder));
					char[] arr = new char[8 * 1024]; // 8K at a time
					while ((length = reader.read(arr)) >= 0) {
						sb.append(arr,0,length);
					}
					text = sb.toString();
					if(code >= 400 && code < 600){ // erreur HTTP
						if(crawl!=null) crawl.megaImporter.logSecondaire("Error "+code+" on page "+url.getUrlString());
						if(crawl.actionHttpErreur!=null && activerActions) crawl.actionHttpErreur.call(new Object[] {"HttpError on get content page crawler - main with problem on charset",url.getUrlString(),code});
					}
					// on ferme et on retourne le reponse de la page
					crawl.postHeadersTemporaire = new HashMap<String, String>(); // on vide le post Header apres la requete
				} catch (IOException e1) {
					if(crawl!=null){
						crawl.megaImporter.logSecondaire("Echec du chargement de "+url.getUrlString()+" : "+e1.getMessage());
						crawl.megaImporter.logSecondaire(e1);
						crawl.megaImporter.logSecondaire(e);
					}
					if(crawl!=null)
						SimpleCrawler.fiddlerEntetes(crawl.megaImporter, entetes, conn);
					// From cookie mode 3, cookies are also taken from a failed read.
					if(crawl!=null && crawl.modeSuiviCookie>=3) // si on ne recupere pas les cookies normalement, ex : un cookie de connexion est pose sur une page qui se deconnecte immmediatement en 200 avec un masque de lecture qui ne le trouve pas
						Fc.setCookiesByEntetes(crawl, url.getUrlString(), conn);
					if(crawl.actionHttpErreur!=null && activerActions) crawl.actionHttpErreur.call(new Object[] {"HttpError on get content page crawler 3 - alternative IOException",url.getUrlString(),code});
					if(crawl!=null && crawl.megaImporter!=null && crawl.megaImporter.responseReporting) crawl.megaImporter.responseReporting2(code, conn.getURL().toString(), conn.getHeaderFields(), null);
					return "";
				}
			} catch (SSLException e) {
				crawl.megaImporter.console("SSLException : try to remove the s of httpS://. Or be sure you are using JVM arguments like -Dsun.net.http.allowRestrictedHeaders=true -Djdk.tls.client.protocols=\"TLSv1,TLSv1.1,TLSv1.2\". Details : "+url.getUrlString()+" : "+e.getMessage());
				e.printStackTrace();
				if(crawl!=null) crawl.megaImporter.logSecondaire(e);
				if(crawl!=null && crawl.megaImporter.script!=null && crawl.megaImporter.script.isTestExration) crawl.megaImporter.erreur(e);
				SimpleCrawler.fiddlerEntetes(crawl.megaImporter, entetes, conn);
				if(crawl!=null && crawl.modeSuiviCookie>=3) // si on ne recupere pas les cookies normalement, ex : un cookie de connexion est pose sur une page qui se deconnecte immmediatement en 200 avec un masque de lecture qui ne le trouve pas
					Fc.setCookiesByEntetes(crawl, url.getUrlString(), conn);
				if(crawl.actionHttpErreur!=null && activerActions) crawl.actionHttpErreur.call(new Object[] {"HttpError on get content page crawler 4 - alternative",url.getUrlString(),code});
				if(crawl!=null && crawl.megaImporter!=null && crawl.megaImporter.responseReporting) crawl.megaImporter.responseReporting2(code, conn.getURL().toString(), conn.getHeaderFields(), null);
				return "";
			} catch (SocketTimeoutException e){
				crawl.megaImporter.console("Timeout (more than "+(SimpleCrawler.timeout/1000)+" sec) on "+url.getUrlString());
				crawl.megaImporter.logSecondaire("Timeout (more than "+(SimpleCrawler.timeout/1000)+" sec) on "+url.getUrlString());
				e.printStackTrace();
				if(crawl!=null) crawl.megaImporter.logSecondaire(e);
				if(crawl!=null && crawl.megaImporter.script!=null && crawl.megaImporter.script.isTestExration) crawl.megaImporter.erreur(e);
				if(crawl!=null && crawl.modeSuiviCookie>=3) // si on ne recupere pas les cookies normalement, ex : un cookie de connexion est pose sur une page qui se deconnecte immmediatement en 200 avec un masque de lecture qui ne le trouve pas
					Fc.setCookiesByEntetes(crawl, url.getUrlString(), conn);
				if(crawl.actionHttpErreur!=null && activerActions) crawl.actionHttpErreur.call(new Object[] {"HttpError on get content page crawler 5 - alternative",url.getUrlString(),code});
				if(crawl!=null && crawl.megaImporter!=null && crawl.megaImporter.responseReporting) crawl.megaImporter.responseReporting2(code, conn.getURL().toString(), conn.getHeaderFields(), null);
				return "";
			} catch(FileNotFoundException e){
				// url 404 not found
				System.out.println("Normal crawling error (404) on "+url.getUrlString());
				if(crawl!=null)
					crawl.megaImporter.logSecondaire("Normal crawling error (404) on "+url.getUrlString());
				e.printStackTrace();
				if(crawl.actionHttpErreur!=null && activerActions) crawl.actionHttpErreur.call(new Object[] {"HttpError on get content page crawler - error 404",url.getUrlString(),code});
				if(crawl!=null && crawl.megaImporter.script!=null && crawl.megaImporter.script.isTestExration && !url.getUrlString().contains("sitemap") && !url.getUrlString().contains("robot.txt") && !url.getUrlString().contains("robots.txt")){
					crawl.megaImporter.console("Normal crawling error (404) on "+url.getUrlString());
					crawl.megaImporter.erreur(e);
				}
				if(crawl!=null) crawl.megaImporter.logSecondaire(e);
				if(crawl!=null && crawl.modeSuiviCookie>=3) // si on ne recupere pas les cookies normalement, ex : un cookie de connexion est pose sur une page qui se deconnecte immmediatement en 200 avec un masque de lecture qui ne le trouve pas
					Fc.setCookiesByEntetes(crawl, url.getUrlString(), conn);
				if(crawl.actionHttpErreur!=null && activerActions) crawl.actionHttpErreur.call(new Object[] {"HttpError on get content page crawler 6 - alternative - Not Found",url.getUrlString(),code});
				if(crawl!=null && crawl.megaImporter!=null && crawl.megaImporter.responseReporting) crawl.megaImporter.responseReporting2(code, conn.getURL().toString(), conn.getHeaderFields(), null);
				return "";
			} catch (Exception e){
				if(url!=null && url.getUrlString()!=null && (url.getUrlString().contains("sitemap") || url.getUrlString().contains("robot.txt") || url.getUrlString().contains("robots.txt"))){
					System.out.println("Normal crawling error");
				}
				if(url!=null && url.getUrlString()!=null)
					System.out.println("Echec du chargement de "+url.getUrlString()+" ("+code+")"+" : "+e.getMessage());
				if(crawl!=null) crawl.megaImporter.logSecondaire(e);
				SimpleCrawler.fiddlerEntetes(crawl.megaImporter, entetes, conn);
				if(crawl!=null && crawl.modeSuiviCookie>=3) // si on ne recupere pas les cookies normalement, ex : un cookie de connexion est pose sur une page qui se deconnecte immmediatement en 200 avec un masque de lecture qui ne le trouve pas
					Fc.setCookiesByEntetes(crawl, url.getUrlString(), conn);
				if(crawl.actionHttpErreur!=null && activerActions) crawl.actionHttpErreur.call(new Object[] {"HttpError on get content page crawler 7 - alternative",url.getUrlString(),code});
				// A null code means no response status was ever obtained, so there is no body to
				// reread and "" is returned.
				if(code==null) {
					if(crawl!=null && crawl.megaImporter!=null && crawl.megaImporter.responseReporting) crawl.megaImporter.responseReporting2(code, conn.getURL().toString(), conn.getHeaderFields(), null);
					return "";
				}
				// on relit la reponse avec un decodeur tolerant
				try {
					boolean defaut = true;
					String contentType2 = conn.getHeaderField("Content-type");
					if(contentType2 != null && contentType2.toLowerCase().contains("iso")) defaut = false;
					CharsetDecoder decoder;
					if(defaut)
						decoder = StandardCharsets.UTF_8.newDecoder();
					else decoder = StandardCharsets.ISO_8859_1.newDecoder();
					if(decoder!=null)
						decoder.onMalformedInput(CodingErrorAction.IGNORE).onUnmappableCharacter(CodingErrorAction.IGNORE);
					
					// on recupere
					if(decoder!=null && conn!=null){
						InputStream input = Fc.ConnectionToInputStream(conn);
						if(input!=null) {
							InputStreamReader reader0 = new InputStreamReader(input, decoder);
							if(reader0!=null)
								reader =new BufferedReader(reader0);
						}
					}
					if(reader!=null)
						{
						char[] arr = new char[8 * 1024]; // 8K at a time
						while ((length = reader.read(arr)) >= 0) {
							sb.append(arr,0,length);
						}
					}
					if(crawl!=null && crawl.megaImporter!=null && crawl.megaImporter.responseReporting) crawl.megaImporter.responseReporting2(code, conn.getURL().toString(), conn.getHeaderFields(), sb.toString());
				    return sb.toString();
				} catch (Exception e1) {
					e1.printStackTrace();
					crawl.megaImporter.erreur(e1);
					if(crawl.megaImporter.responseReporting) crawl.megaImporter.responseReporting2(code, conn.getURL().toString(), conn.getHeaderFields(), null);
					return "";
				}
			} finally {
				try {
					if(reader!=null) reader.close();
				} catch (Exception e1) {
					crawl.megaImporter.erreur(e1);
				}
			}
			// Only the normal read and the tolerant-decoder path reach this point. Every other
			// catch has already returned "" without marking the URL visited.
			if(!sansCrawl){ // on ne peut pas mettre en cache cette page
				crawl.markUrlAsVisited(url);
				url.setRawContent(text);
			}
			if(crawl!=null && crawl.megaImporter!=null && crawl.megaImporter.responseReporting) crawl.megaImporter.responseReporting2(code, conn.getURL().toString(), conn.getHeaderFields(), text);
			return text;
		} else return "";
	}
	
	/**
	 * permet de recuperer une page depuis firefox
	 * @param url : l'url a appeler
	 * @param sansCrawl : ne pas ajoute l'url a la liste des urls crawlees ? si on ne choisit pas de stocker l'url, l'option permet de ne pas l'ajouter a la liste donc on pourra a posteriori la telecharger si besoin
	 * @return : le code source de la page
	 */
	public String getContentFirefox(CrawlerUrl url, boolean sansCrawl, boolean activerActions,HashMap<String,String> headerForce){
		// on va sur la page
		// on recupere le code de la page
		if(crawl!=null){
			// The thread id suffix makes each browser command target this thread's own browser
			// session.
			long idThread = Thread.currentThread().getId();
			crawl.actionFirefox(new Object[]{"browse-"+idThread,url.urlString},this,false,null);
			crawl.actionFirefox(new Object[]{"waitLoaded-"+idThread},this,false,null);
			Object codeSourceO = crawl.actionFirefox(new Object[]{"sourceCode-"+idThread},this,false,null);
			String codeSource = codeSourceO==null?"":codeSourceO.toString();
			Integer httpCode = null;
			Object httpCodeO = crawl.actionFirefox(new Object[]{"httpCode-"+idThread},this,false,null);
			// A code that cannot be converted leaves httpCode null.
			try {
				httpCode = SimpleCrawler.convInteger(httpCodeO);
			} catch (Exception e){}
			
			// The HTTP error action fires for any code outside 200-299 except 304. An unreadable
			// code fires nothing.
			if((crawl.actionHttpErreur!=null) && activerActions
					&& (httpCode!=null && (httpCode<200 || httpCode>=300) && httpCode!=304))
				crawl.actionHttpErreur.call(new Object[] {"HttpError on get firefox page crawler",url.getUrlString(),httpCode});
			url.httpCode = httpCode;
			// on enregistre sauf si sans crawl
			if(!sansCrawl){ // on ne peut pas mettre en cache cette page
				crawl.markUrlAsVisited(url);
				url.setRawContent(codeSource);
			}
			return codeSource==null?"":codeSource.toString();
		}
		// Without a crawler nothing is loaded and null is returned, unlike the "" returned by the
		// HTTP clients.
		return null;
	}

	//---------------------------------------------
	//---------------------------------------------
	// 				FIN HTTP CLIENT
	//---------------------------------------------
	//---------------------------------------------
	
	transient String urlCourant = "";
	// le code pour executer le script
	/**
	 * executer le code d'une page, et gerer les possibles exceptions liees a l'appel
	 * @param url : l'url a executer
	 * @throws Exception : les erreurs seront remontees plus haut, afin d'etre notifiees et de provoquer un arret de Grimport
	 */
	public void executerScript(CrawlerUrl url) throws Exception{
		// Pages whose HTML is null are skipped entirely, so no script runs and no links come from
		// them.
		String content = url.getHTML();
		if(content==null)
			return;
		String urlPage = url.getUrlString();
		urlCourant = urlPage;
		crawl.gererEventuellePause(this);
		
		if(crawl.megaImporter!=null && crawl.megaImporter.PRICESTRACKER)
			saveInfosPourPricesTracker(url);
		else scriptGroovy(crawl.scriptGroovy,content,urlPage,url.urlFinale==null?urlPage:url.urlFinale,url.getDepth());
		// Releases the page content once the script has run.
		url.raz();
		
	}
	
	/**
	 * Compiled user script kept per task and reused while the script text stays the same.
	 */
	Script scriptCache = null;
	/**
	 * passer le script de crawling de l'utilisateur sur le code d'une page, et extrait les variables globales
	 * @param code : le code a executer
	 * @param urlPage : l'url qui est executee (pas forcement urlFinale)
	 * @param profondeur : utilise pour le log
	 * @return en mode Prices Tracker retourne les champs du produit, null sinon
	 */
	Object[] scriptGroovy(String scriptGroovy,String code,String urlPage,String urlArrivee,int profondeur){
		return scriptGroovy(scriptGroovy,code,urlPage,urlArrivee,profondeur,null,null,null,null,null);
	}
	/**
	 * Runs the user script on one page, passing shared globals in and copying them back out.
	 * Errors are printed with the script line and reported through actionErreur, and null is
	 * returned.
	 */
	Object[] scriptGroovy(String scriptGroovy,String code,String urlPage,String urlArrivee,int profondeur,String regexName,String regexRef,String regexPrice,String regexImage,String regexQuantite){
		Binding binding = null;
		// appel au code utilisateur
		if(crawl==null || crawl.megaImporter==null || crawl.megaImporter.script==null || crawl.megaImporter.script.stopThread) return new Object[]{};
		SimpleCrawler crawler = crawl;
		try {
			if(scriptGroovy!=null && !scriptGroovy.trim().equals("")){
				if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("parse - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
				// Parsing happens only when this thread has no compiled script yet or the script
				// text differs from the one recorded on the crawler. Otherwise the compiled script
				// is reused.
				if(scriptCache==null || crawl.scriptGroovyCache==null || !crawl.scriptGroovyCache.equals(scriptGroovy)){ // on ne parse que si c'est un nouveau script
					if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("GroovyShell - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
					GroovyShell shell = new GroovyShell();
					scriptCache = shell.parse(scriptGroovy);
					crawl.scriptGroovyCache = scriptGroovy;
				}
				if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("Binding - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
				binding = new Binding();
				if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("JmxBuilder - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
				// The builder is only handed to fonctionsBinding for the script's functions.
				JmxBuilder builder = new JmxBuilder();
				if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("fonctionsBinding - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
				binding =  crawl.fonctionsBinding(binding,builder,urlPage,profondeur,code,this,"FORPAGE");
				if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("setVariable - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
				binding.setVariable("code",code);
				// Drops the local reference to the page source once it is held by the binding.
				code = null;
				// globalGroovy and variableGlobalisees are shared by all tasks of the crawler, so
				// reading them and writing them back both lock on the crawler.
				synchronized(crawl){
					// Forced globals overwrite both the shared map and the binding before each
					// page.
					if(crawl.megaImporter.globalToForce!=null && crawl.megaImporter.globalToForce.size()>0){
						for(Map.Entry<String,Object> e : crawl.megaImporter.globalToForce.entrySet()) {
							crawl.globalGroovy.put(e.getKey(), e.getValue());
							binding.setVariable(e.getKey(), e.getValue());
						}
					}
					binding.setVariable("global",crawl.globalGroovy);
					Iterator<String> it = crawl.variableGlobalisees.iterator();
					while(it.hasNext()){
						String nomVar = it.next();
						binding.setVariable(nomVar,crawl.globalGroovy.get(nomVar));
					}
				}
				if(crawl.megaImporter.PRICESTRACKER){
					binding.setVariable("regexName",regexName);
					binding.setVariable("regexRef",regexRef);
					binding.setVariable("regexPrice",regexPrice);
					binding.setVariable("regexImage",regexImage);
					binding.setVariable("regexQuantite",regexQuantite);
					binding.setVariable("name",null);
					binding.setVariable("price",null);
					// Test mode overwrites the price and name patterns just bound with fixed
					// sample values.
					if(crawl.megaImporter.testerGroovy){
						binding.setVariable("regexPrice","1000");
						binding.setVariable("regexName","Titre produit");
					}
				}
				binding.setVariable("urlPage",urlPage);
				binding.setVariable("arrivalUrl",urlArrivee);
				// Server IP and port are bound only when cached server info exists.
				if(GestionnaireCloud.infosServeurCache!=null){
					binding.setVariable("serverIp",GestionnaireCloud.infosServeurCache.ip);
					binding.setVariable("serverPort",GestionnaireCloud.infosServeurCache.port);
				}
				if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("setBinding - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
				scriptCache.setBinding(binding);
				if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("script.run - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
				scriptCache.run();
				// on recupere les variables
				if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("getBinding - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
				Binding sortie = scriptCache.getBinding();
				if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("getVariable(\"global - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
			    try { // c'est ici qu'on recupere les variables globales
			    	synchronized(crawl){
			    		// The script may replace "global" with a new map. If it is non-null, that
			    		// map becomes the shared one, and each globalised variable is copied back
			    		// into it.
			    		Object globalGroovyTmp = sortie.getVariable("global");
			    		if(globalGroovyTmp!=null)	
			    			crawl.globalGroovy = (HashMap<String,Object>) globalGroovyTmp;
			    		Iterator<String> it = crawl.variableGlobalisees.iterator();
						while(it.hasNext()){
							String nomVar = it.next();
							crawl.globalGroovy.put(nomVar,sortie.getVariable(nomVar));
						}
			    	}
			    } catch (Exception e){}
			    crawl.megaImporter.cleBlocage = null;
			    if(crawl.megaImporter.testPerformancesInternes) crawl.megaImporter.console("fin groovy - "+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss"));
				binding = null;
				if(crawl.megaImporter.PRICESTRACKER){
					String name = null;
					String ref = null;
					Object price = null;
					String image = null;
					String quantity = null;
					try{ name = sortie.getVariable("name").toString(); } catch(Exception e){}
					try{ price = sortie.getVariable("price"); } catch(Exception e){}
					try{ image = sortie.getVariable("image").toString(); } catch(Exception e){}
					try{ quantity = sortie.getVariable("quantity").toString(); } catch(Exception e){}
					try{ ref = sortie.getVariable("reference").toString(); } catch(Exception e){}
					// Array order is name, price, image, quantity, reference.
					// saveInfosPourPricesTracker reads the results by these indexes.
					return new Object[]{name,price,image,quantity,ref};
				}
				// Outside Prices Tracker mode a successful run returns null. An empty array means
				// either the stop flag was set or the script text was empty.
				return null;
			}
		} catch (Throwable e){
			crawl.megaImporter.console(Tr.t("Erreur du script Grimport lors du script ex\u00e9cut\u00e9 sur la page crawl\u00e9e")+"/FORPAGE ("+Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss")+") "+Tr.t("sur")+" "+urlPage+" :");
			crawl.megaImporter.console(e.getMessage()+"\n"+e.toString());
			crawl.megaImporter.diagnosticErreur(e,binding);
			StackTraceElement[] st = e.getStackTrace();
			for(int i=0;i<st.length;i++) {
				// Reflective call frames are skipped. The frame of the user script's run is
				// flagged with its line number.
				if(st[i].getMethodName().equals("invoke") || st[i].getMethodName().equals("call") || st[i].getMethodName().equals("defaultCall")) continue;
				String finLigne = "";
				if(st[i].getClassName().contains("Script") && (st[i].getMethodName().contains("run") || st[i].getClassName().contains("run")))
					finLigne = "    \t\t\t!!!!!   <<< "+Tr.t("ERREUR A LA LIGNE")+" "+st[i].getLineNumber()+" >>>   !!!!!";
				crawl.megaImporter.console(st[i].getClassName()+"."+st[i].getMethodName()+" #"+st[i].getLineNumber()+" @"+st[i].getFileName()+finLigne);
				// The stack dump stops at the first Script1 frame.
				if(st[i].getClassName().equals("Script1")) break;
			}
			e.printStackTrace();
			if(crawl!=null) crawl.megaImporter.logSecondaire(e);
			if(crawl.actionErreur!=null) crawl.actionErreur.call("Error FOR_PAGE Grimport script 1");
			return null;
		}
		return new Object[]{};
	}
	
	/**
	 * Jsoup document of the current page, not serialised with the task.
	 */
	transient Document docCode = null; // pour la gestion Jsoup du parsing
	
	/**
	 * Extracts title, price, reference, image and quantity with the configured patterns. The user
	 * script can then override each value, and a product is queued only if its title and price are
	 * valid.
	 */
	void saveInfosPourPricesTracker(CrawlerUrl url){
		String content = url.getHTML();
		if(content==null && !crawl.megaImporter.executerScriptsSiErreur)
			return;
		String urlPage = url.getUrlString();
		if(crawl.megaImporter.afficherURLcrawler)
			crawl.megaImporter.console(urlPage);
		String titre = null;
		if(crawl.regexTitre!=null && !crawl.regexTitre.equals("")){
			titre = Fc.trouverTxt(crawl.regexTitre, content, crawl.numMasqueTitre);
		} // else par defaut on ne recupere pas le titre
		Object prix = null;
		if(crawl.regexPrix!=null && !crawl.regexPrix.equals("")){
			prix = Fc.trouverTxt(crawl.regexPrix, content, crawl.numMasquePrix);
		} // else par defaut on ne recupere pas le prix
		String ref = null;
		if(crawl.regexRef!=null && !crawl.regexRef.equals("")){
			ref = Fc.trouverTxt(crawl.regexRef, content, crawl.numMasqueRef);
		} // else par defaut on ne recupere pas la ref
		String image = null;
		if(crawl.regexImage!=null && !crawl.regexImage.equals("")){
			image = Fc.trouverTxt(crawl.regexImage, content, crawl.numMasqueImage);
		} // else par defaut on ne recupere pas l'image
		String quantite = null;
		if(crawl.regexQuantite!=null && !crawl.regexQuantite.equals("")){
			quantite = Fc.trouverTxt(crawl.regexQuantite, content, crawl.numMasqueQuantite);
		} // else par defaut on ne recupere pas la quantite
		// A null from the script, or the empty array of a stop request, leaves the pattern results
		// in place.
		if(crawl.scriptGroovy!=null && !crawl.scriptGroovy.equals("")){
			Object[] resultat = scriptGroovy(crawl.scriptGroovy,content,urlPage,url.urlFinale==null?urlPage:url.urlFinale,url.getDepth(),titre,ref,prix==null?"":prix.toString(),image,quantite);
			if(resultat!=null && resultat.length>4){
				if(resultat[0]!=null) titre = resultat[0].toString();
				if(resultat[1]!=null) prix = resultat[1];
				if(resultat[2]!=null) image = resultat[2].toString();
				if(resultat[3]!=null) quantite = resultat[3].toString();
				if(resultat[4]!=null) ref = resultat[4].toString();
			}
		}
		Float prixConverti = Produit.getPrix(prix);
		// A product is queued only with a non-empty title, a non-empty price and a converted price
		// greater than 0.
		if(titre!=null && !titre.equals("") && prix!=null && !prix.equals("") && prixConverti!=null && prixConverti>0){
			Produit pr = new Produit();
			pr.setName(titre);
			pr.setPrix(prix);
			pr.lien = urlPage;
			pr.image = Produit.getImage(image,urlPage);
			pr.quantite = quantite;
			pr.idProductAAssocier = url.idProductAAssocier;
			if(ref!=null) pr.setRef(ref);
			if(crawl.megaImporter.pileProduitCourante!=null) crawl.megaImporter.pileProduitCourante.aj(pr);
		}
		if((crawl.megaImporter.testExtraction!=null && !crawl.megaImporter.testExtraction.equals("")) || crawl.megaImporter.testerGroovy){
			if(titre!=null && !titre.equals("")){
				String titre2 = Produit.getName(titre);
				crawl.megaImporter.console("Nom du produit trouv\u00e9 : "+titre2+"    /    Product name found : "+titre2,1000);
			} else
				crawl.megaImporter.console("Nom du produit NON trouv\u00e9    /    Product name NOT found",1000);
			
			// A price that stays 0 or fails to convert is reported as not found.
			Float prix2 = 0F;
			if(prix!=null && !prix.equals("")){
				prix2 = Produit.getPrix(prix);
				if(prix2!=null && prix2!=0)
					crawl.megaImporter.console("Prix du produit trouv\u00e9 : "+prix2+"    /    Product price found : "+prix2);
				else
					crawl.megaImporter.console("Prix du produit NON trouv\u00e9    /    Product price NOT found");
			} else
				crawl.megaImporter.console("Prix du produit NON trouv\u00e9    /    Product price NOT found");
			
			if(image!=null)
				crawl.megaImporter.console("Image du produit trouv\u00e9 : "+Produit.getImage(image,urlPage)+"    /    Product image found : "+Produit.getImage(image,urlPage));
			if(quantite!=null)
				crawl.megaImporter.console("Quantit\u00e9 du produit trouv\u00e9 : "+quantite+"    /    Product quantity found : "+quantite);
			if(ref!=null)
				crawl.megaImporter.console("R\u00e9ference du produit trouv\u00e9 : "+Fc.remplacerCaracteresHTML(Fc.stripTags(ref)).trim()+"    /    Product reference found : "+Fc.remplacerCaracteresHTML(Fc.stripTags(ref)).trim());
			if(titre!=null && !titre.equals("") && prix!=null && !prix.equals("") && prix2!=null && prix2!=0)
				crawl.megaImporter.console("=> Le produit sera r\u00e9cup\u00e9r\u00e9, les param\u00e8tres du concurrent semblent convenir    /    The product will be collected, the parameters of competitor seem to agree");
			else{
				if(!crawl.megaImporter.testerGroovy) {
					crawl.megaImporter.console("=> Le produit ne sera PAS r\u00e9cup\u00e9r\u00e9, les param\u00e8tres du concurrent ne semblent pas convenir    /    The product will NOT be collected, the parameters of the competitor do not seem to agree",1000);
					crawl.megaImporter.console("Code source de la page :    /    Source code of the page :");
					crawl.megaImporter.console(content);
				}
			}
			// In test mode the products found are pushed straight to transmission.
			if(crawl.megaImporter.ajoutProduitsTest){
				crawl.megaImporter.pileProduitCourante.transmettre = true;
				crawl.megaImporter.pileProduitCourante.transmission();
			}
		}
	}
}

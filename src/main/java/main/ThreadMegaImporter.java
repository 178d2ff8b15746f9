/*
 * Runs one importer job on a dedicated thread and manages its shutdown. Each instance carries a
 * random crawl id, the launch arguments, browser and rotating-VPN needs, and maps of local
 * variable names keyed by line; instances live in the shared Lanceur.threadsMegaImporter list,
 * which getByIdCrawling searches. stopper performs an orderly stop: it logs a reason, runs the
 * crawl's close action, raises the stop flags of the importer's worker threads and frees shared
 * resources only when no other registered thread still needs them. It also arms a 30-second
 * watchdog that calls hardStopper if isFini still reports work, while hardStopper interrupts and
 * detaches the worker threads at once.
 */
package main;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Permet de lancer un Megaimporter dans un processus dédoublé.
 */
class ThreadMegaImporter extends Thread implements Cloneable {

    /**
     * Null when built with the one-argument constructor; stopper and hardStopper then skip all
     * importer cleanup.
     */
    MegaImporter megaImporter = null;
    String[] arguments;
    Integer idCrawling;
    Boolean debuggeurPasAPas = false;

    /**
     * Monitor for a cloud run; stopper sets its stop flag.
     */
    SurveillantCrawling surveillantCloud = null;

    /**
     * Permet d'indiquer si ce crawling a besoin d'une instance de Firefox dédiée<br>
     */
    boolean necessiteFirefoxDeveloppeur = false;
    /**
     * When false, on this thread or on any other registered one, stopper leaves the browser open.
     */
    boolean autoFermetureFirefox = true;
    boolean autoOuvertureFirefox = true;
    String motNomFirefox = "Firefox Developer Edition";
    /**
     * While set on another registered thread, stopper leaves the proxies running.
     */
    boolean necessiteVPNTournant = false;

    String nomScript = null;

    HashMap<Integer, HashMap<Integer, String>> lignes2NomsVariablesLocalesInitial = new HashMap<Integer, HashMap<Integer, String>>();
    HashMap<Integer, HashMap<Integer, String>> lignes2NomsVariablesLocalesForpage = new HashMap<Integer, HashMap<Integer, String>>();
    HashMap<Integer, HashMap<Integer, String>> lignes2NomsVariablesLocalesFinal = new HashMap<Integer, HashMap<Integer, String>>();

    String proxyType = "SANS_PROXY";

    ThreadMegaImporter(String[] arguments) {
        // Random id from 0 to Integer.MAX_VALUE; nothing here checks it against ids already
        // registered, and clone overwrites it with the source's id.
        this.idCrawling = (int) Math.round(Math.random() * Integer.MAX_VALUE);
        this.arguments = arguments;
    }

    ThreadMegaImporter(String[] arguments, MegaImporter megaImporter) {
        this.megaImporter = megaImporter;
        this.idCrawling = (int) Math.round(Math.random() * Integer.MAX_VALUE);
        this.arguments = arguments;
    }

    /**
     * Permet de stopper un Megaimporter d'un autre processus.
     */
    public void stopper(String source) {
        // Passes an empty info1, which only the CLOUD_TEMPS_MAX_DEPASSE reason uses.
        stopper(source, "");
    }

    public void stopper(String source, String info1) {

        if (megaImporter != null) {

            // Source keywords are tested in order and the first match wins; a source with none of
            // them keeps the user-request reason. For the two cloud sources, the text after the
            // keyword and a space is shown as the cloud user id, e.g. "CLOUD_TEMPS_MAX_DEPASSE 42"
            // with info1 "3600" gives "(3600 secondes) - ID cloud user: #42".
            String raison = Tr.t("demandé par l'utilisateur");
            if (source.contains("CLOUD_GESTIONNAIRE")) {
                raison =
                        Tr.t("demandé par le gestionnaire de crawling Cloud, probablement pour une insuffisance de crédits");
            }
            else if (source.contains("CLOUD_DEMANDE_DISTANCE")) {
                raison =
                        Tr.t("l'utilisateur a demandé à distance d'arrêter le crawling en Cloud")
                                + " - ID cloud user: #" + source.replace("CLOUD_DEMANDE_DISTANCE" + " ", "");
            }
            else if (source.contains("CLOUD_TEMPS_MAX_DEPASSE")) {
                raison =
                        Tr.t("le temps maximum du crawling a été dépassé") + " (" + info1 + " " + Tr.t("secondes")
                                + ")" + " - ID cloud user: #"
                                + source.replace("CLOUD_TEMPS_MAX_DEPASSE" + " ", "");
            }
            else if (source.contains("DEVELOPPEUR_MANUEL")) {
                raison = Tr.t("demandé par l'utilisateur depuis l'Editeur de Scripts");
            }
            else if (source.contains("AUTOFERMETURE")) {
                raison =
                        Tr.t(
                                "fermeture automatique car le script est terminé - comportement programmé avec l'argument closeAtTheEnd");
            }
            else if (source.contains("stopAndClose")) {
                raison = Tr.t("stopAndClose appelée");
            }

            megaImporter.console(Tr.t("ARRET DU CRAWLEUR (raison : ") + raison + ")" + "     --    "
                    + Fc.aujourdhui(megaImporter, "dd/MM/yyyy HH:mm:ss"));

            // Lets the script's close action run, through SimpleCrawler's error-handling wrapper,
            // before anything is shut down.
            if (megaImporter.script != null && megaImporter.script.crawl != null
                    && megaImporter.script.crawl.actionClose != null) {
                SimpleCrawler
                        .gestionErreurAction("actionClose", megaImporter.script.crawl.actionClose, new Object[0],
                                Thread.currentThread().getId(), null, null, megaImporter);
            }

            // Arrêt brutal si le crawleur n'est pas fini au bout de 30 secondes
            new Thread() {
                // Running on a separate thread keeps stopper from blocking; if the sleep is
                // interrupted, the exception is logged and the isFini check runs at once.
                public void run() {
                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        megaImporter.logSecondaire(e);
                    }

                    if (!isFini()) {
                        hardStopper();
                    }
                }
            }.start();

            // Any other registered thread counts as a crawl still running, whatever its state, and
            // the shared workbook cache is then left open for it.
            boolean autreCrawlEnCours = false;
            if (Lanceur.threadsMegaImporter != null) {
                synchronized (Lanceur.threadsMegaImporter) {
                    Iterator<ThreadMegaImporter> itCache = Lanceur.threadsMegaImporter.iterator();
                    while (itCache.hasNext()) {
                        if (itCache.next() != this) {
                            autreCrawlEnCours = true;
                        }
                    }
                }
            }

            // SimpleCrawler.cacheExcel is static and shared, so only the last crawl to stop closes
            // and empties it. Each value is closed as an .xls (HSSF) or .xlsx (XSSF) workbook;
            // nulls and other types are skipped, and an IOException on one workbook is printed
            // while the loop goes on to the next.
            if (!autreCrawlEnCours && megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null
                    && SimpleCrawler.cacheExcel != null) {
                for (Map.Entry<String, Object> e : SimpleCrawler.cacheExcel.entrySet())
                {
                    Object workbook = e.getValue();

                    if (workbook == null)
                        continue;

                    try {
                        if (workbook instanceof HSSFWorkbook)
                        {
                            HSSFWorkbook wb = (HSSFWorkbook) workbook;
                            wb.close();
                        }
                        else if (workbook instanceof XSSFWorkbook)
                        {
                            XSSFWorkbook wb = (XSSFWorkbook) workbook;
                            wb.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                SimpleCrawler.cacheExcel.clear();
            }

            // Tells the cloud manager to stop this crawl id, drops this thread from the list of
            // running cloud crawls and halts the cloud monitor.
            if (GestionnaireCloud.gestionnaireCloud != null) {
                GestionnaireCloud.gestionnaireCloud.stopperCrawling(idCrawling);
                if (GestionnaireCloud.gestionnaireCloud != null) {
                    GestionnaireCloud.crawlsEnCours.remove(this);
                }
                if (surveillantCloud != null) {
                    surveillantCloud.stop = true;
                }
            }

            // On ferme Firefox des Scripts sauf ceux dont le paramètre autoCloseFirefox est à false et les scripts distants (cloud) qui ont spécifié needFirefoxDeveloper
            Iterator<ThreadMegaImporter> it0 = Lanceur.threadsMegaImporter.iterator();
            // Besides the browser rule, a rotating VPN needed by another thread keeps the proxies
            // up; proxies are stopped only when none needs one and a cloud manager exists.
            boolean besoinFirefoxDev = false;
            boolean besoinVPNTournant = false;
            String motNomFirefox = "Firefox Developer Edition";
            while (it0.hasNext()) {
                ThreadMegaImporter th = it0.next();
                if (th != this) {
                    if ((th.necessiteFirefoxDeveloppeur) || !th.autoFermetureFirefox) {
                        besoinFirefoxDev = true;
                        motNomFirefox = th.motNomFirefox;
                    }
                    if (th.necessiteVPNTournant) {
                        besoinVPNTournant = true;
                    }
                } else {
                    if (!th.autoFermetureFirefox) {
                        besoinFirefoxDev = true;
                    }
                }
            }
            if (!besoinFirefoxDev) {
                Fc.fermerFirefox(megaImporter, motNomFirefox);
            }
            if ((!besoinVPNTournant) && (GestionnaireCloud.gestionnaireCloud != null)) {
                GestionnaireCloud.stopProxies(null);
            }

            if (megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null
                    && megaImporter.script.crawl.socketVideoFirefoxCaptchaMega != null) {
                megaImporter.script.crawl.socketVideoFirefoxCaptchaMega.stopper();
            }

            // From here the importer's worker threads are only asked to stop through their flags,
            // not interrupted; the proximity and product queues are included only in PRICESTRACKER
            // mode.
            if (megaImporter != null && megaImporter.pileCommandesCourante != null) {
                megaImporter.pileCommandesCourante.stop = true;
            }
            if (megaImporter.PRICESTRACKER) {
                if (megaImporter != null && megaImporter.pileProximiteCourante != null) {
                    megaImporter.pileProximiteCourante.stop = true;
                }
                if (megaImporter != null && megaImporter.pileProduitCourante != null) {
                    megaImporter.pileProduitCourante.stop = true;
                }
            }
            if (megaImporter != null && megaImporter.ecrivain != null) {
                megaImporter.ecrivain.stopThread = true;
            }

            if (megaImporter != null && megaImporter.script != null) {

                // On stoppe tous les gestionnaires actifs
                if (megaImporter.script.crawl != null && megaImporter.script.crawl.gestionnairesAsynchrones.size() > 0) {
                    // Every asynchronous handler in every group gets its stop flag set; none is
                    // interrupted here.
                    Iterator<Map.Entry<String, ArrayList<GestionnaireAsynchrone>>> it =
                            megaImporter.script.crawl.gestionnairesAsynchrones.entrySet().iterator();
                    while (it.hasNext()) {
                        Iterator<GestionnaireAsynchrone> it2 = it.next().getValue().iterator();
                        while (it2.hasNext()) {
                            GestionnaireAsynchrone gestionnaire = it2.next();
                            gestionnaire.stop = true;
                        }
                    }
                }

                megaImporter.script.stopThread = true;
            }
            if (megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null && megaImporter.script.crawl.bindingCourantCrawleurGlobal != null) {
                // On reprend toutes les minuteries et actions async en suspend.
                try {
                    // notifyAll needs the monitor of bindingCourantCrawleurGlobal, hence the
                    // synchronized block; waking the waiters lets them see the stop flags set
                    // above. Any exception is logged and the stop continues.
                    synchronized (megaImporter.script.crawl.bindingCourantCrawleurGlobal) {
                        megaImporter.script.crawl.bindingCourantCrawleurGlobal.notifyAll();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    megaImporter.logSecondaire(e);
                }
            }
            // Disposal failures are only logged, so the remaining steps and the removal from the
            // registry still happen.
            if (megaImporter != null && megaImporter.frame != null) {
                try {
                    megaImporter.frame.dispose();// ferme la fenêtre
                } catch (Exception e) {
                    e.printStackTrace();
                    megaImporter.logSecondaire(e);
                }
            }

            // A script whose text is null or blank is stopped at once through hardStopper instead
            // of waiting for the watchdog.
            if (megaImporter != null && megaImporter.script != null && megaImporter.script.scriptCourant != null) {
                if (megaImporter.script.scriptCourant.scriptGroovy == null
                        || megaImporter.script.scriptCourant.scriptGroovy.trim().equals("")) {
                    hardStopper();
                }
            }

        }

        // Runs even when megaImporter is null, so the thread is removed from the registry whenever
        // stopper runs; Developpeur's stop button is disabled once the registry is empty.
        if (Lanceur.threadsMegaImporter != null) {
            synchronized (Lanceur.threadsMegaImporter) {
                Lanceur.threadsMegaImporter.remove(this);
                if (Developpeur.developpeur != null && Lanceur.threadsMegaImporter.isEmpty()) {
                    Developpeur.developpeur.button_arret.setEnabled(false);
                }
            }
        }

    }

    /**
     * Tells whether the importer's worker threads have ended: false while the command queue,
     * writer or script thread exists and has not set finThread; true otherwise, including when
     * there is no importer or hardStopper has nulled those fields.
     */
    public boolean isFini() {

        if (megaImporter == null) {
            return true;
        }
        else if (megaImporter != null && megaImporter.pileCommandesCourante != null
                && !megaImporter.pileCommandesCourante.finThread) {
            return false;
        }
        else if (megaImporter != null && megaImporter.ecrivain != null && !megaImporter.ecrivain.finThread) {
            return false;
        }
        else if (megaImporter != null && megaImporter.script != null && !megaImporter.script.finThread) {
            return false;
        }
        else if (megaImporter != null && megaImporter.script != null && megaImporter.script.stopThread) {
            return true;
        }
        else {
            return true;
        }

    }

    /**
     * Permet de stopper un Megaimporter de manière <b>immédiate et brutale</b>.
     */
    public void hardStopper() {

        // Without an importer, only this thread is interrupted.
        if (megaImporter == null) {
            this.interrupt();
        }
        else {

            // Blocking transmissions and clearing the queue before the interrupt keeps pending
            // commands from being sent; finThread is set directly and the field nulled so that
            // isFini treats this part as ended at once.
            if (megaImporter != null && megaImporter.pileCommandesCourante != null) {
                megaImporter.pileCommandesCourante.bloquerTransmissions = true;
                megaImporter.pileCommandesCourante.pile.clear();
                megaImporter.pileCommandesCourante.interrupt();
                megaImporter.pileCommandesCourante.finThread = true;
                megaImporter.pileCommandesCourante = null;
            }
            if (megaImporter != null && megaImporter.ecrivain != null) {
                megaImporter.ecrivain.interrupt();
                megaImporter.ecrivain.finThread = true;
                megaImporter.ecrivain = null;
            }
            if (megaImporter != null && megaImporter.script != null) {
                megaImporter.script.interrupt();
                megaImporter.script.finThread = true;
                megaImporter.script = null;
            }
            if (megaImporter != null && megaImporter.script != null) {

                // On stoppe tous les gestionnaires actifs
                if (megaImporter.script.crawl != null && megaImporter.script.crawl.gestionnairesAsynchrones.size() > 0) {
                    Iterator<Map.Entry<String, ArrayList<GestionnaireAsynchrone>>> it =
                            megaImporter.script.crawl.gestionnairesAsynchrones.entrySet().iterator();
                    while (it.hasNext()) {
                        Iterator<GestionnaireAsynchrone> it2 = it.next().getValue().iterator();
                        while (it2.hasNext()) {
                            GestionnaireAsynchrone gestionnaire = it2.next();
                            gestionnaire.interrupt();
                        }
                    }
                    megaImporter.script.crawl.gestionnairesAsynchrones = null;
                }

                megaImporter.script.stopThread = true;
            }

            if (megaImporter != null && megaImporter.frame != null) {
                megaImporter.frame.dispose();// ferme la fenêtre
            }

            // The importer itself is released through destroy, and this thread is interrupted
            // last.
            if (megaImporter != null) {
                megaImporter.destroy();
            }

            this.interrupt();
        }
    }

    /**
     * Permet de récupérer un Threadmegaimporter à partir de son identifiant de crawling
     */
    static ThreadMegaImporter getByIdCrawling(int idCrawling) {
        // Linear scan under the registry lock; returns the first thread with the id, or null.
        // Since clones share an id, whichever the iteration reaches first is returned.
        synchronized (Lanceur.threadsMegaImporter) {

            Iterator<ThreadMegaImporter> it = Lanceur.threadsMegaImporter.iterator();

            while (it.hasNext()) {
                ThreadMegaImporter th = it.next();
                if (th.idCrawling == idCrawling) {
                    return th;
                }
            }
        }

        return null;// rien trouvé
    }

    /**
     * Permet de cloner un Threadmegaimporter.<br>
     * Note : le Megaimporter et le surveillant ne sont pas clonés. Seulement les références.<br>
     * Note : les trois HashMap comportant les variables locales sont copiées superficiellement.
     */
    public Object clone() {
        // The clone keeps the source's crawl id, replacing the random one the constructor drew,
        // and shares its importer and cloud monitor; the argument array is copied one level deep.
        // The browser, VPN, script name and proxy fields are not copied and keep their defaults.
        ThreadMegaImporter o =
                new ThreadMegaImporter(arguments == null ? null : (String[]) this.arguments.clone(), megaImporter);
        o.debuggeurPasAPas = debuggeurPasAPas;
        o.idCrawling = idCrawling;
        o.megaImporter = megaImporter;
        o.lignes2NomsVariablesLocalesInitial = (HashMap<Integer, HashMap<Integer, String>>) this.lignes2NomsVariablesLocalesInitial.clone();
        o.lignes2NomsVariablesLocalesForpage = (HashMap<Integer, HashMap<Integer, String>>) this.lignes2NomsVariablesLocalesForpage.clone();
        o.lignes2NomsVariablesLocalesFinal = (HashMap<Integer, HashMap<Integer, String>>) this.lignes2NomsVariablesLocalesFinal.clone();
        o.surveillantCloud = surveillantCloud;
        return o;
    }
}

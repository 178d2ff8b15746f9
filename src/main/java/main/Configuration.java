package main;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Les réglages de l'outil (sites, lanceurs, tâches programmées, préférences), enregistrés par
 * sérialisation Java dans configuration.obj du dossier de travail. Plusieurs processus (éditeur,
 * lanceurs, ouverture d'un .grc/.grl) partagent ce fichier.
 */
class Configuration implements Serializable {

	private static final long serialVersionUID = 4620517390157461921L;

	/**
	 * Vrai pendant un enregistrement : la fermeture du programme attend qu'il se termine.
	 */
	static volatile boolean enregistrementConfEnCours = false;

	ArrayList<Site> sites = new ArrayList<Site>();
	Site siteOuvert = null;
	ArrayList<Lanceur> lanceurs = new ArrayList<Lanceur>();
	ArrayList<Programme> mesCrons = new ArrayList<Programme>();

	/**
	 * SIMPLE ou DEVELOPPEUR
	 */
	String mode = "DEVELOPPEUR";
	String codeCloud = null;
	String email = null;
	String marque = "";
	boolean forcerEditeurModeSimple = false;
	boolean desactiverMajAuto = false;
	boolean isMaximise = false;
	boolean tutoDebbugAffiche1fois = false;
	boolean defaultIgnoreBreakpoints = true;
	boolean defaultIgnoreBreakpointsLigne = false;
	boolean defaultIgnoreBreakpointsPasaPas = false;
	boolean avertissementFermetureCrawler = false;
	/**
	 * 0 : uniquement aux points d'arrêt, 1 : toujours, 2 : sauf pour les erreurs HTTP
	 */
	int debuggerInterruptionErreur = 0;

	/**
	 * Le fichier de configuration, calculé ici car charger() peut tourner avant Developpeur.init()
	 */
	static String chemin() {
		// An explicit path from Developpeur takes precedence; otherwise the default under the
		// user's home is used.
		if (Developpeur.configGenerale != null) return Developpeur.configGenerale;
		return new File(new File(System.getProperty("user.home"), "Grimport Crawler"), "configuration.obj").getPath();
	}

	/**
	 * Charge la configuration dans Developpeur.conf si elle ne l'est pas encore. Les sites se
	 * comparent par identité, un rechargement orphelinerait donc siteCourant et les lanceurs.
	 */
	static synchronized void charger() {
		// After the first load this does nothing, even if the file has changed on disk.
		if (Developpeur.conf != null) return;
		File fichier = new File(chemin());
		Configuration conf = null;
		if (fichier.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fichier))) {
				conf = (Configuration) in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
				// on garde une copie du fichier abîmé et on repart d'une configuration neuve
				try {
					// The timestamp in the name keeps a separate copy of each corrupt file.
					Files.copy(fichier.toPath(), new File(fichier.getPath() + ".corrompu-" + System.currentTimeMillis()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				prevenir(Tr.t("Configuration corrompue. Vous pouvez essayer de supprimer configuration.obj pour réinitialiser l'outil."));
			}
		}
		boolean premierLancement = conf == null;
		if (conf == null) conf = new Configuration();
		Developpeur.conf = conf;
		// This runs whenever nothing was read, whether the file was missing or unreadable. The new
		// configuration is saved at once, replacing any corrupt file.
		if (premierLancement) {
			Site local = new Site();
			local.nom = Tr.t("Scripts locaux");
			local.typePlateforme = "LOCAL";
			local.typePlateformeAjSite = "LOCAL";
			local.typeConnexion = "LOCAL";
			local.stockageScript = "LOCAL";
			local.scripts.addAll(Identite.get().scriptsDuPackInitial);
			conf.sites.add(local);
			conf.enregitrer();
		}
	}

	/**
	 * @return SIMPLE ou DEVELOPPEUR, jamais null
	 */
	static String getMode() {
		if (Developpeur.conf == null) charger();
		// Any value other than SIMPLE, null included, counts as DEVELOPPEUR; the call above may
		// trigger the first load.
		return "SIMPLE".equals(Developpeur.conf.mode) ? "SIMPLE" : "DEVELOPPEUR";
	}

	/**
	 * Enregistre la configuration : sérialisée sous le verrou de l'objet, écrite dans un fichier
	 * temporaire sous le verrou du fichier .lock (partagé entre processus), puis renommée d'un coup
	 * pour qu'un lecteur ne voie jamais un fichier à moitié écrit.
	 */
	synchronized void enregitrer() {
		enregistrementConfEnCours = true;
		try {
			// Serialized into memory first, so the file lock is held only for the write and the
			// rename.
			ByteArrayOutputStream octets = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(octets)) {
				out.writeObject(this);
			}
			File fichier = new File(chemin());
			fichier.getParentFile().mkdirs();
			// The class lock comes first because a FileLock belongs to the whole process. A second
			// tryLock from the same JVM throws OverlappingFileLockException instead of returning
			// null.
			synchronized (Configuration.class) {
				try (RandomAccessFile verrou = new RandomAccessFile(fichier.getPath() + ".lock", "rw");
						FileChannel canal = verrou.getChannel()) {
					FileLock lock = null;
					long debut = System.currentTimeMillis();
					// Polls every 50 ms for up to 10 seconds, which is about 200 tries.
					while ((lock = canal.tryLock()) == null && System.currentTimeMillis() - debut < 10_000)
						Thread.sleep(50);
					// Nothing is written in this case; the finally block still resets
					// enregistrementConfEnCours.
					if (lock == null) {
						prevenir(Tr.t("Configuration non enregistrée. Il semble qu'un autre processus verrouille la configuration."));
						return;
					}
					try {
						File tmp = new File(fichier.getPath() + ".tmp");
						Files.write(tmp.toPath(), octets.toByteArray());
						// ATOMIC_MOVE throws if the file system cannot rename atomically. The
						// exception is only printed, and the previous file stays in place.
						Files.move(tmp.toPath(), fichier.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
					} finally {
						lock.release();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Reset on every path, including the early return and exceptions.
			enregistrementConfEnCours = false;
		}
	}

	/**
	 * Message à l'utilisateur sans bloquer l'appelant (charger et enregitrer tournent aussi hors
	 * de l'EDT et avant toute fenêtre).
	 */
	private static void prevenir(String message) {
		System.err.println(message);
		if (GraphicsEnvironment.isHeadless()) return;
		// A daemon thread, so the dialog neither blocks the caller nor keeps the JVM alive.
		Thread t = new Thread() {
			public void run() {
				Fc.mess(message, null);
			}
		};
		t.setDaemon(true);
		t.start();
	}
}

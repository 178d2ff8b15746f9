/*
 * Tests how CronTab matches schedules against a date and when it launches them: once per minute,
 * never for disabled schedules, and not while the same launch is still running if
 * nePasLancerSiDejaEnCours is set. programme builds a schedule from the same text syntax as the
 * schedule window. CronTabTemoin records launch arguments instead of starting anything.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CronTabTest {

	static Programme programme(String minutes, String heures, String joursDuMois, String joursDeSemaine, String mois) {
		Programme p = new Programme();
		// Each field gets its full range, matching the bounds used by the schedule window.
		p.minutes = Programme.stringToIntTab(minutes, plage(0, 59));
		p.heures = Programme.stringToIntTab(heures, plage(0, 23));
		p.joursDuMois = Programme.stringToIntTab(joursDuMois, plage(1, 31));
		p.joursDeSemaine = Programme.stringToIntTab(joursDeSemaine, plage(1, 7));
		p.mois = Programme.stringToIntTab(mois, plage(1, 12));
		p.lienConnexion = "LOCAL:7";
		p.options = "id=42,nodisplay";
		return p;
	}

	static Integer[] plage(int min, int max) {
		Integer[] t = new Integer[max - min + 1];
		for (int i = 0; i < t.length; i++) t[i] = min + i;
		return t;
	}

	/** CronTab dont les lancements sont seulement notés, sans fil de fond. */
	static class CronTabTemoin extends CronTab {
		List<String[]> lances = new ArrayList<>();
		CronTabTemoin() { stop = true; }
		@Override void lancer(String[] args, String nom) { lances.add(args); }
	}

	@Test
	void listesEtoileEtJourDeSemaine() {
		// 2024-01-01 est un lundi (1), 2024-01-07 un dimanche (7).
		Programme p = programme("0,30", "*", "*", "1,3", "1");
		assertTrue(CronTab.correspond(p, LocalDateTime.of(2024, 1, 1, 10, 30)));
		assertTrue(CronTab.correspond(p, LocalDateTime.of(2024, 1, 3, 23, 0)));
		// Rejected cases: minute 15 is not in 0,30, Sunday (7) is not in 1,3, and month 2 is not
		// in 1.
		assertFalse(CronTab.correspond(p, LocalDateTime.of(2024, 1, 1, 10, 15)));
		assertFalse(CronTab.correspond(p, LocalDateTime.of(2024, 1, 7, 10, 30)));
		assertFalse(CronTab.correspond(p, LocalDateTime.of(2024, 2, 5, 10, 30)));
		// An empty minute list never matches.
		assertFalse(CronTab.correspond(programme("", "*", "*", "*", "*"), LocalDateTime.of(2024, 1, 1, 0, 0)));
	}

	@Test
	void uneSeuleFoisParMinuteEtPasSiDejaEnCours() throws Exception {
		CronTabTemoin cron = new CronTabTemoin();
		Programme p = programme("*", "*", "*", "*", "*");
		Programme inactif = programme("*", "*", "*", "*", "*");
		inactif.activer = false;
		cron.mesCrons.add(p);
		cron.mesCrons.add(inactif);
		LocalDateTime t = LocalDateTime.of(2024, 1, 1, 10, 30, 5);
		// Two checks 40 seconds apart both fall in minute 10:30, so there is one launch; the
		// disabled schedule never launches.
		cron.verifier(t);
		cron.verifier(t.plusSeconds(40));
		assertEquals(1, cron.lances.size());
		// The launch arguments are the connection link followed by the options.
		assertArrayEquals(new String[] {"LOCAL:7", "id=42,nodisplay"}, cron.lances.get(0));

		// Le même lancement vivant bloque le suivant tant que nePasLancerSiDejaEnCours est vrai.
		ThreadMegaImporter vivant = new ThreadMegaImporter(cron.lances.get(0)) {
			public void run() { try { Thread.sleep(10000); } catch (InterruptedException e) {} }
		};
		vivant.start();
		// Adding the sleeping thread to the shared list is what makes the launch count as running.
		synchronized (Lanceur.threadsMegaImporter) { Lanceur.threadsMegaImporter.add(vivant); }
		try {
			// The next minute is skipped while the thread is alive.
			cron.verifier(t.plusMinutes(1));
			assertEquals(1, cron.lances.size());
			p.nePasLancerSiDejaEnCours = false;
			cron.verifier(t.plusMinutes(2));
			assertEquals(2, cron.lances.size());
		} finally {
			// Removed and interrupted so the thread does not linger into other tests.
			synchronized (Lanceur.threadsMegaImporter) { Lanceur.threadsMegaImporter.remove(vivant); }
			vivant.interrupt();
		}
	}
}

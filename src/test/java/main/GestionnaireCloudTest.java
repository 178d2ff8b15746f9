/*
 * Checks three static rules of GestionnaireCloud directly, without a running server. The first is
 * whether an action is taken by this server. The second is whether a scheduled task is due at a
 * given instant. The third is what comes back when an action cannot be read.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Règles du serveur Cloud : actions qu'il prend, heure des tâches planifiées, attente d'une action illisible. */
class GestionnaireCloudTest {

	@Test
	void actionsPrisesParCeServeur() {
		CloudAction lancement = new CloudAction();
		// The type is set and id_serveur is left at its default. In that state the last two
		// arguments decide the result: (3, 0) is accepted and (2, 2) is refused.
		lancement.type = GestionnaireCloud.LANCEMENT;
		assertTrue(GestionnaireCloud.estPourCeServeur(lancement, 7, 3, 0));
		assertFalse(GestionnaireCloud.estPourCeServeur(lancement, 7, 2, 2));
		// Once a launch names another server (8 against 7), it is refused even with (0, 0).
		lancement.id_serveur = 8;
		assertFalse(GestionnaireCloud.estPourCeServeur(lancement, 7, 0, 0));
		CloudAction arret = new CloudAction();
		// Unlike a launch, a crawler stop is taken only when its id_serveur equals this server's
		// id, whatever the last two arguments are.
		arret.type = GestionnaireCloud.ARRET_CRAWLER;
		assertFalse(GestionnaireCloud.estPourCeServeur(arret, 7, 0, 0));
		arret.id_serveur = 7;
		assertTrue(GestionnaireCloud.estPourCeServeur(arret, 7, 2, 2));
	}

	@Test
	void tachePlanifieeLanceeALHeure() {
		HashMap<String, Object> ligne = new HashMap<String, Object>();
		// The row keys hold cron-like fields: minute 0 or 30, any hour, any day of month, weekday
		// 1, any month.
		ligne.put("minutes", "0,30");
		ligne.put("heures", "*");
		ligne.put("jours_du_mois", "*");
		ligne.put("jours_de_semaine", "1");
		ligne.put("mois", "*");
		ligne.put("activer", true);
		ligne.put("parametres", "{\"options\":\"nolog\",\"lien_connexion\":\"LOCAL:3\"}");
		Programme p = GestionnaireCloud.programme(ligne);
		assertEquals("nolog", p.options);
		// Built in the system default zone, so the same local wall-clock time is tested on any
		// machine.
		long lundi1030 = LocalDateTime.of(2024, 1, 1, 10, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertTrue(GestionnaireCloud.estAlHeure(p, lundi1030));
		// Adding 60 000 ms gives minute 31, which is not in "0,30". Adding 86 400 000 ms keeps
		// 10:30 but moves to the next weekday.
		assertFalse(GestionnaireCloud.estAlHeure(p, lundi1030 + 60_000));
		assertFalse(GestionnaireCloud.estAlHeure(p, lundi1030 + 86_400_000));
		// With the same matching instant, a disabled task is never due.
		p.activer = false;
		assertFalse(GestionnaireCloud.estAlHeure(p, lundi1030));
	}

	/** Les appelants attendent la clôture sans limite : une action sans id revient close, avec une erreur. */
	@Test
	void actionIllisibleRenduClose() {
		CloudAction action = GestionnaireCloud.recupererUneAction(null);
		assertNotNull(action.date_cloture);
		assertNotNull(action.erreur);
	}
}

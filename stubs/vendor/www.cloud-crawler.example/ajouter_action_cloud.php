<?php
// Stand-in de www.cloud-crawler.example/ajouter_action_cloud.php (service Cloud de l'éditeur) : une demande de crawling
// devient une action LANCEMENT, un programme (JSON) une tâche planifiée du script (mise à jour si ses horaires existent).
// Refus : code Cloud invalide, serveur forcé inconnu, crédits inférieurs à une heure de crawling sans proxy, crawling du
// script déjà en cours (si demandé). Réponse JSON {type, id_action | id_cron, alertes}.
require __DIR__ . '/../../cloud/commun.php';
header('Content-Type: application/json');
$p = $_POST;
$idCompte = compte($p['codeCloud'] ?? '');
if ($idCompte === null) exit(json_encode(['type' => 'ERREUR_COMPTE_INNEXISTANT']));
$idDonneur = compte($p['codeCloudDonneurOrdre'] ?? '');
$idServeur = ($p['forcer_serveur'] ?? '') === '' ? null : (int) $p['forcer_serveur'];
if ($idServeur !== null && !valeur('SELECT count(*) FROM serveur WHERE id_serveur = ?', [$idServeur]))
	exit(json_encode(['type' => 'ERREUR_SERVEUR_INNEXISTANT']));
$programme = json_decode($p['programme'] ?? '', true);
// Désactiver une tâche ne demande pas de crédit
if (!(is_array($programme) && empty($programme['activer'])) && solde($idCompte) < prixHeure('SANS_PROXY'))
	exit(json_encode(['type' => 'CREDIT_EPUISES_OU_INF_A_UNE_HEURE_CRAWLING']));
$idUnique = (int) ($p['id_script_unique'] ?? 0);
$parametres = $p['parametres'] ?? '{}';
$nom = $p['nom'] ?? '';
if (is_array($programme)) {
	if (isset($programme['options'])) {
		$tab = json_decode($parametres, true);
		$tab['options'] = $programme['options'];
		$parametres = json_encode($tab);
	}
	$horaires = [$idUnique, $programme['minutes'] ?? '', $programme['heures'] ?? '', $programme['joursDuMois'] ?? '', $programme['joursDeSemaine'] ?? '', $programme['mois'] ?? ''];
	$reglages = [empty($programme['activer']) ? 'f' : 't', empty($programme['nePasLancerSiDejaEnCours']) ? 'f' : 't', $parametres, $idCompte, $idDonneur, $idServeur, $nom];
	$idCron = valeur('SELECT id_cron FROM programme_cloud WHERE id_unique = ? AND minutes = ? AND heures = ? AND jours_du_mois = ? AND jours_de_semaine = ? AND mois = ?', $horaires);
	if ($idCron === false)
		$idCron = valeur('INSERT INTO programme_cloud (id_unique, minutes, heures, jours_du_mois, jours_de_semaine, mois, activer, ne_pas_lancer_si_deja_en_cours, parametres, id_compte_cloud, id_compte_cloud_donneur_ordre, id_serveur, nom) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?) RETURNING id_cron', array_merge($horaires, $reglages));
	else
		executer('UPDATE programme_cloud SET activer = ?, ne_pas_lancer_si_deja_en_cours = ?, parametres = ?, id_compte_cloud = ?, id_compte_cloud_donneur_ordre = ?, id_serveur = ?, nom = ? WHERE id_cron = ?', array_merge($reglages, [$idCron]));
	exit(json_encode(['type' => 'TACHE_PLANIFIEE', 'id_cron' => (int) $idCron, 'alertes' => []]));
}
$nePasLancer = ($p['ne_pas_lancer_si_tache_deja_en_cours'] ?? '0') === '1';
if ($nePasLancer && valeur('SELECT count(*) FROM crawling WHERE id_unique = ? AND (date_fin IS NULL OR date_fin <= 0)', [$idUnique]))
	exit(json_encode(['type' => 'ERREUR_CRAWL_DEJA_EN_COURS']));
$idAction = valeur('INSERT INTO action_cloud (type, parametres, id_compte_cloud, id_compte_cloud_donneur_ordre, ne_pas_lancer_si_tache_en_cours, id_serveur, nom, date_creation) VALUES (?,?,?,?,?,?,?,?) RETURNING id_action',
	['LANCEMENT', $parametres, $idCompte, $idDonneur, $nePasLancer ? 't' : 'f', $idServeur, $nom, maintenant()]);
echo json_encode(['type' => 'ACTION_CREE', 'id_action' => (int) $idAction, 'alertes' => []]);

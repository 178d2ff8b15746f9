<?php
// Stand-in de www.crawl-service.example/continuer_crawling.php (service Cloud de l'éditeur) : crédits d'un crawling Cloud.
// ?test=1 : CREDITS_SUFFISANTS si le solde couvre une heure de crawling, et début du décompte de ce crawling.
// Sinon : débite le temps écoulé depuis le dernier décompte du crawling (et credits_a_decrementer s'il est positif), puis
// CREDITS_SUFFISANTS tant que le solde reste positif. Réponse texte.
require __DIR__ . '/../../cloud/commun.php';
$idCompte = $_POST['idCompteCloud'] ?? '';
if (!ctype_digit($idCompte) || !valeur('SELECT count(*) FROM compte_cloud WHERE id_compte_cloud = ?', [$idCompte])) exit('ERREUR_COMPTE_INNEXISTANT');
$prix = prixHeure($_POST['type_proxy'] ?? '');
if ($prix === null) exit('ERREUR_TYPE_PROXY_INCONNU');
$nom = $_POST['nom_crawling'] ?? '';
if (isset($_GET['test'])) {
	if (solde($idCompte) < $prix) exit('CREDIT_EPUISES_OU_INF_A_UNE_HEURE_CRAWLING');
	executer('INSERT INTO credit_cloud (id_compte_cloud, montant, libelle, date_credit) VALUES (?, 0, ?, ?)', [$idCompte, $nom, maintenant()]);
	exit('CREDITS_SUFFISANTS');
}
$maintenant = maintenant();
$dernier = valeur('SELECT max(date_credit) FROM credit_cloud WHERE id_compte_cloud = ? AND libelle = ?', [$idCompte, $nom]);
$debit = ($dernier ? ($maintenant - $dernier) / 3600000 * $prix : 0) + max(0, (float) ($_POST['credits_a_decrementer'] ?? 0));
executer('INSERT INTO credit_cloud (id_compte_cloud, montant, libelle, date_credit) VALUES (?, ?, ?, ?)', [$idCompte, -$debit, $nom, $maintenant]);
echo solde($idCompte) > 0 ? 'CREDITS_SUFFISANTS' : 'CREDIT_EPUISES_OU_INF_A_UNE_HEURE_CRAWLING';

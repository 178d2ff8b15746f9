<?php
// Stand-in des services Cloud de l'éditeur : aides communes aux fichiers PHP des hôtes Cloud de stubs/vendor
// (base centrale, comptes, soldes, tarifs). Base PostgreSQL de stubs/cloud/schema.sql, désignée par les variables
// d'environnement PGHOST (127.0.0.1), PGPORT (5432), PGDATABASE (cloud), PGUSER (postgres), PGPASSWORD ('').
// Aucun de ces services ne crédite un compte : les crédits ne viennent que de lignes de credit_cloud ajoutées à la main.

function bdd()
{
	static $pdo = null;
	if ($pdo === null)
		$pdo = new PDO('pgsql:host=' . (getenv('PGHOST') ?: '127.0.0.1') . ';port=' . (getenv('PGPORT') ?: '5432') . ';dbname=' . (getenv('PGDATABASE') ?: 'cloud'),
			getenv('PGUSER') ?: 'postgres', getenv('PGPASSWORD') ?: '', [PDO::ATTR_ERRMODE => PDO::ERRMODE_EXCEPTION]);
	return $pdo;
}

function executer($sql, $valeurs = [])
{
	$requete = bdd()->prepare($sql);
	$requete->execute($valeurs);
	return $requete;
}

function valeur($sql, $valeurs = [])
{
	return executer($sql, $valeurs)->fetchColumn();
}

function maintenant()
{
	return (int) round(microtime(true) * 1000);
}

// Compte d'un code Cloud (entier positif de 32 bits) : ouvert sans crédit à la première demande ; null pour un code invalide.
function compte($code)
{
	$code = trim((string) $code);
	if (!preg_match('/^[0-9]{1,10}$/', $code) || (float) $code > 2147483647) return null;
	executer('INSERT INTO compte_cloud (code_cloud) VALUES (?) ON CONFLICT DO NOTHING', [$code]);
	return (int) valeur('SELECT id_compte_cloud FROM compte_cloud WHERE code_cloud = ?', [$code]);
}

function solde($idCompte)
{
	return (float) valeur('SELECT COALESCE(SUM(montant), 0) FROM credit_cloud WHERE id_compte_cloud = ?', [$idCompte]);
}

// Prix d'une heure de crawling pour un type de proxy, null si le type est inconnu.
function prixHeure($typeProxy)
{
	$prix = valeur('SELECT prix_heure FROM tarif_cloud WHERE type_proxy = ?', [$typeProxy]);
	return $prix === false ? null : (float) $prix;
}

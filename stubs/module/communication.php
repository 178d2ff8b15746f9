<?php
// Stand-in du module d'import installé sur la boutique de l'utilisateur (le "lien de connexion" d'un site interfacé).
// Démarrage : php -S 127.0.0.1:<port> stubs/module/communication.php   (ce fichier sert aussi de routeur)
// Lien : http://127.0.0.1:<port>/module/communication.php?key=<clé> ; mode PricesTracker : .../pricestracker/communication.php?key=<clé>
// Clé d'accès : MODULE_KEY, sinon celle de <données>/cle.txt (créée au premier appel). Données (scripts, catalogue, produits,
// produits concurrents, proximités, historique) : SQLite <MODULE_DATA>/module.sqlite (défaut : <dossier temporaire>/module-standin).
// Chaque POST porte une clé de demande valant 1 ; les réponses sont du texte. Les commandes de setCommandes sont du PHP,
// exécuté avec la bibliothèque fonctions.php. executeRules.php (règles de prix) : ce module ne tient aucune règle.

$chemin = parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH);
$regles = str_ends_with($chemin, '/executeRules.php');
if (!$regles && !str_ends_with($chemin, '/communication.php')) { http_response_code(404); return; }
require __DIR__ . '/fonctions.php';

function dossierDonnees()
{
	$dossier = rtrim(getenv('MODULE_DATA') ?: sys_get_temp_dir() . '/module-standin', '/');
	if (!is_dir($dossier)) mkdir($dossier, 0777, true);
	return $dossier;
}

function cleAcces()
{
	if (getenv('MODULE_KEY')) return getenv('MODULE_KEY');
	$fichier = dossierDonnees() . '/cle.txt';
	if (!is_file($fichier)) file_put_contents($fichier, bin2hex(random_bytes(8)));
	return trim(file_get_contents($fichier));
}

function db()
{
	static $pdo = null;
	if ($pdo) return $pdo;
	$pdo = new PDO('sqlite:' . dossierDonnees() . '/module.sqlite', null, null, [PDO::ATTR_ERRMODE => PDO::ERRMODE_EXCEPTION]);
	$pdo->exec('PRAGMA busy_timeout = 5000');
	$pdo->exec("CREATE TABLE IF NOT EXISTS scripts (id INTEGER PRIMARY KEY AUTOINCREMENT, id_unique TEXT DEFAULT '', nom TEXT DEFAULT '',
		url TEXT DEFAULT '', httpAgent TEXT DEFAULT '', profondeur INTEGER DEFAULT 7, delai INTEGER DEFAULT 100, maxUrl INTEGER DEFAULT 100000,
		regexUrlBloquer TEXT DEFAULT '', scriptGroovy TEXT DEFAULT '', scriptLiens TEXT DEFAULT '', scriptFinal TEXT DEFAULT '',
		ordre REAL DEFAULT 100, actif INTEGER DEFAULT 1, nb_taches INTEGER DEFAULT 1, suivi_cookies INTEGER DEFAULT 2,
		urls_sav_progression INTEGER DEFAULT 1000, regexTitre TEXT DEFAULT '', regexPrix TEXT DEFAULT '', regexImage TEXT DEFAULT '',
		regexQuantite TEXT DEFAULT '', regexRef TEXT DEFAULT '', masqueTitre INTEGER DEFAULT 0, masquePrix INTEGER DEFAULT 0,
		masqueImage INTEGER DEFAULT 0, masqueQuantite INTEGER DEFAULT 0, masqueRef INTEGER DEFAULT 0);
	CREATE TABLE IF NOT EXISTS produits (id INTEGER PRIMARY KEY AUTOINCREMENT, nom TEXT, prix REAL, reference TEXT, ean13 TEXT, upc TEXT,
		donnees TEXT, date_maj TEXT);
	CREATE TABLE IF NOT EXISTS produits_concurrents (id INTEGER PRIMARY KEY AUTOINCREMENT, id_concurrents INTEGER, lien TEXT, nom TEXT,
		prix TEXT, image TEXT, quantite TEXT, infos TEXT, ref TEXT, id_product_asso TEXT, date_maj TEXT, UNIQUE (id_concurrents, lien));
	CREATE TABLE IF NOT EXISTS proximites (id_concurrents INTEGER, id_produit INTEGER, rang INTEGER, lien TEXT, proximite REAL,
		PRIMARY KEY (id_concurrents, id_produit, rang));
	CREATE TABLE IF NOT EXISTS historique (id_concurrents INTEGER, lien TEXT, prix TEXT, date TEXT);
	CREATE TABLE IF NOT EXISTS reglages (cle TEXT PRIMARY KEY, valeur TEXT);
	CREATE TABLE IF NOT EXISTS categories (id INTEGER PRIMARY KEY, nom TEXT, chemin TEXT, parent INTEGER);
	CREATE TABLE IF NOT EXISTS groupes_attributs (id INTEGER PRIMARY KEY, nom TEXT);
	CREATE TABLE IF NOT EXISTS attributs (id INTEGER PRIMARY KEY, valeur TEXT, id_groupe INTEGER);
	CREATE TABLE IF NOT EXISTS caracteristiques (id INTEGER PRIMARY KEY, nom TEXT);
	CREATE TABLE IF NOT EXISTS valeurs_caracteristiques (id INTEGER PRIMARY KEY, valeur TEXT, id_caracteristique INTEGER);
	CREATE TABLE IF NOT EXISTS fournisseurs (id INTEGER PRIMARY KEY, nom TEXT);
	CREATE TABLE IF NOT EXISTS marques (id INTEGER PRIMARY KEY, nom TEXT);");
	return $pdo;
}

function lignes($sql, array $parametres = [])
{
	$requete = db()->prepare($sql);
	$requete->execute($parametres);
	return $requete->fetchAll(PDO::FETCH_NUM);
}

function reglage($cle, $valeur = null)
{
	if ($valeur !== null) db()->prepare('REPLACE INTO reglages (cle, valeur) VALUES (?, ?)')->execute([$cle, $valeur]);
	$ligne = lignes('SELECT valeur FROM reglages WHERE cle = ?', [$cle]);
	return $ligne ? $ligne[0][0] : '';
}

// Champ de texte sur une ligne : "#$n#" et "#$t#" remplacent le saut de ligne et la tabulation.
function champ($texte)
{
	return str_replace(["\r\n", "\n", "\t"], ['#$n#', '#$n#', '#$t#'], (string) $texte);
}

// Liste entière, une ligne par enregistrement, champs séparés par une tabulation.
function liste($sql)
{
	return implode("\n", array_map(fn($l) => implode("\t", $l), lignes($sql)));
}

// Liste paginée : 500 lignes par lot "pack" (à partir de 0), "AUCUN" après le dernier lot.
function paquet($sql, array $parametres, $separateur)
{
	$lignes = lignes("$sql LIMIT 500 OFFSET ?", array_merge($parametres, [500 * max(0, (int) ($_POST['pack'] ?? 0))]));
	if (!$lignes) return 'AUCUN';
	return implode("\n", array_map(fn($l) => implode($separateur, array_map('champ', array_filter($l, fn($v) => $v !== null))), $lignes));
}

function script($s, $pricestracker)
{
	$textes = fn($c) => $pricestracker ? champ($s[$c]) : base64_encode($s[$c]);
	if ($pricestracker)
		$champs = [$s['id'], $s['url'], $s['httpAgent'], $s['profondeur'], $s['delai'], $s['maxUrl'], $s['regexTitre'], $s['regexPrix'],
			$s['regexUrlBloquer'], $s['masqueTitre'], $s['masquePrix'], $s['regexImage'], $s['masqueImage'], $s['regexQuantite'],
			$s['masqueQuantite'], $s['regexRef'], $s['masqueRef'], $s['nb_taches'], $textes('scriptGroovy'), $textes('scriptLiens'),
			$textes('scriptFinal'), $s['nom'], $s['suivi_cookies'], $s['urls_sav_progression'], $s['id_unique']];
	else
		$champs = [$s['id'], $s['url'], $s['httpAgent'], $s['profondeur'], $s['delai'], $s['maxUrl'], $textes('regexUrlBloquer'),
			$textes('scriptGroovy'), $textes('scriptLiens'), $textes('scriptFinal'), $s['nom'], $s['ordre'], $s['actif'], $s['nb_taches'],
			$s['suivi_cookies'], $s['urls_sav_progression'], $s['id_unique']];
	return implode('#t-#', array_map('champ', $champs));
}

function enregistrerScript()
{
	$texte = ['regexUrlBloquer', 'scriptGroovy', 'scriptLiens', 'scriptFinal'];
	$colonnes = ['delai', 'suivi_cookies', 'nb_taches', 'urls_sav_progression', 'httpAgent', 'maxUrl', 'nom', 'profondeur', 'ordre', 'actif',
		'url', 'id_unique', 'regexTitre', 'regexPrix', 'regexImage', 'regexRef', 'masqueImage', 'masqueRef', 'masqueTitre', 'masquePrix'];
	$valeurs = [];
	foreach (array_merge($texte, $colonnes) as $colonne)
		if (isset($_POST[$colonne])) $valeurs[$colonne] = in_array($colonne, $texte, true) ? base64_decode($_POST[$colonne]) : $_POST[$colonne];
	$id = (int) ($_POST['id_concurrents'] ?? 0);
	if ($id > 0) $valeurs['id'] = $id;
	$noms = array_keys($valeurs);
	db()->prepare('INSERT INTO scripts (' . implode(', ', $noms) . ') VALUES (' . implode(', ', array_fill(0, count($noms), '?')) . ')'
		. ' ON CONFLICT (id) DO UPDATE SET ' . implode(', ', array_map(fn($n) => "$n = excluded.$n", $noms)))->execute(array_values($valeurs));
	return $id > 0 ? $id : (int) db()->lastInsertId();
}

function documentationFonctions()
{
	$lignes = [];
	foreach (get_defined_functions()['user'] as $nom) {
		$fonction = new ReflectionFunction($nom);
		if ($fonction->getFileName() !== __DIR__ . '/fonctions.php' || !$fonction->getDocComment()) continue;
		$explication = [];
		$arguments = [];
		foreach (explode("\n", $fonction->getDocComment()) as $ligne) {
			$ligne = trim(preg_replace('#^\s*(/\*\*|\*/|\*)#', '', $ligne));
			if ($ligne === '' || $ligne === '/') continue;
			if ($ligne[0] === '@') $arguments[] = '$' . preg_replace('/[\[\s].*$/', '', substr($ligne, 1));
			$explication[] = $ligne;
		}
		$lignes[] = $fonction->getName() . '#t-#' . implode(', ', $arguments) . '#t-#' . implode('#$n#', $explication);
	}
	return implode("\n", $lignes);
}

// Exécute une commande PHP ; son affichage fait la réponse, une erreur y est écrite.
function executerCommande($commande)
{
	$commande = trim($commande);
	if ($commande !== '' && !in_array(substr($commande, -1), [';', '}'], true)) $commande .= ';';
	try {
		eval($commande);
	} catch (Throwable $e) {
		echo 'Erreur PHP : ' . $e->getMessage() . ' -- ' . $commande . "\n";
	}
}

if (($_GET['key'] ?? '') !== cleAcces()) { echo 'Erreur k1'; return; }
if ($regles) { echo 'STOP'; return; }
$pricestracker = str_contains($chemin, '/pricestracker/');
$idConcurrents = (int) ($_POST['id_concurrents'] ?? 0);
$maintenant = date('Y-m-d H:i:s');

try {
	if (isset($_POST['getStoreConfig'])) echo "OK\tPRESTASHOP\t8.1.0\tconvertirBase64" . ($pricestracker ? ',pricestracker' : '');
	elseif (isset($_POST['setCommandes'])) {
		$commandes = isset($_POST['commandeCompressees']) ? (json_decode(base64_decode($_POST['commandeCompressees']), true) ?: []) : $_POST;
		$numeros = [];
		foreach ($commandes as $cle => $commande) if (preg_match('/^commande(\d+)$/', $cle, $m)) $numeros[(int) $m[1]] = $commande;
		ksort($numeros);
		foreach ($numeros as $commande) executerCommande($commande);
	}
	elseif (isset($_POST['getConcurrents'])) {
		$scripts = db()->query('SELECT * FROM scripts' . (($_POST['actifs'] ?? '0') === '1' ? ' WHERE actif = 1' : '') . ' ORDER BY ordre, id')->fetchAll(PDO::FETCH_ASSOC);
		echo implode("\n", array_map(fn($s) => script($s, $pricestracker), $scripts));
	}
	elseif (isset($_POST['setScript'])) echo enregistrerScript();
	elseif (isset($_POST['supprScript'])) db()->prepare('DELETE FROM scripts WHERE id = ?')->execute([$idConcurrents]);
	elseif (isset($_POST['setRegexUrlBloquer']))
		db()->prepare('UPDATE scripts SET regexUrlBloquer = ? WHERE id = ?')->execute([base64_decode($_POST['regexUrlBloquer'] ?? ''), $idConcurrents]);
	elseif (isset($_POST['getFonctionsDoc'])) echo documentationFonctions();
	elseif (isset($_POST['disableCache']) || isset($_POST['retablirCache'])) reglage('cache', isset($_POST['disableCache']) ? '0' : '1');
	elseif (isset($_POST['getInfoClient'])) echo 'Module stand-in - PRESTASHOP 8.1.0 - ' . $_SERVER['HTTP_HOST'];
	elseif (isset($_POST['getIDProduct'])) echo lignes('SELECT id FROM produits WHERE reference = ? OR id = ?', [trim($_POST['id_product'] ?? ''), trim($_POST['id_product'] ?? '')])[0][0] ?? '';
	elseif (isset($_POST['getLienProduit'])) echo get_link_product($_POST['id_product'] ?? 0);
	elseif (isset($_POST['getCategories'])) echo paquet('SELECT id, nom, chemin, parent FROM categories ORDER BY id', [], "\t");
	elseif (isset($_POST['getAttributes'])) echo liste('SELECT id, valeur, id_groupe FROM attributs ORDER BY id');
	elseif (isset($_POST['getAttributesGroups'])) echo liste('SELECT id, nom FROM groupes_attributs ORDER BY id');
	elseif (isset($_POST['getFeatureValues'])) echo liste('SELECT id, valeur, id_caracteristique FROM valeurs_caracteristiques ORDER BY id');
	elseif (isset($_POST['getFeatures'])) echo liste('SELECT id, nom FROM caracteristiques ORDER BY id');
	elseif (isset($_POST['getSuppliers'])) echo liste('SELECT id, nom FROM fournisseurs ORDER BY id');
	elseif (isset($_POST['getManufacturers'])) echo liste('SELECT id, nom FROM marques ORDER BY id');
	elseif (isset($_POST['getPageToCrawl'])) echo paquet('SELECT lien, id_product_asso FROM produits_concurrents WHERE id_concurrents = ? ORDER BY id', [$idConcurrents], '#t-#');
	elseif (isset($_POST['getPageDejaCrawlees'])) echo paquet('SELECT lien FROM produits_concurrents WHERE id_concurrents = ? ORDER BY id', [$idConcurrents], '#t-#');
	elseif (isset($_POST['getProduitsConcurrents'])) echo paquet('SELECT lien, nom, ref FROM produits_concurrents WHERE id_concurrents = ? ORDER BY id', [$idConcurrents], '#t-#');
	elseif (isset($_POST['getMesProduits'])) {
		$test = ($_POST['justTest'] ?? '0') === '1' ? array_filter(array_map('intval', explode(',', reglage('produits_test')))) : [];
		echo paquet('SELECT id, nom, reference, ean13, upc FROM produits' . ($test ? ' WHERE id IN (' . implode(',', array_fill(0, count($test), '?')) . ')' : '') . ' ORDER BY id', array_values($test), '#t-#');
	}
	elseif (isset($_POST['setProduits'])) {
		$requete = db()->prepare('INSERT INTO produits_concurrents (id_concurrents, lien, nom, prix, image, quantite, infos, ref, id_product_asso, date_maj)
			VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (id_concurrents, lien) DO UPDATE SET nom = excluded.nom, prix = excluded.prix,
			image = excluded.image, quantite = excluded.quantite, infos = excluded.infos, ref = excluded.ref,
			id_product_asso = COALESCE(excluded.id_product_asso, id_product_asso), date_maj = excluded.date_maj');
		for ($i = 1; isset($_POST["lien$i"]); $i++)
			$requete->execute([$idConcurrents, $_POST["lien$i"], $_POST["nom$i"] ?? '', $_POST["prix$i"] ?? '', $_POST["image$i"] ?? '',
				$_POST["quantite$i"] ?? '', $_POST["additionalInfos$i"] ?? '', $_POST["ref$i"] ?? '', $_POST["id_product_asso$i"] ?? null, $maintenant]);
	}
	elseif (isset($_POST['setProximite'])) {
		$effacer = db()->prepare('DELETE FROM proximites WHERE id_concurrents = ? AND id_produit = ?');
		$ajouter = db()->prepare('INSERT INTO proximites VALUES (?, ?, ?, ?, ?)');
		for ($i = 1; isset($_POST[$i . 'idMonProduit']); $i++) {
			$idProduit = (int) $_POST[$i . 'idMonProduit'];
			$effacer->execute([$idConcurrents, $idProduit]);
			for ($rang = 1; $rang <= 15; $rang++)
				if (!in_array($_POST["{$i}p$rang"] ?? '', ['', 'null'], true))
					$ajouter->execute([$idConcurrents, $idProduit, $rang, $_POST["{$i}p$rang"], (float) ($_POST["{$i}prox$rang"] ?? 0)]);
		}
	}
	elseif (isset($_POST['isModeTest'])) echo reglage('mode_test') === '1' ? '1' : '0';
	elseif (isset($_POST['setModeTest'])) reglage('produits_test', $_POST['modeTest'] ?? '');
	elseif (isset($_POST['historique'])) {
		// Lot n (à partir de 1) : les prix relevés de 500 produits concurrents entrent dans l'historique ; STOP après le dernier.
		$lot = lignes('SELECT id_concurrents, lien, prix FROM produits_concurrents ORDER BY id LIMIT 500 OFFSET ?', [500 * (max(1, (int) ($_POST['pack'] ?? 1)) - 1)]);
		$ajouter = db()->prepare('INSERT INTO historique VALUES (?, ?, ?, ?)');
		foreach ($lot as $ligne) $ajouter->execute(array_merge($ligne, [$maintenant]));
		echo $lot ? count($lot) : 'STOP';
	}
	elseif (isset($_POST['fin'])) reglage('derniere_fin', $maintenant);
	else echo 'Erreur : demande inconnue';
} catch (PDOException $e) {
	echo 'BASE_CORROMPUE ' . $e->getMessage();
}

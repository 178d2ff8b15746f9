<?php
// Stand-in (remplacement local) des services web de l'éditeur : aides communes aux fichiers de stubs/vendor.
// Données : dossier VENDOR_DATA (défaut : <dossier temporaire>/vendor-standin).
// Mises à jour : dossier VENDOR_UPDATES (défaut : <données>/updates) contenant run.jar et, s'il est publié, run.jar.md5.

function dossierDonnees($sous = '')
{
	$dossier = rtrim(getenv('VENDOR_DATA') ?: sys_get_temp_dir() . '/vendor-standin', '/') . ($sous === '' ? '' : '/' . $sous);
	if (!is_dir($dossier)) mkdir($dossier, 0777, true);
	return $dossier;
}

function dossierMisesAJour()
{
	return rtrim(getenv('VENDOR_UPDATES') ?: dossierDonnees('updates'), '/');
}

// run.jar du dossier des mises à jour ; la taille est lue par HEAD (Content-Length).
function servirRunJar()
{
	$fichier = dossierMisesAJour() . '/run.jar';
	if (!is_file($fichier)) { http_response_code(404); return; }
	header('Content-Type: application/java-archive');
	header('Content-Length: ' . filesize($fichier));
	if ($_SERVER['REQUEST_METHOD'] !== 'HEAD') readfile($fichier);
}

// Magasin des scripts synchronisés, un fichier JSON {grc, date_maj, licence} par identifiant unique.
// ?get=1 : idUnique -> le JSON ou NOTHING ; ?set=1 : grc, idUnique, timestamp (ms), licence.
function magasinScripts()
{
	$id = $_POST['idUnique'] ?? '';
	if (!preg_match('/^[A-Za-z0-9_-]{1,64}$/', $id)) { echo 'NOTHING'; return; }
	$fichier = dossierDonnees('scripts') . '/' . $id . '.json';
	if (isset($_GET['set'])) {
		if (!isset($_POST['grc'])) { http_response_code(400); return; }
		$dateMaj = ctype_digit($_POST['timestamp'] ?? '') ? (int) $_POST['timestamp'] : (int) round(microtime(true) * 1000);
		file_put_contents($fichier, json_encode(['grc' => $_POST['grc'], 'date_maj' => $dateMaj, 'licence' => $_POST['licence'] ?? '']), LOCK_EX);
		echo 'OK';
	} else echo is_file($fichier) ? file_get_contents($fichier) : 'NOTHING';
}

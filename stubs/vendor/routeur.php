<?php
// Stand-in des services de l'éditeur : routeur de `php -S 127.0.0.1:<port> -t stubs/vendor stubs/vendor/routeur.php`.
// Les fichiers présents sont servis tels quels ; .../grimport-crawler/run.jar (serveur de mises à jour) vient du dossier
// des mises à jour (voir lib.php), qui n'est pas dans stubs/.
if (preg_match('#^/(www\.)?updates\.example/grimport-crawler/run\.jar$#', parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH))) {
	require __DIR__ . '/lib.php';
	servirRunJar();
	return true;
}
// Un dossier (…/chat/) répond par son index.php, que le serveur intégré ne cherche pas sous un chemin à points.
$index = __DIR__ . parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH) . 'index.php';
if (substr($index, -10) === '/index.php' && strpos($index, '..') === false && is_file($index)) {
	require $index;
	return true;
}
return false;

<?php
// Stand-in du serveur de mises à jour : somme MD5 (hexadécimal) du run.jar publié dans le dossier des mises à jour.
// Une somme publiée à côté (run.jar.md5) fait foi ; sinon elle est calculée sur run.jar.
require __DIR__ . '/../../lib.php';
$dossier = dossierMisesAJour();
if (is_file("$dossier/run.jar.md5")) echo trim(file_get_contents("$dossier/run.jar.md5"));
elseif (is_file("$dossier/run.jar")) echo md5_file("$dossier/run.jar");
else http_response_code(404);

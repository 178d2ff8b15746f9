<?php
// Stand-in du service d'email de fin de crawling : aucun email ne part d'ici, la demande est notée dans <données>/emails_fin.txt.
require __DIR__ . '/../lib.php';
file_put_contents(dossierDonnees() . '/emails_fin.txt', date('c') . "\t" . ($_POST['email'] ?? '') . "\t" . ($_POST['nom_crawling'] ?? '') . "\n", FILE_APPEND | LOCK_EX);
echo '1';

<?php
// Stand-in du service des rapports de crawling : garde le fichier envoyé (champ "fichier") et les champs reçus
// dans <données>/rapports, puis répond "1".
require __DIR__ . '/../lib.php';
$fichier = $_FILES['fichier'] ?? null;
if ($fichier === null || $fichier['error'] !== UPLOAD_ERR_OK) { echo 'Aucun fichier reçu'; return; }
$base = dossierDonnees('rapports') . '/' . date('Ymd-His') . '-' . bin2hex(random_bytes(4));
if (!move_uploaded_file($fichier['tmp_name'], "$base.zip")) { echo 'Fichier non enregistré'; return; }
file_put_contents("$base.txt", json_encode($_POST, JSON_UNESCAPED_UNICODE));
echo '1';

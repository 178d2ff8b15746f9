<?php
// Stand-in du portail de l'éditeur : liste des administrateurs [{nom, pass_md5, id_employee, monitoring}]
// lue dans le fichier VENDOR_ADMINS (défaut : stubs/vendor/administrateurs.json).
$liste = json_decode((string) @file_get_contents(getenv('VENDOR_ADMINS') ?: __DIR__ . '/../administrateurs.json'), true);
if (!is_array($liste)) { http_response_code(500); return; }
header('Content-Type: application/json');
echo json_encode(array_values($liste));

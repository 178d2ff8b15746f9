<?php
// Stand-in de www.cloud-pricing.example/get_prix_cloud.php (service Cloud de l'éditeur) : prix d'une heure de crawling
// pour type_proxy et solde du compte de code_cloud, en JSON {prix_heure_crawling, balance} ("" sans compte).
require __DIR__ . '/../../cloud/commun.php';
header('Content-Type: application/json');
$idCompte = compte($_GET['code_cloud'] ?? '');
echo json_encode(['prix_heure_crawling' => prixHeure($_GET['type_proxy'] ?? ''), 'balance' => $idCompte === null ? '' : solde($idCompte)]);

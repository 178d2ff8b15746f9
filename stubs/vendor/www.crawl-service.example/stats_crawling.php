<?php
// Stand-in de www.crawl-service.example/stats_crawling.php (service Cloud de l'éditeur) : garde les statistiques
// envoyées pour un crawling (?crawling=1, id_crawling) ou un serveur (?server=1, id_serveur). La réponse n'est pas lue.
require __DIR__ . '/../../cloud/commun.php';
$objet = isset($_GET['server']) ? 'serveur' : 'crawling';
$id = $_POST[$objet === 'serveur' ? 'id_serveur' : 'id_crawling'] ?? '';
executer('INSERT INTO stats_cloud (objet, id_objet, donnees, date_stats) VALUES (?, ?, ?, ?)', [$objet, ctype_digit($id) ? $id : null, json_encode($_POST), maintenant()]);
echo 'OK';

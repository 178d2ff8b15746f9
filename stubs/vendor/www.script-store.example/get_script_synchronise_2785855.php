<?php
// Stand-in du magasin des scripts synchronisés (lecture, ?get=1 ; l'écriture ?set=1 arrive par l'autre hôte). Voir lib.php.
require __DIR__ . '/../lib.php';
magasinScripts();

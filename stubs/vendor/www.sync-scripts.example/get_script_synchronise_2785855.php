<?php
// Stand-in du magasin des scripts synchronisés (écriture, ?set=1), même stockage que www.script-store.example. Voir lib.php.
require __DIR__ . '/../lib.php';
magasinScripts();

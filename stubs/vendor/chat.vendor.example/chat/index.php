<?php
// Stand-in du chat de l'éditeur : une file d'appels de clients dans VENDOR_DATA/chat_appels.txt.
// POST appel=<clé> : un client appelle ; ?isCommunication=1 : APPEL_<clé> du plus ancien appel non pris, sinon rien ;
// ?priseEnCharge=<clé> : l'appel est pris et quitte la file.
require __DIR__ . '/../../lib.php';
$fichier = dossierDonnees() . '/chat_appels.txt';
$appels = is_file($fichier) ? array_values(array_filter(explode("\n", file_get_contents($fichier)))) : [];
if (isset($_POST['appel']) && preg_match('/^[A-Za-z0-9_-]{1,64}$/', $_POST['appel'])) $appels[] = $_POST['appel'];
elseif (isset($_GET['priseEnCharge'])) $appels = array_values(array_diff($appels, [$_GET['priseEnCharge']]));
else {
	// interrogation (toutes les 5 s) : la file ne change pas, le fichier n'est pas réécrit
	if (isset($_GET['isCommunication']) && $appels) echo 'APPEL_' . $appels[0];
	return;
}
file_put_contents($fichier, implode("\n", $appels), LOCK_EX);

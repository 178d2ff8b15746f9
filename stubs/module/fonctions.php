<?php
// Stand-in du module d'import : bibliothèque des fonctions que les commandes reçues par setCommandes appellent
// (seulement celles que le programme montre). Le commentaire /** */ de chaque fonction est sa documentation, renvoyée
// par getFonctionsDoc : "#" description, "@nom[défaut] texte" argument, "<" valeur de retour, "!" commentaire.
// Arguments acceptés : par position, par nom (name: 'Chaise') ou en un seul tableau associatif (['name' => 'Chaise']).
// Le programme envoie "echo nom(...);" ; tout affichage d'une commande mise en pile lui est une erreur, donc les fonctions
// d'écriture n'affichent rien quand elles réussissent.

const CHAMPS_PRODUIT = ['name', 'price', 'default_category', 'reference', 'id_shop_default', 'description_short',
	'description_long', 'meta_description', 'meta_keywords', 'page_title', 'rewrinting_url', 'id_lang', 'buying_price',
	'price_without_reduc', 'unit_price', 'id_tax_rules_group', 'id_manufacturer', 'id_supplier', 'ean13', 'upc', 'active',
	'visibility', 'available_for_order', 'show_price', 'online_only', 'condition_usage', 'weight', 'width', 'height', 'depth',
	'additional_shipping_cost', 'unity', 'minimal_quantity', 'available_date', 'show_condition', 'seo_update_if_exists', 'is_pack'];

/**
 * # Adds a product to the shop catalogue.
 * @name Product name
 * @price Selling price
 * @default_category Id of the main category
 * @reference Product reference
 * ! Then, by position or by name: id_shop_default, description_short, description_long, meta_description, meta_keywords,
 * ! page_title, rewrinting_url, id_lang, buying_price, price_without_reduc, unit_price, id_tax_rules_group, id_manufacturer, ...
 * ! (the same fields as update_or_add_product).
 */
function add_product(...$arguments)
{
	enregistrerProduit(champsProduit($arguments), false);
}

/**
 * # Update an existing product. If the product does not exist, it creates it.
 * ! The product is found by its reference, or by its name when no reference is given.
 * ! Fields left out (or null) keep their stored value.
 * @name Product name
 * @price Selling price
 * @default_category Id of the main category
 * @reference Product reference
 * @id_shop_default
 * @description_short
 * @description_long
 * @meta_description
 * @meta_keywords
 * @page_title
 * @rewrinting_url
 * @id_lang
 * @buying_price
 * @price_without_reduc
 * @unit_price
 * @id_tax_rules_group
 * @id_manufacturer
 * @id_supplier
 * @ean13
 * @upc
 * @active[1]
 * @visibility
 * @available_for_order
 * @show_price
 * @online_only
 * @condition_usage
 * @weight
 * @width
 * @height
 * @depth
 * @additional_shipping_cost
 * @unity
 * @minimal_quantity
 * @available_date
 * @show_condition
 * @seo_update_if_exists
 * @is_pack
 */
function update_or_add_product(...$arguments)
{
	enregistrerProduit(champsProduit($arguments), true);
}

/**
 * # Link to the page of a product of the shop.
 * @id_product Product id
 * < The link, or an empty text when the product does not exist
 */
function get_link_product($id_product)
{
	$id = lignes('SELECT id FROM produits WHERE id = ?', [(int) $id_product])[0][0] ?? null;
	return $id === null ? '' : 'http://' . $_SERVER['HTTP_HOST'] . '/index.php?id_product=' . $id . '&controller=product';
}

/**
 * # Sets the update date of a product, or of every product, to now.
 * @id_product[null] Product id; every product when absent
 */
function update_product_date($id_product = null)
{
	db()->prepare('UPDATE produits SET date_maj = ? WHERE ? IS NULL OR id = ?')->execute([date('Y-m-d H:i:s'), $id_product, $id_product]);
}

function champsProduit(array $arguments)
{
	if (count($arguments) === 1 && isset($arguments[0]) && is_array($arguments[0])) $arguments = $arguments[0];
	$champs = [];
	foreach ($arguments as $cle => $valeur) {
		$nom = is_int($cle) ? (CHAMPS_PRODUIT[$cle] ?? null) : $cle;
		if (!in_array($nom, CHAMPS_PRODUIT, true)) throw new InvalidArgumentException("Unknown product field: $cle");
		if ($valeur !== null) $champs[$nom] = $valeur;
	}
	return $champs;
}

function enregistrerProduit(array $champs, $mettreAJour)
{
	$id = false;
	if ($mettreAJour) {
		$parReference = ($champs['reference'] ?? '') !== '';
		if (!$parReference && ($champs['name'] ?? '') === '') throw new InvalidArgumentException('A name or a reference is required');
		[$id, $donnees] = lignes($parReference ? 'SELECT id, donnees FROM produits WHERE reference = ?' : 'SELECT id, donnees FROM produits WHERE nom = ?',
			[$parReference ? $champs['reference'] : $champs['name']])[0] ?? [false, '{}'];
		$champs = array_merge(json_decode($donnees, true), $champs);
	}
	if (($champs['name'] ?? '') === '') throw new InvalidArgumentException('The product name is required');
	$valeurs = [$champs['name'], (float) ($champs['price'] ?? 0), $champs['reference'] ?? '', $champs['ean13'] ?? '', $champs['upc'] ?? '',
		json_encode($champs, JSON_UNESCAPED_UNICODE), date('Y-m-d H:i:s')];
	if ($id === false)
		db()->prepare('INSERT INTO produits (nom, prix, reference, ean13, upc, donnees, date_maj) VALUES (?, ?, ?, ?, ?, ?, ?)')->execute($valeurs);
	else
		db()->prepare('UPDATE produits SET nom = ?, prix = ?, reference = ?, ean13 = ?, upc = ?, donnees = ?, date_maj = ? WHERE id = ?')
			->execute(array_merge($valeurs, [$id]));
}

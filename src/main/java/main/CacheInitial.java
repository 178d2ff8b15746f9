/*
 * Serializable snapshot of the lookup tables of a BDD, tagged with the id of the script they
 * belong to. savegarde copies the map references into a new instance and writes it with
 * Fc.ecrireOSE to cacheInitial.obj under a "Grimport Crawler" folder in the user's home directory.
 * The same path is used for every script id. charger reads that file back and restores the tables
 * only when the stored id equals the requested one. It then rebuilds the "Flex" tables from the
 * restored base tables when SimpleCrawler.flexibleGetDansTableau is set, and trims category depths
 * when the bdd asks for it.
 */
package main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

//Récupere les ancienne bdd() , serializable
class CacheInitial implements Serializable{
	/**
	 * Key that charger compares against; a snapshot saved for another script id is not loaded.
	 */
	Integer idUniqueScript;
	HashMap<String,String> manufacturersFlex;
	HashMap<String,String> manufacturers;
	HashMap<String,String> suppliersFlex;
	HashMap<String,String> suppliers;
	HashMap<String,String> featuresFlex;
	HashMap<String,String> features;
	HashMap<String,String> featureValues;
	HashMap<String,String> featureValuesFlex;
	HashMap<String,String> fValues_feature;
	HashMap<String,String> categories;
	HashMap<String,String> categories_path;
	HashMap<String,String> categories_parent;
	HashMap<String,String> categories_pathFlex;
	HashMap<String,String> categoriesFlex;
	/**
	 * These Attribute objects are serialized along with the rest, so Attribute has to be
	 * Serializable for the write to work.
	 */
	ArrayList<Attribute> attributesFlex;
	ArrayList<Attribute> attributes;
	HashMap<String,String> combinations;
	HashMap<String,String> combinationsFlex;
	ArrayList<String[]> attributes_combinations;
	/**
	 * A null id writes nothing. The fields are assigned by reference, so the cache shares its maps
	 * and lists with bdd.
	 */
	static void savegarde(BDD bdd, Integer idUniqueScript)
	{
		if(idUniqueScript == null)return;
		CacheInitial cache = new CacheInitial();
		cache.idUniqueScript = idUniqueScript;
		cache.manufacturers = bdd.manufacturers;
		cache.manufacturersFlex = bdd.manufacturersFlex;
		cache.suppliersFlex = bdd.suppliersFlex;
		cache.suppliers = bdd.suppliers;
		cache.features = bdd.features;
		cache.featuresFlex = bdd.featuresFlex;
		cache.featureValues = bdd.featureValues;
		cache.featureValuesFlex = bdd.featureValuesFlex;
		cache.fValues_feature = bdd.fValues_feature;
		cache.categories = bdd.categories;
		cache.categories_path = bdd.categories_path;
		cache.categories_parent = bdd.categories_parent;
		cache.categories_pathFlex = bdd.categories_pathFlex;
		cache.categoriesFlex = bdd.categoriesFlex;
		cache.attributesFlex = bdd.attributesFlex;
		cache.attributes = bdd.attributes;
		cache.combinations = bdd.combinations;
		cache.combinationsFlex = bdd.combinationsFlex;
		cache.attributes_combinations = bdd.attributes_combinations;
		Fc.ecrireOSE(Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home") )+"Grimport Crawler")+"cacheInitial.obj", cache, null);
	}
	/**
	 * Returns true when bdd is null or the restore succeeded. It returns false for a null id, a
	 * file that lireOSE returns as null, or a different stored id, and in those cases bdd is left
	 * unchanged.
	 */
	static boolean charger(BDD bdd, Integer idUniqueScript)
	{
		if(bdd == null)return true;
		if(idUniqueScript == null)return false;
		CacheInitial cache = (CacheInitial)Fc.lireOSE(Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home") )+"Grimport Crawler")+"cacheInitial.obj", null);
		if(cache == null)return false;
		if(!cache.idUniqueScript.equals(idUniqueScript))return false;
		bdd.manufacturers = cache.manufacturers;
		bdd.manufacturersFlex = cache.manufacturersFlex;
		bdd.suppliersFlex = cache.suppliersFlex;
		bdd.suppliers = cache.suppliers;
		bdd.features = cache.features;
		bdd.featuresFlex = cache.featuresFlex;
		bdd.featureValues = cache.featureValues;
		bdd.featureValuesFlex = cache.featureValuesFlex;
		bdd.fValues_feature = cache.fValues_feature;
		bdd.categories = cache.categories;
		bdd.categories_path = cache.categories_path;
		bdd.categories_parent = cache.categories_parent;
		bdd.categories_pathFlex = cache.categories_pathFlex;
		bdd.categoriesFlex = cache.categoriesFlex;
		bdd.attributesFlex = cache.attributesFlex;
		bdd.attributes = cache.attributes;
		bdd.combinations = cache.combinations;
		bdd.combinationsFlex = cache.combinationsFlex;
		bdd.attributes_combinations = cache.attributes_combinations;
		// With the flag on, each Flex table is rebuilt from its restored base table instead of
		// being kept from the file; with it off, the Flex tables keep the values stored in the
		// cache.
		if(SimpleCrawler.flexibleGetDansTableau)
			bdd.categoriesFlex = BDD.flexibiliser(bdd.categories);
		if(SimpleCrawler.flexibleGetDansTableau)
			bdd.categories_pathFlex = BDD.flexibiliser(bdd.categories_path);	
		// Runs after the two category Flex tables are rebuilt and before the attribute,
		// combination, manufacturer, supplier, feature and feature-value ones.
		if(bdd.garderJusteLesDernieresProfondeurs)
			bdd.garderJusteLesDernieresProfondeurs();
		if(SimpleCrawler.flexibleGetDansTableau)
			bdd.attributesFlex = BDD.flexibiliserAttributes(bdd.attributes);
		if(SimpleCrawler.flexibleGetDansTableau)
			bdd.combinationsFlex = BDD.flexibiliser(bdd.combinations);
		if(SimpleCrawler.flexibleGetDansTableau)
			bdd.manufacturersFlex = BDD.flexibiliser(bdd.manufacturers);
		if(SimpleCrawler.flexibleGetDansTableau)
			bdd.suppliersFlex = BDD.flexibiliser(bdd.suppliers);
		if(SimpleCrawler.flexibleGetDansTableau)
			bdd.featuresFlex = BDD.flexibiliser(bdd.features);
		if(SimpleCrawler.flexibleGetDansTableau)
			bdd.featureValuesFlex = BDD.flexibiliser(bdd.featureValues);
		return true;
	}
}

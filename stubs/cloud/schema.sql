-- Stand-in de la base centrale du Cloud de l'éditeur (PostgreSQL) : comptes et crédits, tarifs,
-- serveurs, actions, crawlings, lignes de console synchronisées, tâches planifiées, statistiques.
-- Lue par GestionnaireCloud (JDBC, propriété cloud.bdd) et par les stand-ins PHP de stubs/vendor (PDO, variables PG*).
-- Dates en millisecondes depuis 1970. crawling.date_fin : NULL = en cours, -1 = arrêt commandé.

CREATE TABLE IF NOT EXISTS compte_cloud (
	id_compte_cloud serial PRIMARY KEY,
	code_cloud varchar(20) NOT NULL UNIQUE
);

-- Mouvements de crédits en euros ; le solde d'un compte est leur somme.
CREATE TABLE IF NOT EXISTS credit_cloud (
	id_credit serial PRIMARY KEY,
	id_compte_cloud integer NOT NULL,
	montant numeric(12,4) NOT NULL,
	libelle text,
	date_credit bigint NOT NULL
);

CREATE TABLE IF NOT EXISTS tarif_cloud (
	type_proxy varchar(40) PRIMARY KEY,
	prix_heure numeric(10,4) NOT NULL
);
INSERT INTO tarif_cloud VALUES ('SANS_PROXY', 0.5) ON CONFLICT DO NOTHING;

CREATE TABLE IF NOT EXISTS serveur (
	id_serveur serial PRIMARY KEY,
	ip varchar(45),
	port integer NOT NULL DEFAULT 0,
	url_rapports text,
	chemin_local_rapports text,
	url_sous_proxy text,
	interdire_vpn boolean NOT NULL DEFAULT false,
	limite_crawls_simultanes integer NOT NULL DEFAULT 0,
	dernier_demarrage bigint,
	is_temporaire boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS action_cloud (
	id_action serial PRIMARY KEY,
	type varchar(40) NOT NULL,
	parametres text,
	id_compte_cloud integer,
	id_compte_cloud_donneur_ordre integer,
	ne_pas_lancer_si_tache_en_cours boolean NOT NULL DEFAULT false,
	id_serveur integer,
	id_cron integer,
	nom text,
	date_creation bigint NOT NULL,
	date_prise bigint,
	date_cloture bigint,
	date_rearmement bigint,
	erreur text
);

CREATE TABLE IF NOT EXISTS crawling (
	id_crawling serial PRIMARY KEY,
	id_unique_crawling integer NOT NULL UNIQUE,
	nom text,
	lien_connexion text,
	id_unique integer,
	options text,
	code_cloud bigint,
	code_cloud_donneur_ordre bigint,
	id_serveur integer,
	id_action integer,
	date_debut bigint NOT NULL,
	date_fin bigint,
	dossier_logs text,
	pricestracker boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS ligne_console (
	id_ligne bigserial PRIMARY KEY,
	id_action integer NOT NULL,
	texte text NOT NULL
);

CREATE TABLE IF NOT EXISTS programme_cloud (
	id_cron serial PRIMARY KEY,
	id_unique integer NOT NULL,
	minutes text,
	heures text,
	jours_du_mois text,
	jours_de_semaine text,
	mois text,
	activer boolean NOT NULL DEFAULT true,
	ne_pas_lancer_si_deja_en_cours boolean NOT NULL DEFAULT true,
	parametres text,
	id_compte_cloud integer,
	id_compte_cloud_donneur_ordre integer,
	id_serveur integer,
	nom text,
	dernier_lancement bigint
);

-- Statistiques envoyées par les serveurs (objet 'serveur') et les crawlings (objet 'crawling').
CREATE TABLE IF NOT EXISTS stats_cloud (
	id_stat serial PRIMARY KEY,
	objet varchar(10) NOT NULL,
	id_objet integer,
	donnees text,
	date_stats bigint NOT NULL
);

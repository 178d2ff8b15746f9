package main;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import jregex.Matcher;
import jregex.Pattern;

public class Developpeur extends JFrame {

    static Developpeur developpeur = null;
    static Object verrouBoitesDialogue = new Object();
    static Configuration conf;

    JComboBox typeScript;
    Concurrent scriptCourant = null;
    Concurrent scriptTmp = new Concurrent("");
    MegaImporter megaImporter;
    boolean modeScriptCrawling = true;
    HashMap<String, String> jeuParametresAssistantEnregistres = new HashMap<>();

    public Editeur editeur;

    private JTextField url;
    private JTextField nom;
    JTextField regexUrlBloquer;
    private JComboBox httpAgent;
    private JTextField ordre;
    private JTextField profondeur;
    private JTextField delai;
    private JTextField maxUrl;
    private JCheckBox actif;
    private JTextField nbTaches;
    private JComboBox modeSuiviCookies;
    private JTextField urlsAutoSavProgression;
    private JCheckBox chckbxisSynchronise;

    private JTextField masqueNom;
    private JTextField masquePrix;
    private JTextField masqueImage;
    private JTextField masqueRef;

    private ChampsSelecteur regexNom;
    private ChampsSelecteur regexPrix;
    private ChampsSelecteur regexImage;
    private ChampsSelecteur regexRef;

    void enregistrerScript(Concurrent scriptAtraiter0, Site siteAtraiter0, boolean enregistrementCloudConfirme, boolean exitFin, boolean rechargerLeScriptF, boolean nonPriseEnCompteDeLediteur, BoutonTroisPoints btnEnregistrer, Integer reponseProgrammeCloudDejaDonnee) {
        Concurrent scriptAtraiter = scriptAtraiter0;
        Site siteAtraiter = siteAtraiter0;
        String termeBoutonEnregistrer = Tr.t("Enregistrer");
        if (btnEnregistrer != null) {
            termeBoutonEnregistrer = btnEnregistrer.terme;
            // The button is refreshed at the start so its label shows while the save runs. This is
            // skipped when the cloud manager forces simple editor mode.
            if(GestionnaireCloud.gestionnaireCloud == null || !conf.forcerEditeurModeSimple) {
                synchronized (btnEnregistrer.bouton.getTreeLock()) {
                    btnEnregistrer.bouton.revalidate();
                }
                btnEnregistrer.bouton.repaint();
                synchronized (btnEnregistrer.bouton.getParent().getTreeLock()) {
                    btnEnregistrer.bouton.getParent().revalidate();
                }
                btnEnregistrer.bouton.getParent().repaint();
            }
        }
        // With no script given, a blank one is created and added to the site. scriptTmp is reset
        // to a copy, so the scripts not shown in the editor start out empty.
        if (scriptAtraiter == null) {
            Concurrent c = new Concurrent("");
            siteAtraiter.scripts.add(c);
            scriptAtraiter = c;
            scriptTmp = (Concurrent) c.clone(false);
        }
        if (!nonPriseEnCompteDeLediteur) {
            scriptAtraiter.url = modeScriptCrawling ?url.getText().trim() :  "";

            if (scriptAtraiter.url != null && (!scriptAtraiter.url.contains("http://") && !scriptAtraiter.url.contains("https://"))) {
                scriptAtraiter.url = "http://" + scriptAtraiter.url;
            }
            scriptAtraiter.name = nom.getText().trim();
            scriptAtraiter.actif = actif.isSelected();
            scriptAtraiter.httpAgent = httpAgent.getEditor().getItem().toString().trim();
            // Empty fields are filled with defaults before parsing, so the user also sees the
            // values that were stored: depth 7, max 100000 urls, order 100, delay 100, 1 task.
            if (profondeur.getText().trim().equals("")) {
                profondeur.setText("7");
            }
            if (maxUrl.getText().trim().equals("")) {
                maxUrl.setText("100000");
            }
            if (ordre.getText().trim().equals("")) {
                ordre.setText("100");
            }
            if (delai.getText().trim().equals("")) {
                delai.setText("100");
            }
            if (nbTaches.getText().trim().equals("")) {
                nbTaches.setText("1");
            }
            scriptAtraiter.profondeur = Fc.tryParseInt(profondeur.getText().trim());
            scriptAtraiter.maxUrl = Fc.tryParseLong(maxUrl.getText().trim());
            scriptAtraiter.ordre = Fc.tryParseDouble(ordre.getText().trim());
            scriptAtraiter.delai = Fc.tryParseLong(delai.getText().trim());
            scriptAtraiter.nbTaches = Fc.tryParseInt(nbTaches.getText().trim());
            scriptAtraiter.urlsAutoSavProgression = Fc.tryParseInt(urlsAutoSavProgression.getText().trim());
            scriptAtraiter.modeSuiviCookie = modeSuiviCookies.getSelectedIndex();
            // At least one task is always kept, whatever number was typed.
            if(scriptAtraiter.nbTaches < 1) {
                scriptAtraiter.nbTaches = 1;
            }
            scriptAtraiter.regexUrlBloquer = regexUrlBloquer.getText().trim();

            scriptAtraiter.isSynchronise = chckbxisSynchronise.isSelected();
            // The editor holds only one of the three scripts, chosen by typeScript: 0 links, 1
            // groovy, 2 final. The other two are copied from scriptTmp so they are not overwritten
            // with the editor text.
            if (typeScript.getSelectedIndex() == 0) {
                scriptAtraiter.scriptLiens = postTraitementScriptGroovy(editeur.getText());
                scriptAtraiter.scriptFinal = scriptTmp.scriptFinal;
                scriptAtraiter.scriptGroovy = scriptTmp.scriptGroovy;
            } else if (typeScript.getSelectedIndex() == 1) {
                scriptAtraiter.scriptGroovy = postTraitementScriptGroovy(editeur.getText());
                scriptAtraiter.scriptFinal = scriptTmp.scriptFinal;
                scriptAtraiter.scriptLiens = scriptTmp.scriptLiens;
            } else {
                scriptAtraiter.scriptFinal = postTraitementScriptGroovy(editeur.getText());
                scriptAtraiter.scriptGroovy = scriptTmp.scriptGroovy;
                scriptAtraiter.scriptLiens = scriptTmp.scriptLiens;
            }

            scriptAtraiter.regexTitre = regexNom.getText();
            scriptAtraiter.regexPrix = regexPrix.getText();
            scriptAtraiter.regexRef = regexRef.getText();
            scriptAtraiter.regexImage = regexImage.getText();

            scriptAtraiter.masqueTitre = Fc.tryParseInt(masqueNom.getText().trim());
            scriptAtraiter.masquePrix = Fc.tryParseInt(masquePrix.getText().trim());
            scriptAtraiter.masqueRef = Fc.tryParseInt(masqueRef.getText().trim());
            scriptAtraiter.masqueImage = Fc.tryParseInt(masqueImage.getText().trim());

            metaDataScript(scriptAtraiter);
        }
        BDD bdd = null;
        // For remote storage, the id returned by the CMS becomes the script's id. The list is then
        // reloaded from the database, so it reflects what was actually stored.
        if (!siteAtraiter.isStockageLocal()) {
            megaImporter.lien = siteAtraiter.lienConnexion;
            bdd = new BDD(megaImporter);
            bdd.testUtf8();
            bdd.getTypeConfig();
            String idConc = bdd.setScript(scriptAtraiter.id_concurrents, scriptAtraiter);
            // A reply containing "<" is treated as a CMS error page rather than an id, and it is
            // written to the desktop for the user.
            if (idConc != null && idConc.contains("<")) {
                String cheminErreur = Fc.bureau(megaImporter)+"error.txt";
                Fc.ecrire(cheminErreur, idConc, megaImporter);
                Fc.mess(Tr.t("Erreur de la sauvegarde du script. Le retour du CMS a été écrit dans le fichier ") + cheminErreur, megaImporter);
            }
            if (!idConc.trim().equals("")) {
                scriptAtraiter.id_concurrents = Integer.parseInt(idConc);
            }

            siteAtraiter.scripts = bdd.getConcurrents(false, siteAtraiter);
        } else {
            if (scriptAtraiter.id_concurrents == 0) {
                // A local storage has no database to assign ids, so a new script gets the largest
                // existing id plus one. With ids 3 and 7 present, the new script gets 8.
                int maxId = 0;
                for (Iterator<Concurrent> it = siteAtraiter.scripts.iterator(); it.hasNext(); ) {
                    Concurrent conc = it.next();
                    if (conc.id_concurrents > maxId) {
                        maxId = conc.id_concurrents;
                    }
                }
                scriptAtraiter.id_concurrents = maxId + 1;
            }
            // Removing and then inserting at index 0 keeps a single copy of the script and puts it
            // first in the site's list.
            siteAtraiter.scripts.remove(scriptAtraiter);
            siteAtraiter.scripts.add(0, scriptAtraiter);

            if (scriptAtraiter.isSynchronise) {
                enregistrementScriptEnSynchronisation(scriptAtraiter, siteAtraiter, megaImporter);
            }
        }
        Integer reponseProgrammeCloud = reponseProgrammeCloudDejaDonnee;
        ArrayList<Programme> programmesCloud = GestionnaireCloud.getProgrammeActuelCloud(scriptAtraiter.idUnique);
        programmesCloud.iterator();
        if(programmesCloud != null && programmesCloud.size() > 0 && reponseProgrammeCloud == null) {
            // The default is 1 ("Non"), so the cloud tasks are left untouched unless something
            // below chooses otherwise.
            reponseProgrammeCloud = 1;
            if(enregistrementCloudConfirme) {
                reponseProgrammeCloud = 0;
            } else {

                String scriptConcat = (scriptAtraiter.scriptLiens != null ? scriptAtraiter.scriptLiens : "");
                scriptConcat += (scriptAtraiter.scriptGroovy != null ? scriptAtraiter.scriptGroovy : "");
                scriptConcat += (scriptAtraiter.scriptFinal != null ? scriptAtraiter.scriptFinal : "");
                // The YES marker is checked first, so if both markers are present the script is
                // saved to the cloud.
                if (scriptConcat.contains("//ALWAYS_SAVE_CRON_CLOUD_YES")) {
                    reponseProgrammeCloud = 0;
                } else if (scriptConcat.contains("//ALWAYS_SAVE_CRON_CLOUD_NO")) {
                    reponseProgrammeCloud = 1;
                } else {

                    // The dialog returns the index in this array: 0 Oui, 1 Non, 2 Oui toujours, 3
                    // Non toujours. Closing the window gives JOptionPane.CLOSED_OPTION (-1), which
                    // updates nothing and adds no marker.
                    String[] choix = {Tr.t("Oui"), Tr.t("Non"), Tr.t("Oui, toujours"), Tr.t("Non, toujours")};
                    // The lock serializes modal dialogs across threads, so two saves never prompt
                    // at the same time.
                    synchronized (verrouBoitesDialogue) {
                        reponseProgrammeCloud = JOptionPane.showOptionDialog(null,
                                Tr.t("Une tâche planifiée pour ce script est présente sur le Cloud d'idIA Tech. Souhaitez-vous que cette version du script soit mise à jour au niveau de cette tâche dans le Cloud ?"),
                                Tr.t("Enregistrer le script sur le cloud ?"), JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
                    }
                }


            }
        }
        // Choice 2 ("Oui, toujours") or 3 ("Non, toujours") is remembered by appending a marker to
        // the links script. On later saves the marker is found in the concatenated scripts and the
        // dialog is skipped. Choice 2 gives the YES marker and 3 gives the NO marker.
        if(programmesCloud != null && programmesCloud.size() > 0 && reponseProgrammeCloud >= 2) {
            String tag = reponseProgrammeCloud == 2 ? "//ALWAYS_SAVE_CRON_CLOUD_YES" : "//ALWAYS_SAVE_CRON_CLOUD_NO";
            String scriptLiens = scriptAtraiter.scriptLiens;
            scriptAtraiter.scriptLiens = scriptLiens+"\n\n"+tag;
            if (typeScript.getSelectedIndex() == 0) {
                editeur.setText(preTraitementScriptGroovy(scriptAtraiter.scriptLiens));
            }
        }

        scriptCourant = scriptAtraiter;

        archiverScript(siteAtraiter, scriptAtraiter, bdd);
        // The site is moved to the front of the config before writing, so the most recently saved
        // site comes first.
        Site.removeFromConfig(siteAtraiter);
        conf.sites.add(0, siteAtraiter);
        conf.enregitrer();


        // The assistant parameters are taken as the new saved baseline, and later edits are
        // compared against this copy.
        jeuParametresAssistantEnregistres = getJeuParametresAssistant();
        ouvrirSite(siteAtraiter, true);
        Fc.curseurNormal();
        if (btnEnregistrer != null) {
            btnEnregistrer.bouton.setText(termeBoutonEnregistrer);
            if(GestionnaireCloud.gestionnaireCloud == null || !conf.forcerEditeurModeSimple) {
                synchronized (btnEnregistrer.bouton.getTreeLock()) {
                    btnEnregistrer.bouton.revalidate();
                }
                btnEnregistrer.bouton.repaint();
            }
        }
        // Threads waiting on the shared instance are woken once the save is finished.
        synchronized (developpeur) {
            developpeur.notifyAll();
        }

        // Cloud tasks are updated only for "Oui" (0) or "Oui, toujours" (2), and also when the
        // caller passed in one of those answers. This runs after the script and config are saved,
        // so each task is rebuilt from the stored version.
        if(programmesCloud != null && programmesCloud.size() > 0 && (reponseProgrammeCloud == 0 || reponseProgrammeCloud == 2)) {
            for(Programme programmeCloud : programmesCloud) {
                creerActionCloud(programmeCloud, programmeCloud.options, null);
            }
        }
        // The process exit happens after the cloud tasks are updated, so those updates are not
        // lost.
        if (exitFin) {
            if(GestionnaireCloud.gestionnaireCloud != null) GestionnaireCloud.log("Fermeture de Grimport demandée exitFin");
            System.exit(0);
        }
        if (rechargerLeScriptF) {
            chargerScript(siteAtraiter, scriptAtraiter, false);
        }
    }


    static boolean enregistrementScriptEnSynchronisation(Concurrent scriptAtraiter, Site siteAtraiter, MegaImporter megaImporter) {
        Object infosScriptSynchoObj = scriptAtraiter.retournerEtMajScriptDistantSynchronise(siteAtraiter, true);

        boolean enregistrerSynchonisation = true;
        // A conflict exists only when another licence has updated the remote copy since this
        // script last synchronised.
        if(infosScriptSynchoObj != null && infosScriptSynchoObj instanceof HashMap) {
            HashMap<String, Object> infosScriptSyncho = (HashMap<String, Object>) infosScriptSynchoObj;
            String maLicence = Fc.getClefLicence(megaImporter);
            Date majDistant = (Date) infosScriptSyncho.get("date_maj");
            if(maLicence != null && infosScriptSyncho.get("licence_auteur") != null && majDistant != null && !infosScriptSyncho.get("licence_auteur").equals(maLicence)
                    && scriptAtraiter.dernierSynchronisation != null && majDistant.after(scriptAtraiter.dernierSynchronisation)) {
                // With a cloud manager no dialog can be shown, so the other author's version is
                // always kept.
                if(GestionnaireCloud.gestionnaireCloud != null) {
                    enregistrerSynchonisation = false;
                } else {
                    String[] choix = {Tr.t("Enregistrer ma version en synchonisation"), Tr.t("Laisser la version de l'autre auteur"), Tr.t("Ouvrir les 2 versions pour comparer")};
                    int dialogResult;
                    synchronized (verrouBoitesDialogue) {
                        dialogResult = JOptionPane.showOptionDialog(null,
                                Tr.t("Une version de ce script a été récemment éditée par un autre utilisateur, elle entre en conflit avec la votre. Que voulez-vous faire ?"),
                                Tr.t("Conflit de version de script (2 utilisateurs l'édite ensemble)"), JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
                    }
                    // "Laisser" (1) and "Comparer" (2) both keep the remote version. Choice 2 also
                    // writes both versions to the desktop and opens them side by side.
                    if (dialogResult == 1 || dialogResult == 2) {
                        enregistrerSynchonisation = false;
                    }
                    if (dialogResult == 2) {
                        Concurrent scriptDistant = (Concurrent) infosScriptSyncho.get("script");
                        Fc.ecrire(Fc.bureau(megaImporter) + "Grimport_script_already_synchronised.txt", scriptDistant.versionTxtPourComparaison(), megaImporter);
                        Fc.ecrire(Fc.bureau(megaImporter) + "Grimport_your_script.txt", scriptAtraiter.versionTxtPourComparaison(), megaImporter);
                        Fc.ouvrirFichier(Fc.bureau(megaImporter) + "Grimport_script_already_synchronised.txt");
                        Fc.ouvrirFichier(Fc.bureau(megaImporter) + "Grimport_your_script.txt");
                    }
                }
            }
        }
        if (enregistrerSynchonisation) {
            Fc.post(developpeur == null ? null : developpeur.megaImporter, "https://www.sync-scripts.example/get_script_synchronise_2785855.php?set=1",
                    new String[][]{
                            {"grc", scriptAtraiter.grc(true)},
                            {"idUnique", scriptAtraiter.idUnique + ""},
                            {"timestamp", System.currentTimeMillis() + ""},
                            {"licence", Fc.getClefLicence(null)}
                    }, true, null, 0);
            // The timestamp is set only after posting, so the next conflict check compares against
            // this push.
            scriptAtraiter.dernierSynchronisation = new Date();

            return true;
        }
        return false;
    }

    /**
     * Post-traitement des scripts : chaque bloc //LOCK ... //LOCK_END est remplacé par sa version verrouillée
     */
    static String postTraitementScriptGroovy(String codeGroovy) {

        String codeGroovyRetour = new String(codeGroovy);
        // "[^_]" stops the closing //LOCK_END from being taken as an opening marker. The lazy
        // ".*?" with DOTALL ends each block at the nearest //LOCK_END, even across lines, so two
        // blocks become two separate matches.
        Pattern p = new Pattern("(//LOCK[^_].*?//LOCK_END)", Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = p.matcher(codeGroovy);
        while (m.find()) {
            String aBloquer = m.group(1);
            String codeBloquer = Fc.lockerText(aBloquer.trim());
            // Replacement uses the raw match, not the trimmed text, so the whole block, markers
            // included, is swapped for one "//STRONG_CODE " line.
            codeGroovyRetour = codeGroovyRetour.replace(aBloquer, "//STRONG_CODE " + codeBloquer);
        }

        return codeGroovyRetour;
    }

    /**
     * Pré-traitement des scripts : les lignes //STRONG_CODE sont déverrouillées (admin ou cloud uniquement)
     */
    static String preTraitementScriptGroovy(String codeGroovy) {
        if (codeGroovy == null)
            return null;
        String codeGroovyRetour = new String(codeGroovy);
        // Without admin rights or a cloud manager, locked lines reach the editor unchanged.
        if (isAdmin() || GestionnaireCloud.gestionnaireCloud != null) {
            // Each //STRONG_CODE runs to the end of its line, which matches the single line
            // written by postTraitementScriptGroovy.
            Pattern p = new Pattern("//STRONG_CODE (.*)$", Pattern.MULTILINE);
            Matcher m = p.matcher(codeGroovy);
            while (m.find()) {
                String aDebloquer = m.group(1);
                String codeDebloquer = Fc.unlockerText(aDebloquer.trim());
                codeGroovyRetour = codeGroovyRetour.replace("//STRONG_CODE " + aDebloquer, codeDebloquer);
            }
            return codeGroovyRetour;
        } else {
            return codeGroovyRetour;
        }
    }

    static HashMap<String, ArgumentsDebuggeurPasAPas> cacheDebuggeurPasAPas = new HashMap<>();
    /**
     * Settings cached per script id and type ("id#type") are reused. Otherwise the defaults apply:
     * no bracket-balance enforcement and 30 local variables.
     */
    static Object[] prepareModePasAPas(Integer idUnique, String codeGroovy, String type) {
        if(idUnique != null) {
            ArgumentsDebuggeurPasAPas argsCache = Developpeur.cacheDebuggeurPasAPas.get(idUnique+"#"+type);
            if(argsCache != null) {
                return prepareModePasAPas(idUnique, codeGroovy, type, null, argsCache.imposerEgalitesParenthesesCrochets, argsCache.nbVariablesLocales);
            }
        }
        return prepareModePasAPas(idUnique, codeGroovy, type, null, false, 30);
    }
}

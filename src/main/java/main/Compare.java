package main;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;

import name.fraser.neil.plaintext.diff_match_patch;

/**
 * Computes highlight offsets for two Requete texts shown side by side in CompareWindow. The
 * offsets assume the layout that Requete.ToString produces, so any change to that format moves
 * every highlight.
 */
class Compare
{
    private CompareWindow compareWindow ;
    /**
     * Running character offsets into the left and right text areas. compareHeaders resets them to
     * 0 but advances only its own copies, so compareBodies always starts from 0 + 2.
     */
    private int leftCursor = 0 ;
    private int rightCursor = 0 ;
    /**
     * Holds the verdict of the last getPainterComparasion call, either "EGAL" or "DIFFERENT".
     * Callers read it right after that call, so no other comparison may run in between.
     */
    private String precision ;

    public Compare (CompareWindow compareWindow)
    {
        this.compareWindow = compareWindow ;
        this.precision = "" ;
    }

    public CompareWindow getCompareWindow ()
    {
        return this.compareWindow ;
    }

    /**
     * Sets precision and returns the matching painter. Equal strings give "EGAL" and anything else
     * gives "DIFFERENT". The count of shared characters is never used, so "UNPEUDIFFERENT" is
     * never produced here.
     */
    private Highlighter.HighlightPainter getPainterComparasion (String chaine1, String chaine2) {
        if (chaine1.equals(chaine2)) {
            this.precision = "EGAL" ;
            return this.compareWindow.getSurligneur("EGAL") ;
        }
        int taille ;
        // split("") gives one element per char, and an empty string gives a single empty element.
        // This loop only counts matching positions, and the count does not change the result.
        String[] tab_chaine1 = chaine1.split("");
        String[] tab_chaine2 = chaine2.split("");

        if (tab_chaine1.length > tab_chaine2.length) {
            taille = tab_chaine2.length ;
        } else {
            taille = tab_chaine1.length ;
        }

        int nbreCommun = 0 ;
        for (int i = 0 ; i < taille; i++)
        {
            if (tab_chaine1[i].equals(tab_chaine2[i])) nbreCommun += 1 ;
        }
        this.precision = "DIFFERENT" ;
        return this.compareWindow.getSurligneur("DIFFERENT") ;
    }

    /**
     * Cuts text into alternating word and separator pieces. For "ab, cd" it gives ["ab", ", "].
     * Anything after the last separator is dropped, and text with no separator gives an empty
     * array.
     */
    String[] splitCompare(String txt){
        ArrayList<String> retour = new ArrayList<>() ;
        Pattern p = Pattern.compile( "[^a-zA-Z0-9]+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL );
        Matcher m = p.matcher(txt);

        int curseur = 0 ;
        while( m.find() )
        {
            retour.add(txt.substring(curseur,m.start())) ;
            retour.add(txt.substring(m.start(),m.end())) ;
            curseur = m.end() ;
        }
        return retour.toArray(new String[retour.size()]);
    }


    private static final String[] ORDRE = { "Host", "User-Agent", "Accept", "Accept-Language", "Connection", "Cookie"  };

    /**
     * Compares two header names in the order compareHeaders sorts them into (the names of ORDRE
     * first, then alphabetically), so the merge walk matches the sorted lists.
     */
    private static int comparerNoms(String nom1, String nom2) {
        int rang1 = java.util.Arrays.asList(ORDRE).indexOf(nom1), rang2 = java.util.Arrays.asList(ORDRE).indexOf(nom2);
        rang1 = rang1 < 0 ? ORDRE.length : rang1;
        rang2 = rang2 < 0 ? ORDRE.length : rang2;
        return rang1 != rang2 ? rang1 - rang2 : nom1.compareTo(nom2);
    }

    /**
     * Returns the smaller of the two lengths. Both arguments must be non-null.
     */
    private static int getMinTaille (String chaine1, String chaine2) {
        if (chaine1.length () > chaine2.length ()) {
            return chaine2.length () ;
        } else {
            return chaine1.length() ;
        }
    }

    /**
     * Highlights body differences. Offsets begin at this.leftCursor + 2 and this.rightCursor + 2,
     * which assumes the body starts two characters after the header block in the displayed text.
     */
    public void compareBodies(Requete req1, Requete req2) throws BadLocationException
    {
        /*
        On compare les bodies des deux requêtes et on surligne les différences
        dans les deux champs textes de CompareWindow.
        On appelle ça après compareHeaders dans compareAll, où chaque requête a été mise à jour
       */

        String bodyReq1, bodyReq2 ;
        bodyReq1 = req1.getBody () ;
        bodyReq2 = req2.getBody () ;

        Highlighter.HighlightPainter painter ;
        painter = this.getPainterComparasion (bodyReq1, bodyReq2) ;

        // diff_cleanupSemantic merges small edit fragments so the highlights cover readable chunks
        // rather than scattered single characters.
        diff_match_patch dmp = new diff_match_patch() ;
        LinkedList<diff_match_patch.Diff> diff = dmp.diff_main( bodyReq1, bodyReq2 );
        dmp.diff_cleanupSemantic ( diff ) ;



        Iterator diffIterator = diff.iterator() ;
        diff_match_patch.Diff difference ;

        // Both cursors must move in step with the diff. A DELETE advances only the left one, an
        // INSERT only the right one, and an EQUAL advances both.
        int leftCursorValue = this.leftCursor + 2 ;
        int rightCursorValue = this.rightCursor + 2 ;

        while ( diffIterator.hasNext ( ) ) {
            difference = (diff_match_patch.Diff) diffIterator.next ( ) ;

            if ( difference.operation.equals ( diff_match_patch.Operation.DELETE ) ) // présent uniquement à gauche
            {
                compareWindow.getSurlignageGauche ( ).addHighlight ( leftCursorValue, leftCursorValue + difference.text.length(), painter ) ;
                leftCursorValue += difference.text.length() ;
            }
            else if ( difference.operation.equals( diff_match_patch.Operation.INSERT ) )
            {
                compareWindow.getSurlignageDroite ( ).addHighlight ( rightCursorValue, rightCursorValue + difference.text.length(), painter ) ;
                rightCursorValue += difference.text.length() ;
            }
            else if ( difference.operation.equals( diff_match_patch.Operation.EQUAL ) )
            {
                // rien à faire, on laisse défiler les curseurs
                leftCursorValue += difference.text.length() ;
                rightCursorValue += difference.text.length();
            }

        }

    }

    /**
     * Compares two cookie lists that must already be sorted by name, as a merge walk. The returned
     * array holds the final {left, right} offsets. The + 9 skips the prefix before the first
     * cookie in the displayed Cookie line. The loop runs over the longer list, so j tracks the
     * shorter one.
     */
    public int[] compareCookies(java.util.List<Header> lheaders, java.util.List<Header> rheaders,int leftCursor,int rightCursor) throws BadLocationException {
        int j = 0; // ça va être le curseur **->** de lheaders dans la première branche, de rheaders dans la seconde
        leftCursor += 9;
        rightCursor += 9;

        // The right list is longer, so i walks rheaders. Once j has consumed every left cookie,
        // the remaining right cookies are marked missing below.
        if (lheaders.size () < rheaders.size()) {
            int i; // ça va être le curseur de rheaders
            for (i = 0; i < rheaders.size(); i++) {
                Header rheader = rheaders.get(i); // On ne traite que une a une les headers -> un seul match possible
                if (j == lheaders.size()) { // On a parcouru tous les lheaders, les right restants sont manquants
                    break;
                }
                for (; j < lheaders.size(); j++) {
                    Header lheader = lheaders.get(j);
                    // Names are equal, so only the name is highlighted with the verdict painter.
                    // The value is diffed only when the values differ.
                    if (lheader.getNom().compareTo(rheader.getNom()) == 0) { // même label des deux côtés, on peut comparer les valeurs
                        Highlighter.HighlightPainter painter;
                        painter = this.getPainterComparasion(lheader.getValeur(), rheader.getValeur());
                        compareWindow.getSurlignageGauche().addHighlight(leftCursor, leftCursor + lheader.getNom().length(), painter);
                        compareWindow.getSurlignageDroite().addHighlight(rightCursor, rightCursor + rheader.getNom().length(), painter);



                        if (this.precision.equals("UNPEUDIFFERENT") || this.precision.equals("DIFFERENT"))
                        {
                            diff_match_patch dmp = new diff_match_patch() ;
                            LinkedList<diff_match_patch.Diff> diff = dmp.diff_main( lheader.getValeur(), rheader.getValeur() );
                            dmp.diff_cleanupSemantic ( diff ) ;

                            Iterator diffIterator = diff.iterator() ;
                            diff_match_patch.Diff difference ;

                            // The + 1 skips the '=' between a cookie's name and its value.
                            int leftCursorValue = leftCursor + lheader.getNom().length() + 1 ;
                            int rightCursorValue = rightCursor + rheader.getNom().length() + 1 ;

                            while ( diffIterator.hasNext ( ) ) {
                                difference = (diff_match_patch.Diff) diffIterator.next ( ) ;

                                if ( difference.operation.equals ( diff_match_patch.Operation.DELETE ) ) // présent uniquement à gauche
                                {
                                    compareWindow.getSurlignageGauche ( ).addHighlight ( leftCursorValue, leftCursorValue + difference.text.length(), painter ) ;
                                    leftCursorValue += difference.text.length() ;
                                }
                                else if ( difference.operation.equals( diff_match_patch.Operation.INSERT ) )
                                {
                                    compareWindow.getSurlignageDroite ( ).addHighlight ( rightCursorValue, rightCursorValue + difference.text.length(), painter ) ;
                                    rightCursorValue += difference.text.length() ;

                                }
                                else if ( difference.operation.equals( diff_match_patch.Operation.EQUAL ) )
                                {
                                    leftCursorValue += difference.text.length() ;
                                    rightCursorValue += difference.text.length();
                                }

                            }

                        }

                        // Each cookie takes "; " plus "name=value" in the display. ToString's ": "
                        // is replaced with "=" so the length matches. Example: a cookie "a: 1"
                        // advances the cursor by 2 + 3 = 5.
                        leftCursor += "; ".length() + lheader.ToString().replace(": ", "=").length();
                        rightCursor += "; ".length() + rheader.ToString().replace(": ", "=").length();
                        j++;
                        break;
                    } else if (rheader.getNom().compareTo(lheader.getNom()) <= 0) { // Ce nom de rheaders n'a pas d'équivalent à gauche
                        compareWindow.getSurlignageDroite ().addHighlight (rightCursor, rightCursor + rheader.ToString().length() + 1 , compareWindow.getSurligneur("MANQUANT")) ;
                        rightCursor += rheader.ToString().length() + 1;
                        break;
                    }
                    else {
                        // The left name sorts first, so it is missing on the right and j advances.
                        // If it was the last left cookie, the current right cookie has no partner
                        // left, so it is marked too.
                        compareWindow.getSurlignageGauche ( ).addHighlight ( leftCursor, leftCursor + lheader.ToString().length()  + 1 , compareWindow.getSurligneur("MANQUANT") ) ;
                        leftCursor += lheader.ToString().length() + 1;
                        if( j == lheaders.size() - 1) {
                            compareWindow.getSurlignageDroite().addHighlight(rightCursor, rightCursor + rheader.ToString().length()  + 1, compareWindow.getSurligneur("MANQUANT"));
                        }
                    }
                }
            }
            if (i < rheaders.size()) { // on avait des cookies en plus à la fin du right
                for (; i < rheaders.size(); i++) {
                    Header rheader = rheaders.get(i);
                    // Trailing extras are highlighted without the separator character, but the
                    // cursor still skips it.
                    compareWindow.getSurlignageDroite().addHighlight(rightCursor, rightCursor + rheader.ToString().length(), compareWindow.getSurligneur("MANQUANT"));
                    rightCursor += rheader.ToString().length() + 1;

                }
            }
            for (; j < lheaders.size(); j++) { // cookies du left restés sans partenaire
                compareWindow.getSurlignageGauche().addHighlight(leftCursor, leftCursor + lheaders.get(j).ToString().length(), compareWindow.getSurligneur("MANQUANT"));
                leftCursor += lheaders.get(j).ToString().length() + 1;
            }
        }
        else { // On a au moins autant de cookies à gauche qu'à droite, on fait la meme chose en partant de la gauche
            int i; // ça va être le curseur **->** de lheaders
            for (i = 0; i < lheaders.size(); i++) {
                Header lheader = lheaders.get(i); // On ne traite que une a une les headers -> un seul match possible
                if (j == rheaders.size()) {
                    break;
                }
                for (; j < rheaders.size(); j++) {
                    Header rheader = rheaders.get(j);
                    if (lheader.getNom().compareTo(rheader.getNom()) == 0) { // même label des deux côtés, on peut comparer les valeurs
                        Highlighter.HighlightPainter painter;
                        painter = this.getPainterComparasion(lheader.getValeur(), rheader.getValeur());
                        compareWindow.getSurlignageGauche().addHighlight(leftCursor, leftCursor + lheader.getNom().length(), painter);
                        compareWindow.getSurlignageDroite().addHighlight(rightCursor, rightCursor + rheader.getNom().length(), painter);

                        if (this.precision.equals("UNPEUDIFFERENT") || this.precision.equals("DIFFERENT"))
                        {
                            diff_match_patch dmp = new diff_match_patch() ;
                            LinkedList<diff_match_patch.Diff> diff = dmp.diff_main( lheader.getValeur(), rheader.getValeur() );
                            dmp.diff_cleanupSemantic ( diff ) ;

                            Iterator diffIterator = diff.iterator() ;
                            diff_match_patch.Diff difference ;

                            int leftCursorValue = leftCursor + lheader.getNom().length() + 1 ;
                            int rightCursorValue = rightCursor + rheader.getNom().length() + 1 ;

                            while ( diffIterator.hasNext ( ) ) {
                                difference = (diff_match_patch.Diff) diffIterator.next ( ) ;
                                if ( difference.operation.equals ( diff_match_patch.Operation.DELETE ) ) // présent uniquement à gauche
                                {
                                    compareWindow.getSurlignageGauche ( ).addHighlight ( leftCursorValue, leftCursorValue + difference.text.length(), painter ) ;
                                    leftCursorValue += difference.text.length() ;
                                }
                                else if ( difference.operation.equals( diff_match_patch.Operation.INSERT ) )
                                {
                                    compareWindow.getSurlignageDroite ( ).addHighlight ( rightCursorValue, rightCursorValue + difference.text.length(), painter ) ;
                                    rightCursorValue += difference.text.length() ;

                                }
                                else if ( difference.operation.equals( diff_match_patch.Operation.EQUAL ) )
                                {
                                    // rien à faire, on laisse défiler les curseurs
                                    leftCursorValue += difference.text.length() ;
                                    rightCursorValue += difference.text.length();
                                }

                            }

                        }
                        leftCursor += "; ".length() + lheader.ToString().replace(": ", "=").length();
                        rightCursor += "; ".length() + rheader.ToString().replace(": ", "=").length();
                        j++;
                        break;
                    } else if (lheader.getNom().compareTo(rheader.getNom()) <= 0) { // Ce nom de lheaders n'a pas d'équivalent à droite
                        compareWindow.getSurlignageGauche().addHighlight(leftCursor, leftCursor + lheader.ToString().length()  + 1, compareWindow.getSurligneur("MANQUANT"));
                        leftCursor += lheader.ToString().length() + 1;
                        break;
                    }
                    else {
                        compareWindow.getSurlignageDroite().addHighlight (rightCursor, rightCursor + rheader.ToString().length()  + 1 , compareWindow.getSurligneur("MANQUANT"));
                        rightCursor += rheader.ToString().length() + 1;
                        if( j == rheaders.size() - 1)
                        {
                            compareWindow.getSurlignageGauche().addHighlight(leftCursor, leftCursor + lheader.ToString().length()  + 1, compareWindow.getSurligneur("MANQUANT"));
                        }
                    }
                }
            }
            if (i < lheaders.size()) { // on avait des cookies en plus à la fin du left
                for (; i < lheaders.size(); i++) {
                    Header lheader = lheaders.get(i);
                    compareWindow.getSurlignageGauche().addHighlight(leftCursor, leftCursor + lheader.ToString().length(), compareWindow.getSurligneur("MANQUANT"));
                    leftCursor += lheader.ToString().length() + 1;

                }
            }
            for (; j < rheaders.size(); j++) { // cookies du right restés sans partenaire
                compareWindow.getSurlignageDroite().addHighlight(rightCursor, rightCursor + rheaders.get(j).ToString().length(), compareWindow.getSurligneur("MANQUANT"));
                rightCursor += rheaders.get(j).ToString().length() + 1;
            }

        }
        int [] res = { leftCursor, rightCursor } ;
        return res ;

    }

    /**
     * Sorts both header lists, rewrites both text areas from the sorted requests, then highlights
     * method, URL and headers. The highlights depend on the text that was just set, so this
     * sorting and setText must happen first.
     */
    public void compareHeaders(Requete req1, Requete req2) throws BadLocationException
    {
        /*
        On compare la méthode, l'URL puis les headers des deux requêtes,
        et on affiche le résultat de la comparaison dans les deux champs textes de CompareWindow
        Nom d'un header -> comparaison par ordre alpha
         */

        this.leftCursor = 0 ;
        this.rightCursor = 0 ;

        // Listed names come first in this order, and every other header follows alphabetically
        // after them.
        String[] order = ORDRE;
        java.util.List<Header> lfinal = new ArrayList<>();
        java.util.List<Header> rfinal = new ArrayList<>();

        List<Header> lheaders = req1.getHeader() ;
        /*
        On les trie par ordre alphabétique, selon le titre du header, puis selon order
        Les éléments qui ne sont pas dans order sont ajoutés en dernier
        */
        lheaders.sort( Comparator.comparing(Header::getNom) );
        for (String element : order) {
            for (int j = 0; j < lheaders.size(); j++) {
                if (element.equals(lheaders.get(j).getNom())) {
                    lfinal.add (lheaders.get(j));
                    lheaders.remove(j--) ;
                }
            }
        }
        lfinal.addAll(lheaders);

        lheaders = lfinal;
        /*
        On regarde si on a un header qui s'appelle "Cookie"
         */
        boolean gotACookieL = false;
        for (Header header : lheaders) {
            if (header.getNom().equals("Cookie")) {
                gotACookieL = true;
            }
        }

        /*
        On remet à jour le texte dans compareWindow avec la version triée de la requête
        */
        req1.setHeader(lfinal);

        compareWindow.setLeftTextArea ( req1.ToString() ) ;

        List<Header> rheaders = req2.getHeader() ;
        /*
        On les trie par ordre alphabétique, selon le titre du header, puis selon order
         */
        rheaders.sort( Comparator.comparing(Header::getNom) );
        for (String element : order) {
            for (int j = 0; j < rheaders.size(); j++) {
                if (element.equals(rheaders.get(j).getNom())) {
                    rfinal.add (rheaders.get(j));
                    rheaders.remove(j--) ;
                }
            }
        }
        rfinal.addAll(rheaders);
        rheaders = rfinal;

        /*
        On regarde si on a un header qui s'appelle "Cookie"
         */
        boolean gotACookieR = false;
        for (Header header : rheaders) {
            if (header.getNom().equals("Cookie")) {
                gotACookieR = true;
            }
        }


        /*
        On remet à jour le texte dans compareWindow avec la version triée de la requête
        */
        req2.setHeader(rfinal);


        compareWindow.setRightTextArea ( req2.ToString() ) ;


        /*
        Une fois trié, on compare methode et URL en premier, puis header par header
        Pour chaque header récupéré, on appelle getPainterComparasion
        On a ainsi les deux highlighter et les header associé
        On utilise cette méthode pour ajouter un highlight
        Donc surligneurGauche.addHighlight(position début, positionfin ( début + length du string), highlighterQui vaut ici painterMethod )
         */

        String lmethode = req1.getMethode () ;
        String rmethode = req2.getMethode () ;

        Highlighter.HighlightPainter painterMethod ;
        painterMethod = this.getPainterComparasion (lmethode, rmethode) ;

        // The method occupies the start of the text and is followed by one separator character, so
        // the URL starts at length + 1.
        compareWindow.getSurlignageGauche().addHighlight( leftCursor, leftCursor + lmethode.length(), painterMethod );
        compareWindow.getSurlignageDroite().addHighlight( rightCursor, rightCursor + rmethode.length(), painterMethod );

        leftCursor += lmethode.length() + 1 ;
        rightCursor += rmethode.length() + 1 ;

        String lurl = req1.getUrl() ;
        String rurl = req2.getUrl() ;

        Highlighter.HighlightPainter painterUrl ;
        painterUrl = this.getPainterComparasion(lurl,rurl);

        if (this.precision.equals("UNPEUDIFFERENT") || this.precision.equals("DIFFERENT"))
        {

            diff_match_patch dmp = new diff_match_patch() ;
            LinkedList<diff_match_patch.Diff> diff = dmp.diff_main( lurl,rurl );
            dmp.diff_cleanupSemantic ( diff ) ;

            Iterator diffIterator = diff.iterator() ;
            diff_match_patch.Diff difference ;

            int leftCursorValue = leftCursor  ;
            int rightCursorValue = rightCursor  ;

            while ( diffIterator.hasNext ( ) ) {
                difference = (diff_match_patch.Diff) diffIterator.next ( ) ;

                if ( difference.operation.equals ( diff_match_patch.Operation.DELETE ) ) // présent uniquement à gauche
                {
                    compareWindow.getSurlignageGauche ( ).addHighlight ( leftCursorValue , leftCursorValue + difference.text.length(), painterUrl ) ;
                    leftCursorValue += difference.text.length() ;
                }
                else if ( difference.operation.equals( diff_match_patch.Operation.INSERT ) )
                {
                    compareWindow.getSurlignageDroite ( ).addHighlight ( rightCursorValue , rightCursorValue + difference.text.length(), painterUrl ) ;
                    rightCursorValue += difference.text.length() ;
                }
                else if ( difference.operation.equals( diff_match_patch.Operation.EQUAL ) )
                {
                    // rien à faire, on laisse défiler les curseurs
                    leftCursorValue += difference.text.length() ;
                    rightCursorValue += difference.text.length();
                }

            }

        }
        else
        {
            // On ne surligne pas les 9 derniers caractères de l'URL
            compareWindow.getSurlignageGauche().addHighlight( leftCursor, leftCursor + lurl.length() - 9, painterUrl );
            compareWindow.getSurlignageDroite().addHighlight( rightCursor, rightCursor + rurl.length() - 9, painterUrl );
        }

        // This moves past the URL only. Those 9 trailing characters count toward the header
        // offsets that follow.
        leftCursor += lurl.length();
        rightCursor += rurl.length();

        int j = 0; // ça va être le curseur **->** de rheaders
        int i; // ça va être le curseur **->** de lheaders
        for (i = 0; i < lheaders.size(); i++) {
            Header lheader = lheaders.get(i); // On ne traite que une a une les headers -> un seul match possible
            if (j == rheaders.size()) { // On a parcouru tous les rheaders, les left restants sont manquants
                break;
            }
            for (; j < rheaders.size(); j++) {
                Header rheader = rheaders.get(j); // On avance dans le headers
                // The merge walk is the same as in compareCookies and relies on lheaders and
                // rheaders having the same ordering: comparerNoms follows the sort above.
                if (lheader.getNom().compareTo(rheader.getNom()) == 0) { // même label des deux côtés, on peut comparer les valeurs
                    if (lheader.getNom().equals("Cookie")) {
                        // Cookie values in the display are separated by "\n\t". An item without '='
                        // gets an empty value. The offsets that compareCookies returns are not used.
                        String[] stringlcookies = lheader.getValeur().split("\n\t");
                        String[] stringrcookies = rheader.getValeur().split("\n\t");
                        java.util.List<Header> lcookies = new ArrayList<>();
                        java.util.List<Header> rcookies = new ArrayList<>();
                        for (String element : stringlcookies) {
                            Header cookie = new Header("", "");
                            String[] morceaux = element.split("=", 2);
                            cookie.SetNom(morceaux[0]);
                            cookie.SetValeur(morceaux.length > 1 ? morceaux[1] : "");
                            lcookies.add(cookie);
                        }
                        for (String element : stringrcookies) {
                            Header cookie = new Header("", "");
                            String[] morceaux = element.split("=", 2);
                            cookie.SetNom(morceaux[0]);
                            cookie.SetValeur(morceaux.length > 1 ? morceaux[1] : "");
                            rcookies.add(cookie);
                        }
                        this.compareCookies( lcookies, rcookies, leftCursor, rightCursor ) ;
                    }
                    Highlighter.HighlightPainter painter;
                    painter = this.getPainterComparasion(lheader.getValeur(), rheader.getValeur());
                    compareWindow.getSurlignageGauche().addHighlight(leftCursor, leftCursor + lheader.getNom().length() + 1, painter );
                    compareWindow.getSurlignageDroite().addHighlight(rightCursor, rightCursor + rheader.getNom().length() + 1, painter );

                    if (this.precision.equals("UNPEUDIFFERENT") || this.precision.equals("DIFFERENT"))
                    {
                        diff_match_patch dmp = new diff_match_patch() ;
                        LinkedList<diff_match_patch.Diff> diff = dmp.diff_main( lheader.getValeur(), rheader.getValeur() );
                        dmp.diff_cleanupSemantic ( diff ) ;

                        Iterator diffIterator = diff.iterator() ;
                        diff_match_patch.Diff difference ;

                        // Value offset = header start + name + 1 for the ':' + 2 for the space.
                        // This adds one more character than the name-to-value gap assumed in
                        // compareCookies.
                        int leftCursorValue = leftCursor + lheader.getNom().length() + 1 + "; ".length();
                        int rightCursorValue = rightCursor + rheader.getNom().length() + 1 + "; ".length() ;

                        // Les valeurs des cookies sont comparées par compareCookies
                        if ( !lheader.getNom().equals("Cookie") )
                        {
                            while ( diffIterator.hasNext ( ) ) {
                                difference = (diff_match_patch.Diff) diffIterator.next ( ) ;

                                if ( difference.operation.equals ( diff_match_patch.Operation.DELETE ) ) // présent uniquement à gauche
                                {
                                    compareWindow.getSurlignageGauche ( ).addHighlight ( leftCursorValue, leftCursorValue + difference.text.length(), painter ) ;
                                    leftCursorValue += difference.text.length() ;
                                }
                                else if ( difference.operation.equals( diff_match_patch.Operation.INSERT ) )
                                {
                                    compareWindow.getSurlignageDroite ( ).addHighlight ( rightCursorValue, rightCursorValue + difference.text.length(), painter ) ;
                                    rightCursorValue += difference.text.length() ;

                                }
                                else if ( difference.operation.equals( diff_match_patch.Operation.EQUAL ) )
                                {
                                    // rien à faire, on laisse défiler les curseurs
                                    leftCursorValue += difference.text.length() ;
                                    rightCursorValue += difference.text.length();
                                }

                            }

                        }
                    }

                    // The + 1 covers the newline after each header line.
                    leftCursor += lheader.ToString().length() + 1;
                    rightCursor += rheader.ToString().length() + 1 ;
                    j++;
                    break;

                } else if (!gotACookieR && gotACookieL && lheader.getNom().equals("Cookie") && comparerNoms(lheader.getNom(), rheader.getNom()) > 0) { // La gestion des cookies
                    compareWindow.getSurlignageGauche ( ).addHighlight ( leftCursor, leftCursor + lheader.ToString().length() + "; ".length() , compareWindow.getSurligneur("MANQUANT") ) ;
                    leftCursor += lheader.ToString().length() + 1;
                    break;
                } else if (comparerNoms(lheader.getNom(), rheader.getNom()) <= 0 && !(gotACookieR && !gotACookieL && rheader.getNom().equals("Cookie") && comparerNoms(lheader.getNom(), rheader.getNom()) < 0)) { // Ce nom de lheaders n'a pas d'équivalent à droite
                    compareWindow.getSurlignageGauche ( ).addHighlight ( leftCursor, leftCursor + lheader.ToString().length() + "; ".length() , compareWindow.getSurligneur("MANQUANT") ) ;
                    leftCursor += lheader.ToString().length() + 1;
                    break;
                }

                else {
                    compareWindow.getSurlignageDroite().addHighlight (rightCursor, rightCursor + rheader.ToString().length() + "; ".length() , compareWindow.getSurligneur("MANQUANT"));
                    rightCursor += rheader.ToString().length() + 1 ;
                    // This was the last right header, so the current left header cannot match and
                    // is marked here. i still advances, and j ends equal to rheaders.size().
                    if (j == rheaders.size() - 1) {
                        compareWindow.getSurlignageGauche().addHighlight(leftCursor, leftCursor + lheader.ToString().length() + "; ".length(), compareWindow.getSurligneur("MANQUANT"));
                        leftCursor += lheaders.get(i).ToString().length() + "; ".length();
                    }

                }
            }
        }
        // Left headers left over after the right list is exhausted are all marked missing.
        if (i < lheaders.size()) { // on avait des headers en plus à la fin du left
            for (; i < lheaders.size(); i++) {
                compareWindow.getSurlignageGauche().addHighlight(leftCursor, leftCursor + lheaders.get(i).ToString().length() + 1, compareWindow.getSurligneur("MANQUANT"));
                System.out.println("##########");
                System.out.println(leftCursor);
                leftCursor += lheaders.get(i).ToString().length() + 1;
                System.out.println(leftCursor);
            }
        }

        if (j < rheaders.size()) { // on avait des headers en plus à la fin du right
            for (; j < rheaders.size(); j++) {
                compareWindow.getSurlignageDroite().addHighlight(rightCursor, rightCursor + rheaders.get(j).ToString().length() + 1, compareWindow.getSurligneur("MANQUANT"));
                rightCursor += rheaders.get(j).ToString().length() + 1;
            }
        }
    }

    public void compareAll(Requete req1, Requete req2) throws BadLocationException
    {
        /*
        On appelle les 2 fonctions de comparaison : headers puis body
         */

        this.compareHeaders(req1, req2);

        this.compareBodies(req1, req2);

    }


}

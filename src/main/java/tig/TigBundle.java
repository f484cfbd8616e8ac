package tig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

/*
Construit, à partir d'un Properties quelconque et d'un Locale cible, un nouveau Properties
dont les clés sont les racines des clés d'origine (la partie avant le premier '_').

L'ordre d'héritage pour une racine est le suivant :

 racine_langue_pays_variante
 racine_langue_pays
 racine_langue
 racine

La première clé de cette liste qui existe détermine la valeur associée à la racine.
 */
public class TigBundle implements GeneralConstants {
    // ---------
    // CONSTANTS
    // ---------
    private static final String SEP = "_";

    // --------
    // ATTRIBUT
    // --------
    private Properties _data;

    // ------------
    // CONSTRUCTORS
    // ------------
    /**
     A partir d'un Properties existant
     */
    public TigBundle(Properties P, Locale locale) {
        // The locale is not checked here: a null locale throws NullPointerException inside
        // fillData, and an empty language leaves children[2] null.
        fillData(P, locale);
    }

    /**
     A partir d'un fichier externe de chemin "filePath"
     */
    public TigBundle(String filePath, Locale locale) throws IOException {
        // The locale is checked before the file is opened, so a bad locale fails without touching
        // the file system.
        if ((locale == null) || (locale.getLanguage() == null) || (locale.getLanguage().equals("")))
            throw new IllegalArgumentException("Incorrect 'locale' parameter");

        Properties P = new Properties();
        try (FileInputStream in = new FileInputStream(new File(filePath))) {
            // Properties.load(InputStream) reads the file as ISO-8859-1, so other characters must
            // be written as unicode escapes.
            P.load(in);
        } catch (IOException e) {
            throw e;
        }
        fillData(P, locale);
    }

    // ------
    // PUBLIC
    // ------
    /* ------------------------------------------------------------
     Comme un getProperty() classique de données chargées depuis
     un fichier Properties.
    
     Retourne une chaine vide si le champ n'est pas trouvé.
     -------------------------------------------------------------*/
    public String getString(String key) {
        // A missing key and a key whose value is empty both give "".
        String s = _data.getProperty(key);
        if (s == null) return "";
        else
            return s;
    }

    /**
     * This returns the internal table itself, so changes made through it are seen by getString.
     */
    public Properties getData() {
        return _data;
    }

    // -------
    // PRIVATE
    // -------
    /* ----
     Remplit l'attribut _data.
     Pour chaque racine de la liste triée des clés, cherche les clés possibles
     dans l'ordre d'héritage. Par exemple, pour la racine toto et le locale fr_FR :

     toto_fr_FR
     toto_fr
     toto
     */
    private void fillData(Properties P, Locale locale) {
        // Each call builds a fresh table, so no key from an earlier fill survives.
        _data = new Properties();

        // Slot 0 is the most specific level (variant) and slot 3 the bare root. For fr_FR_WIN the
        // slots are "_fr_FR_WIN", "_fr_FR", "_fr", "".
        int nbLevel = 4;
        String[] children = new String[nbLevel];
        // The empty suffix lets the bare root key itself match as the last fallback.
        children[3] = "";

        // si un langage est spécifié alors la première génération possible n'est pas ""

        if (!locale.getLanguage().equals(""))
            children[2] = SEP + locale.getLanguage();

        // A country is added only on top of the language suffix. For fr_FR this gives "_fr_FR".
        if (!locale.getCountry().equals(""))
            children[1] = children[2] + SEP + locale.getCountry();

        if (!locale.getVariant().equals(""))
            children[0] = children[1] + SEP + locale.getVariant();

        // ----
        // Trie les mots-clés (l'ordre de Properties.keySet() n'est pas défini)

        Object[] keys = P.keySet().toArray();
        // Sorting makes the scan order independent of the hash order. The loop below treats each
        // run of consecutive keys with the same root as one group.
        Arrays.sort(keys);   // met en ordre alphabétique toutes les clés

        int length = keys.length;
        int index0 = 0;
        // Parcours de toutes les clés
        while (index0 < length) {
            // The root of the first key in the run names the whole group.
            String root = getRoot((String) keys[index0]);
            // Délimite les clés consécutives ayant la même racine
            int index1 = index0;
            while ((index1 < length) && (getRoot((String) keys[index1]).equals(root))) index1++;

            // Cherche les mots clés possibles (child) dans l'ordre d'héritage
            int l = index1 - index0;
            String[] names = new String[l];
            boolean isDone = false;
            // Levels are tried from most specific to least. isDone stops both loops at the first
            // key found, so that key's value wins.
            for (int level0 = 0; (level0 < nbLevel) && (isDone == false); level0++) {
                // A null slot means the locale has no such part, so that level is skipped.
                if (children[level0] != null) {
                    // Cherche une clé qui corresponde à ce niveau
                    for (int index2 = 0; (index2 < l) && (isDone == false); index2++) {
                        int test = index0 + index2;
                        if (((String) keys[test]).equals(root + children[level0])) {
                            // The value is stored under the root alone. A group with no key
                            // matching any level adds nothing: with only "toto_de" and locale fr,
                            // no "toto" entry appears.
                            _data.setProperty(root, P.getProperty((String) keys[test]));
                            isDone = true;
                        }
                    }
                }
            }
            // Carry on from the first key of the next root.
            index0 = index1;
        } // while index0
    }


    /*-----------------------------
     Retourne la chaine jusqu'au '_' exclus
    ------------------------------*/
    private static String getRoot(String key) {
        // Only the first '_' counts. "a_b_fr" has root "a", so a root never contains '_' and "a_b"
        // is looked up as root "a" with suffix "_b".
        int i = key.indexOf(SEP);
        if (i != -1) return key.substring(0, i);
        else return key;
    }


    //-------------------
    // MAIN (test methods)
    //-------------------

    public static void main(String[] args) {
        try {
            Locale locale = new Locale("fr", "FR");
            TigBundle res = new TigBundle("D:\\b_dvpt\\IF\\java\\tig\\test.lang", locale);
            Properties p = res.getData();
            p.list(System.out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
} //fin de classe

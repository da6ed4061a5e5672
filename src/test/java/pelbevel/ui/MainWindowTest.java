/*
 * Drives the real main window on the Swing event thread the way a user would. Helpers find
 * components by type or text, queue clicks, and poll conditions until the background load or a
 * dialog has caught up. Each test opens offline, with fdj.url on a closed port, or online against
 * ServeurFdj, and waits for the matching status text before acting. fermerLesFenetres disposes
 * every window and clears fdj.url afterwards. The last test runs a separate JVM to check that
 * closing the window ends the program.
 */
package pelbevel.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pelbevel.ServeurFdj;

/**
 * La fenetre principale telle que l'utilisateur s'en sert ; demande un affichage (Xvfb).
 */
class MainWindowTest {

    @AfterEach
    void fermerLesFenetres() throws Exception {
        // Windows are disposed on the event thread; the property is cleared here because offline
        // tests set it without a ServeurFdj that would clear it on close.
        edt(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
        System.clearProperty("fdj.url");
    }

    // ---------- outils ----------

    static <T> T edt(Callable<T> c) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        // invokeAndWait blocks until the callable has run on the event thread; anything it throws,
        // failed assertions included, resurfaces as an exception on the test thread.
        SwingUtilities.invokeAndWait(() -> {
            try { r.set(c.call()); } catch (Exception e) { throw new RuntimeException(e); }
        });
        return r.get();
    }

    static void attendre(Callable<Boolean> condition) throws Exception {
        // 200 polls 100 ms apart give a condition about 20 seconds, and each check runs on the
        // event thread.
        for (int i = 0; i < 200; i++) {
            if (edt(condition)) return;
            Thread.sleep(100);
        }
        fail("condition jamais remplie");
    }

    /**
     * Depth-first, root included, with each parent before its children and children in container
     * order; the tests rely on this order, e.g. to reach a ball by index.
     */
    static <T> List<T> trouver(Component c, Class<T> type) {
        List<T> trouves = new ArrayList<>();
        if (type.isInstance(c)) trouves.add(type.cast(c));
        if (c instanceof Container)
            for (Component enfant : ((Container) c).getComponents()) trouves.addAll(trouver(enfant, type));
        return trouves;
    }

    /** Textes des labels, boutons et onglets, espaces insecables ramenes a des espaces. */
    static String textes(Component racine) {
        StringBuilder sb = new StringBuilder();
        for (JLabel l : trouver(racine, JLabel.class)) sb.append(l.getText()).append('\n');
        for (AbstractButton b : trouver(racine, AbstractButton.class)) sb.append(b.getText()).append('\n');
        for (JTabbedPane t : trouver(racine, JTabbedPane.class))
            for (int i = 0; i < t.getTabCount(); i++) sb.append(t.getTitleAt(i)).append('\n');
        // Grouped amounts may contain a narrow or a regular no-break space, so both become plain
        // spaces and checks such as 14 000 000 EUR can match.
        return sb.toString().replace('\u202f', ' ').replace('\u00a0', ' ');
    }

    static AbstractButton bouton(Component racine, String texte) {
        for (AbstractButton b : trouver(racine, AbstractButton.class)) if (texte.equals(b.getText())) return b;
        throw new AssertionError("pas de bouton " + texte);
    }

    /** Clic sans attendre : un clic peut ouvrir une boite modale. */
    static void cliquer(AbstractButton b) {
        // Event-thread tasks run in order, so a later edt call sees the click's effect. If the
        // click opens a modal dialog, that dialog's nested event loop keeps running those calls,
        // which lets attendre find it.
        SwingUtilities.invokeLater(b::doClick);
    }

    static JDialog dialogue(String titre) {
        // Only a visible dialog with exactly this title counts; returning null lets attendre keep
        // polling.
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isVisible() && titre.equals(((JDialog) w).getTitle())) return (JDialog) w;
        return null;
    }

    static MainWindow ouvrir() throws Exception {
        return edt(() -> { MainWindow f = new MainWindow(); f.setVisible(true); return f; });
    }

    static int onglet(MainWindow f) {
        return trouver(f, JTabbedPane.class).get(0).getSelectedIndex();
    }

    static int lignes(MainWindow f) {
        return trouver(f, JTable.class).get(0).getRowCount();
    }

    /** Clique des boules : les 49 numeros viennent avant les 10 complementaires. */
    static void numeros(MainWindow f, int... numeros) throws Exception {
        List<NumeroButton> boules = edt(() -> trouver(f, NumeroButton.class));
        // Number n is ball n-1, because the 49 numbers come first in trouver's order.
        for (int n : numeros) cliquer(boules.get(n - 1));
    }

    static void complementaire(MainWindow f, int n) throws Exception {
        // Complementary n sits at index 48+n, so complementary 1 is index 49, the first ball after
        // the 49 numbers.
        cliquer(edt(() -> trouver(f, NumeroButton.class)).get(48 + n));
    }

    static MainWindow ouvrirHorsLigne() throws Exception {
        // The closed port is set before the window exists, so its load fails and the helper waits
        // for the offline status.
        ServeurFdj.horsLigne();
        MainWindow f = ouvrir();
        attendre(() -> textes(f).contains("[X] Hors ligne"));
        return f;
    }

    /** Ouvre la fenetre et attend la fin du chargement depuis le serveur des tests. */
    static MainWindow ouvrirEnLigne() throws Exception {
        // The caller must already have started ServeurFdj, since that is what points fdj.url at
        // the test server.
        MainWindow f = ouvrir();
        attendre(() -> textes(f).contains("[OK] Donnees FDJ reelles"));
        return f;
    }

    static void verifierGrilleAleatoire(MainWindow f) throws Exception {
        // Both clicks are queued and run in order, so the second checks the grid that the first
        // one filled.
        cliquer(edt(() -> bouton(f, "Grille aleatoire")));
        cliquer(edt(() -> bouton(f, "Verifier ma grille")));
    }

    // ---------- un test par job ----------

    @Test
    void demarrageOuvreLaFenetreEtLanceLeChargement() throws Exception {
        ServeurFdj.horsLigne();
        MainWindow.main(new String[0]);
        // Runs right after the window is built, before the load can report back.
        edt(() -> {
            // The last visible MainWindow frame is the one main just opened. Its progress bar must
            // still be showing while the load is running.
            MainWindow f = null;
            for (Frame fr : Frame.getFrames()) if (fr instanceof MainWindow && fr.isVisible()) f = (MainWindow) fr;
            assertEquals("Atelier Demo LOTO France (FDJ)", f.getTitle());
            String t = textes(f);
            for (String attendu : new String[] {"Jouer", "Resultats", "Historique", "Statistiques FDJ", "Probabilites",
                    "... Connexion FDJ...", "JACKPOT EN JEU", "Jouer comporte des risques"})
                assertTrue(t.contains(attendu), attendu);
            assertTrue(trouver(f, JProgressBar.class).get(0).isVisible());
            return null;
        });
    }

    @Test
    void chargementAfficheLesDonneesOfficielles() throws Exception {
        // The served data gives a next jackpot of 14 000 000 and a latest draw of 16/12/2026 among
        // three archive draws; the progress bar must be hidden once loading ends.
        try (ServeurFdj s = new ServeurFdj().donneesTypes()) {
            MainWindow f = ouvrirEnLigne();
            String t = edt(() -> textes(f));
            assertTrue(t.contains("14 000 000 EUR"), t);
            assertTrue(t.contains("Tirage du 16/12/2026"), t);
            assertTrue(t.contains("Historique (3)"), t);
            assertTrue(t.contains("[OK] 3 tirages officiels FDJ analyses"), t);
            assertFalse(edt(() -> trouver(f, JProgressBar.class).get(0).isVisible()));
        }
    }

    @Test
    void horsLigneAfficheLeModeSimulation() throws Exception {
        MainWindow f = ouvrirHorsLigne();
        String t = edt(() -> textes(f));
        assertTrue(t.contains("[!] Connexion FDJ impossible -- mode hors-ligne (simulation)"), t);
        assertTrue(t.contains("[!] Hors-ligne -- Mode simulation active"), t);
    }

    @Test
    void grilleChoisieAuClic() throws Exception {
        MainWindow f = ouvrirHorsLigne();
        GrillePanel grille = edt(() -> trouver(f, GrillePanel.class).get(0));
        AbstractButton verifier = edt(() -> bouton(f, "Verifier ma grille"));
        // Six numbers are clicked but only five are kept, so the sixth ball (number 6) stays
        // unselected. Complementary 4 replaces 3, at index 49+2, since only one complementary is
        // allowed.
        numeros(f, 1, 2, 3, 4, 5, 6);
        complementaire(f, 3);
        complementaire(f, 4);
        edt(() -> {
            assertEquals(5, grille.getNbNumerosSelectionnes());
            assertFalse(trouver(f, NumeroButton.class).get(5).isSelected(), "sixieme numero refuse");
            assertEquals(4, grille.getComplementaireSelectionne());
            assertFalse(trouver(f, NumeroButton.class).get(49 + 2).isSelected());
            assertTrue(verifier.isEnabled());
            return null;
        });
        // Clicking a selected ball deselects it. Number 1 leaves four numbers, and clicking
        // complementary 4 again leaves none, reported as 0.
        numeros(f, 1);
        complementaire(f, 4);
        edt(() -> {
            assertEquals(4, grille.getNbNumerosSelectionnes());
            assertEquals(0, grille.getComplementaireSelectionne());
            return null;
        });
    }

    @Test
    void grilleAleatoireRemplitLaGrille() throws Exception {
        MainWindow f = ouvrirHorsLigne();
        cliquer(edt(() -> bouton(f, "Grille aleatoire")));
        edt(() -> {
            List<NumeroButton> boules = trouver(f, NumeroButton.class);
            // A random fill selects five of the 49 number balls and one of the ten complementary
            // balls.
            assertEquals(5, boules.subList(0, 49).stream().filter(NumeroButton::isSelected).count());
            assertEquals(1, boules.subList(49, 59).stream().filter(NumeroButton::isSelected).count());
            assertTrue(trouver(f, GrillePanel.class).get(0).getGrille().isGrilleValide());
            assertTrue(bouton(f, "Verifier ma grille").isEnabled());
            return null;
        });
    }

    @Test
    void verificationContreLeTirageOfficiel() throws Exception {
        try (ServeurFdj s = new ServeurFdj().donneesTypes()) {
            MainWindow f = ouvrirEnLigne();
            verifierGrilleAleatoire(f);
            // The second tab is expected to open, showing the grid checked against official draw
            // #150.
            attendre(() -> onglet(f) == 1);
            String t = edt(() -> textes(f));
            assertTrue(t.contains("Tirage #150 du 16/12/2026"), t);
            assertTrue(t.contains("Numeros tires : 01 - 02 - 07 - 08 - 09  |  Comp: 03"), t);
            assertTrue(t.contains("[FDJ] Tirage officiel du 16/12/2026"), t);
        }
    }

    @Test
    void grilleGagnanteAuPremierRangFeliciteLeJoueur() throws Exception {
        try (ServeurFdj s = new ServeurFdj().donneesTypes()) {
            MainWindow f = ouvrirEnLigne();
            // These exactly match draw #150 (1 2 7 8 9, complementary 3), so the first rank is
            // expected. The test closes the congratulation dialog and then waits for the second
            // tab.
            numeros(f, 9, 8, 7, 2, 1);
            complementaire(f, 3);
            cliquer(edt(() -> bouton(f, "Verifier ma grille")));
            attendre(() -> dialogue("Vous avez gagne !") != null);
            edt(() -> { dialogue("Vous avez gagne !").dispose(); return null; });
            attendre(() -> onglet(f) == 1);
            String t = edt(() -> textes(f));
            assertTrue(t.contains("5 numero(s) trouve(s) -- complementaire trouve"), t);
            assertTrue(t.contains("GAIN >> 1er rang - 5 numéros + complémentaire"), t);
        }
    }

    @Test
    void grilleIncompleteAvertit() throws Exception {
        MainWindow f = ouvrirHorsLigne();
        numeros(f, 1, 2, 3, 4, 5);
        complementaire(f, 1);
        // Clicking 5 again leaves four numbers, so checking must warn, stay on the first tab and
        // add nothing to the history.
        numeros(f, 5);
        cliquer(edt(() -> bouton(f, "Verifier ma grille")));
        attendre(() -> dialogue("Grille incomplete") != null);
        edt(() -> { dialogue("Grille incomplete").dispose(); return null; });
        assertEquals(0, edt(() -> onglet(f)));
        assertEquals(0, edt(() -> lignes(f)));
    }

    @Test
    void reinitialiserEffaceLaGrilleEtLeResultat() throws Exception {
        MainWindow f = ouvrirHorsLigne();
        verifierGrilleAleatoire(f);
        attendre(() -> onglet(f) == 1);
        // A reset after a check returns to the first tab, clears every ball, disables checking and
        // puts the result panel back to its empty text.
        cliquer(edt(() -> bouton(f, "Reinitialiser")));
        edt(() -> {
            assertEquals(0, onglet(f));
            assertEquals(0, trouver(f, NumeroButton.class).stream().filter(NumeroButton::isSelected).count());
            assertFalse(bouton(f, "Verifier ma grille").isEnabled());
            assertTrue(textes(f).contains("Aucune grille verifiee"));
            assertFalse(textes(f).contains("Votre grille"));
            return null;
        });
    }

    @Test
    void historiqueAjouteChaqueTirageSimule() throws Exception {
        MainWindow f = ouvrirHorsLigne();
        // This label is captured while the table is empty, so its visibility can be checked after
        // two simulated draws fill the table.
        JLabel aucun = edt(() -> trouver(f, JLabel.class).stream()
            .filter(l -> "Aucun tirage effectue".equals(l.getText())).findFirst().get());
        assertEquals(0, edt(() -> lignes(f)));
        for (int n = 1; n <= 2; n++) {
            verifierGrilleAleatoire(f);
            final int attendu = n;
            attendre(() -> lignes(f) == attendu);
        }
        edt(() -> {
            JTable table = trouver(f, JTable.class).get(0);
            // Column 0 of the first row must exceed that of the second row: the newest draw is on
            // top.
            assertTrue((Long) table.getValueAt(0, 0) > (Long) table.getValueAt(1, 0), "plus recent en tete");
            assertFalse(aucun.isVisible());
            assertTrue(textes(f).contains("[SIM] Tirage simule"));
            return null;
        });
    }

    @Test
    void statistiquesColorentLesPlusEtMoinsFrequents() throws Exception {
        try (ServeurFdj s = new ServeurFdj().donneesTypes()) {
            MainWindow f = ouvrir();
            attendre(() -> textes(f).contains("[OK] 3 tirages officiels FDJ analyses"));
            edt(() -> {
                List<JLabel> labels = trouver(trouver(f, StatistiquesPanel.class).get(0), JLabel.class);
                List<String> textes = labels.stream().map(JLabel::getText).toList();
                // In the three served draws, number 1 appears every time while 20 and 49 never
                // appear. The test expects 01 in green with a count of 3 beside it, 49 in red, and
                // 20 in the plain colour.
                int un = textes.indexOf("01"), vingt = textes.indexOf("20"), quarante9 = textes.indexOf("49");
                assertEquals("3", textes.get(un + 1));
                assertEquals(new Color(0, 120, 0), labels.get(un).getForeground());
                assertEquals(new Color(180, 50, 50), labels.get(quarante9).getForeground());
                assertEquals(new Color(30, 30, 80), labels.get(vingt).getForeground());
                assertTrue(textes.contains("1x"));
                // Selecting the fourth tab and validating lays it out, so the 1x label can be
                // checked for being shown at its full height.
                trouver(f, JTabbedPane.class).get(0).setSelectedIndex(3);
                f.validate();
                JLabel uneFois = labels.get(textes.indexOf("1x"));
                assertEquals(uneFois.getHeight(), uneFois.getVisibleRect().height, "frequence Chance coupee");
                return null;
            });
        }
    }

    @Test
    void probabilitesListentLesNeufRangs() throws Exception {
        MainWindow f = ouvrirHorsLigne();
        String t = edt(() -> textes(f));
        // Expects nine lines such as 1er or 2eme, one per rank, plus the first-rank odds of 1 / 19
        // 068 840, the jackpot threshold and a 4,20 EUR gain.
        assertEquals(9, t.lines().filter(l -> l.matches("\\d(er|eme)")).count());
        assertTrue(t.contains("1 / 19 068 840") && t.contains("Jackpot (>= 2 MEUR)") && t.contains("4,20 EUR"), t);
    }

    /** Programme lance a part : ouvre la fenetre puis la ferme comme l'utilisateur. */
    public static class Fermeture {
        /**
         * Opens the window, sends WINDOW_CLOSING to every frame, then sleeps 20 seconds and exits
         * with 3; only a close that ends the JVM first gives exit code 0.
         */
        public static void main(String[] args) throws Exception {
            MainWindow.main(args);
            SwingUtilities.invokeAndWait(() -> {
                for (Frame fr : Frame.getFrames()) fr.dispatchEvent(new WindowEvent(fr, WindowEvent.WINDOW_CLOSING));
            });
            Thread.sleep(20000);
            System.exit(3);
        }
    }

    @Test
    void fermerLaFenetreArreteLeProgramme() throws Exception {
        // Runs the same Java and classpath in a child process, offline through the closed port; it
        // must end within 40 seconds with exit code 0.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "-Dfdj.url=http://127.0.0.1:1", Fermeture.class.getName())
            .inheritIO().start();
        assertTrue(p.waitFor(40, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }
}

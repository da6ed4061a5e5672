/*
 * Builds and runs the main Swing window of a lottery simulator: a gradient header with jackpot and
 * connection status, five tabs (play, results, history, statistics, probabilities) and a footer.
 * On construction it asks LotoService to load real draw data in the background, and passes it
 * success and error callbacks that refresh the jackpot, history, statistics and status labels.
 * Checking a grid goes through a Swing Timer of about one second, after which the grid is compared
 * to the draw the service returns and the panels, jackpot and status line are updated. All of this
 * works through one shared service and the panel, label and button fields, which initUI must
 * create before any callback or action touches them.
 */
package pelbevel.ui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import pelbevel.model.Grille;
import pelbevel.model.Resultat;
import pelbevel.model.Tirage;
import pelbevel.model.TirageReel;
import pelbevel.service.LotoService;

/**
 * Fenetre principale du simulateur Loto France avec donnees FDJ officielles.
 */
public class MainWindow extends JFrame {

    /**
     * The one service instance behind draws, history, frequencies, jackpot and grid checks. It is
     * created in the constructor before initUI, so every listener built there can reach it.
     */
    private LotoService lotoService;

    // Panneaux
    private GrillePanel grillePanel;
    private ResultatPanel resultatPanel;
    private HistoriquePanel historiquePanel;
    private StatistiquesPanel statistiquesPanel;
    /**
     * labelJackpot and labelConnexion are reassigned when creerHeader runs a second time in
     * initUI, so they point at the labels of the header that stays on screen.
     */
    private JLabel labelJackpot;
    private JLabel labelStatut;
    private JLabel labelConnexion;
    /**
     * btnTirage is disabled when it is built, and again at the start of each check. It is enabled
     * by the grid-complete callback and by genererGrilleAuto.
     */
    private JButton btnTirage;
    private JButton btnAuto;
    private JButton btnReinit;
    /**
     * Tab indices follow insertion order in initUI: 0 play, 1 results, 2 history, 3 statistics, 4
     * probabilities. Other methods select or retitle tabs by these numbers.
     */
    private JTabbedPane tabbedPane;
    private JProgressBar progressBar;

    /**
     * Shared palette for the header, buttons, progress bar, probability table and status colours.
     */
    private static final Color BLEU_FDJ = new Color(0, 84, 166);
    private static final Color ROUGE_FDJ = new Color(210, 35, 42);
    private static final Color OR_FDJ = new Color(255, 200, 0);
    private static final Color VERT_OK = new Color(34, 160, 34);
    private static final Color ORANGE = new Color(220, 120, 0);

    public MainWindow() {
        // Order matters: initUI creates labelJackpot, progressBar and statistiquesPanel, which
        // updateJackpot and the loading start then write into. Before initUI these fields are
        // still null.
        this.lotoService = new LotoService();
        initUI();
        updateJackpot();
        // Lancer le chargement des donnees FDJ en arriere-plan
        demarrerChargementDonnees();
    }

    /**
     * Demarre le chargement asynchrone des donnees officielles FDJ.
     */
    private void demarrerChargementDonnees() {
        // Shows the pending state before the request starts, so the user sees the connecting text
        // and moving bar while the data loads.
        setStatutConnexion("connecting");
        progressBar.setVisible(true);
        statistiquesPanel.afficherChargement();

        // Success callback: it hides the bar, then refreshes the jackpot, status, history and
        // statistics from the loaded data. Each call of this method passes a new success and error
        // callback to the service.
        lotoService.addOnDataLoaded(new Runnable() {
            public void run() {
                // Mise à jour UI : donnees reelles
                progressBar.setVisible(false);
                updateJackpot();
                setStatutConnexion("ok");

                // Recharger l'historique avec les donnees reelles
                historiquePanel.chargerHistorique(lotoService.getHistorique());

                // The draw count shown in the statistics comes from getHistoriqueReel, not from
                // the getHistorique list shown in the history tab.
                int nbTirages = lotoService.getHistoriqueReel().size();
                statistiquesPanel.afficherStatistiques(
                        lotoService.getFrequencesNumeros(),
                        lotoService.getFrequencesChance(),
                        nbTirages
                );

                TirageReel dernier = lotoService.getDernierTirageReel();
                // The green status text is set only when a last real draw exists. Otherwise
                // labelStatut keeps whatever text it had.
                if (dernier != null) {
                    labelStatut.setText("[FDJ] Donnees reelles chargees -- Tirage du " + dernier.getDateCourte());
                    labelStatut.setForeground(VERT_OK);
                }

                // Index 2 is the history tab; its title carries the current history size, so 12
                // entries give a title containing "Historique (12)".
                tabbedPane.setTitleAt(2, "  [ Historique (" + lotoService.getHistorique().size() + ")  ");
            }
        });

        // Error callback: it hides the bar, marks the connection as offline and tells both the
        // statistics tab and the status line that simulation mode is active.
        lotoService.addOnDataError(new Runnable() {
            public void run() {
                progressBar.setVisible(false);
                setStatutConnexion("error");
                statistiquesPanel.afficherErreur("Connexion FDJ impossible -- mode hors-ligne (simulation)");
                labelStatut.setText("[!] Hors-ligne -- Mode simulation active");
                labelStatut.setForeground(new Color(180, 80, 0));
            }
        });

        // Loading is started only after both callbacks are handed to the service.
        lotoService.chargerDonneesReelles();
    }

    private void setStatutConnexion(String etat) {
        // Only the three literal states used in this class change the label; any other string
        // leaves it untouched. A null argument would throw NullPointerException from the string
        // switch.
        switch (etat) {
            case "connecting":
                labelConnexion.setText("... Connexion FDJ...");
                labelConnexion.setForeground(new Color(200, 160, 0));
                break;
            case "ok":
                labelConnexion.setText("[OK] Donnees FDJ reelles");
                labelConnexion.setForeground(new Color(0, 180, 0));
                break;
            case "error":
                labelConnexion.setText("[X] Hors ligne");
                labelConnexion.setForeground(new Color(200, 60, 60));
                break;
        }
    }

    // ========== CONSTRUCTION UI ==========
    private void initUI() {
        setTitle("Atelier Demo LOTO France (FDJ)");
        // Closing is routed through the listener below, so the service is shut down before
        // System.exit ends the JVM.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                lotoService.shutdown();
                System.exit(0);
            }
        });
        setMinimumSize(new Dimension(950, 780));
        setPreferredSize(new Dimension(1100, 860));
        setIconImage(creerIconeApp());

        // Background panel that fills its whole area with a vertical gradient, light blue at the
        // top and slightly darker at the bottom, instead of calling super.
        JPanel mainPanel = new JPanel(new BorderLayout(0, 0)) {
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                GradientPaint gp = new GradientPaint(0, 0, new Color(240, 245, 255), 0, getHeight(), new Color(225, 235, 252));
                g2.setPaint(gp);
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        mainPanel.setOpaque(false);

        // Header
        mainPanel.add(creerHeader(), BorderLayout.NORTH);

        // Barre de progression (masquee une fois charge)
        progressBar = new JProgressBar();
        // A 4-pixel indeterminate bar, hidden until a load starts. A preferred width of 0 is
        // ignored because BorderLayout stretches it to the panel width.
        progressBar.setIndeterminate(true);
        progressBar.setPreferredSize(new Dimension(0, 4));
        progressBar.setForeground(OR_FDJ);
        progressBar.setBackground(BLEU_FDJ);
        progressBar.setBorderPainted(false);
        progressBar.setVisible(false);
        // The bar sits in CENTER only for now; it is moved into the header zone below.
        mainPanel.add(progressBar, BorderLayout.CENTER);

        // Onglets
        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.setFont(new Font("Arial", Font.BOLD, 13));
        tabbedPane.setBorder(new EmptyBorder(2, 8, 5, 8));

        // The play tab is built first, at index 0. creerOngletJeu also creates labelStatut and
        // btnTirage, which the loading callbacks and actions write into.
        JPanel jeuTab = creerOngletJeu();
        tabbedPane.addTab("  Jouer  ", jeuTab);

        resultatPanel = new ResultatPanel();
        // The results panel is wrapped in a non-opaque BorderLayout panel so it fills the tab.
        tabbedPane.addTab("  Resultats  ", envelopperPanel(resultatPanel));

        historiquePanel = new HistoriquePanel();
        tabbedPane.addTab("  Historique  ", historiquePanel);

        statistiquesPanel = new StatistiquesPanel();
        tabbedPane.addTab("  Statistiques FDJ  ", statistiquesPanel);

        JPanel probaTab = creerOngletProbas();
        tabbedPane.addTab("  Probabilites  ", probaTab);

        // Zone centrale : onglets
        JPanel centrePanel = new JPanel(new BorderLayout());
        centrePanel.setOpaque(false);
        centrePanel.add(tabbedPane, BorderLayout.CENTER);

        // Retirer la progressBar du centre au profit des onglets
        mainPanel.remove(progressBar);
        mainPanel.add(centrePanel, BorderLayout.CENTER);

        // S'assurer que la progressBar est dans le header
        JPanel headerZone = new JPanel(new BorderLayout());
        headerZone.setOpaque(false);
        // creerHeader runs again here, creating new labelConnexion and labelJackpot and storing
        // them in the fields. The labels of the first header leave the window with it.
        headerZone.add(creerHeader(), BorderLayout.NORTH);
        headerZone.add(progressBar, BorderLayout.SOUTH);
        // remplacer le premier header
        mainPanel.remove(mainPanel.getComponent(0));
        mainPanel.add(headerZone, BorderLayout.NORTH);

        mainPanel.add(creerFooter(), BorderLayout.SOUTH);

        add(mainPanel);
        // pack sizes the frame from its 1100x860 preferred size, within the 950x780 minimum;
        // setLocationRelativeTo(null) centres it on screen.
        pack();
        setLocationRelativeTo(null);
    }

    private JPanel creerHeader() {
        JPanel header = new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                // Draws on a copy of the Graphics, disposed at the end, so the gradient paint does
                // not leak into the children painted afterwards. The gradient runs left to right,
                // from the main blue to a darker blue.
                Graphics2D g2 = (Graphics2D) g.create();
                GradientPaint gp = new GradientPaint(0, 0, BLEU_FDJ, getWidth(), 0, new Color(0, 50, 130));
                g2.setPaint(gp);
                g2.fillRect(0, 0, getWidth(), getHeight());
                g2.dispose();
            }
        };
        // Fixed height of 95 pixels; the width of 0 is ignored because the NORTH slot stretches to
        // full width.
        header.setPreferredSize(new Dimension(0, 95));
        header.setOpaque(false);
        header.setBorder(new EmptyBorder(10, 20, 10, 20));

        // Logo
        JPanel logoPanel = new JPanel(new GridLayout(2, 1));
        logoPanel.setOpaque(false);
        JLabel labelLoto = new JLabel("LOTO");
        labelLoto.setFont(new Font("Arial Black", Font.BOLD, 38));
        labelLoto.setForeground(OR_FDJ);
        JLabel labelFdj = new JLabel("Francaise Des Jeux -- Donnees Officielles");
        labelFdj.setFont(new Font("Arial", Font.PLAIN, 12));
        labelFdj.setForeground(new Color(200, 215, 240));
        logoPanel.add(labelLoto);
        logoPanel.add(labelFdj);
        header.add(logoPanel, BorderLayout.WEST);

        // Statut connexion au milieu
        labelConnexion = new JLabel("", SwingConstants.CENTER);
        labelConnexion.setFont(new Font("Arial", Font.BOLD, 12));
        header.add(labelConnexion, BorderLayout.CENTER);

        // Jackpot
        JPanel jackpotPanel = new JPanel(new GridLayout(2, 1));
        jackpotPanel.setOpaque(false);
        JLabel jackpotTitre = new JLabel("JACKPOT EN JEU", SwingConstants.RIGHT);
        jackpotTitre.setFont(new Font("Arial", Font.PLAIN, 11));
        jackpotTitre.setForeground(new Color(200, 215, 240));
        // Left empty here; updateJackpot fills it with the formatted amount.
        labelJackpot = new JLabel("", SwingConstants.RIGHT);
        labelJackpot.setFont(new Font("Arial Black", Font.BOLD, 28));
        labelJackpot.setForeground(OR_FDJ);
        jackpotPanel.add(jackpotTitre);
        jackpotPanel.add(labelJackpot);
        header.add(jackpotPanel, BorderLayout.EAST);

        return header;
    }

    private JPanel creerOngletJeu() {
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setOpaque(false);
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));

        grillePanel = new GrillePanel();
        // The callback enables the check button and shows a green prompt on the status line.
        grillePanel.setOnGrilleComplete(new Runnable() {
            public void run() {
                btnTirage.setEnabled(true);
                labelStatut.setText("[OK] Grille complete -- Cliquez sur Verifier !");
                labelStatut.setForeground(VERT_OK);
            }
        });

        JPanel wrapGrille = new JPanel(new BorderLayout());
        wrapGrille.setOpaque(false);
        wrapGrille.setBorder(BorderFactory.createCompoundBorder(
                new LineBorder(new Color(180, 200, 230), 1, true),
                new EmptyBorder(10, 10, 10, 10)
        ));
        wrapGrille.add(grillePanel, BorderLayout.CENTER);
        panel.add(wrapGrille, BorderLayout.CENTER);

        JPanel actionsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 12, 8));
        actionsPanel.setOpaque(false);

        btnTirage = creerBouton("Verifier ma grille", BLEU_FDJ, Color.WHITE);
        // Disabled at start, because no grid has been chosen yet.
        btnTirage.setEnabled(false);
        btnTirage.setToolTipText("Compare votre grille au dernier tirage officiel FDJ");
        btnTirage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                verifierGrille();
            }
        });

        btnAuto = creerBouton("Grille aleatoire", new Color(80, 140, 40), Color.WHITE);
        btnAuto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                genererGrilleAuto();
            }
        });

        btnReinit = creerBouton("Reinitialiser", ORANGE, Color.WHITE);
        btnReinit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reinitialiser();
            }
        });

        JButton btnActualiser = creerBouton("Actualiser FDJ", new Color(0, 120, 100), Color.WHITE);
        btnActualiser.setToolTipText("Recharger les donnees officielles FDJ");
        btnActualiser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Ignores the click while a load is still running, so a second load is not started
                // on top of it.
                if (!lotoService.isChargementEnCours()) {
                    demarrerChargementDonnees();
                }
            }
        });

        actionsPanel.add(btnAuto);
        actionsPanel.add(btnTirage);
        actionsPanel.add(btnReinit);
        actionsPanel.add(btnActualiser);
        panel.add(actionsPanel, BorderLayout.NORTH);

        // labelStatut is created here, so any callback or action that writes it needs
        // creerOngletJeu to have run first.
        labelStatut = new JLabel("Selectionnez 5 numeros + 1 complementaire, puis verifiez contre le tirage officiel", SwingConstants.CENTER);
        labelStatut.setFont(new Font("Arial", Font.ITALIC, 12));
        labelStatut.setForeground(new Color(100, 100, 130));
        labelStatut.setBorder(new EmptyBorder(5, 0, 5, 0));
        panel.add(labelStatut, BorderLayout.SOUTH);

        return panel;
    }

    private JPanel creerOngletProbas() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        panel.setBorder(new EmptyBorder(15, 20, 15, 20));
        // One GridBagConstraints object is reused for every cell. GridBagLayout copies the
        // constraints at each add, so only the values set just before each add count.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(3, 6, 3, 6);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 4;

        JLabel titre = new JLabel("Probabilites et Gains officiels -- Loto France FDJ", SwingConstants.CENTER);
        titre.setFont(new Font("Arial", Font.BOLD, 15));
        titre.setForeground(BLEU_FDJ);
        titre.setBorder(new EmptyBorder(0, 0, 12, 0));
        panel.add(titre, gbc);

        // Fixed table text: the header and the nine rank rows below are shown exactly as written.
        String[] headers = {"Rang", "Condition", "Probabilite", "Gain indicatif"};
        String[][] data = {
                {"1er", "5 numeros + numero Chance", "1 / 19 068 840", "Jackpot (>= 2 MEUR)"},
                {"2eme", "5 numeros", "1 / 1 906 884", "~5% du Jackpot"},
                {"3eme", "4 numeros + numero Chance", "1 / 159 960", "~0,2% du Jackpot"},
                {"4eme", "4 numeros", "1 / 15 996", "1 000 EUR"},
                {"5eme", "3 numeros + numero Chance", "1 / 1 333", "50 EUR"},
                {"6eme", "3 numeros", "1 / 133", "15 EUR"},
                {"7eme", "2 numeros + numero Chance", "1 / 62", "10 EUR"},
                {"8eme", "2 numeros", "1 / 6,2", "4,20 EUR"},
                {"9eme", "1 numero + numero Chance", "1 / 11,9", "3,00 EUR"},
        };

        // The header row goes at gridy 1, one column per cell, under the title that spans four
        // columns at gridy 0.
        for (int col = 0; col < headers.length; col++) {
            gbc.gridx = col; gbc.gridy = 1; gbc.gridwidth = 1;
            JLabel h = new JLabel(headers[col], SwingConstants.CENTER);
            h.setFont(new Font("Arial", Font.BOLD, 12));
            h.setForeground(Color.WHITE);
            h.setOpaque(true);
            h.setBackground(BLEU_FDJ);
            h.setBorder(BorderFactory.createCompoundBorder(new LineBorder(BLEU_FDJ.darker()), new EmptyBorder(6, 10, 6, 10)));
            panel.add(h, gbc);
        }

        for (int row = 0; row < data.length; row++) {
            // Rows alternate background: even rows such as row 0 are white, odd rows such as row 1
            // are pale blue.
            Color bg = row % 2 == 0 ? Color.WHITE : new Color(240, 245, 255);
            for (int col = 0; col < data[row].length; col++) {
                // Data starts at gridy 2 because the title and headers take rows 0 and 1, so the
                // last data row (index 8) lands on gridy 10.
                gbc.gridx = col; gbc.gridy = row + 2; gbc.gridwidth = 1;
                JLabel cell = new JLabel(data[row][col], SwingConstants.CENTER);
                // Column 1 gets Arial and the others Monospaced, but columns 0 and 3 are
                // overridden just below, so only column 2 keeps Monospaced.
                cell.setFont(new Font(col == 1 ? "Arial" : "Monospaced", Font.PLAIN, 12));
                cell.setOpaque(true);
                cell.setBackground(bg);
                cell.setBorder(BorderFactory.createCompoundBorder(new LineBorder(new Color(200, 210, 230)), new EmptyBorder(5, 10, 5, 10)));
                if (col == 0) { cell.setFont(new Font("Arial", Font.BOLD, 12)); cell.setForeground(ROUGE_FDJ); }
                if (col == 3) { cell.setFont(new Font("Arial", Font.BOLD, 12)); cell.setForeground(VERT_OK); }
                panel.add(cell, gbc);
            }
        }

        // The note goes under the last row: 9 data rows + 2 gives gridy 11. It spans all four
        // columns with a larger top inset.
        gbc.gridx = 0; gbc.gridy = data.length + 2; gbc.gridwidth = 4; gbc.insets = new Insets(12, 6, 3, 6);
        JLabel note = new JLabel(
                "<html><center><i>Prix d'une grille simple : 2,20 EUR. " +
                "Tirages : lundi, mercredi et samedi a 20h25. " +
                "Source : reglement officiel FDJ.fr -- Les gains des 3 premiers rangs sont mutualises.</i></center></html>",
                SwingConstants.CENTER);
        note.setFont(new Font("Arial", Font.ITALIC, 11));
        note.setForeground(new Color(100, 100, 130));
        panel.add(note, gbc);

        // The scroll pane keeps the table reachable when the tab is small. The pane and its
        // viewport are non-opaque so the window gradient shows through.
        JScrollPane scroll = new JScrollPane(panel);
        scroll.setOpaque(false);
        scroll.getViewport().setOpaque(false);
        scroll.setBorder(null);
        JPanel w = new JPanel(new BorderLayout());
        w.setOpaque(false);
        w.add(scroll);
        return w;
    }

    private JPanel creerFooter() {
        JPanel footer = new JPanel(new BorderLayout(5, 0));
        footer.setOpaque(false);
        footer.setBorder(new EmptyBorder(2, 10, 5, 10));
        JLabel mention = new JLabel(
                "[!]  Simulateur educatif -- Les donnees sont issues de sources publiques FDJ -- Jouer comporte des risques",
                SwingConstants.CENTER);
        mention.setFont(new Font("Arial", Font.PLAIN, 10));
        mention.setForeground(new Color(150, 100, 100));
        footer.add(mention, BorderLayout.CENTER);
        return footer;
    }

    // ========== ACTIONS ==========

    private void verifierGrille() {
        // Declared final so the timer listener below can capture it.
        final Grille grilleJouee = grillePanel.getGrille();
        // A null or invalid grid stops here with a warning dialog; nothing else changes.
        if (grilleJouee == null || !grilleJouee.isGrilleValide()) {
            JOptionPane.showMessageDialog(this,
                    "Veuillez selectionner 5 numeros et 1 numero Chance.",
                    "Grille incomplete", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Disabled during the delay so another click cannot start a second timer.
        btnTirage.setEnabled(false);
        // modeReel only chooses the waiting text. Whether the draw is real is decided again after
        // the timer, from the draw object itself.
        boolean modeReel = lotoService.isDonneesReellesDisponibles();
        if (modeReel) {
            labelStatut.setText("[FDJ] Verification en cours...");
        } else {
            labelStatut.setText("Tirage simule en cours...");
        }
        labelStatut.setForeground(new Color(180, 120, 0));

        // The timer is created without a listener, which is then added and refers to timer itself.
        // It ticks every 500 ms on the event dispatch thread. count reaches 2 on the second tick,
        // so the result appears about one second after the click, and stop() prevents further
        // ticks.
        Timer timer = new Timer(500, null);
        timer.addActionListener(new ActionListener() {
            int count = 0;
            public void actionPerformed(ActionEvent e) {
                count++;
                if (count >= 2) {
                    timer.stop();
                    // The draw is fetched when the timer ends, not at the click.
                    Tirage tirage = lotoService.getDernierTirageOuSimuler();
                    Resultat resultat = lotoService.verifierGrille(grilleJouee, tirage);
                    grillePanel.afficherResultat(
                            tirage.getGrilleTiree().getNumeros(),
                            tirage.getGrilleTiree().getComplementaire()
                    );
                    resultatPanel.afficherResultat(resultat);
                    // History and jackpot are reloaded after the check, so the tab and header show
                    // any change the check made in the service.
                    historiquePanel.chargerHistorique(lotoService.getHistorique());
                    updateJackpot();

                    // A draw is labelled official only when it is a TirageReel whose
                    // isDonneeReelle is true; every other draw is labelled simulated.
                    String source = (tirage instanceof TirageReel && ((TirageReel) tirage).isDonneeReelle())
                            ? "[FDJ] Tirage officiel du " + ((TirageReel) tirage).getDateCourte()
                            : "[SIM] Tirage simule";

                    if (resultat.estGagnant()) {
                        labelStatut.setText(String.format("GAIN >> %s -- %.2f EUR [%s]",
                                resultat.getRang().getDescription(),
                                resultat.getGain(), source));
                        labelStatut.setForeground(VERT_OK);
                        // The dialog appears only for gains of 1000 EUR or more; a 15 EUR gain
                        // updates only the status line. %,.2f adds grouping separators from the
                        // default locale.
                        if (resultat.getGain() >= 1000) {
                            JOptionPane.showMessageDialog(MainWindow.this,
                                    String.format(">>> FELICITATIONS !\n\n%s\nGain : %,.2f EUR\n\n%s", resultat.getRang().getDescription(), resultat.getGain(), source),
                                    "Vous avez gagne !",
                                    JOptionPane.INFORMATION_MESSAGE);
                        }
                    } else {
                        labelStatut.setText(String.format("Pas de gain cette fois. [%s]", source));
                        labelStatut.setForeground(new Color(180, 60, 60));
                    }
                    // Index 1 is the results tab, shown once the result is filled in.
                    tabbedPane.setSelectedIndex(1);
                }
            }
        });
        timer.start();
    }

    private void genererGrilleAuto() {
        // The generated grid is shown and checking is enabled directly, without going through the
        // grid-complete callback.
        Grille g = lotoService.genererGrilleAleatoire();
        grillePanel.afficherGrille(g);
        btnTirage.setEnabled(true);
        labelStatut.setText("[OK] Grille generee -- Prete a verifier !");
        labelStatut.setForeground(new Color(0, 100, 150));
    }

    private void reinitialiser() {
        // Clears the grid and the result panel but not the history or statistics, then returns to
        // the play tab.
        grillePanel.reinitialiser();
        resultatPanel.reinitialiser();
        btnTirage.setEnabled(false);
        labelStatut.setText("Selectionnez 5 numeros + 1 numero Chance, puis verifiez contre le tirage officiel");
        labelStatut.setForeground(new Color(100, 100, 130));
        tabbedPane.setSelectedIndex(0);
    }

    private void updateJackpot() {
        // The cast to long drops the fractional part before formatting, and Locale.FRANCE adds
        // French digit grouping. For example, 2500000.9 is shown as 2 500 000 followed by " EUR".
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.FRANCE);
        labelJackpot.setText(nf.format((long) lotoService.getJackpotCourant()) + " EUR");
    }

    private JButton creerBouton(final String texte, final Color fond, Color textColor) {
        // Paints its own rounded background, then lets super draw the text on top; content-area
        // fill and border painting are turned off below.
        JButton btn = new JButton(texte) {
            @Override
            protected void paintComponent(Graphics g) {
                // The copy is disposed before super.paintComponent, so the antialiasing hint and
                // stroke do not carry over to the text painting.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                if (isEnabled()) {
                    // When enabled, a vertical gradient runs from a brighter to a darker shade of
                    // fond; when disabled, the button is flat grey with a grey outline.
                    GradientPaint gp = new GradientPaint(0, 0, fond.brighter(), 0, getHeight(), fond.darker());
                    g2.setPaint(gp);
                } else {
                    g2.setColor(new Color(180, 180, 190));
                }
                g2.fillRoundRect(0, 0, getWidth(), getHeight(), 12, 12);
                g2.setColor(isEnabled() ? fond.darker() : Color.GRAY);
                g2.setStroke(new BasicStroke(1.5f));
                // The outline is drawn one pixel smaller than the fill so its right and bottom
                // edges stay inside the component.
                g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
                g2.dispose();
                super.paintComponent(g);
            }
        };
        btn.setFont(new Font("Arial", Font.BOLD, 12));
        btn.setForeground(textColor);
        btn.setContentAreaFilled(false);
        btn.setBorderPainted(false);
        btn.setFocusPainted(false);
        btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Every button built here gets the same 190x40 preferred size.
        btn.setPreferredSize(new Dimension(190, 40));
        btn.setOpaque(false);
        return btn;
    }

    private JPanel envelopperPanel(JPanel p) {
        // A non-opaque wrapper so the wrapped panel fills its tab and the window gradient shows
        // around it.
        JPanel w = new JPanel(new BorderLayout());
        w.setOpaque(false);
        w.add(p);
        return w;
    }

    private Image creerIconeApp() {
        // ARGB keeps the corners outside the circle transparent.
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = img.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(BLEU_FDJ);
        g2.fillOval(0, 0, 32, 32);
        g2.setColor(OR_FDJ);
        g2.setFont(new Font("Arial Black", Font.BOLD, 18));
        FontMetrics fm = g2.getFontMetrics();
        String t = "L";
        // Centres the letter: x = (32 - width) / 2, and the baseline y = (32 + ascent - descent) /
        // 2 puts the glyph's middle at the centre. With an ascent of 20 and a descent of 4, y =
        // 24.
        g2.drawString(t, (32 - fm.stringWidth(t)) / 2, (32 + fm.getAscent() - fm.getDescent()) / 2);
        g2.dispose();
        return img;
    }

    public static void main(String[] args) {
        // Set before any AWT component exists; on Windows this property turns off DirectDraw in
        // Java2D.
        System.setProperty("sun.java2d.noddraw", "true");
        try {
            // Uses the system look and feel; any failure is ignored and the default look and feel
            // stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ignored) {}
        // The window is built and shown on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MainWindow w = new MainWindow();
                w.setVisible(true);
            }
        });
    }
}

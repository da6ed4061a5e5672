/*
 * Shows the outcome of one checked grid as six centred lines in a white, bordered box under a
 * fixed title. The lines are the played grid, the reference draw's number and date, the drawn
 * numbers, the match count, the rank and the gain. The constructor builds the labels and puts them
 * straight into the empty state. After that, afficherResultat fills them from a Resultat and
 * reinitialiser blanks them again, and either may be called any number of times in either order.
 */
package pelbevel.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import pelbevel.model.Resultat;
import pelbevel.model.Tirage;

/**
 * Resultat de la derniere grille verifiee : grille jouee, tirage de reference, rang et gain.
 */
public class ResultatPanel extends JPanel {

    /**
     * These labels are created once in initUI and afterwards only get new text; the GridLayout
     * shows them in the order in which they are created.
     */
    private JLabel labelGrille;
    private JLabel labelTirage;
    private JLabel labelGrilleTiree;
    private JLabel labelCorrects;
    private JLabel labelRang;
    private JLabel labelGain;

    public ResultatPanel() {
        initUI();
    }

    private void initUI() {
        setLayout(new BorderLayout(5, 5));
        setOpaque(false);
        setBorder(new EmptyBorder(10, 10, 10, 10));

        JLabel titre = new JLabel("RESULTAT DE VOTRE GRILLE", SwingConstants.CENTER);
        titre.setFont(new Font("Arial", Font.BOLD, 14));
        titre.setForeground(new Color(0, 84, 166));
        titre.setBorder(new EmptyBorder(0, 0, 8, 0));
        add(titre, BorderLayout.NORTH);

        // Six rows, one per label: each creerLabel call appends the next row, so swapping two of
        // the calls below swaps the displayed lines.
        JPanel contenu = new JPanel(new GridLayout(6, 1, 0, 6));
        contenu.setOpaque(true);
        contenu.setBackground(Color.WHITE);
        contenu.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(new Color(180, 190, 210)), new EmptyBorder(15, 20, 15, 20)));

        labelGrille      = creerLabel(contenu, new Font("Monospaced", Font.BOLD, 14), new Color(30, 30, 80));
        labelTirage      = creerLabel(contenu, new Font("Arial", Font.PLAIN, 13), new Color(100, 100, 130));
        labelGrilleTiree = creerLabel(contenu, new Font("Monospaced", Font.BOLD, 14), new Color(220, 120, 0));
        labelCorrects    = creerLabel(contenu, new Font("Arial", Font.PLAIN, 13), new Color(30, 30, 80));
        labelRang        = creerLabel(contenu, new Font("Arial", Font.BOLD, 16), new Color(0, 84, 166));
        labelGain        = creerLabel(contenu, new Font("Arial Black", Font.BOLD, 22), new Color(34, 160, 34));

        add(contenu, BorderLayout.CENTER);
        // Called last so that all six labels already exist and the panel shows its empty-state
        // text before the first check.
        reinitialiser();
    }

    private JLabel creerLabel(JPanel parent, Font font, Color couleur) {
        JLabel label = new JLabel("", SwingConstants.CENTER);
        label.setFont(font);
        label.setForeground(couleur);
        parent.add(label);
        return label;
    }

    /**
     * The result and its draw are dereferenced without checks, so neither may be null. The gain
     * uses the default locale's grouping and two decimals, e.g. 1234.5 gives 1,234.50 in an
     * English locale. The gain text turns green for a winning rank and red otherwise.
     */
    public void afficherResultat(Resultat resultat) {
        Tirage tirage = resultat.getTirage();
        labelGrille.setText("Votre grille : " + resultat.getGrilleJouee());
        labelTirage.setText("Tirage #" + tirage.getNumeroTirage() + " du " + tirage.getDateFormatee());
        labelGrilleTiree.setText("Numeros tires : " + tirage.getGrilleTiree());
        labelCorrects.setText(resultat.getNumerosCorrects() + " numero(s) trouve(s) -- complementaire "
            + (resultat.isComplementaireCorrect() ? "trouve" : "non trouve"));
        labelRang.setText(resultat.getRang().getDescription());
        labelGain.setText(String.format("Gain : %,.2f EUR", resultat.getGain()));
        labelGain.setForeground(resultat.estGagnant() ? new Color(34, 160, 34) : new Color(200, 60, 60));
    }

    /**
     * Back to the empty state shown before any grid is checked.
     */
    public void reinitialiser() {
        labelGrille.setText("Aucune grille verifiee");
        labelTirage.setText("Choisissez une grille dans l'onglet Jouer, puis verifiez-la");
        // Until a result arrives, the four lower lines hold a single space rather than a message.
        labelGrilleTiree.setText(" ");
        labelCorrects.setText(" ");
        labelRang.setText(" ");
        labelGain.setText(" ");
    }
}

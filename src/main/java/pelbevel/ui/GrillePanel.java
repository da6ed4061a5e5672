/*
 * Lets the player build a grid by clicking a 7 by 7 board for numbers 1 to 49 and a row of ten
 * buttons for the complementary number. Each click updates the selection and the button states.
 * Any click that leaves five numbers and a complementary chosen runs the completion callback.
 * Callers read the grid with getGrille, load one with afficherGrille, and after a draw call
 * afficherResultat to color hits, misses and drawn numbers that were not played.
 */
package pelbevel.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import pelbevel.model.Grille;

public class GrillePanel extends JPanel {

    private static final int MAX_SELECTION = 5;
    private static final int MAX_COMP = 1;

    private NumeroButton[] boutonsNumeros;
    private NumeroButton[] boutonsComps;

    /**
     * Chosen numbers in click order, at most five; it has no duplicates, because clicking a chosen
     * number removes it.
     */
    private List<Integer> selection = new ArrayList<Integer>();
    /**
     * 0 means no complementary is chosen; otherwise it is 1 to 10 and indexes boutonsComps as
     * value minus one.
     */
    private int complementaireSelectionne = 0;

    private Runnable onGrilleComplete;

    public GrillePanel() {
        initUI();
    }

    private void initUI() {
        setLayout(new BorderLayout(10, 10));
        setOpaque(false);

        JPanel panelNumeros = new JPanel(new GridLayout(7, 7, 6, 6));
        panelNumeros.setOpaque(false);
        panelNumeros.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(new Color(0, 84, 166), 1),
            " Choisissez 5 numeros (1-49) ",
            TitledBorder.CENTER, TitledBorder.TOP,
            new Font("Arial", Font.BOLD, 12), new Color(0, 84, 166)));

        boutonsNumeros = new NumeroButton[49];
        for (int i = 0; i < 49; i++) {
            // A fresh final copy in each iteration lets each listener capture its own number.
            final int numero = i + 1;
            boutonsNumeros[i] = new NumeroButton(numero);
            boutonsNumeros[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    toggleNumero(numero);
                }
            });
            panelNumeros.add(boutonsNumeros[i]);
        }

        JPanel panelComp = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 5));
        panelComp.setOpaque(false);
        panelComp.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(new Color(220, 120, 0), 1),
            " Numero Complementaire (1-10) ",
            TitledBorder.CENTER, TitledBorder.TOP,
            new Font("Arial", Font.BOLD, 12), new Color(220, 120, 0)));

        boutonsComps = new NumeroButton[10];
        for (int i = 0; i < 10; i++) {
            final int numero = i + 1;
            boutonsComps[i] = new NumeroButton(numero);
            boutonsComps[i].setPreferredSize(new Dimension(52, 52));
            boutonsComps[i].setFont(new Font("Arial", Font.BOLD, 14));
            boutonsComps[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    toggleComplementaire(numero);
                }
            });
            panelComp.add(boutonsComps[i]);
        }

        add(panelNumeros, BorderLayout.CENTER);
        add(panelComp,    BorderLayout.SOUTH);
    }

    private void toggleNumero(int numero) {
        // A selected number is always deselected; a new number is added only while fewer than five
        // are chosen.
        if (selection.contains(numero)) {
            selection.remove(Integer.valueOf(numero));
            boutonsNumeros[numero - 1].setEtat(NumeroButton.Etat.NORMAL);
            boutonsNumeros[numero - 1].setSelected(false);
        } else if (selection.size() < MAX_SELECTION) {
            selection.add(numero);
            boutonsNumeros[numero - 1].setEtat(NumeroButton.Etat.SELECTIONNE);
            boutonsNumeros[numero - 1].setSelected(true);
        } else {
            // A sixth pick is refused with a beep, and the button is set back to unselected to
            // match the unchanged selection.
            boutonsNumeros[numero - 1].setSelected(false);
            Toolkit.getDefaultToolkit().beep();
        }
        verifierComplete();
    }

    private void toggleComplementaire(int numero) {
        // Acts like a radio group that can also be emptied: clicking the chosen value clears it,
        // and clicking another value moves the choice there.
        if (complementaireSelectionne == numero) {
            complementaireSelectionne = 0;
            boutonsComps[numero - 1].setEtat(NumeroButton.Etat.NORMAL);
            boutonsComps[numero - 1].setSelected(false);
        } else {
            if (complementaireSelectionne != 0) {
                boutonsComps[complementaireSelectionne - 1].setEtat(NumeroButton.Etat.NORMAL);
                boutonsComps[complementaireSelectionne - 1].setSelected(false);
            }
            complementaireSelectionne = numero;
            boutonsComps[numero - 1].setEtat(NumeroButton.Etat.SELECTIONNE);
            boutonsComps[numero - 1].setSelected(true);
        }
        verifierComplete();
    }

    /**
     * Fires on every click that leaves the grid complete, including a complementary change on an
     * already complete grid, so the callback may run several times.
     */
    private void verifierComplete() {
        if (selection.size() == MAX_SELECTION
                && complementaireSelectionne != 0
                && onGrilleComplete != null) {
            onGrilleComplete.run();
        }
    }

    public void setOnGrilleComplete(Runnable r) { this.onGrilleComplete = r; }

    public Grille getGrille() {
        if (selection.size() == MAX_SELECTION && complementaireSelectionne != 0) {
            // Returns a copy, so later clicks do not alter a grid already handed out; null until
            // the grid is complete.
            return new Grille(new ArrayList<Integer>(selection), complementaireSelectionne);
        }
        return null;
    }

    /**
     * Clears the buttons and the selection without running the completion callback.
     */
    public void reinitialiser() {
        for (NumeroButton btn : boutonsNumeros) {
            btn.setEtat(NumeroButton.Etat.NORMAL);
            btn.setSelected(false);
        }
        for (NumeroButton btn : boutonsComps) {
            btn.setEtat(NumeroButton.Etat.NORMAL);
            btn.setSelected(false);
        }
        selection.clear();
        complementaireSelectionne = 0;
        repaint();
    }

    /**
     * Expects numbers 1 to 49 and a complementary 1 to 10, since they index the button arrays
     * directly; the completion callback is not run.
     */
    public void afficherGrille(Grille grille) {
        reinitialiser();
        for (int numero : grille.getNumeros()) {
            selection.add(numero);
            boutonsNumeros[numero - 1].setEtat(NumeroButton.Etat.SELECTIONNE);
            boutonsNumeros[numero - 1].setSelected(true);
        }
        complementaireSelectionne = grille.getComplementaire();
        boutonsComps[grille.getComplementaire() - 1].setEtat(NumeroButton.Etat.SELECTIONNE);
        boutonsComps[grille.getComplementaire() - 1].setSelected(true);
    }

    public void afficherResultat(List<Integer> numerosGagnants, int compGagnant) {
        // Played numbers become GAGNANT or PERDANT, and drawn numbers that were not played become
        // TIRE; for example, played 4, 9 against drawn 9, 30 marks 9 GAGNANT, 4 PERDANT and 30
        // TIRE.
        for (int i = 0; i < selection.size(); i++) {
            int numero = selection.get(i);
            if (numerosGagnants.contains(numero)) {
                boutonsNumeros[numero-1].setEtat(NumeroButton.Etat.GAGNANT);
            } else {
                boutonsNumeros[numero-1].setEtat(NumeroButton.Etat.PERDANT);
            }
        }
        for (int numero : numerosGagnants) {
            if (!selection.contains(numero)) {
                boutonsNumeros[numero-1].setEtat(NumeroButton.Etat.TIRE);
            }
        }
        if (complementaireSelectionne != 0) {
            boutonsComps[complementaireSelectionne-1].setEtat(
                complementaireSelectionne == compGagnant ?
                NumeroButton.Etat.GAGNANT : NumeroButton.Etat.PERDANT);
        }
        // The drawn complementary is marked last, so with 3 played and 7 drawn, button 3 shows
        // PERDANT and button 7 shows TIRE; on a match that one button ends GAGNANT. compGagnant
        // must be 1 to 10.
        boutonsComps[compGagnant-1].setEtat(
            complementaireSelectionne == compGagnant ?
            NumeroButton.Etat.GAGNANT : NumeroButton.Etat.TIRE);
        repaint();
    }

    public int getNbNumerosSelectionnes() { return selection.size(); }
    public int getComplementaireSelectionne() { return complementaireSelectionne; }
}

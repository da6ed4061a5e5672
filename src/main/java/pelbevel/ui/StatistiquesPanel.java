/*
 * Swing panel that shows how often each lottery number was drawn, with a status label above a 7x7
 * grid of bar cells for numbers 1-49 and a row of ten circular cells for Chance numbers 1-10.
 * initUI builds the fixed layout once from the constructor. afficherChargement and afficherErreur
 * change the status label, and loading also empties both grids. afficherStatistiques stores its
 * inputs and rebuilds every cell, using two factory methods whose anonymous panels paint bars or
 * arcs scaled against the largest frequency.
 */
package pelbevel.ui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Panneau de statistiques.
 * Grille 7x7 pour les numéros 1-49 + ligne Chance 1-10.
 */
public class StatistiquesPanel extends JPanel {

    /**
     * Last values passed to afficherStatistiques, overwritten on each call even when the draw
     * count is 0.
     */
    private Map<Integer, Integer> frequencesNumeros;
    private Map<Integer, Integer> frequencesChance;
    private int totalTirages;

    private JLabel labelInfo;
    private JPanel panelBars;      // grille des numéros 1-49
    private JPanel panelChance;    // ligne Chance 1-10

    public StatistiquesPanel() {
        initUI();
    }

    private void initUI() {
        setLayout(new BorderLayout(10, 10));
        setOpaque(false);
        setBorder(new EmptyBorder(15, 15, 15, 15));

        JLabel titre = new JLabel("STATISTIQUES DES TIRAGES REELS FDJ", JLabel.CENTER);
        titre.setFont(new Font("Arial", Font.BOLD, 15));
        titre.setForeground(new Color(0, 84, 166));
        titre.setBorder(new EmptyBorder(0, 0, 5, 0));
        add(titre, BorderLayout.NORTH);

        labelInfo = new JLabel("Chargement des donnees en cours...", JLabel.CENTER);
        labelInfo.setFont(new Font("Arial", Font.ITALIC, 12));
        labelInfo.setForeground(new Color(130, 100, 0));

        JPanel centre = new JPanel(new BorderLayout(5, 10));
        centre.setOpaque(false);
        centre.add(labelInfo, BorderLayout.NORTH);

        // Grille 7x7 pour les 49 numéros
        JLabel titreNums = new JLabel("Frequence des numeros (1-49)", JLabel.LEFT);
        titreNums.setFont(new Font("Arial", Font.BOLD, 12));
        titreNums.setForeground(new Color(0, 84, 166));
        titreNums.setBorder(new EmptyBorder(8, 0, 4, 0));

        // Zero rows lets GridLayout add rows as needed in 7 columns; afficherStatistiques swaps
        // this for a fixed 7x7 layout.
        panelBars = new JPanel(new GridLayout(0, 7, 4, 4));
        panelBars.setOpaque(false);
        // The scroll pane, its viewport and the grid are all non-opaque, so the parent's
        // background shows behind the cells.
        JScrollPane scrollBars = new JScrollPane(panelBars);
        scrollBars.setOpaque(false);
        scrollBars.getViewport().setOpaque(false);
        scrollBars.setBorder(null);

        // Ligne Chance 1-10
        JLabel titreChance = new JLabel("Frequence numero Chance (1-10)", JLabel.LEFT);
        titreChance.setFont(new Font("Arial", Font.BOLD, 12));
        titreChance.setForeground(new Color(200, 120, 0));
        titreChance.setBorder(new EmptyBorder(8, 0, 4, 0));

        panelChance = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panelChance.setOpaque(false);

        JPanel panelAll = new JPanel(new BorderLayout(5, 5));
        panelAll.setOpaque(false);
        panelAll.add(titreNums, BorderLayout.NORTH);
        panelAll.add(scrollBars, BorderLayout.CENTER);
        JPanel panelChanceSection = new JPanel(new BorderLayout());
        panelChanceSection.setOpaque(false);
        panelChanceSection.add(titreChance, BorderLayout.NORTH);
        panelChanceSection.add(panelChance, BorderLayout.CENTER);
        // Only the height matters in the SOUTH slot: the title, then a row of 80 px Chance cells
        // between the flow's 5 px gaps. BorderLayout stretches the width.
        panelChanceSection.setPreferredSize(new Dimension(0, titreChance.getPreferredSize().height + 90));
        panelAll.add(panelChanceSection, BorderLayout.SOUTH);

        centre.add(panelAll, BorderLayout.CENTER);
        add(centre, BorderLayout.CENTER);
    }

    public void afficherChargement() {
        labelInfo.setText("Recuperation des donnees FDJ en cours...");
        labelInfo.setForeground(new Color(130, 100, 0));
        // Both grids are emptied so stale cells vanish while loading; revalidate is needed after
        // removeAll for the layout to be recomputed.
        panelBars.removeAll();
        panelChance.removeAll();
        revalidate();
        repaint();
    }

    /**
     * Only the label changes, so any cells from an earlier call stay visible under the error
     * message.
     */
    public void afficherErreur(String msg) {
        labelInfo.setText("[!] " + msg);
        labelInfo.setForeground(new Color(180, 60, 60));
        revalidate();
        repaint();
    }

    public void afficherStatistiques(Map<Integer, Integer> freqNums,
                                     Map<Integer, Integer> freqChance,
                                     int nbTirages) {
        this.frequencesNumeros = freqNums;
        this.frequencesChance = freqChance;
        this.totalTirages = nbTirages;

        // With no draws the method returns before the maps are read, leaving the grids as they
        // were.
        if (nbTirages == 0) {
            labelInfo.setText("[X] Aucune donnee reelle -- mode hors-ligne");
            labelInfo.setForeground(new Color(180, 60, 60));
            revalidate(); repaint();
            return;
        }

        labelInfo.setText(String.format("[OK] %d tirages officiels FDJ analyses", nbTirages));
        labelInfo.setForeground(new Color(0, 130, 0));

        // Trouver la frequence max
        int maxFreq = 0;
        // maxFreq stays 0 for an empty or all-zero map, and the cell painters then skip drawing
        // bars.
        for (int f : freqNums.values()) if (f > maxFreq) maxFreq = f;

        // Construire la grille des numéros
        panelBars.removeAll();
        panelBars.setLayout(new GridLayout(7, 7, 3, 3));

        // Numéros les plus fréquents = top 10, les moins = bottom 10
        List<Map.Entry<Integer,Integer>> entries = new ArrayList<>(freqNums.entrySet());
        // Sorts by descending frequency; Collections.sort is stable, so equal counts keep the
        // map's iteration order.
        Collections.sort(entries, new Comparator<Map.Entry<Integer,Integer>>() {
            public int compare(Map.Entry<Integer,Integer> a, Map.Entry<Integer,Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        Set<Integer> top10 = new HashSet<Integer>();
        Set<Integer> bottom10 = new HashSet<Integer>();
        // With 49 entries, indices 0-9 go to top10 and 39-48 to bottom10. With fewer than 20
        // entries the two sets overlap, e.g. 15 entries put indices 5-9 in both. Keys outside 1-49
        // can also take a slot here without ever getting a cell.
        for (int i = 0; i < Math.min(10, entries.size()); i++)
            top10.add(entries.get(i).getKey());
        for (int i = Math.max(0, entries.size()-10); i < entries.size(); i++)
            bottom10.add(entries.get(i).getKey());

        // Every number 1-49 gets exactly one cell so the 7x7 grid is filled; missing keys show a
        // frequency of 0 and are in neither highlight set.
        for (int num = 1; num <= 49; num++) {
            int freq = freqNums.containsKey(num) ? freqNums.get(num) : 0;
            panelBars.add(creerCelluleFrequence(num, freq, maxFreq,
                top10.contains(num), bottom10.contains(num)));
        }

        // Numéro Chance
        panelChance.removeAll();
        // Chance cells scale against their own maximum, not the main numbers' maximum.
        int maxChance = 0;
        for (int f : freqChance.values()) if (f > maxChance) maxChance = f;
        for (int c = 1; c <= 10; c++) {
            int freq = freqChance.containsKey(c) ? freqChance.get(c) : 0;
            panelChance.add(creerCelluleChance(c, freq, maxChance));
        }

        revalidate();
        repaint();
    }

    /** Cellule représentant un numéro avec barre de fréquence */
    private JPanel creerCelluleFrequence(int numero, int freq, int maxFreq,
                                          boolean isTop, boolean isBottom) {
        // The anonymous panel captures the method's parameters and redraws from them on each
        // paint.
        JPanel cell = new JPanel(new BorderLayout(0, 1)) {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

                // Fond
                g2.setColor(new Color(245, 247, 255));
                g2.fillRoundRect(0, 0, getWidth(), getHeight(), 6, 6);

                // Barre de fréquence
                if (maxFreq > 0 && freq > 0) {
                    // The bar grows from the bottom and scales to height minus 22 px. Example:
                    // height 60, maxFreq 200, freq 150 gives 0.75 * 38 = 28 px, filled from y=31
                    // down to y=58.
                    int barH = (int)((double)freq / maxFreq * (getHeight() - 22));
                    // Top takes precedence, so a number in both sets is drawn green.
                    Color barColor = isTop ? new Color(34, 160, 34) :
                                     isBottom ? new Color(200, 60, 60) :
                                     new Color(0, 84, 166);
                    // The gradient runs from the brighter shade at the bar's top edge to the base
                    // colour at the bottom.
                    GradientPaint gp = new GradientPaint(0, getHeight()-barH-1,
                        barColor.brighter(), 0, getHeight()-1, barColor);
                    g2.setPaint(gp);
                    g2.fillRect(2, getHeight()-barH-1, getWidth()-4, barH);
                }
                g2.dispose();
            }
        };
        cell.setOpaque(false);
        // GridLayout stretches cells to fill the grid, so this size only feeds the grid's
        // preferred size.
        cell.setPreferredSize(new Dimension(44, 60));

        // Two digits with zero padding, so 7 shows as "07".
        JLabel lblNum = new JLabel(String.format("%02d", numero), JLabel.CENTER);
        lblNum.setFont(new Font("Arial", Font.BOLD, 11));
        lblNum.setForeground(isTop ? new Color(0, 120, 0) :
                             isBottom ? new Color(180, 50, 50) : new Color(30, 30, 80));
        JLabel lblFreq = new JLabel(String.valueOf(freq), JLabel.CENTER);
        lblFreq.setFont(new Font("Arial", Font.PLAIN, 9));
        lblFreq.setForeground(new Color(100, 100, 120));

        cell.add(lblNum, BorderLayout.CENTER);
        cell.add(lblFreq, BorderLayout.SOUTH);
        return cell;
    }

    /** Cellule Chance avec arc circulaire de fréquence */
    private JPanel creerCelluleChance(int numero, int freq, int maxFreq) {
        JPanel cell = new JPanel(new BorderLayout(0, 2)) {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                // Cercle de fond
                g2.setColor(new Color(255, 248, 230));
                // Width is used for both dimensions, so the circle stays round and sits at the top
                // of the taller cell.
                g2.fillOval(0, 0, getWidth()-1, getWidth()-1);
                // Remplissage selon fréquence
                if (maxFreq > 0 && freq > 0) {
                    // Degrees of the circle to fill. Example: freq 30 and maxFreq 40 give 270.
                    int arc = (int)(360.0 * freq / maxFreq);
                    g2.setColor(new Color(220, 120, 0));
                    // Starts at 90 (twelve o'clock) with a negative extent, so it fills clockwise.
                    // The 3 px inset and width-7 size keep the fill inside the outline.
                    g2.fillArc(3, 3, getWidth()-7, getWidth()-7, 90, -arc);
                    g2.setColor(new Color(240, 180, 40, 100));
                    // Fills the remainder of the circle in translucent amber. For arc 270, it
                    // starts at -180 (nine o'clock) and runs 90 degrees clockwise back to twelve
                    // o'clock.
                    g2.fillArc(3, 3, getWidth()-7, getWidth()-7, 90-arc, -(360-arc));
                }
                g2.setColor(new Color(200, 120, 0));
                g2.setStroke(new BasicStroke(1.5f));
                g2.drawOval(0, 0, getWidth()-1, getWidth()-1);
                g2.dispose();
            }
        };
        cell.setOpaque(false);
        // FlowLayout keeps this preferred size, unlike the number grid.
        cell.setPreferredSize(new Dimension(60, 80));

        JLabel lblNum = new JLabel(String.format("%02d", numero), JLabel.CENTER);
        lblNum.setFont(new Font("Arial", Font.BOLD, 14));
        lblNum.setForeground(new Color(160, 80, 0));
        JLabel lblFreq = new JLabel(freq + "x", JLabel.CENTER);
        lblFreq.setFont(new Font("Arial", Font.PLAIN, 10));
        lblFreq.setForeground(new Color(130, 80, 0));

        cell.add(lblNum, BorderLayout.CENTER);
        cell.add(lblFreq, BorderLayout.SOUTH);
        return cell;
    }
}

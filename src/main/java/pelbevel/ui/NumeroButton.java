package pelbevel.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JToggleButton;

/**
 * Boule numerotee de la grille, peinte en rond avec la couleur de son etat.
 */
public class NumeroButton extends JToggleButton {

    public enum Etat { NORMAL, SELECTIONNE, GAGNANT, PERDANT, TIRE }

    private final int numero;
    private Etat etat = Etat.NORMAL;

    public NumeroButton(int numero) {
        super(String.valueOf(numero));
        this.numero = numero;
        setFont(new Font("Arial", Font.BOLD, 13));
        setPreferredSize(new Dimension(46, 46));
        // The ball is painted by hand, so the look and feel draws neither its area nor its border.
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setOpaque(false);
        setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    public void setEtat(Etat etat) {
        this.etat = etat;
        repaint();
    }

    private Color couleurEtat() {
        switch (etat) {
            case SELECTIONNE: return new Color(0, 84, 166);
            case GAGNANT:     return new Color(34, 160, 34);
            case PERDANT:     return new Color(200, 60, 60);
            case TIRE:        return new Color(255, 200, 0);
            default:          return new Color(245, 247, 255);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The ball is the largest circle that fits, centred in the button.
        int d = Math.min(getWidth(), getHeight()) - 2;
        int x = (getWidth() - d) / 2;
        int y = (getHeight() - d) / 2;
        Color fond = couleurEtat();
        g2.setPaint(new GradientPaint(x, y, fond.brighter(), x, y + d, fond.darker()));
        g2.fillOval(x, y, d, d);
        g2.setColor(etat == Etat.NORMAL ? new Color(0, 84, 166) : fond.darker());
        g2.setStroke(new BasicStroke(1.5f));
        g2.drawOval(x, y, d, d);

        String texte = String.valueOf(numero);
        g2.setFont(getFont());
        FontMetrics fm = g2.getFontMetrics();
        // Dark digits on the light and gold balls, white ones on the others.
        g2.setColor(etat == Etat.NORMAL || etat == Etat.TIRE ? new Color(0, 84, 166) : Color.WHITE);
        g2.drawString(texte, (getWidth() - fm.stringWidth(texte)) / 2,
                (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
        g2.dispose();
    }
}

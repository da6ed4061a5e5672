/*
 * Shows draws in a read-only five-column table with the newest row on top, and a placeholder label
 * when an empty list is loaded. ajouterTirage formats one draw and inserts it as row 0.
 * chargerHistorique clears the table and feeds a list through ajouterTirage from its end, so the
 * list's order is kept on screen.
 */
package pelbevel.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import pelbevel.model.Tirage;

public class HistoriquePanel extends JPanel {

    private DefaultTableModel tableModel;
    private JTable table;
    private JLabel labelAucun;

    public HistoriquePanel() {
        initUI();
    }

    private void initUI() {
        setLayout(new BorderLayout(5, 5));
        setOpaque(false);
        setBorder(new EmptyBorder(10, 10, 10, 10));

        JLabel titre = new JLabel("HISTORIQUE DES TIRAGES", SwingConstants.CENTER);
        titre.setFont(new Font("Arial", Font.BOLD, 14));
        titre.setForeground(new Color(0, 84, 166));
        titre.setBorder(new EmptyBorder(0, 0, 8, 0));
        add(titre, BorderLayout.NORTH);

        String[] colonnes = { "#", "Date", "Numeros", "Comp.", "Jackpot" };
        // Every cell is read-only, so double-clicks never open an editor.
        tableModel = new DefaultTableModel(colonnes, 0) {
            public boolean isCellEditable(int row, int col) { return false; }
        };

        table = new JTable(tableModel);
        table.setRowHeight(28);
        table.setFont(new Font("Monospaced", Font.PLAIN, 12));
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 2));
        table.setSelectionBackground(new Color(200, 220, 255));
        table.setBackground(new Color(250, 250, 255));

        JTableHeader header = table.getTableHeader();
        header.setFont(new Font("Arial", Font.BOLD, 12));
        header.setBackground(new Color(0, 84, 166));
        header.setForeground(Color.WHITE);
        header.setReorderingAllowed(false);

        table.getColumnModel().getColumn(0).setPreferredWidth(60);
        table.getColumnModel().getColumn(1).setPreferredWidth(140);
        table.getColumnModel().getColumn(2).setPreferredWidth(200);
        table.getColumnModel().getColumn(3).setPreferredWidth(60);
        table.getColumnModel().getColumn(4).setPreferredWidth(120);

        DefaultTableCellRenderer centreRenderer = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object val, boolean sel, boolean focus, int row, int col) {
                // The super call applies the value and the selection colors; unselected rows then
                // get alternating white and pale blue, set on every call because one renderer
                // component is reused for all cells.
                super.getTableCellRendererComponent(t, val, sel, focus, row, col);
                setHorizontalAlignment(SwingConstants.CENTER);
                if (!sel) {
                    setBackground(row % 2 == 0 ? Color.WHITE : new Color(240, 245, 255));
                }
                return this;
            }
        };
        centreRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        // The same centering renderer is set on every column and also as the default, so all cells
        // share it.
        for (int i = 0; i < table.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(centreRenderer);
        }

        table.setDefaultRenderer(Object.class, centreRenderer);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createLineBorder(new Color(180, 190, 210)));
        scrollPane.getViewport().setBackground(Color.WHITE);

        labelAucun = new JLabel("Aucun tirage effectue", SwingConstants.CENTER);
        labelAucun.setFont(new Font("Arial", Font.ITALIC, 13));
        labelAucun.setForeground(new Color(150, 150, 170));
        // With zero preferred width the layout stretches the label across; its height reserves 60
        // pixels under the table.
        labelAucun.setPreferredSize(new Dimension(0, 60));

        JPanel contenu = new JPanel(new BorderLayout());
        contenu.setOpaque(false);
        contenu.add(scrollPane, BorderLayout.CENTER);
        contenu.add(labelAucun, BorderLayout.SOUTH);

        add(contenu, BorderLayout.CENTER);
    }

    public void ajouterTirage(Tirage tirage) {
        // Adding any row hides the empty-history label; only chargerHistorique with an empty list
        // shows it again.
        labelAucun.setVisible(false);

        StringBuilder nums = new StringBuilder();
        List<Integer> numeros = tirage.getGrilleTiree().getNumeros();
        for (int i = 0; i < numeros.size(); i++) {
            if (i > 0) nums.append(" - ");
            // Each number is zero-padded and joined with dashes, so 7, 23, 41 becomes "07 - 23 -
            // 41".
            nums.append(String.format("%02d", numeros.get(i)));
        }

        // Inserting at row 0 puts the latest added draw on top; the jackpot uses locale grouping
        // and no decimals, so 4000000 shows as "4,000,000 EUR" in an English locale.
        tableModel.insertRow(0, new Object[] {
            tirage.getNumeroTirage(),
            tirage.getDateFormatee(),
            nums.toString(),
            String.format("%02d", tirage.getGrilleTiree().getComplementaire()),
            String.format("%,.0f EUR", tirage.getJackpot())
        });
    }

    public void chargerHistorique(List<Tirage> tirages) {
        tableModel.setRowCount(0);
        if (tirages.isEmpty()) {
            labelAucun.setVisible(true);
            return;
        }
        labelAucun.setVisible(false);
        // Going from the end undoes the insert-at-top effect: for [A, B, C], C goes in first and A
        // ends on row 0, so the rows read A, B, C as in the list.
        for (int i = tirages.size() - 1; i >= 0; i--) {
            ajouterTirage(tirages.get(i));
        }
    }
}

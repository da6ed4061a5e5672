package pelbevel.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Représente une grille de jeu du Loto France
 */
public class Grille {
    private List<Integer> numeros;
    private int complementaire;
    private boolean valide;
    
    /**
     * An empty grid stays invalid until both the numbers and the complementaire are set through
     * the setters.
     */
    public Grille() {
        this.numeros = new ArrayList<>();
        this.complementaire = 0;
        this.valide = false;
    }
    
    /**
     * Copies the list, so later changes to the caller's list do not reach the grid, then sorts it.
     * Validity is computed once here and cached in valide.
     */
    public Grille(List<Integer> numeros, int complementaire) {
        this.numeros = new ArrayList<>(numeros);
        Collections.sort(this.numeros);
        this.complementaire = complementaire;
        this.valide = isValide();
    }
    
    /**
     * Vérifie si la grille respecte les règles du Loto France
     * @return true si la grille est valide
     */
    public boolean isValide() {
        // Vérifier qu'il y a exactement 5 numéros
        if (numeros.size() != 5) return false;
        
        // Vérifier que le complémentaire est entre 1 et 10
        if (complementaire < 1 || complementaire > 10) return false;
        
        // Vérifier que tous les numéros sont entre 1 et 49
        for (int num : numeros) {
            if (num < 1 || num > 49) return false;
        }
        
        // Vérifier qu'il n'y a pas de doublons
        for (int i = 0; i < numeros.size(); i++) {
            for (int j = i + 1; j < numeros.size(); j++) {
                // Compares the boxed Integer values with equals, not references. Five numbers give
                // ten pairs to check.
                if (numeros.get(i).equals(numeros.get(j))) return false;
            }
        }
        
        return true;
    }
    
    public List<Integer> getNumeros() {
        return Collections.unmodifiableList(numeros);
    }
    
    public int getComplementaire() {
        return complementaire;
    }
    
    /**
     * Returns the value cached by the last constructor or setter call, without checking again.
     */
    public boolean isGrilleValide() {
        return valide;
    }
    
    /**
     * Each setter recomputes valide, so that isGrilleValide() stays in step with the fields.
     */
    public void setNumeros(List<Integer> numeros) {
        this.numeros = new ArrayList<>(numeros);
        Collections.sort(this.numeros);
        this.valide = isValide();
    }
    
    public void setComplementaire(int complementaire) {
        this.complementaire = complementaire;
        this.valide = isValide();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numeros.size(); i++) {
            if (i > 0) sb.append(" - ");
            // Pads to two digits, e.g. 7 prints as "07".
            sb.append(String.format("%02d", numeros.get(i)));
        }
        sb.append("  |  Comp: ").append(String.format("%02d", complementaire));
        return sb.toString();
    }
}

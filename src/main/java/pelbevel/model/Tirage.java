/*
 * Holds one draw: the drawn grid, its number, the jackpot and a timestamp. Resultat reads the
 * jackpot to price the top three ranks, and TirageReel overrides the date formatting.
 */
package pelbevel.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Représente un tirage du Loto France
 */
public class Tirage {
    private Grille grilleTiree;
    private Date dateTirage;
    private long numeroTirage;
    private double jackpot;
    
    public Tirage(Grille grilleTiree, long numeroTirage, double jackpot) {
        this.grilleTiree = grilleTiree;
        // The timestamp is the moment of construction, not an input, so it records when the object
        // was built.
        this.dateTirage = new Date();
        this.numeroTirage = numeroTirage;
        this.jackpot = jackpot;
    }
    
    public Grille getGrilleTiree() {
        return grilleTiree;
    }
    
    public Date getDateTirage() {
        return dateTirage;
    }
    
    public long getNumeroTirage() {
        return numeroTirage;
    }
    
    public double getJackpot() {
        return jackpot;
    }
    
    public String getDateFormatee() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return sdf.format(dateTirage);
    }
    
    @Override
    public String toString() {
        // %,.0f rounds the jackpot to whole euros with default-locale grouping, e.g. 2000000.0
        // gives "2,000,000" in an English locale.
        return String.format("Tirage #%d | %s | %s | Jackpot: %,.0f €",
            numeroTirage, getDateFormatee(), grilleTiree.toString(), jackpot);
    }
}

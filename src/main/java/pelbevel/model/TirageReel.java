package pelbevel.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Représente un tirage officiel du Loto France avec des données réelles
 */
public class TirageReel extends Tirage {
    private final Date dateOfficielle;
    private final String typeTirage; // "Classique" par défaut
    private boolean donneeReelle; // Pour distinguer les données officielles des données générées
    
    /**
     * Constructeur pour les tirages réels
     * @param grille Grille tirée officiellement
     * @param numeroTirage Numéro du tirage
     * @param jackpot Jackpot officiel du tirage (2 000 000 si non positif)
     * @param dateOfficielle Date officielle du tirage (date actuelle si null)
     * @param typeTirage Type de tirage ("Classique" si null)
     */
    public TirageReel(Grille grille, long numeroTirage, double jackpot, Date dateOfficielle, String typeTirage) {
        // A jackpot of zero or less, or NaN, becomes 2 000 000 before it reaches Tirage, so
        // getJackpot() is always positive.
        super(grille, numeroTirage, jackpot > 0 ? jackpot : 2_000_000.0);
        // The inherited dateTirage still holds the construction time. Every formatter in this
        // class uses this official date instead.
        this.dateOfficielle = dateOfficielle != null ? dateOfficielle : new Date();
        this.typeTirage = typeTirage != null ? typeTirage : "Classique";
        // Starts as true. Only setDonneeReelle(false) marks a draw as generated data.
        this.donneeReelle = true;
    }
    
    /**
     * Retourne la date officielle du tirage
     * @return Date officielle du tirage
     */
    public Date getDateOfficielle() {
        return dateOfficielle;
    }
    
    /**
     * Retourne le type de tirage
     * @return Type de tirage
     */
    public String getTypeTirage() {
        return typeTirage;
    }
    
    /**
     * Indique si cette donnée est un véritable tirage officiel
     * @return true si c'est un tirage officiel, false sinon
     */
    public boolean isDonneeReelle() {
        return donneeReelle;
    }
    
    /**
     * Définit si cette donnée est un véritable tirage officiel
     * @param donneeReelle true si c'est un tirage officiel, false sinon
     */
    public void setDonneeReelle(boolean donneeReelle) {
        this.donneeReelle = donneeReelle;
    }
    
    @Override
    public String getDateFormatee() {
        // Utilise la date officielle au lieu de la date actuelle
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
        // Shows minutes but no seconds, unlike Tirage, and always uses the French locale.
        return sdf.format(dateOfficielle);
    }
    
    /**
     * Renvoie la date formatée au format court
     * @return Date formatée (jj/mm/aaaa)
     */
    public String getDateCourte() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        return sdf.format(dateOfficielle);
    }
    
    /**
     * Renvoie le jour de la semaine du tirage
     * @return Jour en français avec une majuscule (Lundi, Mardi, etc.)
     */
    public String getJourSemaine() {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.FRANCE);
        String jour = sdf.format(dateOfficielle);
        // French day names come out in lowercase, e.g. "samedi", so the first letter is
        // capitalized to give "Samedi".
        return jour.substring(0, 1).toUpperCase() + jour.substring(1);
    }
    
    @Override
    public String toString() {
        // Replaces the full timestamp with the weekday followed by the short date.
        return String.format("Tirage #%d | %s %s | %s | Jackpot: %,.0f €",
            getNumeroTirage(), getJourSemaine(), getDateCourte(), 
            getGrilleTiree().toString(), getJackpot());
    }
}

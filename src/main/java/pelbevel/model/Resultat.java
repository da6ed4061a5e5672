package pelbevel.model;

/**
 * Représente le résultat d'une grille par rapport à un tirage
 */
public class Resultat {
    private int numerosCorrects;
    private boolean complementaireCorrect;
    private Rang rang;
    private double gain;
    private Grille grilleJouee;
    private Tirage tirage;
    
    public enum Rang {
        /**
         * gainFixe is 0 for ranks 1 to 4 because calculerGain computes those amounts instead of
         * reading them.
         */
        RANG_1("1er rang - 5 numéros + complémentaire", 0), // Variable
        RANG_2("2ème rang - 5 numéros", 0),                 // Variable
        RANG_3("3ème rang - 4 numéros + complémentaire", 0), // Variable
        RANG_4("4ème rang - 4 numéros", 0),                 // Variable
        RANG_5("5ème rang - 3 numéros + complémentaire", 50),
        RANG_6("6ème rang - 3 numéros", 15),
        RANG_7("7ème rang - 2 numéros + complémentaire", 10),
        RANG_8("8ème rang - 2 numéros", 4.2),
        RANG_9("9ème rang - 1 numéro + complémentaire", 3),
        AUCUN("Aucun gain", 0);
        
        private final String description;
        private final double gainFixe;
        
        Rang(String description, double gainFixe) {
            this.description = description;
            this.gainFixe = gainFixe;
        }
        
        public String getDescription() {
            return description;
        }
        
        public double getGainFixe() {
            return gainFixe;
        }
    }
    
    /**
     * tirage must be non-null when the rank is 1 to 3, because the gain then reads its jackpot.
     */
    public Resultat(int numerosCorrects, boolean complementaireCorrect, 
                   Grille grilleJouee, Tirage tirage) {
        this.numerosCorrects = numerosCorrects;
        this.complementaireCorrect = complementaireCorrect;
        this.grilleJouee = grilleJouee;
        this.tirage = tirage;
        // The rank must be set before calculerGain runs, because the gain is chosen from it.
        this.rang = calculerRang();
        this.gain = calculerGain();
    }
    
    private Rang calculerRang() {
        // 5 numéros + complémentaire = 1er rang
        if (numerosCorrects == 5 && complementaireCorrect) {
            return Rang.RANG_1;
        }
        // 5 numéros sans complémentaire = 2ème rang
        if (numerosCorrects == 5) {
            return Rang.RANG_2;
        }
        // 4 numéros + complémentaire = 3ème rang
        if (numerosCorrects == 4 && complementaireCorrect) {
            return Rang.RANG_3;
        }
        // 4 numéros sans complémentaire = 4ème rang
        if (numerosCorrects == 4) {
            return Rang.RANG_4;
        }
        // 3 numéros + complémentaire = 5ème rang
        if (numerosCorrects == 3 && complementaireCorrect) {
            return Rang.RANG_5;
        }
        // 3 numéros sans complémentaire = 6ème rang
        if (numerosCorrects == 3) {
            return Rang.RANG_6;
        }
        // 2 numéros + complémentaire = 7ème rang
        if (numerosCorrects == 2 && complementaireCorrect) {
            return Rang.RANG_7;
        }
        // 2 numéros sans complémentaire = 8ème rang
        if (numerosCorrects == 2) {
            return Rang.RANG_8;
        }
        // 1 numéro + complémentaire = 9ème rang
        if (numerosCorrects == 1 && complementaireCorrect) {
            return Rang.RANG_9;
        }
        
        return Rang.AUCUN;
    }
    
    private double calculerGain() {
        switch (rang) {
            case RANG_1:
                // Le 1er rang gagne le jackpot
                return tirage.getJackpot();
            case RANG_2:
                // Le 2ème rang : 5% du jackpot
                return tirage.getJackpot() * 0.05;
            case RANG_3:
                // Le 3ème rang : 0.2% du jackpot
                return tirage.getJackpot() * 0.002;
            // Returns 1000 here, so RANG_4's gainFixe of 0 is never used.
            case RANG_4:
                // Le 4ème rang : 1000€
                return 1000.0;
            // Ranks 5 to 9 take their fixed amounts from the enum, e.g. 4.2 for RANG_8. AUCUN
            // gives 0.
            default:
                // Les autres rangs ont des gains fixes
                return rang.getGainFixe();
        }
    }
    
    public boolean estGagnant() {
        return rang != Rang.AUCUN;
    }
    
    public int getNumerosCorrects() {
        return numerosCorrects;
    }
    
    public boolean isComplementaireCorrect() {
        return complementaireCorrect;
    }
    
    public Rang getRang() {
        return rang;
    }
    
    public double getGain() {
        return gain;
    }
    
    public Grille getGrilleJouee() {
        return grilleJouee;
    }
    
    public Tirage getTirage() {
        return tirage;
    }
}

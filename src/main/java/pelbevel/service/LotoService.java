/*
 * Holds the game state: a history of draws, a draw counter, the current jackpot and the latest
 * real draw. chargerDonneesReelles runs the fetches on one daemon loader thread, merges their
 * draws into the history by draw number and sorts it newest first. It then queues the loaded or
 * error callbacks on the Swing event thread. Without a real draw, draws are simulated from random
 * grids, and a grid is checked by counting shared numbers and comparing the complementary number.
 */
package pelbevel.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.SwingUtilities;

import pelbevel.model.Grille;
import pelbevel.model.Resultat;
import pelbevel.model.Tirage;
import pelbevel.model.TirageReel;
import pelbevel.network.FdjApiConnector;

public class LotoService {

    /**
     * Bounds shared by random grids and frequency tables: numbers 1 to 49, complementary 1 to 10,
     * five numbers per grid.
     */
    private static final int MAX_NUMERO = 49;
    private static final int MAX_COMPLEMENTAIRE = 10;
    private static final int NB_NUMEROS = 5;

    private List<Tirage> historique;
    /**
     * Starts at a random value from 1000 to 9999 and is post-incremented for each simulated draw.
     */
    private long compteurTirage;
    private double jackpotCourant;
    private Random random;
    private TirageReel dernierTirageReel;
    private List<TirageReel> historiqueReel;
    private boolean donneesReellesDisponibles;
    /**
     * Blocks overlapping loads, and is cleared on both the success path and the failure path of
     * the loader task.
     */
    private boolean chargementEnCours;

    private final List<Runnable> onDataLoaded = new ArrayList<>();
    private final List<Runnable> onDataError  = new ArrayList<>();

    /**
     * A single daemon thread runs loads in submission order and does not keep the JVM alive on
     * exit.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(
        new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "FDJ-DataLoader");
                t.setDaemon(true);
                return t;
            }
        });

    public LotoService() {
        // The loader thread and the Swing thread both change the history, so it copies on write.
        this.historique = new CopyOnWriteArrayList<Tirage>();
        this.historiqueReel = new ArrayList<TirageReel>();
        this.compteurTirage = 1000 + (long)(Math.random() * 9000);
        this.jackpotCourant = 4000000 + Math.random() * 16000000;
        this.random = new Random();
        this.donneesReellesDisponibles = false;
        this.chargementEnCours = false;
    }

    public void chargerDonneesReelles() {
        // A second call while a load is marked running returns without submitting another task.
        if (chargementEnCours) return;
        chargementEnCours = true;

        executor.submit(new Runnable() {
            public void run() {
                try {
                    TirageReel dernier = FdjApiConnector.fetchDernierTirage();
                    if (dernier != null) {
                        dernierTirageReel = dernier;
                        // The draw's own jackpot is only a fallback: a positive next jackpot
                        // fetched just below overwrites it.
                        jackpotCourant = dernier.getJackpot();
                        // Matches on draw number, as the merge below does, so a reload adds the
                        // same draw only once.
                        if (historique.stream().noneMatch(t -> t.getNumeroTirage() == dernier.getNumeroTirage())) {
                            historique.add(0, dernier);
                        }
                    }
                    double jackpotProchain = FdjApiConnector.fetchJackpotProchain();
                    if (jackpotProchain > 0) jackpotCourant = jackpotProchain;

                    List<TirageReel> hist = FdjApiConnector.fetchHistoriqueCsv(50);
                    if (!hist.isEmpty()) {
                        historiqueReel = hist;
                        // Each CSV draw is appended only if no entry has the same draw number, and
                        // the whole list is re-sorted afterwards.
                        for (TirageReel t : hist) {
                            boolean already = false;
                            for (Tirage existing : historique) {
                                if (existing.getNumeroTirage() == t.getNumeroTirage()) { already = true; break; }
                            }
                            if (!already) historique.add(t);
                        }
                        Collections.sort(historique, new Comparator<Tirage>() {
                            public int compare(Tirage a, Tirage b) {
                                // Two real draws are ordered by official date, newest first; any
                                // pair involving a simulated draw falls back to draw number,
                                // highest first.
                                if (a instanceof TirageReel && b instanceof TirageReel) {
                                    return ((TirageReel)b).getDateOfficielle()
                                           .compareTo(((TirageReel)a).getDateOfficielle());
                                }
                                return Long.compare(b.getNumeroTirage(), a.getNumeroTirage());
                            }
                        });
                    }

                    // The load counts as a success if either source answered; if the latest draw
                    // and the CSV history both came back empty, the error callbacks run.
                    donneesReellesDisponibles = (dernierTirageReel != null || !historiqueReel.isEmpty());
                    chargementEnCours = false;
                    notifierListeners(donneesReellesDisponibles ? onDataLoaded : onDataError);

                } catch (Exception e) {
                    System.err.println("[LotoService] Erreur: " + e.getMessage());
                    chargementEnCours = false;
                    donneesReellesDisponibles = false;
                    notifierListeners(onDataError);
                }
            }
        });
    }

    private void notifierListeners(final List<Runnable> listeners) {
        for (final Runnable r : listeners) {
            // Each callback is queued on the Swing event thread, so listeners may update
            // components directly.
            try { SwingUtilities.invokeLater(r); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    public void addOnDataLoaded(Runnable r) { onDataLoaded.add(r); }
    public void addOnDataError(Runnable r)  { onDataError.add(r); }

    public Tirage getDernierTirageOuSimuler() {
        if (dernierTirageReel != null) return dernierTirageReel;
        return effectuerTirageSimule();
    }

    public Tirage effectuerTirageSimule() {
        Grille g = genererGrilleAleatoire();
        // The draw gets the current counter and jackpot, and the jackpot is then re-rolled to
        // between 2,000,000 and 20,000,000 for the next draw.
        Tirage t = new Tirage(g, compteurTirage++, jackpotCourant);
        historique.add(0, t);
        jackpotCourant = 2000000 + Math.random() * 18000000;
        return t;
    }

    public Resultat verifierGrille(Grille grilleJouee, Tirage tirage) {
        List<Integer> numerosTires = tirage.getGrilleTiree().getNumeros();
        List<Integer> numerosJoues = grilleJouee.getNumeros();
        int nbCorrects = 0;
        // Played 3, 8, 15, 22, 40 against drawn 8, 15, 30, 41, 49 gives 2.
        for (int numero : numerosJoues) { if (numerosTires.contains(numero)) nbCorrects++; }
        boolean compCorrect = (grilleJouee.getComplementaire() == tirage.getGrilleTiree().getComplementaire());
        return new Resultat(nbCorrects, compCorrect, grilleJouee, tirage);
    }

    public Resultat verifierContreReel(Grille grilleJouee) {
        // Without a real draw this simulates a new one, so each call may add an entry to the
        // history.
        return verifierGrille(grilleJouee, getDernierTirageOuSimuler());
    }

    public Grille genererGrilleAleatoire() {
        List<Integer> pool = new ArrayList<Integer>();
        for (int i = 1; i <= MAX_NUMERO; i++) pool.add(i);
        // Shuffling the full pool and taking the first five yields five distinct numbers in 1..49;
        // nextInt(10) + 1 gives a complementary in 1..10.
        Collections.shuffle(pool, random);
        List<Integer> numeros = new ArrayList<Integer>(pool.subList(0, NB_NUMEROS));
        int complementaire = random.nextInt(MAX_COMPLEMENTAIRE) + 1;
        return new Grille(numeros, complementaire);
    }

    public Map<Integer, Integer> getFrequencesNumeros() {
        Map<Integer, Integer> freq = new LinkedHashMap<Integer, Integer>();
        // Pre-filling every key with 0 lists all numbers in ascending order; only real history is
        // counted, and out-of-range values are skipped.
        for (int i = 1; i <= MAX_NUMERO; i++) freq.put(i, 0);
        for (TirageReel t : historiqueReel)
            for (int n : t.getGrilleTiree().getNumeros())
                if (freq.containsKey(n)) freq.put(n, freq.get(n) + 1);
        return freq;
    }

    public Map<Integer, Integer> getFrequencesChance() {
        Map<Integer, Integer> freq = new LinkedHashMap<Integer, Integer>();
        for (int i = 1; i <= MAX_COMPLEMENTAIRE; i++) freq.put(i, 0);
        for (TirageReel t : historiqueReel) {
            int c = t.getGrilleTiree().getComplementaire();
            if (freq.containsKey(c)) freq.put(c, freq.get(c) + 1);
        }
        return freq;
    }

    /**
     * Read-only views, not snapshots: the history view follows later inserts and sorts of the
     * list.
     */
    public List<Tirage> getHistorique()         { return Collections.unmodifiableList(historique); }
    public List<TirageReel> getHistoriqueReel() { return Collections.unmodifiableList(historiqueReel); }
    public double getJackpotCourant()           { return jackpotCourant; }
    public TirageReel getDernierTirageReel()    { return dernierTirageReel; }
    public boolean isDonneesReellesDisponibles(){ return donneesReellesDisponibles; }
    public boolean isChargementEnCours()        { return chargementEnCours; }

    public Tirage getDernierTirage() {
        // Index 0 is the newest entry, because simulated draws are inserted there and loads sort
        // newest first; null when the history is empty.
        if (!historique.isEmpty()) return historique.get(0);
        return null;
    }

    public void shutdown() { executor.shutdownNow(); }
}

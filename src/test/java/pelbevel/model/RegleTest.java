/*
 * Checks the game rules on the model: which grids count as valid, and which rank and gain a number
 * of matches plus the complementary ball gives. Both tests build the model objects directly and
 * need neither network nor display.
 */
package pelbevel.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class RegleTest {

    @Test
    void grilleValideSeulementAvecCinqNumerosDistinctsEtUnComplementaire() {
        // Valid means five distinct numbers in 1..49, in any order, plus one complementary number
        // in 1..10; each of the following lines breaks exactly one of these bounds.
        assertTrue(new Grille(List.of(49, 1, 20, 33, 7), 10).isGrilleValide());
        assertFalse(new Grille(List.of(1, 20, 33, 7), 5).isValide(), "quatre numeros");
        assertFalse(new Grille(List.of(1, 2, 3, 4, 5), 0).isValide(), "complementaire 0");
        assertFalse(new Grille(List.of(1, 2, 3, 4, 5), 11).isValide(), "complementaire 11");
        assertFalse(new Grille(List.of(0, 2, 3, 4, 5), 1).isValide(), "numero 0");
        assertFalse(new Grille(List.of(1, 2, 3, 4, 50), 1).isValide(), "numero 50");
        assertFalse(new Grille(List.of(1, 2, 3, 3, 5), 1).isValide(), "doublon");

        // A grid filled through setters only becomes valid once both parts are set, and getNumeros
        // hands the numbers back sorted ascending.
        Grille vide = new Grille();
        assertFalse(vide.isGrilleValide());
        vide.setNumeros(List.of(5, 4, 3, 2, 1));
        assertFalse(vide.isGrilleValide());
        vide.setComplementaire(2);
        assertTrue(vide.isGrilleValide());
        assertEquals(List.of(1, 2, 3, 4, 5), vide.getNumeros());
    }

    @Test
    void rangEtGainSelonLesNumerosEtLeComplementaire() {
        // Each row gives matched numbers, whether the complementary was found, the expected rank
        // and the expected gain. The first rank pays this draw's 10 000 000 jackpot; one match
        // without the complementary, or zero matches, earn nothing.
        Tirage tirage = new Tirage(new Grille(List.of(1, 2, 3, 4, 5), 1), 1, 10_000_000);
        Object[][] cas = {
            {5, true, Resultat.Rang.RANG_1, 10_000_000.0}, {5, false, Resultat.Rang.RANG_2, 500_000.0},
            {4, true, Resultat.Rang.RANG_3, 20_000.0},     {4, false, Resultat.Rang.RANG_4, 1000.0},
            {3, true, Resultat.Rang.RANG_5, 50.0},         {3, false, Resultat.Rang.RANG_6, 15.0},
            {2, true, Resultat.Rang.RANG_7, 10.0},         {2, false, Resultat.Rang.RANG_8, 4.2},
            {1, true, Resultat.Rang.RANG_9, 3.0},          {1, false, Resultat.Rang.AUCUN, 0.0},
            {0, true, Resultat.Rang.AUCUN, 0.0},
        };
        for (Object[] c : cas) {
            Resultat r = new Resultat((Integer) c[0], (Boolean) c[1], null, tirage);
            assertEquals(c[2], r.getRang(), c[0] + " " + c[1]);
            assertEquals((Double) c[3], r.getGain(), 1e-9, c[0] + " " + c[1]);
            assertEquals(c[2] != Resultat.Rang.AUCUN, r.estGagnant());
        }
    }
}

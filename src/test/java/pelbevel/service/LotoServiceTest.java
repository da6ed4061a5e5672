/*
 * Exercises LotoService loading real data from ServeurFdj and reporting completion through
 * listeners; the tests wait on those listeners with latches.
 */
package pelbevel.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import pelbevel.ServeurFdj;
import pelbevel.model.Tirage;

class LotoServiceTest {

    /**
     * The listener reads fin[0] each time it fires, so putting a fresh latch in the slot makes
     * each call wait up to 30 seconds for its own load.
     */
    private static void charger(LotoService service, CountDownLatch[] fin) throws InterruptedException {
        fin[0] = new CountDownLatch(1);
        service.chargerDonneesReelles();
        assertTrue(fin[0].await(30, TimeUnit.SECONDS));
    }

    @Test
    void deuxChargementsLaissentLeDernierTirageUneSeuleFois() throws Exception {
        try (ServeurFdj s = new ServeurFdj().donneesTypes()) {
            LotoService service = new LotoService();
            CountDownLatch[] fin = new CountDownLatch[1];
            service.addOnDataLoaded(() -> fin[0].countDown());
            charger(service, fin);
            charger(service, fin);
            // Loading twice must not duplicate anything. The service should hold the three archive
            // draws, newest first, number 1 drawn in all three, and the next jackpot of 14 000
            // 000.
            List<Tirage> historique = service.getHistorique();
            assertEquals(3, historique.size());
            assertEquals(List.of(150L, 149L, 148L),
                historique.stream().map(Tirage::getNumeroTirage).toList());
            assertEquals(3, service.getFrequencesNumeros().get(1));
            assertEquals(14_000_000, service.getJackpotCourant(), 0.1);
            service.shutdown();
        }
    }

    @Test
    void tiragesSimulesPendantLeChargementNeCassentPasLHistorique() throws Exception {
        try (ServeurFdj s = new ServeurFdj().donneesTypes()) {
            LotoService service = new LotoService();
            CountDownLatch fin = new CountDownLatch(1);
            service.addOnDataLoaded(fin::countDown);
            service.addOnDataError(fin::countDown);
            service.chargerDonneesReelles();
            int simules = 0;
            // Simulates draws until the load finishes or fails. simules counts every call, so the
            // history must hold each simulated draw plus the three real ones.
            for (; fin.getCount() > 0; simules++) service.effectuerTirageSimule();
            assertTrue(service.isDonneesReellesDisponibles());
            assertEquals(simules + 3, service.getHistorique().size());
            service.shutdown();
        }
    }
}

/*
 * Drives FdjApiConnector against the local ServeurFdj, which answers only the address fragments a
 * test registers and returns 404 for everything else. The tests cover the latest draw read from
 * JSON and its fallbacks, the results page, the next jackpot with its remembered value, and the
 * zipped CSV history. resume condenses a draw into number, short date and formatted grid, so one
 * string comparison checks all three.
 */
package pelbevel.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pelbevel.ServeurFdj;
import pelbevel.model.TirageReel;

class FdjApiConnectorTest {

    private static final String CSV_ENTETE =
        "annee_numero_de_tirage;date_de_tirage;boule_1;boule_2;boule_3;boule_4;boule_5;numero_chance\n";

    private static String resume(TirageReel t) {
        return t.getNumeroTirage() + " " + t.getDateCourte() + " " + t.getGrilleTiree();
    }

    @Test
    void dernierTirageDepuisWinningCombination() throws Exception {
        try (ServeurFdj s = new ServeurFdj().donneesTypes()) {
            TirageReel t = FdjApiConnector.fetchDernierTirage();
            // The date comes from plannedAt and the grid from winningCombination and
            // winningChance, each value padded to two digits.
            assertEquals("150 16/12/2026 01 - 02 - 07 - 08 - 09  |  Comp: 03", resume(t));
            assertEquals(13_000_000, t.getJackpot(), 0.1);
            // A newer draw that carries no jackpot must keep the jackpot read last, 13 000 000.
            s.repondre("current=true", "{\"draws\":[{\"drawNumber\":151,\"winningCombination\":[1,2,3,4,5],"
                + "\"winningChance\":1,\"prizeProperties\":{}}]}");
            assertEquals(13_000_000, FdjApiConnector.fetchDernierTirage().getJackpot(), 0.1, "dernier jackpot connu");
        }
    }

    @Test
    void tirageIncompletPasseAuxTiragesPassesAuFormatResultsBalls() throws Exception {
        try (ServeurFdj s = new ServeurFdj()) {
            // Four numbers make the current draw incomplete, so the connector is expected to move
            // on to the past draws served at to_planned_at.
            s.repondre("current=true", "{\"draws\":[{\"drawNumber\":9,\"winningCombination\":[1,2,3,4],\"winningChance\":2}]}");
            // The balls mix objects and bare numbers. The test expects the 0 ball to be dropped
            // and the rest sorted. The complementary is expected to come from luckyNumber (5), not
            // from the string winningChance.
            s.repondre("to_planned_at", "{\"draws\":[{\"drawNumber\":8,\"plannedAt\":\"2026-12-14T20:25:00+01:00\","
                + "\"results\":{\"balls\":[{\"value\":40},{\"value\":11},{\"value\":0},12,13,14]},"
                + "\"winningChance\":\"7\",\"luckyNumber\":[5,6],\"jackpot\":0}]}");
            TirageReel t = FdjApiConnector.fetchDernierTirage();
            assertEquals("8 14/12/2026 11 - 12 - 13 - 14 - 40  |  Comp: 05", resume(t));
        }
    }

    @Test
    void pageResultatsQuandLApiNeRepondPas() throws Exception {
        try (ServeurFdj s = new ServeurFdj()) {
            // With no API response registered, the draw is read from this page. The first five
            // data-ball-value attributes, in either quote style, are the numbers and the sixth is
            // the complementary; the jackpot comes from the millions text.
            String page = "<p>Tirage du 12/12/2026</p><span data-ball-value=\"4\"></span>"
                + "<span data-ball-value='9'></span><span data-ball-value=\"21\"></span><span data-ball-value=\"30\"></span>"
                + "<span data-ball-value=\"44\"></span><span data-ball-value=\"8\"></span><p>12 millions d'euros</p>";
            s.repondre("/resultats", page);
            TirageReel t = FdjApiConnector.fetchDernierTirage();
            assertEquals("12/12/2026 04 - 09 - 21 - 30 - 44  |  Comp: 08", t.getDateCourte() + " " + t.getGrilleTiree());
            assertEquals(12_000_000, t.getJackpot(), 0.1);
            // A decimal comma is honoured: 12,5 millions becomes 12 500 000.
            s.repondre("/resultats", page.replace("12 millions", "12,5 millions"));
            assertEquals(12_500_000, FdjApiConnector.fetchDernierTirage().getJackpot(), 0.1);

            // A page with a single ball must give no draw at all.
            s.repondre("/resultats", "<p>Tirage du 12/12/2026</p><span data-ball-value=\"4\"></span>");
            assertNull(FdjApiConnector.fetchDernierTirage());
        }
    }

    @Test
    void jackpotProchainDansPrizePropertiesSinonLeDernierConnu() throws Exception {
        try (ServeurFdj s = new ServeurFdj()) {
            // The next jackpot is read from prizeProperties; once the service is unreachable, the
            // same 7 000 000 is expected from memory.
            s.repondre("from_planned_at", "{\"draws\":[{\"drawNumber\":3,\"prizeProperties\":{\"jackpot\":7000000}}]}");
            assertEquals(7_000_000, FdjApiConnector.fetchJackpotProchain(), 0.1);
            ServeurFdj.horsLigne();
            assertEquals(7_000_000, FdjApiConnector.fetchJackpotProchain(), 0.1);
        }
    }

    @Test
    void archiveDuPlusAncienAuPlusRecentDonneLesPlusRecentsEnTete() throws Exception {
        try (ServeurFdj s = new ServeurFdj()) {
            // The archive lists four draws, oldest first. Asking for three keeps the three newest
            // and returns them newest first: 4, 3, 2.
            s.archive(CSV_ENTETE + "1;01/12/2026;1;2;3;4;5;1\n2;03/12/2026;6;7;8;9;10;2\n"
                + "3;05/12/2026;11;12;13;14;15;3\n4;08/12/2026;16;17;18;19;20;4\n");
            List<String> numeros = new ArrayList<>();
            for (TirageReel t : FdjApiConnector.fetchHistoriqueCsv(3)) numeros.add(resume(t).split(" ")[0]);
            assertEquals(List.of("4", "3", "2"), numeros);
        }
    }

    @Test
    void csvAutresEntetesVirgulesEtLignesInvalidesEcartees() throws Exception {
        try (ServeurFdj s = new ServeurFdj()) {
            // The file uses commas and other headings, and only its first line should survive. Its
            // id 1.201 is read as 1201, its ISO date is reformatted and 10 is accepted as
            // complementary. The other lines hold three numbers, a 50, a repeated 4, a
            // complementary 0 or a letter.
            s.archive("ID,Date,N1,N2,N3,N4,N5,Numéro Chance\n"
                + "1.201,2026-12-07,5,6,7,8,9,10\n"
                + "202,09/12/2026,1,2,3\n"
                + "203,10/12/2026,1,2,3,4,50,1\n"
                + "204,11/12/2026,1,2,3,4,4,1\n"
                + "205,12/12/2026,1,2,3,4,5,0\n"
                + "206,14/12/2026,x,2,3,4,5,1\n");
            List<String> tirages = new ArrayList<>();
            for (TirageReel t : FdjApiConnector.fetchHistoriqueCsv(50)) tirages.add(resume(t));
            assertEquals(List.of("1201 07/12/2026 05 - 06 - 07 - 08 - 09  |  Comp: 10"), tirages);
        }
    }
}

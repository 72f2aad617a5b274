// Stand-in for the app's REST backend, which cannot be had here: the question bank of the stand-in
// server (backend.BackendServer). The questions are simple rule questions written for the
// stand-in; pictures are the ones the app ships (mipmap source_*), but for one remote picture.
package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class QuestionBank {

    /**
     * Group names as LoadQuestionsAsyncTask sends them; index + 1 is the group id (kerdescsoport_id).
     */
    static final List<String> GROUPS = Arrays.asList("BASIC_DEFINITIONS", "MOVING_ISSUES_SINGLE_POINT",
            "INDICATIONS", "ILLUSTRATIONS", "YIELD_SITUATIONS", "MOVING_ISSUES_THREE_POINTS",
            "STANDARD_QUESTIONS", "DRIVING_THEORY", "STRUCTURAL_AND_CONTROL_KNOWLEDGE");
    /**
     * Points of one question in each group, and how many questions of each group a whole test
     * takes: 2+2+4+4+15+15+15+12+6 = 75 points, the maximum the board and the pass mark assume.
     */
    private static final int[] POINTS = {1, 1, 2, 2, 3, 3, 3, 3, 2};
    private static final int[] PER_TEST = {2, 2, 2, 2, 5, 5, 5, 4, 3};

    /**
     * Rows: group id, types (A = car, M = motor), picture (shipped mipmap name without "source_";
     * a .jpg only the app's image server holds, which cannot be reached here; or ""), question,
     * answers separated by '|' with the correct one first (the app shuffles the answer cards),
     * explanation. The question id is 101 + the row index.
     */
    private static final String[][] ROWS = {
            {"1", "AM", "", "Mit nevezünk lakott területnek?", "A település kezdetét és végét jelző táblák közötti területet.|Minden olyan területet, ahol házak állnak.|Csak a városok belső kerületeit.", "Lakott terület a település kezdetét és végét jelző táblák által határolt terület."},
            {"1", "AM", "", "Mi az úttest?", "Az útnak a járműforgalom számára szolgáló része.|Az útnak a gyalogosok számára kijelölt része.|Az út melletti zöldsáv.", "Az úttest az útnak a járművek közlekedésére szolgáló része."},
            {"1", "AM", "", "Mit nevezünk megállásnak?", "A jármű egy helyben tartózkodását a be- és kiszálláshoz vagy rakodáshoz szükséges ideig.|A jármű legalább egy órás egy helyben tartózkodását.|A jármű éjszakai tárolását.", "A megállás legfeljebb a be- és kiszálláshoz, illetve a rakodáshoz szükséges ideig tart."},
            {"2", "AM", "", "Lakott területen mekkora a megengedett legnagyobb sebesség, ha tábla másként nem rendelkezik?", "50 km/h|30 km/h|70 km/h", "Lakott területen a megengedett legnagyobb sebesség 50 km/h."},
            {"2", "AM", "", "Autópályán mekkora a megengedett legnagyobb sebesség, ha tábla másként nem rendelkezik?", "130 km/h|110 km/h|150 km/h", "Autópályán személygépkocsival és motorkerékpárral 130 km/h a határ."},
            {"2", "AM", "", "Melyik oldalon kell általában előzni?", "A bal oldalon.|A jobb oldalon.|Bármelyik oldalon, ahol van hely.", "Előzni általában balról kell."},
            {"3", "AM", "tabla_stop.png", "Mit jelez a képen látható tábla?", "Kötelező megállni és elsőbbséget adni.|Megállni tilos.|Behajtani tilos.", "A tábla előtt meg kell állni, és elsőbbséget kell adni."},
            {"3", "AM", "tabla_behajtani_tilos.png", "Mit jelent a képen látható tábla?", "Az útra behajtani tilos.|Az úton megállni tilos.|Az úton előzni tilos.", "A táblával megjelölt útra behajtani tilos."},
            {"3", "AM", "tabla_elsobbseg.png", "Mit jelez a képen látható tábla?", "Elsőbbségadás kötelező.|Főútvonal.|Veszélyes útkanyarulat.", "A tábla után a keresztező út forgalmának elsőbbséget kell adni."},
            {"4", "AM", "jelzolampa.png", "A képen látható jelzőlámpa sárga fényt mutat. Mit jelent ez?", "Meg kell állni, kivéve ha a jármű már olyan közel van, hogy biztonságosan megállni nem tud.|Gyorsítani kell, hogy még átérjen.|Szabad a továbbhaladás.", "A sárga fény a vörös fény bekövetkeztére figyelmeztet."},
            {"4", "AM", "korforgalom.png", "A képen látható körforgalomba hajt be. Kinek kell elsőbbséget adnia?", "A körforgalomban haladóknak.|Senkinek.|A körforgalomba Ön után behajtóknak.", "A körforgalomba behajtó jármű elsőbbséget ad a körforgalomban haladóknak."},
            {"4", "AM", "video_kanyarodas.mp4", "A felvételen jobbra kanyarodik. Hogyan kell ezt tennie?", "Az úttest jobb széléhez húzódva, irányjelzést adva.|Az úttest közepéről, irányjelzés nélkül.|A bal sávból, hirtelen fékezéssel.", "Jobbra kanyarodni az úttest jobb széléhez húzódva, időben adott irányjelzéssel kell."},
            {"5", "AM", "", "Egyenrangú utak kereszteződésében kinek kell elsőbbséget adnia?", "A jobbról érkezőnek.|A balról érkezőnek.|Senkinek.", "Egyenrangú utak kereszteződésében a jobbról érkezőnek van elsőbbsége."},
            {"5", "AM", "tabla_stop.png", "Hogyan kell eljárnia a képen látható tábla előtt?", "Meg kell állnia, és elsőbbséget kell adnia a keresztező úton haladóknak.|Csak lassítania kell.|Elsőbbsége van a keresztező úton haladókkal szemben.", "A tábla előtt akkor is meg kell állni, ha nem jön senki."},
            {"5", "AM", "tabla_elsobbseg.png", "A képen látható tábla után a kereszteződésben kinek kell elsőbbséget adnia?", "A keresztező úton mindkét irányból érkezőknek.|Csak a jobbról érkezőknek.|Senkinek.", "Az elsőbbségadás kötelező tábla után minden keresztező járműnek elsőbbsége van."},
            {"5", "AM", "", "Balra kanyarodik egy kereszteződésben. Kinek kell elsőbbséget adnia?", "A szemből érkező, egyenesen haladó vagy jobbra kanyarodó járműveknek.|Senkinek, mert már a kereszteződésben van.|Csak a mögötte haladóknak.", "Balra kanyarodáskor a szemből érkezőknek elsőbbségük van."},
            {"5", "AM", "", "Megkülönböztető jelzést használó mentőautó közeledik mögötte. Mit kell tennie?", "Haladéktalanul szabad utat kell biztosítania.|Változatlan sebességgel tovább kell haladnia.|Azonnal meg kell állnia az úttest közepén.", "A megkülönböztető jelzést használó járműnek szabad utat kell adni."},
            {"5", "AM", "jelzolampa.png", "A jelzőlámpa zöld jelzésénél jobbra kanyarodik. Kinek kell elsőbbséget adnia?", "Az úttesten áthaladó gyalogosoknak.|Senkinek, mert zöld a jelzés.|Csak a szemből érkezőknek.", "Kanyarodáskor a bekanyarodás irányában áthaladó gyalogosoknak elsőbbségük van."},
            {"6", "AM", "", "Mikor szabad előzni?", "Ha az előzés a forgalom biztonságát nem veszélyezteti, és a szükséges útszakasz belátható.|Bármikor, ha az előtte haladó lassú.|Csak kanyarban.", "Előzni csak akkor szabad, ha az biztonságosan végrehajtható."},
            {"6", "AM", "", "Mekkora követési távolságot kell tartania?", "Akkorát, hogy az előtte haladó hirtelen fékezésekor is meg tudjon állni mögötte.|Egy méter elegendő.|Csak autópályán kell követési távolságot tartani.", "A követési távolságnak a hirtelen fékezéshez is elegendőnek kell lennie."},
            {"6", "AM", "", "Kijelölt gyalogos-átkelőhelyhez közeledik, és egy gyalogos lép az úttestre. Mit kell tennie?", "Elsőbbséget kell adnia neki, szükség esetén meg kell állnia.|Hangjelzéssel figyelmeztetnie kell.|Gyorsítva át kell haladnia előtte.", "A kijelölt gyalogos-átkelőhelyen a gyalogosnak elsőbbsége van."},
            {"6", "AM", "", "Lakott területen kívül nappal milyen világítást kell használnia?", "Tompított fényszórót vagy nappali menetjelző lámpát.|Semmilyet.|Ködlámpát.", "Lakott területen kívül nappal is világítani kell."},
            {"6", "AM", "", "A vasúti átjáró fénysorompója váltakozó vörös fényt mutat. Mit kell tennie?", "Meg kell állnia a sorompó előtt.|Óvatosan áthaladhat.|Gyorsítva át kell haladnia.", "A váltakozó vörös fény tilos jelzés."},
            {"6", "AM", "", "Szabad-e autópályán a leállósávban haladni?", "Nem, csak üzemzavar vagy veszély esetén szabad igénybe venni.|Igen, ha torlódás van.|Igen, előzés céljából.", "A leállósáv nem forgalmi sáv."},
            {"7", "AM", "", "Mennyi szeszes italt fogyaszthat vezetés előtt?", "Semennyit.|Egy pohár sört.|Fél liter bort.", "Szeszes ital fogyasztása után járművet vezetni tilos."},
            {"7", "AM", "", "Használhat-e vezetés közben kézben tartott mobiltelefont?", "Nem, csak kihangosító berendezéssel telefonálhat.|Igen, lassú haladáskor.|Igen, ha rövid a hívás.", "Vezetés közben kézben tartott telefont használni tilos."},
            {"7", "AM", "", "Közlekedési balesetben személyi sérülés történt. Mit kell tennie?", "Meg kell állnia, segítséget kell nyújtania, és értesítenie kell a mentőket és a rendőrséget.|Tovább kell haladnia, ha nem Ön okozta.|Csak a biztosítót kell értesítenie.", "A baleset résztvevője köteles megállni és segítséget nyújtani."},
            {"7", "AM", "", "Milyen okmányokat kell vezetés közben magánál tartania?", "A vezetői engedélyt és a jármű forgalmi engedélyét.|Csak a születési anyakönyvi kivonatot.|Semmilyet.", "Vezetéskor a vezetői és a forgalmi engedélyt magánál kell tartani."},
            {"7", "AM", "", "Kinek kell alagútban a jármű világítását bekapcsolnia?", "Minden járművezetőnek.|Csak a tehergépkocsik vezetőinek.|Senkinek.", "Alagútban minden járművel világítani kell."},
            {"7", "AM", "", "Vezetés közben fáradtságot érez. Mit kell tennie?", "Meg kell állnia és pihennie kell.|Gyorsabban kell haladnia, hogy hamarabb odaérjen.|Ki kell nyitnia az ablakot, és tovább kell haladnia.", "Fáradtan vezetni veszélyes, pihenni kell."},
            {"8", "AM", "", "Mi befolyásolja leginkább a féktávolságot?", "A sebesség és az útburkolat állapota.|A jármű színe.|A rádió hangereje.", "Nagyobb sebességnél és síkos úton a féktávolság nő."},
            {"8", "AM", "", "Hogyan kell vezetnie síkos úton?", "Lassabban, nagyobb követési távolsággal, hirtelen mozdulatok nélkül.|Gyorsabban, hogy hamar átjusson rajta.|Erős fékezésekkel.", "Síkos úton a tapadás kicsi, ezért óvatosan kell vezetni."},
            {"8", "A", "", "Megcsúszik a személygépkocsija. Mit tegyen?", "Kormányozzon a csúszás irányába, és ne fékezzen hirtelen.|Húzza be a rögzítőféket.|Kormányozzon erősen az ellenkező irányba.", "Csúszáskor a hirtelen fékezés és kormányzás ront a helyzeten."},
            {"8", "A", "", "Miért kell a kisgyermeket gyermekülésben szállítani?", "Mert a felnőtteknek készült biztonsági öv őt nem védi megfelelően.|Mert így kevesebb helyet foglal.|Nem kell, ha a hátsó ülésen ül.", "A gyermekülés a gyermek méretéhez igazodva védi őt."},
            {"8", "M", "", "Hol kell motorkerékpárral kanyar előtt lassítania?", "A kanyar előtt, egyenesben.|A kanyar közepén, erős fékezéssel.|Sehol, a kanyarban gyorsítani kell.", "Dőlt helyzetben fékezni veszélyes, ezért a kanyar előtt kell lassítani."},
            {"8", "M", "", "Miért fontos motorkerékpáron a védőruházat?", "Mert esés esetén csökkenti a sérülések súlyosságát.|Mert egyenruha.|Csak esőben fontos.", "A motoros testét semmi sem védi, csak a ruházata."},
            {"9", "AM", "", "Menet közben kigyullad az olajnyomás-ellenőrző lámpa. Mit kell tennie?", "Meg kell állnia, és le kell állítania a motort.|Nem kell vele foglalkoznia.|Gyorsítania kell.", "Kevés olajjal a motor rövid idő alatt tönkremegy."},
            {"9", "A", "", "Mekkora a személygépkocsi gumiabroncsának legkisebb megengedett mintázatmélysége?", "1,6 mm|0,5 mm|5 mm", "Személygépkocsin legalább 1,6 mm mintázatmélység szükséges."},
            {"9", "A", "", "Mit ellenőrizzen indulás előtt a személygépkocsin?", "A világítást, a fékeket és a gumiabroncsokat.|Csak az ablakmosó folyadékot.|Semmit.", "Indulás előtt a jármű biztonságos állapotáról meg kell győződni."},
            {"9", "M", "", "Mekkora a motorkerékpár gumiabroncsának legkisebb megengedett mintázatmélysége?", "1 mm|0,2 mm|4 mm", "Motorkerékpáron legalább 1 mm mintázatmélység szükséges."},
            {"9", "M", "", "Mit ellenőrizzen indulás előtt a motorkerékpáron?", "A lánc feszességét, a fékeket és a világítást.|Csak a tükröket.|Semmit.", "Indulás előtt a jármű biztonságos állapotáról meg kell győződni."},
            {"3", "M", "utburkolati_jel_zarovonal.jpg", "Mit jelez a képen látható útburkolati jel?", "A záróvonalat átlépni tilos.|A záróvonalon szabad előzni.|A záróvonal parkolóhelyet jelöl.", "A záróvonalat átlépni, arra ráhajtani tilos."},
    };

    /**
     * A test for type "A" or "M": groups of questions. A group id selects all questions of that
     * group; an empty one takes PER_TEST questions of every group. Null for an unknown group id.
     */
    static ArrayNode test(ObjectMapper mapper, String type, String groupId) {
        ArrayNode groups = mapper.createArrayNode();
        int only = groupId == null || groupId.isEmpty() ? -1 : GROUPS.indexOf(groupId);
        if (only == -1 && groupId != null && !groupId.isEmpty()) {
            return null;
        }
        for (int g = 0; g < GROUPS.size(); g++) {
            if (only != -1 && g != only) {
                continue;
            }
            List<Integer> rows = new ArrayList<>();
            for (int i = 0; i < ROWS.length; i++) {
                if (ROWS[i][0].equals(String.valueOf(g + 1)) && ROWS[i][1].contains(type)) {
                    rows.add(i);
                }
            }
            Collections.shuffle(rows);
            ArrayNode group = groups.addArray();
            for (int i : rows.subList(0, only != -1 ? rows.size() : PER_TEST[g])) {
                group.add(question(mapper, i));
            }
        }
        return groups;
    }

    /**
     * The questions with the given ids (comma-separated), flat, in bank order as a database lookup
     * returns them, not in the order asked (the app puts them back in its own order); unknown ids
     * are left out.
     */
    static ArrayNode byIds(ObjectMapper mapper, String identifiers) {
        List<String> ids = Arrays.asList(identifiers == null ? new String[0] : identifiers.split(","));
        ArrayNode questions = mapper.createArrayNode();
        for (int i = 0; i < ROWS.length; i++) {
            if (ids.contains(String.valueOf(101 + i))) {
                questions.add(question(mapper, i));
            }
        }
        return questions;
    }

    /**
     * One question with the fields Question reads; texts in the bundled database's form
     * (Windows-1250 bytes read as Windows-1252), which KTHelper.convertWin1250 undoes.
     */
    private static ObjectNode question(ObjectMapper mapper, int i) {
        String[] row = ROWS[i];
        int id = 101 + i;
        int group = Integer.parseInt(row[0]);
        int answers = row[4].split("\\|").length;
        StringBuilder goods = new StringBuilder("1");
        StringBuilder ids = new StringBuilder(String.valueOf(id * 10));
        for (int a = 1; a < answers; a++) {
            goods.append("|0");
            ids.append('|').append(id * 10 + a);
        }
        return mapper.createObjectNode()
                .put("id", id)
                .put("kerdes", win1250(row[3]))
                .put("kep", row[2])
                .put("imageFromSource", !row[2].isEmpty() && !row[2].endsWith(".jpg"))
                .put("ido", 60)
                .put("pontszam", POINTS[group - 1])
                .put("magyarazat", win1250(row[5]))
                .put("aktiv", true)
                .put("kerdescsoport_id", group)
                .put("valasz", win1250(row[4]))
                .put("helyes", goods.toString())
                .put("valasz_id", ids.toString());
    }

    private static String win1250(String text) {
        try {
            return new String(text.getBytes("Windows-1250"), "Windows-1252");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

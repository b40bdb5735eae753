/*
 * Tests CityQueries against the StubServer and a local HttpServer. It covers list and single-place
 * queries, the empty result for no match, the codes reported for a shape mismatch and an HTTP
 * error, and cookie storage. Result records whichever callback arrives, and CityTestSupport.await
 * polls its done flag while idling the main looper. Each query is therefore started, then awaited
 * before the next.
 */
package com.weather.v360.api;


import android.content.Context;

import com.selnedor.lib.model.response.ResponseQueryCities;
import com.selnedor.lib.model.response.ResponseQueryCity;
import com.selnedor.lib.model.yahooCity.PlaceDetail;
import com.sun.net.httpserver.HttpServer;
import com.weather.v360.CityTestSupport;
import com.weather.v360.StandIn;
import com.weather.v360.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CityQueriesTest {

    /**
     * On error, response stays null and code holds the reported value. On success, code stays 0.
     */
    static class Result<T> implements ApiCallback<T> {
        T response;
        int code;
        /**
         * Both callbacks set done, so await only tells that an answer came, not which kind.
         */
        boolean done;

        @Override
        public void onSuccess(T response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onError(String error, int code) {
            this.code = code;
            done = true;
        }

        Result<T> await() throws Exception {
            CityTestSupport.await(() -> done);
            return this;
        }
    }

    private static final String QUERY = "select*from geo.places where text=@text";

    @Before
    public void setUp() throws Exception {
        StandIn.pointAppAtStandIn();
    }

    @Test
    public void severalPlacesComeAsListAndOnePlaceThroughTheSingleQuery() throws Exception {
        Result<ResponseQueryCities> several = new Result<>();
        CityQueries.listCitiesByName(QUERY, "london", several);
        List<PlaceDetail> places = several.await().response.getQuery().getResults().getPlace();
        assertEquals(2, places.size());
        assertEquals("Canada", places.get(1).getCountry().getContent());

        Result<ResponseQueryCities> asList = new Result<>();
        // The name that yields a single place makes the list query report code 10002 instead of a
        // list. findCityByName parses the same answer as one place.
        CityQueries.listCitiesByName(QUERY, "Hanoi ", asList);
        assertEquals(10002, asList.await().code);
        Result<ResponseQueryCity> single = new Result<>();
        CityQueries.findCityByName(QUERY, "Hanoi ", single);
        PlaceDetail place = single.await().response.getQuery().getResults().getPlace();
        assertEquals("1236594", place.getWoeid());
        assertEquals("VN", place.getCountry().getCode());
        assertEquals("105.85", place.getCentroid().getLongitude());
        assertEquals("Asia/Ho_Chi_Minh", place.getTimezone().getContent());
        assertEquals("Ha Noi", place.getAdmin1().getContent());
        // A place with no postal data leaves getPostal null.
        assertNull(place.getPostal());
    }

    @Test
    public void noMatchHasNoResultsAndHttpErrorReportsItsCode() throws Exception {
        Result<ResponseQueryCities> none = new Result<>();
        CityQueries.listCitiesByName(QUERY, "Atlantis", none);
        // No match still succeeds: getQuery is present but getResults is null.
        assertNull(none.await().response.getQuery().getResults());

        Result<ResponseQueryCities> bad = new Result<>();
        CityQueries.listCitiesByName("select * from nowhere", null, bad);
        // The HTTP status 400 reaches onError as the code. The name may be null for this query.
        assertEquals(400, bad.await().code);
    }

    @Test
    public void theCookiesOfEveryAnswerAreSavedToDisk() throws Exception {
        final int[] answers = new int[1];
        // Port 0 lets the system choose a free port. The counter gives each answer its own cookie,
        // visit=1 then visit=2.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "visit=" + (++answers[0]));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        // Pointed at this server only inside the try. The finally restores the StubServer
        // addresses even if an await fails.
        AppConfig.yqlBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            for (String city : new String[]{"london", "paris"}) {
                Result<ResponseQueryCities> answer = new Result<>();
                CityQueries.listCitiesByName(QUERY, city, answer);
                answer.await();
            }
        } finally {
            server.stop(0);
            StandIn.pointAppAtStandIn();
        }
        Context app = RuntimeEnvironment.getApplication();
        // Cookies are read back from the default shared-preferences XML file. Both values must be
        // there, so the second answer adds to the stored cookies rather than replacing them.
        String saved = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("visit=1") && saved.contains("visit=2"));
    }
}

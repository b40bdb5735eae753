package com.weather.v360.api;


import com.selnedor.lib.model.response.ResponseQueryCities;
import com.selnedor.lib.model.response.ResponseQueryCity;
import com.selnedor.lib.model.yahooCity.PlaceDetail;
import com.weather.v360.CityTestSupport;
import com.weather.v360.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CityQueriesTest {

    static class Result<T> implements ApiCallback<T> {
        T response;
        int code;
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
        assertNull(place.getPostal());
    }

    @Test
    public void noMatchHasNoResultsAndHttpErrorReportsItsCode() throws Exception {
        Result<ResponseQueryCities> none = new Result<>();
        CityQueries.listCitiesByName(QUERY, "Atlantis", none);
        assertNull(none.await().response.getQuery().getResults());

        Result<ResponseQueryCities> bad = new Result<>();
        CityQueries.listCitiesByName("select * from nowhere", null, bad);
        assertEquals(400, bad.await().code);
    }
}

/*
 * Nested classes mirror the query, results, place path of the reply. The fields have no setters,
 * so a deserializer fills them, and any level can be null when the reply lacks it.
 */
package com.selnedor.lib.model.response;

import com.selnedor.lib.model.yahooCity.PlaceDetail;

import java.util.List;

/**
 * YQL geo.places reply holding several places (query.results.place is an array).
 */
public class ResponseQueryCities {
    private Query query;

    public Query getQuery() {
        return query;
    }

    public static class Query {
        private Results results;

        public Results getResults() {
            return results;
        }
    }

    public static class Results {
        private List<PlaceDetail> place;

        public List<PlaceDetail> getPlace() {
            return place;
        }
    }
}

/*
 * Uses the same query and results nesting as ResponseQueryCities, but reads place as a single
 * PlaceDetail rather than a list.
 */
package com.selnedor.lib.model.response;

import com.selnedor.lib.model.yahooCity.PlaceDetail;

/**
 * YQL geo.places reply holding a single place (query.results.place is an object).
 */
public class ResponseQueryCity {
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
        private PlaceDetail place;

        public PlaceDetail getPlace() {
            return place;
        }
    }
}

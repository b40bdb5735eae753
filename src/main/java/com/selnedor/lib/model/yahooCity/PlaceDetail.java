/*
 * One place from a geo lookup reply. It holds an id, a name, a country with its code, and centroid
 * coordinates kept as strings. Timezone, admin1 and postal are Content wrappers whose text sits in
 * content.
 */
package com.selnedor.lib.model.yahooCity;

/**
 * One place of a YQL geo.places reply (query.results.place).
 */
public class PlaceDetail {
    private String woeid;
    private String name;
    private Country country;
    private Centroid centroid;
    private Content timezone;
    private Content admin1;
    private Content postal;

    public String getWoeid() {
        return woeid;
    }

    public String getName() {
        return name;
    }

    public Country getCountry() {
        return country;
    }

    public Centroid getCentroid() {
        return centroid;
    }

    public Content getTimezone() {
        return timezone;
    }

    public Content getAdmin1() {
        return admin1;
    }

    public Content getPostal() {
        return postal;
    }

    @Override
    public String toString() {
        // toString shows only woeid and name.
        return "PlaceDetail [woeid=" + woeid + ", name=" + name + "]";
    }

    /**
     * Content maps an object whose text is under a content key; Country adds a code next to that
     * text.
     */
    public static class Content {
        private String content;

        public String getContent() {
            return content;
        }
    }

    public static class Country extends Content {
        private String code;

        public String getCode() {
            return code;
        }
    }

    public static class Centroid {
        /**
         * The coordinates are strings, so any numeric use has to parse them first.
         */
        private String latitude;
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}

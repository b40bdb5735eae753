package com.geo.api.client.model;

/**
 * Stand-in for the geo lookup service's city model: the fields the app's city lists read.
 */
public class City {
    private String id;
    private String name;
    private String countryCode;

    public City(String id, String name, String countryCode) {
        this.id = id;
        this.name = name;
        this.countryCode = countryCode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }
}

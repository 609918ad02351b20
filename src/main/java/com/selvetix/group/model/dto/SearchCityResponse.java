/*
 * Wraps an array of SearchCityBean entries returned by a city search.
 */
package com.selvetix.group.model.dto;

public class SearchCityResponse  {

    private SearchCityBean[] city;

    public SearchCityBean[] getCity() {
        return city;
    }

    public void setCity(SearchCityBean[] city) {
        this.city = city;
    }
}

/*
 * Wraps one page of user settings entries together with paging data: a next-page flag, the URL of
 * the next page and a UUID timestamp. Null values are left out of the JSON, but nextPage is a
 * primitive and is always written.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SpacesUsersAuraSettingsResDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean nextPage;
    private String nextURL;
    private UUID timestamp;
    /**
     * Starts empty. The four-argument constructor stores the caller's list itself, so later
     * changes to that list show here, and passing null removes data from the JSON.
     */
    private List<SpacesUserAuraSettingsDTO> data = new ArrayList<SpacesUserAuraSettingsDTO>();

    public SpacesUsersAuraSettingsResDTO() {}

    public SpacesUsersAuraSettingsResDTO(boolean nextPage, String nextURL, UUID timestamp, List<SpacesUserAuraSettingsDTO> data) {
        this.nextPage = nextPage;
        this.nextURL = nextURL;
        this.timestamp = timestamp;
        this.data = data;
    }
    
    @JsonProperty("next_page")
    public boolean isNextPage() {
        return nextPage;
    }

    @JsonProperty("next_url")
    public String getNextURL() {
        return nextURL;
    }

    public UUID getTimestamp() {
        return timestamp;
    }
    
    public List<SpacesUserAuraSettingsDTO> getData() {
        return data;
    }

    @Override
    public String toString() {
        // The timestamp is not printed.
        return "SpacesUsersAuraSettingsResDTO [nextPage=" + nextPage + ", nextURL=" + nextURL + ", data=" + data + "]";
    }
}

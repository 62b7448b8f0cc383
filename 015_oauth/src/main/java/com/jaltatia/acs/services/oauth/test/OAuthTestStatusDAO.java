/*
 * Declares persistence for OAuth test records keyed by request id: saving a whole record, reading
 * it back, appending one or several status entries, and overwriting the token or the pass or fail
 * result.
 */
package com.jaltatia.acs.services.oauth.test;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.oauth.rest.ws.dto.OAuthTestStatusDTO;

import java.util.List;

public interface OAuthTestStatusDAO {

    void save(OAuthTestStatusDTO oauthStatusDTO) throws CEException;

    OAuthTestStatusDTO findByRequestId(String requestId) throws CEException;
    
    void updateStatusByRequestId(String requestId, String status) throws CEException;
    
    void updateTokenByRequestId(String requestId, String token) throws CEException;
    
    void updateStatusByRequestId(String requestId, List<String> status) throws CEException;

    void updateResultByRequestId(String requestId, Boolean result) throws CEException;

}

/*
 * Stands in for the EAC client: a utility run, named by its token within its application.
 */
package com.midadex.eac.client;

import java.io.Serializable;

public class FullyQualifiedUtilityTokenType implements Serializable {

    private String m_applicationID;
    private String m_token;

    public FullyQualifiedUtilityTokenType(String applicationID, String token) {
        m_applicationID = applicationID;
        m_token = token;
    }

    public String getApplicationID() {
        return m_applicationID;
    }

    public String getToken() {
        return m_token;
    }
}

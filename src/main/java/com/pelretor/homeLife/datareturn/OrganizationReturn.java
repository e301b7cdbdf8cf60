/*
 * Response envelope with both a list of Organization items and a single Organization; each stays
 * null when the response omits it.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.Organization;

import java.util.List;

public class OrganizationReturn extends Return {

    private List<Organization> organizationList;
    private Organization organization;

    public List<Organization> getOrganizationList() {
        return organizationList;
    }

    public Organization getOrganization() {
        return organization;
    }
}

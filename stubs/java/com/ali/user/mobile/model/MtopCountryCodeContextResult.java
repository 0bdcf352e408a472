// Stand-in for the Ali user SDK's MtopCountryCodeContextResult (not served): the country codes reply.
package com.ali.user.mobile.model;

import java.util.List;

public class MtopCountryCodeContextResult {
    public List<RegionInfo> countrycodes;
    public String sessionId;
    public String mobile;
    public RegionInfo defaultCountry;
}

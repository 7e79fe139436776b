/*
 * Site groups a site's id, names, host name, main press short name and favicon with the list of
 * its presses. Presses either come in through the full constructor or are attached later with
 * setPresses. getPress then finds one press by its short name. Both the setter and the getter hand
 * the caller's list through by reference, so changes made outside the class show up here.
 */
package zalneren.site;

import java.util.ArrayList;
import java.util.List;

/**
 * Site object
 * 
 * @see {@link Press}
 */
public class Site {
    protected Integer intSiteId = null;
    protected String strSiteName = null;
    protected String strSiteHostName = null;
    protected String strSiteShortName = null;
    protected String strMainPress = null;
    protected String strFavicon = null;
    /**
     * The empty list is only kept by the constructor without presses. The full constructor
     * replaces it with the argument, even when that argument is null.
     */
    protected List<Press> presses = new ArrayList<>();
    // Public constructor
    public Site(
        Integer intSiteId,
        String strSiteName,
        String strSiteHostName,
        String strSiteShortName,
        String strMainPress,
        String strFavicon,
        List<Press> presses
    ) {
        this.intSiteId = intSiteId;
        this.strSiteName = strSiteName;
        this.strSiteHostName = strSiteHostName;
        this.strSiteShortName = strSiteShortName;
        this.strMainPress = strMainPress;
        this.strFavicon = strFavicon;
        this.presses = presses;
    }
    // Constructor without given presses
    public Site(
        Integer intSiteId,
        String strSiteName,
        String strSiteHostName,
        String strSiteShortName,
        String strMainPress,
        String strFavicon 
    ) {
        this.intSiteId = intSiteId;
        this.strSiteName = strSiteName;
        this.strSiteHostName = strSiteHostName;
        this.strSiteShortName = strSiteShortName;
        this.strMainPress = strMainPress;
        this.strFavicon = strFavicon;
    }
    // Setter
    public void setPresses(List<Press> presses) {
        this.presses = presses;
    }
    // Getters
    public Integer getSiteId() {
        return this.intSiteId;
    }
    public String getSiteName() {
        return this.strSiteName;
    }
    public String getSiteHostName() {
        return this.strSiteHostName;
    }
    public String getSiteShortName() {
        return this.strSiteShortName;
    }
    public String getSiteMainPress() {
        return this.strMainPress;
    }
    /**
     * Scans in list order and returns the first press whose short name equals pShortName, so with
     * duplicate short names only the earlier one is reachable. Returns null when nothing matches
     * or the list is empty. A press with a null short name makes the equals call throw once the
     * scan reaches it.
     */
    public Press getPress(String pShortName) {
        for (Press press : presses) {
            if (press.getShortName().equals(pShortName)) {
                return press;
            }
        }
        return null;
    }
    public List<Press> getPresses() {
        return presses;
    }

}

/*
 * Press is an immutable record for one press: a display name, a short name used as its lookup key,
 * a main file, and login and admin flags. All five values are set once in the constructor and only
 * read back through getters, since no setters exist.
 */
package zalneren.site;

/**
 * Press Object
 * Stores data-objects for each press
 * 
 * @see {@link Site}
 */
public class Press {
    protected String strName = null;
    protected String strShortName = null;
    protected String strMainFile = null;
    /**
     * The false defaults are always overwritten by the constructor, so both flags hold whatever
     * Boolean was passed, null included.
     */
    protected Boolean requireLogin = false;
    protected Boolean requireAdmin = false;
    // Public constructor
    public Press(
        String strName,
        String strShortName,
        String strMainFile,
        Boolean requireLogin,
        Boolean requireAdmin
    ) {
        this.strName = strName;
        this.strShortName = strShortName;
        this.strMainFile = strMainFile;
        this.requireLogin = requireLogin;
        this.requireAdmin = requireAdmin;
    }
    // Public getters
    public String getName() {
        return strName;
    }
    public String getShortName() {
        return strShortName;
    }
    public String getMainFile() {
        return strMainFile;
    }
    public Boolean requireLogin() {
        return requireLogin;
    }
    /**
     * Returns the boxed value as stored, so a flag built from null comes back null.
     */
    public Boolean requireAdmin() {
        return requireAdmin;
    }
}

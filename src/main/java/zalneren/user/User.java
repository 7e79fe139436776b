/*
 * User carries one user's profile data: id, name, username, email, birth date and a profile
 * picture number. All values are set only through a constructor and read through getters.
 */
package zalneren.user;

import java.sql.Date;

/**
 * User
 * Structured data set for a user
 */
public class User {
    protected Integer userId;
    protected String name;
    protected String username;
    protected String email;
    /**
     * Stored as java.sql.Date, the JDBC date type, rather than java.util.Date.
     */
    protected Date birthDate;
    protected Integer profilePicture;
    // Public constructor
    public User( Integer userId ) {
        this.userId = userId;
    }
    public User( Integer userId, String name, String username, String email, Date birthDate, Integer profilePicture ) {
        this.userId = userId;
        this.name = name;
        this.username = username;
        this.email = email;
        this.birthDate = birthDate;
        this.profilePicture = profilePicture;
    }
    // Public getters
    public Integer getUserId() {
        return userId;
    }
    public String getName() {
        return name;
    }
    public String getUsername() {
        return username;
    }
    public String getEmail() {
        return email;
    }
    public Date getBirthDate() {
        return birthDate;
    }
    public Integer getProfilePicture() {
        return profilePicture;
    }
}

/*
 * Plain data holder for one enterprise login saved on this device. It keeps an int id, the user's
 * email, the enterprise id and name, and two timestamps, all set and read through accessors.
 */
package com.galsara.barcodetosheetbusiness.enterprise.models;

/**
 * One row of table_enterprise_logged_in: an enterprise this device has logged in to.
 */
public class EnterpriseLogin {

    private int id;
    private String emailId;
    /**
     * The enterprise's own id, held as a String and kept separate from the local int id.
     */
    private String enterpriseId;
    private String enterpriseName;
    /**
     * Dates stay in whatever string form the caller stores; nothing here parses or compares them.
     */
    private String created_date;
    private String modified_date;

    public void setId(int id) {
        this.id = id;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getModified_date() {
        return modified_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }
}

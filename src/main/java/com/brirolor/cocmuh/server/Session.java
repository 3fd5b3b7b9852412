package com.brirolor.cocmuh.server;

/**
 * The logged-in house and its current sign (Cur_Sign), sent with every request that needs one.
 */
public class Session {

    private final String Cur_Sign;
    private final String H_AutoID;
    private final String H_Account;
    private volatile String H_NikeName;
    private final String H_Name;
    private final String H_Address;
    private final String CO_AutoID;
    private final String H_Videoable;

    public Session(String Cur_Sign, String H_AutoID, String H_Account, String H_NikeName,
                   String H_Name, String H_Address, String CO_AutoID, String H_Videoable) {
        this.Cur_Sign = Cur_Sign;
        this.H_AutoID = H_AutoID;
        this.H_Account = H_Account;
        this.H_NikeName = H_NikeName;
        this.H_Name = H_Name;
        this.H_Address = H_Address;
        this.CO_AutoID = CO_AutoID;
        this.H_Videoable = H_Videoable;
    }

    public String getCur_Sign() {
        return Cur_Sign;
    }

    public String getH_AutoID() {
        return H_AutoID;
    }

    public String getH_Account() {
        return H_Account;
    }

    public String getH_NikeName() {
        return H_NikeName;
    }

    /** Keeps the nickname that the server has accepted. */
    public void setH_NikeName(String H_NikeName) {
        this.H_NikeName = H_NikeName;
    }

    public String getH_Name() {
        return H_Name;
    }

    public String getH_Address() {
        return H_Address;
    }

    public String getCO_AutoID() {
        return CO_AutoID;
    }

    public String getH_Videoable() {
        return H_Videoable;
    }
}

/*
 * Has no getters. Gson reads the fields by reflection, and their names become the JSON keys.
 */
package com.brirolor.cocmuh.model;

/**
 * The house fields sent as JSON by UpdateHouseInfo; a null field is left out and not changed.
 */
public class UpdateUserInfoJson {

    private final String H_NikeName;
    private final String H_Videoable;

    public UpdateUserInfoJson(String nick, String isVideoable) {
        H_NikeName = nick;
        H_Videoable = isVideoable;
    }
}

/*
 * Holds one experiment's identifiers and optional goal, value, date type and version. Fields the
 * chosen constructor does not take stay null.
 */
package com.meldelix.sdk.msc.api.services;

public class ExperimentModel {

    public enum DateType {
        TARGET, START, LAST_CHANGE
    }

    private final String mClientId;
    private String mZid;
    private final String mName;
    private String mGoal;
    private String mValue;
    private String mType;

    /**
     * Only this constructor sets goal and value; the others leave getGoal and getValue returning
     * null.
     */
    public ExperimentModel(String clientId, String zid, String expName, String expGoal, String expValue) {
        mClientId = clientId;
        mZid = zid;
        mName = expName;
        mGoal = expGoal;
        mValue = expValue;
    }

    public ExperimentModel(String clientId, String zid, String expName) {
        mClientId = clientId;
        mZid = zid;
        mName = expName;
    }

    public ExperimentModel(String clientId, String expName) {
        mClientId = clientId;
        mName = expName;
    }

    /**
     * The type is stored as the enum constant's name, for example "START", and a null dateType
     * throws here.
     */
    public ExperimentModel(String clientId, String expName, DateType dateType) {
        mClientId = clientId;
        mName = expName;
        mType = dateType.toString();
    }

    /**
     * Not set by any constructor, so getVersion returns null until setExperimentVersion is called.
     */
    private String mVersion;

    public void setExperimentVersion(String version) {
        mVersion = version;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getZid() {
        return mZid;
    }

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getGoal() {
        return mGoal;
    }

    public String getValue() {
        return mValue;
    }

    public String getType() {
        return mType;
    }
}

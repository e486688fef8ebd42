package ixrelio.analytics;

public class AnalyticsDefine {
    /**
     * Stage of a game progression event; analysts send it by name.
     */
    public enum ProgressionStatus {
        Start,
        Complete,
        Fail
    }
}

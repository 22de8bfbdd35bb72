package app.challenge;

/**
 * The type of challenge screen that the ACS asks for.
 */
public enum TransactionStatus {
    TEXT,
    SINGLE_SELECT,
    MULTI_SELECT,
    OUT_OF_BAND,
    HTML,
    /**
     * UNDEFINED has no challenge screen. createChallengeIntent throws for it.
     */
    UNDEFINED
}

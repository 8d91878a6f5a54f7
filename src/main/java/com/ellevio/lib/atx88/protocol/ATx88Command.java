/*
 * Holds the byte codes of the ATx88 protocol, shared by the device and the reader through static
 * import.
 */
package com.ellevio.lib.atx88.protocol;

/**
 * Command and sub codes of the ATx88 protocol, in one place. A request 'r' (read) or 'w' (write)
 * is answered with the same command less 0x20 ('R', 'W'), the same sub and a 4-digit hex result
 * code, then the value. An action request 'a' is answered by an action packet 'A'. Events 'e'
 * come unasked. Values travel as ASCII text. All codes stay below 0x80 and avoid 0x7E, CR and LF.
 */
public final class ATx88Command {

    // Commands
    public static final byte CMD_READ               = 'r';
    public static final byte CMD_WRITE              = 'w';
    public static final byte CMD_ACTION             = 'a';
    public static final byte CMD_ACTION_RESPONSE    = 'A';
    public static final byte CMD_EVENT              = 'e';
    public static final byte CMD_ERROR              = 'E';
    /**
     * A reply's command is the request's command less this offset: 'r' (0x72) becomes 'R' (0x52),
     * and 'w' (0x77) becomes 'W' (0x57).
     */
    public static final int RESPONSE_OFFSET         = 0x20;

    // Subs of 'r' and 'w'
    public static final byte SUB_VERSION            = 'V';
    public static final byte SUB_KEY_ACTION         = 'K';
    /**
     * Same byte as SUB_EVENT_TAG; the command byte tells the two apart.
     */
    public static final byte SUB_NOTIFY_TERM        = 'T';
    public static final byte SUB_BUTTON_NOTIFY      = 'B';
    public static final byte SUB_ALERT_NOTIFY       = 'N';
    public static final byte SUB_OPERATION_MODE     = 'M';
    public static final byte SUB_CONTINUOUS_MODE    = 'C';
    public static final byte SUB_POWER              = 'P';

    // Subs of 'a' and 'A'
    public static final byte SUB_ACTION_INVENTORY   = 'I';
    /**
     * Sent by stopAction(); any action packet other than Inventory puts the reader in the Stop
     * state.
     */
    public static final byte SUB_ACTION_STOP        = 'S';

    // Subs of 'e'
    public static final byte SUB_EVENT_TAG          = 'T';

    /**
     * Never instantiated; only its constants are used.
     */
    private ATx88Command() {
    }
}

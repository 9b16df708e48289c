// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

/**
 * A business error: the server answers HTTP 200 with {"code":code,"msg":msg}. The codes the app
 * interprets are 3 (token invalid: relogin) and 114 (bank-card verification failed); the others
 * only reach a toast and the caller's onResponseErro(code).
 */
public final class StubError extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int GENERIC = 1;
    public static final int BAD_PARAM = 2;
    /** Token missing, unknown or revoked: the app drops its session and opens the login screen. */
    public static final int TOKEN = 3;
    public static final int WRONG_PASSWORD = 101;
    public static final int NAME_USED = 102;
    public static final int PHONE_USED = 103;
    public static final int BAD_SMS_CODE = 104;
    public static final int UNKNOWN_USER = 105;
    public static final int IDENTITY = 106;
    public static final int WRONG_TRADE_PASSWORD = 107;
    public static final int INSUFFICIENT_BALANCE = 110;
    public static final int LOAN_NOT_INVESTABLE = 111;
    public static final int BANK_CARD_STATE = 112;
    public static final int OVER_LIMIT = 113;
    /** Only for /bankCard/bindValid: the app sets bankStatus 3 and closes the bind screen. */
    public static final int BANK_VERIFY_FAILED = 114;

    public final int code;

    public StubError(int code, String msg) {
        super(msg);
        if (code == 0) {
            throw new IllegalArgumentException("an error needs a non-zero code");
        }
        this.code = code;
    }
}

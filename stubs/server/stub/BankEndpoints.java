// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banks and the bank-card state machine (api.md §5.2): 0 no card → bind → 2 awaiting the small
 * test amount → bindValid → 4 verified (or code 114 → 3, add again) → upload → 5 under review →
 * 1 usable, or 6 picture rejected (bankReason) → upload again.
 */
final class BankEndpoints {

    private BankEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, StubState state) {
        routes.put("/bank/query", BankEndpoints::bankQuery);
        routes.put("/bankCard/bind", BankEndpoints::bind);
        routes.put("/bankCard/bindValid", BankEndpoints::bindValid);
        routes.put("/bankCard/upload", BankEndpoints::upload);
    }

    // (nothing) → {bankList: [{bankCode, bankName, maxAmt}]}
    private static JSONObject bankQuery(StubRequest r) throws StubError, JSONException {
        JSONArray list = new JSONArray();
        for (StubState.Bank b : r.state.banks) {
            list.put(new JSONObject().put("bankCode", b.bankCode).put("bankName", b.bankName)
                    .put("maxAmt", b.maxAmt));
        }
        return new JSONObject().put("bankList", list);
    }

    // token, userName, bankCardNo, bankCode, province, city → {bankCardNo, bankCode, bankStatus: 2}
    private static JSONObject bind(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        String cardNo = r.require("bankCardNo").replaceAll("\\s", "");
        String code = r.require("bankCode");
        if (u.bankStatus == 1) {
            throw new StubError(StubError.BANK_CARD_STATE, "A bank card is already bound to this account");
        }
        if (!cardNo.matches("[0-9]{12,19}")) {
            throw new StubError(StubError.BAD_PARAM, "The bank card number must be 12 to 19 digits");
        }
        StubState.Bank bank = r.state.bank(code);
        if (bank == null) {
            throw new StubError(StubError.BAD_PARAM, "Unknown bank code: " + code);
        }
        u.bankCardNo = cardNo;
        u.bankCode = bank.bankCode;
        u.province = r.opt("province");
        u.city = r.opt("city");
        u.maxAmt = bank.maxAmt;
        u.bankReason = "";
        u.cardPicture = null;
        u.bankStatus = 2;
        u.verifyAmount = r.state.randomVerifyAmount();
        System.out.println("Bank verification amount for " + u.userName + " (card ending "
                + cardNo.substring(cardNo.length() - 4) + "): " + StubState.text(u.verifyAmount));
        return new JSONObject().put("bankCardNo", u.bankCardNo).put("bankCode", u.bankCode)
                .put("bankStatus", u.bankStatus);
    }

    // token, userName, tradeAmt → {bankCardNo, bankCode}; wrong amount: code 114 and bankStatus 3
    private static JSONObject bindValid(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        String typed = r.require("tradeAmt");
        if (u.bankStatus != 2 || u.verifyAmount == null) {
            throw new StubError(StubError.BANK_CARD_STATE, "No bank card is waiting for verification");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(typed);
        } catch (NumberFormatException e) {
            throw new StubError(StubError.BAD_PARAM, "The amount is not a number: " + typed);
        }
        BigDecimal expected = u.verifyAmount;
        u.verifyAmount = null;
        if (amount.compareTo(expected) != 0) {
            u.bankStatus = 3;
            throw new StubError(StubError.BANK_VERIFY_FAILED,
                    "The amount does not match the test payment, please add the card again");
        }
        u.bankStatus = 4;
        return new JSONObject().put("bankCardNo", u.bankCardNo).put("bankCode", u.bankCode);
    }

    // multipart: os, token, userName, file part filePath → USER (bankStatus 5, under review)
    private static JSONObject upload(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        StubRequest.UploadedFile file = r.file("filePath");
        if (file == null && r.str("filePath") == null) {
            throw new StubError(StubError.BAD_PARAM, "Missing the picture part: filePath");
        }
        if (u.bankStatus != 4 && u.bankStatus != 5 && u.bankStatus != 6) {
            throw new StubError(StubError.BANK_CARD_STATE, "Please add and verify a bank card first");
        }
        if (file != null && file.size == 0) {
            throw new StubError(StubError.BAD_PARAM, "The picture is empty");
        }
        u.cardPicture = file == null ? null : file.savedAs;
        u.cardUploadTime = r.state.now();
        u.bankStatus = 5;
        u.bankReason = "";
        System.out.println("[stub] bank card picture of " + u.userName + " stored at "
                + (file == null ? "(none: JSON upload of " + r.str("filePath") + ")" : file.savedAs)
                + ", under review");
        return r.state.userJson(u, r.str("token"));
    }
}

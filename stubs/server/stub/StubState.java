// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state of the stub server, in memory: users (MD5 password hashes, tokens, balances, bank-card
 * state), SMS codes, loans with their investments and repayment schedules, money records, and the
 * seeded static data (banks, fees, adverts, current version). Endpoints run while holding this
 * object's lock (the server synchronizes on it), so nothing here locks by itself.
 *
 * <p>Time: {@link #now()} is the wall clock plus an offset that tests may move forward with
 * {@link #advanceClock(long)}; SMS expiry, loan deadlines, card review and repayments follow it.
 * {@link #settle()} applies what time has made due (failed loans, repayments, card reviews); the
 * server calls it before every request.
 */
public final class StubState {

    public static final String SEED_PROPERTY = "p2p.stub.seed";
    public static final String DEFAULT_SEED = "stubs/seed.json";
    /** Seconds an SMS code stays valid (default 300). */
    public static final String SMS_TTL_PROPERTY = "p2p.stub.smsTtlSeconds";
    /** Seconds before an uploaded card picture is reviewed (default 30; negative: never by itself). */
    public static final String REVIEW_PROPERTY = "p2p.stub.reviewSeconds";

    public static final long DAY = 24L * 3600 * 1000;
    static final BigDecimal ZERO = new BigDecimal("0.00");

    // ---------------------------------------------------------------------------------------
    // Records

    public static final class User {
        public String userName;
        public String phone = "";
        public String passwordMd5;
        /** Trade (pay) password hash as sent to /safe/setTradePwd; null when none is set. */
        public String tradePwdMd5;
        public String name = "";
        public String idcardNo = "";
        public int phoneStatus;
        public int authStatus;
        public int safeStatus;
        public int accountStatus;
        public int type;
        /** Days signed in, "yyyy-MM-dd" → the run of consecutive days that day reached (SignEndpoints). */
        public final Map<String, Integer> signs = new HashMap<>();
        public final List<Coupon> coupons = new ArrayList<>();
        /** Oldest first (MessageEndpoints). */
        public final List<Message> messages = new ArrayList<>();
        /** The referral code given when registering, "" for none (RecommendEndpoints). */
        public String recommend = "";
        public String bankCardNo = "";
        public int bankStatus;
        public String bankCode = "";
        public String province = "";
        public String city = "";
        public String bankReason = "";
        /** The small test amount "sent" to the card by /bankCard/bind, null when none is pending. */
        public BigDecimal verifyAmount;
        public Path cardPicture;
        /** The profile photo as uploaded to /user/saveAvatar; null when none. */
        public Path avatar;
        public long cardUploadTime;
        public BigDecimal cashBalance = ZERO;
        public BigDecimal frozenAmt = ZERO;
        public BigDecimal bonusBalance = ZERO;
        /** Single-recharge limit: the bank's limit once a card is added, "0" (no limit shown) before. */
        public String maxAmt = "0";
        public long created;
        public final List<Record> records = new ArrayList<>();
    }

    public static final class Sms {
        public String sendId;
        public String phone;
        /** 1 register / bind phone, 2 find password. */
        public int type;
        public String code;
        public long sentAt;
        public boolean used;
        public int failedTries;
    }

    public static final class Record {
        public String id;
        /** recharge, withdraw, invest, refund, reward, repayment. */
        public String kind;
        public BigDecimal amount;
        public BigDecimal fee;
        public long time;
        public String note;
        /** A withdrawal is paid out a day after it is made, if the card is bound then; else it fails. */
        public static final int PROCESSING = 1;
        public static final int FAILED = 2;
        public static final int DONE = 3;
        /** PROCESSING, FAILED (the amount went back to the balance) or DONE; always DONE but for withdrawals. */
        public int status = DONE;
    }

    public static final class Bank {
        public String bankCode;
        public String bankName;
        public String maxAmt;
    }

    public static final class Fee {
        public String feeCode;
        /** 0 flat fee equal to rate, 1 amount*rate kept within [minValue, maxValue]. */
        public int type;
        public BigDecimal rate;
        public BigDecimal minValue;
        public BigDecimal maxValue;
    }

    public static final class Advert {
        /** Paths on this server (the reply puts {@link StubState#baseUrl} before them). */
        public String url;
        public String imgUrl;
        public String title;
        /** 0xRRGGBB of the banner image. */
        public int color;
    }

    public static final class Version {
        public String verNo;
        public String content;
        public int updateFlag;
        public String osVer;
        public String localUrl;
        public String marketUrl;
    }

    public static final class Loan {
        public String loanId;
        public String contractNo;
        public String title;
        /** 1 term in months, 4 term in days. */
        public int type;
        public int month;
        public int days;
        public BigDecimal loanAmt;
        public double rate;
        public double rewardRate;
        /** 1 equal monthly instalments, 2 monthly interest and the principal at the end. */
        public int refundWay;
        public int loanUnit;
        public String description;
        public String riskContr;
        public boolean recommend;
        /** 0 failed, 2 raising, 3 repaying, 4 completed. */
        public int status;
        public long endTime;
        public long fullTime;
        public final List<Investment> investments = new ArrayList<>();

        public BigDecimal successAmt() {
            BigDecimal sum = ZERO;
            for (Investment i : investments) {
                sum = sum.add(i.amount);
            }
            return sum;
        }

        public BigDecimal rest() {
            return loanAmt.subtract(successAmt());
        }
    }

    public static final class Investment {
        public String investId;
        public String userName;
        public String loanId;
        public BigDecimal amount;
        public long time;
        public BigDecimal reward = ZERO;
        /** Empty until the loan is full. */
        public final List<Period> schedule = new ArrayList<>();
    }

    public static final class Period {
        public int index;
        public int count;
        public BigDecimal corpus;
        public BigDecimal interest;
        public long due;
        /** 0 while unpaid. */
        public long paidTime;
    }

    /** A cash coupon: usable until it expires (CouponEndpoints). */
    public static final class Coupon {
        public String id;
        public String name;
        public BigDecimal amount;
        public long expires;
    }

    /** A message to the user about something the server did for them (MessageEndpoints). */
    public static final class Message {
        public String id;
        public String title;
        public String content;
        public long time;
        public boolean read;
    }

    // ---------------------------------------------------------------------------------------
    // Stores

    private final SecureRandom random = new SecureRandom();
    private final long smsTtlMillis = Long.getLong(SMS_TTL_PROPERTY, 300L) * 1000;
    private final long reviewMillis = Long.getLong(REVIEW_PROPERTY, 30L) * 1000;
    private long clockOffset;
    private Path uploadDir;
    private int uploadNumber;

    /** Key: lower-case user name. */
    private final Map<String, User> users = new LinkedHashMap<>();
    /** token → lower-case user name. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Sms> sms = new LinkedHashMap<>();
    private final Map<String, String> lastSmsCode = new HashMap<>();
    final List<Bank> banks = new ArrayList<>();
    final Map<String, Fee> fees = new LinkedHashMap<>();
    final List<Advert> adverts = new ArrayList<>();
    Version version = new Version();
    /** This server's own address, e.g. "http://127.0.0.1:PORT": a version's localUrl path is on it. */
    String baseUrl = "";
    private final Map<String, Loan> loans = new LinkedHashMap<>();
    private final Map<String, Investment> investments = new LinkedHashMap<>();
    private int nextInvestId;
    private int nextSendId;
    private int nextRecordId;

    public StubState() {
        reset();
    }

    /** Drops all state and reloads the seed file (System property p2p.stub.seed). */
    public void reset() {
        users.clear();
        tokens.clear();
        sms.clear();
        lastSmsCode.clear();
        banks.clear();
        fees.clear();
        adverts.clear();
        version = new Version();
        loans.clear();
        investments.clear();
        nextInvestId = 10001;
        nextSendId = 1;
        nextRecordId = 1;
        clockOffset = 0;
        try {
            loadSeed(seedPath());
        } catch (IOException | JSONException | RuntimeException e) {
            throw new IllegalStateException("Cannot load the stub seed " + seedPath().toAbsolutePath() + ": " + e, e);
        }
        settle();
    }

    public static Path seedPath() {
        return Paths.get(System.getProperty(SEED_PROPERTY, DEFAULT_SEED));
    }

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the server's clock forward (tests: SMS expiry, card review, repayments). */
    public void advanceClock(long millis) {
        clockOffset += millis;
        settle();
    }

    public synchronized Path uploadDir() throws IOException {
        if (uploadDir == null || !Files.isDirectory(uploadDir)) {
            uploadDir = Files.createTempDirectory("p2p-stub-uploads");
        }
        return uploadDir;
    }

    synchronized int nextUploadNumber() {
        return ++uploadNumber;
    }

    // ---------------------------------------------------------------------------------------
    // Seed

    private void loadSeed(Path path) throws IOException, JSONException {
        String text;
        try (InputStream in = Files.newInputStream(path)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject seed = new JSONObject(text);
        long start = now();

        JSONObject v = seed.getJSONObject("version");
        version.verNo = v.getString("verNo");
        version.content = v.optString("content", "");
        version.updateFlag = v.optInt("updateFlag", 0);
        version.osVer = v.optString("osVer", "android");
        version.localUrl = v.optString("localUrl", "");
        version.marketUrl = v.optString("marketUrl", "");

        JSONArray b = seed.getJSONArray("banks");
        for (int i = 0; i < b.length(); i++) {
            JSONObject o = b.getJSONObject(i);
            Bank bank = new Bank();
            bank.bankCode = o.getString("bankCode");
            bank.bankName = o.getString("bankName");
            bank.maxAmt = o.getString("maxAmt");
            banks.add(bank);
        }

        JSONObject f = seed.getJSONObject("fees");
        for (Iterator<String> it = f.keys(); it.hasNext();) {
            String code = it.next();
            JSONObject o = f.getJSONObject(code);
            Fee fee = new Fee();
            fee.feeCode = code;
            fee.type = o.getInt("type");
            fee.rate = new BigDecimal(o.getString("rate"));
            fee.minValue = new BigDecimal(o.optString("minValue", "0"));
            fee.maxValue = new BigDecimal(o.optString("maxValue", "0"));
            fees.put(code, fee);
        }

        JSONArray a = seed.getJSONArray("adverts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Advert ad = new Advert();
            ad.url = o.getString("url");
            ad.imgUrl = o.getString("imgUrl");
            ad.title = o.getString("title");
            ad.color = Integer.parseInt(o.getString("color").substring(1), 16);
            adverts.add(ad);
        }

        JSONArray l = seed.getJSONArray("loans");
        for (int i = 0; i < l.length(); i++) {
            JSONObject o = l.getJSONObject(i);
            Loan loan = new Loan();
            loan.loanId = o.getString("loanId");
            loan.contractNo = o.optString("contractNo", "C" + loan.loanId);
            loan.title = o.getString("title");
            loan.type = o.getInt("type");
            loan.month = o.optInt("month", 0);
            loan.days = o.optInt("days", 0);
            loan.loanAmt = money(o.getString("loanAmt"));
            loan.rate = Double.parseDouble(o.getString("rate"));
            loan.rewardRate = Double.parseDouble(o.optString("rewardRate", "0"));
            loan.refundWay = o.getInt("refundWay");
            loan.loanUnit = o.getInt("loanUnit");
            loan.description = o.optString("description", "");
            loan.riskContr = o.optString("riskContr", "");
            loan.recommend = o.optBoolean("recommend", false);
            boolean full = o.has("fullDaysAgo");
            long fullTime = full ? start - (long) (o.getDouble("fullDaysAgo") * DAY) : 0;
            loan.endTime = full ? fullTime : start + (long) (o.getDouble("endInDays") * DAY);
            loan.status = 2;
            if (loans.containsKey(loan.loanId)) {
                throw new IllegalStateException("duplicate loanId " + loan.loanId);
            }
            loans.put(loan.loanId, loan);
            JSONArray inv = o.optJSONArray("investments");
            for (int j = 0; inv != null && j < inv.length(); j++) {
                JSONObject io = inv.getJSONObject(j);
                Investment in = new Investment();
                in.investId = String.valueOf(nextInvestId++);
                in.userName = io.getString("userName");
                in.loanId = loan.loanId;
                in.amount = money(io.getString("investAmt"));
                double daysAgo = io.optDouble("daysAgo", full ? o.getDouble("fullDaysAgo") + 1 : 1);
                in.time = start - (long) (daysAgo * DAY);
                loan.investments.add(in);
                investments.put(in.investId, in);
            }
            int cmp = loan.successAmt().compareTo(loan.loanAmt);
            if (cmp > 0 || (full && cmp != 0)) {
                throw new IllegalStateException("loan " + loan.loanId + ": investments sum to "
                        + loan.successAmt() + " of " + loan.loanAmt);
            }
            if (full) {
                fill(loan, fullTime);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Time-driven changes

    /** Applies what the clock has made due: failed loans, repayments, completed loans, card reviews. */
    public void settle() {
        long now = now();
        for (Loan loan : loans.values()) {
            if (loan.status == 2 && loan.endTime <= now) {
                loan.status = 0;
                for (Investment in : loan.investments) {
                    User u = user(in.userName);
                    if (u != null) {
                        u.frozenAmt = u.frozenAmt.subtract(in.amount);
                        u.cashBalance = u.cashBalance.add(in.amount);
                        record(u, "refund", in.amount, ZERO, "loan " + loan.loanId + " failed to fill", loan.endTime);
                    }
                }
            }
            if (loan.status == 3) {
                boolean allPaid = true;
                for (Investment in : loan.investments) {
                    for (Period p : in.schedule) {
                        if (p.paidTime == 0 && p.due <= now) {
                            p.paidTime = p.due;
                            User u = user(in.userName);
                            if (u != null) {
                                BigDecimal total = p.corpus.add(p.interest);
                                u.cashBalance = u.cashBalance.add(total);
                                record(u, "repayment", total, ZERO, "loan " + loan.loanId + " period "
                                        + p.index + "/" + p.count, p.due);
                            }
                        }
                        allPaid &= p.paidTime != 0;
                    }
                }
                if (allPaid) {
                    loan.status = 4;
                }
            }
        }
        if (reviewMillis >= 0) {
            for (User u : users.values()) {
                if (u.bankStatus == 5 && u.cardUploadTime + reviewMillis <= now) {
                    reviewCard(u, null);
                }
            }
        }
        payOutWithdrawals(now);
    }

    /**
     * Withdrawals a day old are paid out to a bound card (bankStatus 1); to any other, they fail
     * and the amount goes back to the balance.
     */
    private void payOutWithdrawals(long now) {
        for (User u : users.values()) {
            for (Record r : new ArrayList<>(u.records)) {
                if (r.status == Record.PROCESSING && r.time + DAY <= now) {
                    if (u.bankStatus == 1) {
                        r.status = Record.DONE;
                    } else {
                        r.status = Record.FAILED;
                        u.cashBalance = u.cashBalance.add(r.amount);
                        record(u, "refund", r.amount, ZERO, "withdrawal " + r.id + " failed: the card is not bound",
                                r.time + DAY);
                    }
                }
            }
        }
    }

    /**
     * Reviews the uploaded card picture: a JPEG or PNG file is approved (bankStatus 1), anything
     * else rejected (6, with bankReason). forcedReason non-null rejects with that reason; "" approves.
     */
    public void reviewCard(User u, String forcedReason) {
        String reason = forcedReason;
        if (reason == null) {
            reason = pictureProblem(u.cardPicture);
        }
        if (reason.isEmpty()) {
            u.bankStatus = 1;
            u.bankReason = "";
            System.out.println("[stub] bank card of " + u.userName + " approved (bankStatus 1)");
        } else {
            u.bankStatus = 6;
            u.bankReason = reason;
            System.out.println("[stub] bank card picture of " + u.userName + " rejected (bankStatus 6): " + reason);
        }
    }

    private static String pictureProblem(Path picture) {
        if (picture == null || !Files.isRegularFile(picture)) {
            return "No picture of the bank card was received, please upload it again";
        }
        try (InputStream in = Files.newInputStream(picture)) {
            byte[] head = in.readNBytes(4);
            boolean jpeg = head.length >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8
                    && (head[2] & 0xff) == 0xFF;
            boolean png = head.length >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N'
                    && head[3] == 'G';
            return jpeg || png ? "" : "The picture is not a readable JPEG or PNG image, please upload it again";
        } catch (IOException e) {
            return "The picture could not be read, please upload it again";
        }
    }

    // ---------------------------------------------------------------------------------------
    // Users and tokens

    public User user(String userName) {
        return userName == null ? null : users.get(userName.toLowerCase(Locale.ROOT));
    }

    public User userByPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public User userByToken(String token) {
        String name = tokens.get(token);
        return name == null ? null : users.get(name);
    }

    public List<User> users() {
        return Collections.unmodifiableList(new ArrayList<>(users.values()));
    }

    User addUser(String userName, String phone, String passwordMd5) {
        User u = new User();
        u.userName = userName;
        u.phone = phone;
        u.passwordMd5 = passwordMd5.toLowerCase(Locale.ROOT);
        u.created = now();
        users.put(userName.toLowerCase(Locale.ROOT), u);
        return u;
    }

    /** A new random token for the user; older tokens stay valid. */
    String issueToken(User u) {
        String token = hex(16);
        tokens.put(token, u.userName.toLowerCase(Locale.ROOT));
        return token;
    }

    /** Makes every token of the user invalid (its next call gets code 3). */
    public void revokeTokens(String userName) {
        tokens.values().removeIf(n -> n.equalsIgnoreCase(userName));
    }

    /** Full user object, ints as integers, money as numeric strings, bankCardNo before bankStatus. */
    JSONObject userJson(User u, String token) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("token", token == null ? "" : token);
        o.put("userName", u.userName);
        o.put("phone", u.phone);
        o.put("name", u.name);
        o.put("idcardNo", u.idcardNo);
        o.put("phoneStatus", u.phoneStatus);
        o.put("authStatus", u.authStatus);
        o.put("safeStatus", u.safeStatus);
        o.put("accountStatus", u.accountStatus);
        o.put("type", u.type);
        o.put("bankCardNo", u.bankCardNo);
        o.put("bankStatus", u.bankStatus);
        o.put("bankCode", u.bankCode);
        o.put("bankReason", u.bankReason);
        o.put("cashBalance", text(u.cashBalance));
        o.put("money", text(totalAssets(u)));
        o.put("frozenAmt", text(u.frozenAmt));
        o.put("bonusBalance", text(u.bonusBalance));
        o.put("maxAmt", u.maxAmt);
        o.put("avatarUrl", u.avatar == null ? null : baseUrl + "/avatar/" + u.avatar.getFileName());
        o.put("payPassword", u.tradePwdMd5);
        return o;
    }

    /** Cash + frozen + principal still to be repaid to the user. */
    BigDecimal totalAssets(User u) {
        BigDecimal sum = u.cashBalance.add(u.frozenAmt);
        for (Investment in : investmentsOf(u.userName)) {
            for (Period p : in.schedule) {
                if (p.paidTime == 0) {
                    sum = sum.add(p.corpus);
                }
            }
        }
        return sum;
    }

    Record record(User u, String kind, BigDecimal amount, BigDecimal fee, String note) {
        return record(u, kind, amount, fee, note, now());
    }

    Record record(User u, String kind, BigDecimal amount, BigDecimal fee, String note, long time) {
        Record r = new Record();
        r.id = "R" + (nextRecordId++);
        r.kind = kind;
        r.amount = amount;
        r.fee = fee;
        r.time = time;
        r.note = note;
        u.records.add(r);
        MessageEndpoints.write(u, r);
        return r;
    }

    JSONArray recordsJson(User u) throws JSONException {
        JSONArray a = new JSONArray();
        for (Record r : u.records) {
            JSONObject o = new JSONObject();
            o.put("id", r.id);
            o.put("kind", r.kind);
            o.put("amount", text(r.amount));
            o.put("fee", text(r.fee));
            o.put("time", time(r.time));
            o.put("note", r.note);
            a.put(o);
        }
        return a;
    }

    // ---------------------------------------------------------------------------------------
    // SMS codes

    /** Creates and "sends" a new random 6-digit code (printed on the console). */
    Sms sendSms(String phone, int type) {
        Sms s = new Sms();
        s.sendId = "S" + (nextSendId++) + "-" + hex(4);
        s.phone = phone;
        s.type = type;
        sms.put(s.sendId, s);
        newCode(s);
        return s;
    }

    /** A fresh code for an existing sendId (resend). */
    void newCode(Sms s) {
        s.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        s.sentAt = now();
        s.used = false;
        s.failedTries = 0;
        lastSmsCode.put(s.phone, s.code);
        System.out.println("SMS code for " + s.phone + ": " + s.code);
    }

    Sms sms(String sendId) {
        return sendId == null ? null : sms.get(sendId);
    }

    public String lastSmsCode(String phone) {
        return lastSmsCode.get(phone);
    }

    /**
     * Checks a code for the phone and type, without using it up. sendId may be empty (the latest
     * code sent to that phone for that type is used then).
     */
    Sms checkSms(String sendId, String phone, int type, String code) throws StubError {
        Sms s = null;
        if (sendId != null && !sendId.isEmpty()) {
            s = sms.get(sendId);
        } else {
            for (Sms c : sms.values()) {
                if (c.phone.equals(phone) && c.type == type) {
                    s = c;
                }
            }
        }
        if (s == null) {
            throw new StubError(StubError.BAD_SMS_CODE, "Please get a verification code first");
        }
        if (!s.phone.equals(phone)) {
            throw new StubError(StubError.BAD_SMS_CODE, "The verification code was sent to another phone number");
        }
        if (s.type != type) {
            throw new StubError(StubError.BAD_SMS_CODE, "The verification code was sent for another purpose");
        }
        if (s.used) {
            throw new StubError(StubError.BAD_SMS_CODE, "The verification code has been used, please get a new one");
        }
        if (now() - s.sentAt > smsTtlMillis) {
            throw new StubError(StubError.BAD_SMS_CODE, "The verification code has expired, please get a new one");
        }
        if (code == null || !code.equals(s.code)) {
            s.failedTries++;
            if (s.failedTries >= 5) {
                s.used = true;
                throw new StubError(StubError.BAD_SMS_CODE, "Wrong verification code too many times, please get a new one");
            }
            throw new StubError(StubError.BAD_SMS_CODE, "Wrong verification code");
        }
        return s;
    }

    // ---------------------------------------------------------------------------------------
    // Banks and fees

    Bank bank(String code) {
        for (Bank b : banks) {
            if (b.bankCode.equalsIgnoreCase(code)) {
                return b;
            }
        }
        return null;
    }

    Fee fee(String code) {
        return fees.get(code);
    }

    /** The fee for an amount, with scale 2; 0 when the fee code is not seeded. */
    BigDecimal feeFor(String code, BigDecimal amount) {
        Fee f = fees.get(code);
        if (f == null) {
            return ZERO;
        }
        BigDecimal fee;
        if (f.type == 0) {
            fee = f.rate;
        } else {
            fee = amount.multiply(f.rate);
            if (fee.compareTo(f.minValue) < 0) {
                fee = f.minValue;
            }
            if (f.maxValue.signum() > 0 && fee.compareTo(f.maxValue) > 0) {
                fee = f.maxValue;
            }
        }
        return fee.setScale(2, RoundingMode.HALF_UP);
    }

    /** A random small test amount between 0.01 and 0.99. */
    BigDecimal randomVerifyAmount() {
        return new BigDecimal(1 + random.nextInt(99)).movePointLeft(2);
    }

    // ---------------------------------------------------------------------------------------
    // Loans and investments

    public Loan loan(String loanId) {
        return loanId == null ? null : loans.get(loanId);
    }

    public List<Loan> loans() {
        return new ArrayList<>(loans.values());
    }

    public Investment investment(String investId) {
        return investId == null ? null : investments.get(investId);
    }

    /** The user's investments, newest first. */
    public List<Investment> investmentsOf(String userName) {
        List<Investment> list = new ArrayList<>();
        for (Investment in : investments.values()) {
            if (in.userName.equalsIgnoreCase(userName)) {
                list.add(in);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** Records an investment (money already checked); fills the loan when the rest reaches 0. */
    Investment invest(User u, Loan loan, BigDecimal amount) {
        Investment in = new Investment();
        in.investId = String.valueOf(nextInvestId++);
        in.userName = u.userName;
        in.loanId = loan.loanId;
        in.amount = amount;
        in.time = now();
        loan.investments.add(in);
        investments.put(in.investId, in);
        u.cashBalance = u.cashBalance.subtract(amount);
        u.frozenAmt = u.frozenAmt.add(amount);
        record(u, "invest", amount, ZERO, "loan " + loan.loanId + " investment " + in.investId);
        if (loan.rest().signum() == 0) {
            fill(loan, now());
        }
        return in;
    }

    /** The loan is full: it repays from now on, every investment gets its schedule and reward. */
    private void fill(Loan loan, long when) {
        loan.status = 3;
        loan.fullTime = when;
        loan.endTime = Math.min(loan.endTime, when); // raising ended when it filled
        System.out.println("[stub] loan " + loan.loanId + " is full: repaying, " + loan.investments.size()
                + " repayment schedule(s) created");
        for (Investment in : loan.investments) {
            in.schedule.clear();
            in.schedule.addAll(schedule(loan, in.amount, when));
            in.reward = in.amount.multiply(BigDecimal.valueOf(loan.rewardRate)).setScale(2, RoundingMode.HALF_UP);
            User u = user(in.userName);
            if (u != null) {
                u.frozenAmt = u.frozenAmt.subtract(in.amount);
                if (in.reward.signum() > 0) {
                    u.cashBalance = u.cashBalance.add(in.reward);
                    record(u, "reward", in.reward, ZERO, "loan " + loan.loanId + " reward");
                }
            }
        }
    }

    /**
     * The repayment schedule of one investment. Type 4 (days): one period, interest
     * amount*rate*days/365. Type 1 (months): refundWay 1 equal monthly instalments of principal and
     * interest; otherwise monthly interest with the principal in the last period.
     */
    static List<Period> schedule(Loan loan, BigDecimal amount, long start) {
        List<Period> list = new ArrayList<>();
        if (loan.type == 4) {
            Period p = new Period();
            p.index = 1;
            p.count = 1;
            p.corpus = amount;
            p.interest = amount.multiply(BigDecimal.valueOf(loan.rate)).multiply(BigDecimal.valueOf(loan.days))
                    .divide(BigDecimal.valueOf(365), 2, RoundingMode.HALF_UP);
            p.due = start + loan.days * DAY;
            list.add(p);
            return list;
        }
        int n = Math.max(1, loan.month);
        BigDecimal r = BigDecimal.valueOf(loan.rate).divide(BigDecimal.valueOf(12), MathContext.DECIMAL64);
        BigDecimal instalment = null;
        if (loan.refundWay == 1) {
            if (r.signum() == 0) {
                instalment = amount.divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP);
            } else {
                BigDecimal pow = BigDecimal.ONE.add(r).pow(n, MathContext.DECIMAL64);
                instalment = amount.multiply(r).multiply(pow)
                        .divide(pow.subtract(BigDecimal.ONE), 2, RoundingMode.HALF_UP);
            }
        }
        BigDecimal remaining = amount;
        for (int i = 1; i <= n; i++) {
            Period p = new Period();
            p.index = i;
            p.count = n;
            if (instalment != null) {
                p.interest = remaining.multiply(r).setScale(2, RoundingMode.HALF_UP);
                p.corpus = i == n ? remaining : instalment.subtract(p.interest).min(remaining);
            } else {
                p.interest = amount.multiply(r).setScale(2, RoundingMode.HALF_UP);
                p.corpus = i == n ? amount : ZERO;
            }
            remaining = remaining.subtract(p.corpus);
            p.due = addMonths(start, i);
            list.add(p);
        }
        return list;
    }

    static long addMonths(long time, int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis();
    }

    /** The loan object of api.md §2.2; investList (the lenders) only when asked. */
    JSONObject loanJson(Loan l, boolean withInvestors) throws JSONException {
        BigDecimal success = l.successAmt();
        JSONObject o = new JSONObject();
        o.put("loanId", l.loanId);
        o.put("contractNo", l.contractNo);
        o.put("title", l.title);
        o.put("type", l.type);
        o.put("month", l.month);
        o.put("days", String.valueOf(l.days));
        o.put("repaymentDay", l.type == 4 ? date((l.fullTime != 0 ? l.fullTime : l.endTime) + l.days * DAY) : "");
        o.put("loanAmt", number(l.loanAmt));
        o.put("successAmt", number(success));
        o.put("rate", l.rate);
        o.put("rewardRate", l.rewardRate);
        o.put("refundWay", l.refundWay);
        o.put("status", l.status);
        o.put("endTime", time(l.endTime));
        o.put("loanUnit", l.loanUnit);
        o.put("description", l.description);
        o.put("riskContr", l.riskContr);
        o.put("investNum", String.valueOf(l.investments.size()));
        o.put("remainderAmt", l.status == 2 ? l.loanAmt.subtract(success).intValue() : 0);
        if (withInvestors) {
            JSONArray list = new JSONArray();
            for (int i = l.investments.size() - 1; i >= 0; i--) {
                Investment in = l.investments.get(i);
                JSONObject r = new JSONObject();
                r.put("userName", in.userName);
                r.put("investAmt", text(in.amount));
                r.put("investTime", time(in.time));
                list.put(r);
            }
            o.put("investList", list);
        }
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Formatting

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02x", x & 0xff));
        }
        return sb.toString();
    }

    static BigDecimal money(String s) {
        return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
    }

    /** "1234.50" */
    static String text(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A JSON number: a long when whole (1000, not 1000.0), else a double. */
    static Object number(BigDecimal v) {
        BigDecimal s = v.stripTrailingZeros();
        if (s.scale() <= 0) {
            return s.longValueExact();
        }
        return s.doubleValue();
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(t));
    }

    static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(t));
    }
}

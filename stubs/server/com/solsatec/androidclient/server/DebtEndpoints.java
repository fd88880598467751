// Stand-in endpoints of the debt-transfer jobs: one method an endpoint, on StandInServer's state.
// A holding is a tender on a full or repaying bid (status 3/4); a transfer is a record of "debts": id, user_id,
// tender_id, borrow_id, capital (put up), capital_yes (sold so far), discount (97..100, % of the capital the buyer
// pays), buypass (empty: none), status (0 selling, 1 sold, 2 cancelled), addtime. A purchase gives the buyer a
// tender on the same bid with debt_id, capital, price (paid) and is_from (the client that bought).
package com.solsatec.androidclient.server;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DebtEndpoints {
    /** The seller's fee: this share of the price of what is sold. */
    private static final double FEE_RATE = 0.005;

    private final StandInServer server;

    DebtEndpoints(StandInServer server) {
        this.server = server;
        server.on("getDebtList.php", this::market);
        server.on("getDebtDetail.php", this::detail);
        server.on("get_debt_access_price.php", this::accessPrice);
        server.on("buy_debt.php", this::buy);
        server.on("getmyDebtList.php", this::myDebts);
        server.on("get_debt_transfer_price.php", this::transferPrice);
        server.on("Debt.php", this::sell);
        server.on("debt_cancel.php", this::cancel);
        server.on("get_debt_detail.php", this::description);
        server.on("get_debt_tenderlist.php", this::records);
        server.on("get_debt_pic.php", this::pictures);
    }

    private static double num(JSONObject record, String field) {
        return record.optDouble(field, 0);
    }

    /** The capital of the transfer still for sale. */
    private static double left(JSONObject debt) {
        return num(debt, "capital") - num(debt, "capital_yes");
    }

    /** What a buyer pays for capital at the discount: capital x discount / 100. */
    private static double price(double capital, JSONObject debt) {
        return capital * num(debt, "discount") / 100;
    }

    /** The holding's capital not yet put up: its account less what its transfers still offer. */
    private double transferable(JSONObject tender) throws JSONException {
        double offered = 0;
        JSONArray debts = server.list("debts");
        for (int i = 0; i < debts.length(); i++) {
            JSONObject debt = debts.getJSONObject(i);
            if ("0".equals(debt.optString("status")) && tender.optString("id").equals(debt.optString("tender_id"))) {
                offered += left(debt);
            }
        }
        return num(tender, "account") - offered;
    }

    /** The repayment plan of the capital on the bid (StandInServer.repayments of a tender of that capital). */
    private JSONArray plan(String borrowId, double capital) throws JSONException {
        return server.repayments(new JSONObject().put("borrow_id", borrowId).put("account", capital));
    }

    /** The interest of the capital's repayments still to come. */
    private double interest(String borrowId, double capital) throws JSONException {
        JSONArray plan = plan(borrowId, capital);
        double sum = 0;
        for (int i = 0; i < plan.length(); i++) {
            if ("0".equals(plan.getJSONObject(i).optString("repaid"))) {
                sum += num(plan.getJSONObject(i), "interest");
            }
        }
        return sum;
    }

    /** The time of the bid's last repayment (unix seconds), or 0 without a plan. */
    private long endTime(String borrowId) throws JSONException {
        JSONArray plan = plan(borrowId, 0);
        return plan.length() == 0 ? 0 : plan.getJSONObject(plan.length() - 1).optLong("repay_time");
    }

    /** Whole days from now to the bid's last repayment, not below 0. */
    private long restDays(String borrowId) throws JSONException {
        return Math.max(0, (endTime(borrowId) - System.currentTimeMillis() / 1000) / 86400);
    }

    private JSONObject bid(JSONObject record) throws JSONException {
        JSONObject bid = server.find("bids", "id", record.optString("borrow_id"));
        return bid == null ? new JSONObject() : bid;
    }

    private static boolean repaying(JSONObject bid) {
        return "3".equals(bid.optString("status")) || "4".equals(bid.optString("status"));
    }

    /** "1" where the seller set a buy password, else "0". */
    private static String passStatus(JSONObject debt) {
        return debt.optString("buypass").isEmpty() ? "0" : "1";
    }

    private static String scale(JSONObject debt) {
        return StandInServer.money(num(debt, "capital_yes") * 100 / num(debt, "capital"));
    }

    /** The debts (newest first) that pass the filter. */
    private JSONArray debts(Predicate<JSONObject> filter) throws JSONException {
        JSONArray all = server.list("debts");
        JSONArray found = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (filter.test(all.getJSONObject(i))) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    /** Refusal of a missing or wrong trade password (the app URL-encodes it), or null when it is right. */
    private static JSONObject checkPayPassword(JSONObject user, Map<String, String> params) throws JSONException {
        return user.optString("paypassword").equals(StandInServer.plain(params, "paypassword")) ? null
                : StandInServer.fail(1, "交易密码错误");
    }

    /**
     * port/getDebtList.php: page, epage. The transfers selling or sold, newest first: sum and list[] with id, user_id,
     * borrow_id, money (capital put up), discount, interest (still to come on it), status (1 selling, 2 sold),
     * addtime, borrowname, borrowapr, end_time (days left), scales (% sold), is_dxb, debtbuypassstatus.
     */
    private JSONObject market(Map<String, String> params) throws JSONException {
        JSONArray debts = debts(d -> !"2".equals(d.optString("status")));
        JSONArray rows = new JSONArray();
        for (int i = 0; i < debts.length(); i++) {
            JSONObject debt = debts.getJSONObject(i);
            JSONObject bid = bid(debt);
            rows.put(new JSONObject().put("id", debt.optString("id")).put("user_id", debt.optString("user_id"))
                    .put("borrow_id", debt.optString("borrow_id")).put("money", debt.optString("capital"))
                    .put("discount", debt.optString("discount"))
                    .put("interest", StandInServer.money(interest(debt.optString("borrow_id"), num(debt, "capital"))))
                    .put("status", "0".equals(debt.optString("status")) ? "1" : "2")
                    .put("addtime", debt.optString("addtime")).put("borrowname", bid.optString("name"))
                    .put("borrowapr", bid.optString("apr"))
                    .put("end_time", String.valueOf(restDays(debt.optString("borrow_id"))))
                    .put("scales", scale(debt)).put("is_dxb", bid.optString("is_dxb"))
                    .put("debtbuypassstatus", passStatus(debt)));
        }
        return StandInServer.ok().put("sum", rows.length()).put("list", StandInServer.page(rows, params));
    }

    /**
     * port/getDebtDetail.php: id. data: id, name and apr and style of the bid, tomoney (capital put up), end_money
     * (capital left), rest_time (days to the last repayment), end_date (its time), debtbuypassstatus, status (1
     * selling, 2 sold, 3 cancelled).
     */
    private JSONObject detail(Map<String, String> params) throws JSONException {
        JSONObject debt = server.find("debts", "id", params.get("id"));
        if (debt == null) {
            return StandInServer.fail(1, "债权不存在");
        }
        JSONObject bid = bid(debt);
        String borrowId = debt.optString("borrow_id");
        return StandInServer.ok().put("data", new JSONObject().put("id", debt.optString("id"))
                .put("name", bid.optString("name")).put("apr", bid.optString("apr")).put("style", bid.optString("style"))
                .put("tomoney", debt.optString("capital")).put("end_money", StandInServer.money(left(debt)))
                .put("rest_time", restDays(borrowId) + "天").put("end_date", String.valueOf(endTime(borrowId)))
                .put("debtbuypassstatus", passStatus(debt))
                .put("status", String.valueOf(debt.optInt("status") + 1)));
    }

    /** Refusal of a transfer not selling or a capital out of what it has left, or null. */
    private static JSONObject checkOffer(JSONObject debt, double capital) throws JSONException {
        if (debt == null || !"0".equals(debt.optString("status"))) {
            return StandInServer.fail(1, "该债权已转让或已撤销");
        }
        return capital <= 0 || capital > left(debt) + 0.001
                ? StandInServer.fail(1, "承接份额应在1至" + StandInServer.money(left(debt)) + "份之间") : null;
    }

    /**
     * port/get_debt_access_price.php: id, capital. trade_price = capital x discount / 100; discount_interest =
     * capital - trade_price; collection = capital + the interest of its repayments still to come.
     */
    private JSONObject accessPrice(Map<String, String> params) throws JSONException {
        JSONObject debt = server.find("debts", "id", params.get("id"));
        double capital = StandInServer.parseMoney(params.get("capital"));
        JSONObject refusal = checkOffer(debt, capital);
        if (refusal != null) {
            return refusal;
        }
        double price = price(capital, debt);
        return StandInServer.ok().put("trade_price", StandInServer.money(price))
                .put("discount_interest", StandInServer.money(capital - price))
                .put("collection", StandInServer.money(capital + interest(debt.optString("borrow_id"), capital)));
    }

    /**
     * port/buy_debt.php: user_id, id, capital, paypassword, debtbuypass (where the seller set one). The buyer pays
     * the trade price, the seller gets it less the fee; the capital leaves the seller's tender for a new tender of
     * the buyer on the bid; the transfer is sold once no capital is left. Refused: not logged in (-1), own
     * transfer, capital out of range, wrong passwords, balance below the price (18).
     */
    private JSONObject buy(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        JSONObject debt = server.find("debts", "id", params.get("id"));
        double capital = StandInServer.parseMoney(params.get("capital"));
        JSONObject refusal = checkOffer(debt, capital);
        if (refusal == null && user.getString("id").equals(debt.optString("user_id"))) {
            refusal = StandInServer.fail(1, "不能承接自己转让的债权");
        }
        if (refusal == null) {
            refusal = checkPayPassword(user, params);
        }
        if (refusal != null) {
            return refusal;
        }
        String buypass = debt.optString("buypass");
        if (!buypass.isEmpty() && !buypass.equals(StandInServer.plain(params, "debtbuypass"))) {
            return StandInServer.fail(1, "承接密码错误");
        }
        double price = price(capital, debt);
        if (num(user, "use_money") < price) {
            return StandInServer.fail(18, "账户余额不足购买,请充值！");
        }
        JSONObject tender = server.find("tenders", "id", debt.optString("tender_id"));
        tender.put("account", StandInServer.money(num(tender, "account") - capital));
        tender.put("transfer_account", StandInServer.money(tender.optDouble("transfer_account", 0) + capital));
        String from = params.containsKey("is_from") ? params.get("is_from").split("_")[0] : "";
        server.add("tenders", "id", new JSONObject().put("user_id", user.getString("id"))
                .put("borrow_id", debt.optString("borrow_id")).put("account", StandInServer.money(capital))
                .put("addtime", StandInServer.now()).put("debt_id", debt.optString("id"))
                .put("capital", StandInServer.money(capital)).put("price", StandInServer.money(price))
                .put("is_from", from));
        debt.put("capital_yes", StandInServer.money(num(debt, "capital_yes") + capital));
        if (left(debt) < 0.005) {
            debt.put("status", "1");
        }
        String name = bid(debt).optString("name");
        server.account(user, "other", "承接债权", -price, "承接" + name + "债权" + StandInServer.money(capital) + "元");
        JSONObject seller = server.find("users", "id", debt.optString("user_id"));
        server.account(seller, "other", "转让债权", price * (1 - FEE_RATE),
                "转让" + name + "债权" + StandInServer.money(capital) + "元，手续费" + StandInServer.money(price * FEE_RATE) + "元");
        return StandInServer.ok().put("msg", "承接成功");
    }

    /**
     * port/getmyDebtList.php: user_id, type, page, epage. total, page and list[] of the user's: kezhuan holdings
     * with capital to put up (id = tender id, borrow_id, borrow_name, money, capital, addtime, interest, pwdstatus
     * 1); zhuanrangzhong transfers selling (id, borrow_id, borrow_name, capital, capital_yes, collection_interest,
     * scale); wancheng transfers sold or cancelled (id, borrow_id, borrow_name, price = capital put up,
     * price_discount = paid for what sold, interest, status, scale); chengjie purchases (borrow_id, borrow_name,
     * capital, price_discount = paid, interest, status of the transfer, scale).
     */
    private JSONObject myDebts(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        String me = user.getString("id");
        String type = String.valueOf(params.get("type"));
        JSONArray rows = new JSONArray();
        if ("kezhuan".equals(type) || "chengjie".equals(type)) {
            JSONArray tenders = server.list("tenders");
            for (int i = tenders.length() - 1; i >= 0; i--) {
                JSONObject tender = tenders.getJSONObject(i);
                JSONObject bid = bid(tender);
                String borrowId = tender.optString("borrow_id");
                if (!me.equals(tender.optString("user_id"))) {
                    continue;
                }
                if ("kezhuan".equals(type) && repaying(bid) && transferable(tender) >= 0.01) {
                    rows.put(new JSONObject().put("id", tender.optString("id")).put("borrow_id", borrowId)
                            .put("borrow_name", bid.optString("name")).put("money", tender.optString("account"))
                            .put("capital", StandInServer.money(transferable(tender)))
                            .put("addtime", tender.optString("addtime"))
                            .put("interest", StandInServer.money(interest(borrowId, num(tender, "account"))))
                            .put("pwdstatus", "1"));
                } else if ("chengjie".equals(type) && tender.has("debt_id")) {
                    JSONObject debt = server.find("debts", "id", tender.optString("debt_id"));
                    rows.put(new JSONObject().put("borrow_id", borrowId).put("borrow_name", bid.optString("name"))
                            .put("capital", tender.optString("capital")).put("price_discount", tender.optString("price"))
                            .put("interest", StandInServer.money(interest(borrowId, num(tender, "capital"))))
                            .put("status", debt.optString("status")).put("scale", scale(debt)));
                }
            }
        } else {
            boolean selling = "zhuanrangzhong".equals(type);
            JSONArray debts = debts(d -> me.equals(d.optString("user_id")) && selling == "0".equals(d.optString("status")));
            for (int i = 0; i < debts.length(); i++) {
                JSONObject debt = debts.getJSONObject(i);
                String borrowId = debt.optString("borrow_id");
                JSONObject row = new JSONObject().put("id", debt.optString("id")).put("borrow_id", borrowId)
                        .put("borrow_name", bid(debt).optString("name")).put("scale", scale(debt));
                String interest = StandInServer.money(interest(borrowId, num(debt, "capital")));
                if (selling) {
                    rows.put(row.put("capital", debt.optString("capital")).put("capital_yes", debt.optString("capital_yes"))
                            .put("collection_interest", interest));
                } else {
                    rows.put(row.put("price", debt.optString("capital")).put("interest", interest)
                            .put("price_discount", StandInServer.money(price(num(debt, "capital_yes"), debt)))
                            .put("status", debt.optString("status")));
                }
            }
        }
        return StandInServer.ok().put("total", rows.length()).put("page", StandInServer.parseInt(params.get("page"), 1))
                .put("list", StandInServer.page(rows, params));
    }

    /** The user's holding that tender_id names on a full or repaying bid, or null. */
    private JSONObject holding(JSONObject user, Map<String, String> params) throws JSONException {
        JSONObject tender = server.find("tenders", "id", params.get("tender_id"));
        return tender != null && user.getString("id").equals(tender.optString("user_id")) && repaying(bid(tender))
                ? tender : null;
    }

    /** Refusal of a capital (at least 50, at most what the holding can put up) or discount (97..100) out of range. */
    private JSONObject checkTerms(JSONObject tender, double capital, double discount) throws JSONException {
        if (capital < 50 || capital > transferable(tender) + 0.001) {
            return StandInServer.fail(1, "转让金额应在50至" + StandInServer.money(transferable(tender)) + "元之间");
        }
        return discount < 97 || discount > 100 ? StandInServer.fail(1, "转让折扣应在97%至100%之间") : null;
    }

    /**
     * port/get_debt_transfer_price.php: user_id, tender_id, money, discount. price = money x discount / 100; lose =
     * money - price; fee = price x 0.5%; interest = the interest of the money's repayments still to come.
     */
    private JSONObject transferPrice(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        JSONObject tender = user == null ? null : holding(user, params);
        if (tender == null) {
            return StandInServer.fail(1, "该债权不可转让");
        }
        double money = StandInServer.parseMoney(params.get("money"));
        double discount = StandInServer.parseMoney(params.get("discount"));
        JSONObject refusal = checkTerms(tender, money, discount);
        if (refusal != null) {
            return refusal;
        }
        double price = money * discount / 100;
        return StandInServer.ok().put("price", StandInServer.money(price)).put("lose", StandInServer.money(money - price))
                .put("fee", StandInServer.money(price * FEE_RATE))
                .put("interest", StandInServer.money(interest(tender.optString("borrow_id"), money)));
    }

    /**
     * port/Debt.php: user_id, tender_id, paypassword, capital, discount, debtbuypassstatus, debtbuypass (both
     * passwords URL-encoded by the app). Puts the capital of the holding up for transfer (status 0); refused for a
     * wrong trade password, terms out of range, a holding not the user's or a bid not repaying.
     */
    private JSONObject sell(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        JSONObject tender = holding(user, params);
        if (tender == null) {
            return StandInServer.fail(1, "该债权不可转让");
        }
        JSONObject refusal = checkPayPassword(user, params);
        if (refusal == null) {
            refusal = checkTerms(tender, StandInServer.parseMoney(params.get("capital")),
                    StandInServer.parseMoney(params.get("discount")));
        }
        if (refusal != null) {
            return refusal;
        }
        String buypass = "1".equals(params.get("debtbuypassstatus")) ? StandInServer.plain(params, "debtbuypass") : "";
        server.add("debts", "id", new JSONObject().put("user_id", user.getString("id"))
                .put("tender_id", tender.optString("id")).put("borrow_id", tender.optString("borrow_id"))
                .put("capital", StandInServer.money(StandInServer.parseMoney(params.get("capital"))))
                .put("capital_yes", "0.00").put("discount", params.get("discount")).put("buypass", buypass)
                .put("status", "0").put("addtime", StandInServer.now()));
        return StandInServer.ok().put("msg", "转让申请成功");
    }

    /** port/debt_cancel.php: user_id, id. Stops the user's selling transfer (status 2); what sold stays sold. */
    private JSONObject cancel(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        JSONObject debt = server.find("debts", "id", params.get("id"));
        if (user == null || debt == null || !user.getString("id").equals(debt.optString("user_id"))
                || !"0".equals(debt.optString("status"))) {
            return StandInServer.fail(1, "该债权不可撤销");
        }
        debt.put("status", "2");
        return StandInServer.ok().put("msg", "撤销成功");
    }

    /** port/get_debt_detail.php: debtinfoid. data.newbodata 0 and data.content.text: the pledge text of the bid. */
    private JSONObject description(Map<String, String> params) throws JSONException {
        JSONObject debt = server.find("debts", "id", params.get("debtinfoid"));
        if (debt == null) {
            return StandInServer.fail(1, "债权不存在");
        }
        return StandInServer.ok().put("data", new JSONObject().put("newbodata", "0")
                .put("content", new JSONObject().put("text", bid(debt).optString("pledge"))));
    }

    /** port/get_debt_tenderlist.php: debtinfoid. data[]: the purchases: username, capital, price, addtime, is_from. */
    private JSONObject records(Map<String, String> params) throws JSONException {
        JSONArray tenders = server.list("tenders");
        JSONArray rows = new JSONArray();
        for (int i = tenders.length() - 1; i >= 0; i--) {
            JSONObject tender = tenders.getJSONObject(i);
            if (tender.has("debt_id") && tender.optString("debt_id").equals(params.get("debtinfoid"))) {
                JSONObject buyer = server.find("users", "id", tender.optString("user_id"));
                rows.put(new JSONObject().put("username", buyer.optString("username"))
                        .put("capital", tender.optString("capital")).put("price", tender.optString("price"))
                        .put("addtime", tender.optString("addtime")).put("is_from", tender.optString("is_from")));
            }
        }
        return StandInServer.ok().put("data", rows);
    }

    /**
     * port/get_debt_pic.php: debtinfoid. data.content2.src[]: the bid's pictures (paths under stubs/server, served
     * here) as whole addresses.
     */
    private JSONObject pictures(Map<String, String> params) throws JSONException {
        JSONObject debt = server.find("debts", "id", params.get("debtinfoid"));
        if (debt == null) {
            return StandInServer.fail(1, "债权不存在");
        }
        JSONArray pics = bid(debt).optJSONArray("pics");
        JSONArray src = new JSONArray();
        for (int i = 0; pics != null && i < pics.length(); i++) {
            try {
                server.serve(pics.getString(i), Files.readAllBytes(Paths.get("stubs/server", pics.getString(i))));
            } catch (java.io.IOException e) {
                continue;
            }
            src.put(server.baseUrl() + pics.getString(i));
        }
        return StandInServer.ok().put("data", new JSONObject().put("content2", new JSONObject().put("src", src)));
    }
}

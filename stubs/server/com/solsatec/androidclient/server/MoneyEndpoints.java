// Stand-in endpoints of the money jobs (withdraw, records, bank card): one method an endpoint, on StandInServer's state.
package com.solsatec.androidclient.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MoneyEndpoints {
    private final StandInServer server;

    MoneyEndpoints(StandInServer server) {
        this.server = server;
        server.on("userBank.php", this::userBank);
        server.on("get_bank_list.php", this::bankList);
        server.on("setUserBank.php", this::setUserBank);
        server.on("apply_cash_fee.php", this::cashFee);
        server.on("apply_cash.php", this::applyCash);
        server.on("get_applycash_list.php", this::cashApplications);
        server.on("get_charge_list.php", this::recharges);
    }

    /**
     * port/userBank.php: user_id. The user's bound card in data (account, bankid, branch, realname, and
     * cash_without_fee, what is left of the free withdrawal quota); code 3 when no card is bound.
     */
    private JSONObject userBank(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        JSONObject bank = user.optJSONObject("bank");
        if (bank == null) {
            return StandInServer.fail(3, "您还未绑定银行卡，请先绑定银行卡");
        }
        return StandInServer.ok().put("data", new JSONObject(bank.toString()).put("realname", user.optString("realname"))
                .put("cash_without_fee", StandInServer.money(user.optDouble("cash_without_fee", 0))));
    }

    /** port/get_bank_list.php: the banks a card can be bound with, list[] bankname and banknum (the bank id). */
    private JSONObject bankList(Map<String, String> params) throws JSONException {
        JSONArray banks = server.list("banks");
        JSONArray list = new JSONArray();
        for (int i = 0; i < banks.length(); i++) {
            JSONObject bank = banks.getJSONObject(i);
            list.put(new JSONObject().put("bankname", bank.optString("bankname")).put("banknum", bank.optString("bankid")));
        }
        return StandInServer.ok().put("list", list);
    }

    /**
     * port/setUserBank.php: user_id, account, bank (bank id), cardid, phone, branch. Binds the card to the verified
     * user whose id card number it names; 13 when a card is bound already.
     */
    private JSONObject setUserBank(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        if (user.has("bank")) {
            return StandInServer.fail(13, "您已绑定银行卡");
        }
        if (!"1".equals(user.optString("real_status")) || !user.optString("card_id").equalsIgnoreCase(params.get("cardid"))) {
            return StandInServer.fail(2, "身份证号码与实名信息不符");
        }
        if (server.find("banks", "bankid", params.get("bank")) == null) {
            return StandInServer.fail(4, "请选择开户银行");
        }
        user.put("bank", new JSONObject().put("account", params.get("account")).put("bankid", params.get("bank"))
                .put("branch", params.get("branch")).put("phone", params.get("phone")));
        return StandInServer.ok().put("msg", "银行卡绑定成功");
    }

    /**
     * The fee of a withdrawal: the part of the amount within the user's free quota (cash_without_fee) costs nothing,
     * the rest 0.5%, rounded to the cent.
     */
    private static double fee(JSONObject user, double money) {
        return Math.round(Math.max(0, money - user.optDouble("cash_without_fee", 0)) * 0.5) / 100.0;
    }

    /**
     * port/apply_cash_fee.php: user_id, money. The fee of withdrawing money (see fee) in fee; none for an empty amount,
     * which the app asks about whenever the field loses focus and refuses itself on applying.
     */
    private JSONObject cashFee(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        return StandInServer.ok().put("fee", StandInServer.money(fee(user, StandInServer.parseMoney(params.get("money")))));
    }

    /**
     * port/apply_cash.php: user_id, money, banknum (the bound card's account), paypassword (URL-encoded by the app).
     * Takes money and fee off the balance, uses up the free quota and records the application (status 0, in review).
     */
    private JSONObject applyCash(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        JSONObject bank = user.optJSONObject("bank");
        if (bank == null || !bank.optString("account").equals(params.get("banknum"))) {
            return StandInServer.fail(3, "请先绑定银行卡");
        }
        if (!user.optString("paypassword").equals(StandInServer.plain(params, "paypassword"))) {
            return StandInServer.fail(2, "交易密码错误");
        }
        double money = StandInServer.parseMoney(params.get("money"));
        if (money <= 0) {
            return StandInServer.fail(4, "请输入正确的提现金额");
        }
        double fee = fee(user, money);
        if (money + fee > user.optDouble("use_money", 0)) {
            return StandInServer.fail(5, "可用余额不足");
        }
        server.account(user, "cash_frost", "提现", -(money + fee),
                "提现" + StandInServer.money(money) + "元，手续费" + StandInServer.money(fee) + "元");
        user.put("cash_without_fee", StandInServer.money(Math.max(0, user.optDouble("cash_without_fee", 0) - money)));
        server.add("cash_applications", "id", new JSONObject().put("user_id", user.getString("id"))
                .put("account", bank.optString("account")).put("money", StandInServer.money(money))
                .put("fee", StandInServer.money(fee)).put("credited", StandInServer.money(money))
                .put("status", "0").put("addtime", StandInServer.now()));
        return StandInServer.ok().put("msg", "提现申请已提交");
    }

    /** port/get_applycash_list.php: user_id, page, epage. The user's withdrawals, newest first: addtime, credited, status. */
    private JSONObject cashApplications(Map<String, String> params) throws JSONException {
        return records("cash_applications", params);
    }

    /** port/get_charge_list.php: user_id, page, epage. The user's recharges, newest first: money, addtime, status. */
    private JSONObject recharges(Map<String, String> params) throws JSONException {
        return records("recharges", params);
    }

    /** The page of the user's records in the list, newest first, with total and page. */
    private JSONObject records(String key, Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        JSONArray mine = server.mine(key, user);
        return StandInServer.ok().put("total", mine.length()).put("page", StandInServer.parseInt(params.get("page"), 1))
                .put("list", StandInServer.page(mine, params));
    }
}

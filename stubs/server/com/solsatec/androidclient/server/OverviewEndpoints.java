// Stand-in endpoints of the "My" tab jobs (overview, check-in, calendar, funds, statistics, repayments): one method an endpoint, on StandInServer's state.
package com.solsatec.androidclient.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OverviewEndpoints {
    private final StandInServer server;

    OverviewEndpoints(StandInServer server) {
        this.server = server;
        on("getUserinfo.php", this::userInfo);
        on("check_in.php", this::checkIn);
        on("check_day_list.php", this::checkDays);
        on("get_account_list.php", this::accountList);
        on("investcount.php", this::investCount);
        on("repay_day_list.php", this::repayDays);
        on("repay_month.php", this::repayMonth);
        on("repay_calendar.php", this::repayCalendar);
    }

    /** An endpoint that answers for the user whom the request names. */
    private interface UserEndpoint {
        JSONObject answer(JSONObject user, Map<String, String> params) throws JSONException;
    }

    /** Answers port/{name} for the user whom the request names; refused with code -1 (log in again) for none. */
    private void on(String name, UserEndpoint endpoint) {
        server.on(name, params -> {
            JSONObject user = server.user(params);
            return user == null ? StandInServer.fail(-1, "请先登录") : endpoint.answer(user, params);
        });
    }

    /** A unix time in seconds as yyyy-MM-dd, yyyyMM or yyyyMMdd. */
    private static String day(String seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(seconds) * 1000));
    }

    private boolean checkedToday(JSONObject user) throws JSONException {
        return server.mine("check_ins", user).toString().contains("\"" + StandInServer.today() + "\"");
    }

    /**
     * Each repayment of the user's tenders with its bid's name, its count of periods (num) and the interest of an
     * interest coupon used on the tender (add_interest) added to interest.
     */
    private JSONArray repayments(JSONObject user) throws JSONException {
        JSONArray all = new JSONArray();
        JSONArray tenders = server.list("tenders");
        for (int i = 0; i < tenders.length(); i++) {
            JSONObject tender = tenders.getJSONObject(i);
            if (!user.getString("id").equals(tender.optString("user_id"))) {
                continue;
            }
            JSONObject bid = server.find("bids", "id", tender.optString("borrow_id"));
            JSONObject coupon = server.find("interest_coupons", "copid", tender.optString("interest_coupon"));
            JSONArray plan = server.repayments(tender);
            for (int j = 0; j < plan.length(); j++) {
                JSONObject repayment = plan.getJSONObject(j);
                double interest = repayment.getDouble("interest");
                double apr = bid.optDouble("apr", 0);
                double extra = coupon == null || apr <= 0 ? 0 : interest * coupon.optDouble("cotyrate", 0) / apr;
                all.put(repayment.put("name", bid.optString("name")).put("num", plan.length())
                        .put("interest", StandInServer.money(interest + extra))
                        .put("add_interest", coupon == null ? "" : StandInServer.money(extra)));
            }
        }
        return all;
    }

    /**
     * The user's figures: 0 invested, 1 capital received, 2 interest received, 3 capital still to come, 4 interest
     * still to come, 5 capital sold by debt transfer (tenders[].transfer_account).
     */
    private double[] figures(JSONObject user) throws JSONException {
        double[] sums = new double[6];
        JSONArray tenders = server.list("tenders");
        for (int i = 0; i < tenders.length(); i++) {
            JSONObject tender = tenders.getJSONObject(i);
            if (user.getString("id").equals(tender.optString("user_id"))) {
                sums[0] += tender.optDouble("account", 0) + tender.optDouble("transfer_account", 0);
                sums[5] += tender.optDouble("transfer_account", 0);
            }
        }
        JSONArray plan = repayments(user);
        for (int i = 0; i < plan.length(); i++) {
            JSONObject repayment = plan.getJSONObject(i);
            int at = "1".equals(repayment.optString("repaid")) ? 1 : 3;
            sums[at] += repayment.getDouble("capital");
            sums[at + 1] += repayment.getDouble("interest");
        }
        return sums;
    }

    /** The user's total funds: the usable balance and the capital and interest still to come. */
    private double totalFund(JSONObject user) throws JSONException {
        double[] sums = figures(user);
        return user.optDouble("use_money", 0) + sums[3] + sums[4];
    }

    /**
     * port/getUserinfo.php: user_id. data: the user's record, check_status ("0" not checked in today), total_income
     * (interest received), 58chedaivip, total_fund and use_money.
     */
    private JSONObject userInfo(JSONObject user, Map<String, String> params) throws JSONException {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"phone", "card_id", "username", "realname", "real_status", "phone_status",
                "invitecode", "avatar"}) {
            data.put(key, user.optString(key));
        }
        return StandInServer.ok().put("data", data.put("check_status", checkedToday(user) ? "1" : "0")
                .put("total_income", StandInServer.money(figures(user)[2])).put("58chedaivip", user.optString("vip"))
                .put("total_fund", StandInServer.money(totalFund(user)))
                .put("use_money", StandInServer.money(user.optDouble("use_money", 0))));
    }

    /** port/check_in.php: user_id. Stores today's check-in; refused once the user has checked in today. */
    private JSONObject checkIn(JSONObject user, Map<String, String> params) throws JSONException {
        if (checkedToday(user)) {
            return StandInServer.fail(1, "今天已经签到过了");
        }
        server.add("check_ins", "id", new JSONObject().put("user_id", user.getString("id"))
                .put("check_time", StandInServer.today()));
        return StandInServer.ok();
    }

    /** port/check_day_list.php: user_id. credit (a point a check-in) and list[].check_time of the user's check-ins. */
    private JSONObject checkDays(JSONObject user, Map<String, String> params) throws JSONException {
        JSONArray days = server.mine("check_ins", user);
        return StandInServer.ok().put("credit", String.valueOf(days.length())).put("list", days);
    }

    /** port/get_account_list.php: user_id, type ("" all), page, epage. The user's funds records, newest first. */
    private JSONObject accountList(JSONObject user, Map<String, String> params) throws JSONException {
        String type = params.containsKey("type") ? params.get("type") : "";
        JSONArray mine = server.mine("account_log", user);
        JSONArray found = new JSONArray();
        for (int i = 0; i < mine.length(); i++) {
            JSONObject record = mine.getJSONObject(i);
            if (type.isEmpty() || type.equals(record.optString("type"))) {
                found.put(new JSONObject(record.toString()).put("username", user.optString("username")));
            }
        }
        return StandInServer.ok().put("total", found.length())
                .put("page", StandInServer.parseInt(params.get("page"), 1)).put("list", StandInServer.page(found, params));
    }

    /**
     * port/investcount.php: user_id. What the user invested, received, sold by transfer and has still to come, with
     * the total funds of the user, of the users the user invited (users[].invite_userid naming the user or the
     * user's invite code) and of both.
     */
    private JSONObject investCount(JSONObject user, Map<String, String> params) throws JSONException {
        double[] sums = figures(user);
        double invited = 0;
        JSONArray users = server.list("users");
        for (int i = 0; i < users.length(); i++) {
            String by = users.getJSONObject(i).optString("invite_userid");
            if (!by.isEmpty() && (by.equals(user.optString("invitecode")) || by.equals(user.optString("username"))
                    || by.equals(user.optString("phone")) || by.equals(user.optString("id")))) {
                invited += totalFund(users.getJSONObject(i));
            }
        }
        double own = totalFund(user);
        return StandInServer.ok().put("touzizonge", StandInServer.money(sums[0]))
                .put("yishouzonge", StandInServer.money(sums[1] + sums[2] + sums[5]))
                .put("yishoubenxi", StandInServer.money(sums[1] + sums[2]))
                .put("zhuanrang", StandInServer.money(sums[5]))
                .put("daishou", StandInServer.money(sums[3] + sums[4]))
                .put("daishoubenjin", StandInServer.money(sums[3])).put("daishoulixi", StandInServer.money(sums[4]))
                .put("total_fund", StandInServer.money(own)).put("invite_total_fund", StandInServer.money(invited))
                .put("totalaccountwithinvite", StandInServer.money(own + invited));
    }

    /** port/repay_day_list.php: user_id. list[].repay_time: each day (yyyy-MM-dd) that one of the user's repayments falls on. */
    private JSONObject repayDays(JSONObject user, Map<String, String> params) throws JSONException {
        JSONArray plan = repayments(user);
        JSONArray days = new JSONArray();
        for (int i = 0; i < plan.length(); i++) {
            String day = day(plan.getJSONObject(i).getString("repay_time"), "yyyy-MM-dd");
            if (!days.toString().contains(day)) {
                days.put(new JSONObject().put("repay_time", day));
            }
        }
        return StandInServer.ok().put("list", days);
    }

    /** The user's repayments whose day (yyyyMM or yyyyMMdd, as the pattern says) is the value; refused if it is not one. */
    private JSONArray repaymentsOn(JSONObject user, String value, String pattern) throws JSONException {
        if (value == null || !value.matches("\\d{" + pattern.length() + "}")) {
            return null;
        }
        JSONArray plan = repayments(user);
        JSONArray found = new JSONArray();
        for (int i = 0; i < plan.length(); i++) {
            if (value.equals(day(plan.getJSONObject(i).getString("repay_time"), pattern))) {
                found.put(plan.getJSONObject(i));
            }
        }
        return found;
    }

    /** port/repay_month.php: user_id, month (yyyyMM). repay_account: capital and interest due that month; repay_yesaccount: of it repaid. */
    private JSONObject repayMonth(JSONObject user, Map<String, String> params) throws JSONException {
        JSONArray month = repaymentsOn(user, params.get("month"), "yyyyMM");
        if (month == null) {
            return StandInServer.fail(1, "月份有误");
        }
        double due = 0;
        double repaid = 0;
        for (int i = 0; i < month.length(); i++) {
            JSONObject repayment = month.getJSONObject(i);
            double amount = repayment.getDouble("capital") + repayment.getDouble("interest");
            due += amount;
            repaid += "1".equals(repayment.optString("repaid")) ? amount : 0;
        }
        return StandInServer.ok().put("repay_account", StandInServer.money(due))
                .put("repay_yesaccount", StandInServer.money(repaid));
    }

    /**
     * port/repay_calendar.php: user_id, date (yyyyMMdd). list[]: the repayments of that day: bid name, capital,
     * interest, num (periods), order, interest_manage (no fee here) and add_interest (of an interest coupon).
     */
    private JSONObject repayCalendar(JSONObject user, Map<String, String> params) throws JSONException {
        JSONArray day = repaymentsOn(user, params.get("date"), "yyyyMMdd");
        if (day == null) {
            return StandInServer.fail(1, "日期有误");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < day.length(); i++) {
            JSONObject repayment = day.getJSONObject(i);
            list.put(new JSONObject().put("name", repayment.getString("name"))
                    .put("capital", repayment.getString("capital")).put("interest", repayment.getString("interest"))
                    .put("num", repayment.getInt("num")).put("order", repayment.getInt("order"))
                    .put("interest_manage", StandInServer.money(0)).put("add_interest", repayment.getString("add_interest")));
        }
        return StandInServer.ok().put("list", list);
    }
}

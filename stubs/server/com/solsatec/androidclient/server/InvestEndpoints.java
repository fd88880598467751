// Stand-in endpoints of the investing jobs (bids, tender, auto-invest, my investments): one method an endpoint, on StandInServer's state.
package com.solsatec.androidclient.server;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class InvestEndpoints {
    /** A bid's fields that the bid list and the featured bid read as the state holds them. */
    private static final String[] LIST_FIELDS = {"id", "name", "status", "time_limit", "style", "account",
        "account_yes", "apr", "is_mb", "isday", "time_limit_day", "username", "vip_interest_status",
        "vip_interest_string", "is_fast", "is_dxb", "newerbo", "manuallybo", "add_interest_status", "add_interest",
        "is_olduser_addinte", "is_chesh"};
    private static final String[] DETAIL_FIELDS = {"is_dxb", "most_account", "name", "account", "apr", "isday",
        "time_limit_day", "time_limit", "status", "verify_time", "style"};
    private static final String[] AUTO_FIELDS = {"tender_account_min", "tender_account", "bidmethod",
        "is_retainrank", "borrow_style", "borepay_style", "coupon_first"};

    private final StandInServer server;

    InvestEndpoints(StandInServer server) throws java.io.IOException {
        this.server = server;
        server.on("getBorrowList.php", this::bidList);
        server.on("pre_bid_notice.php", this::preBidNotice);
        server.on("calculator.php", this::calculator);
        server.on("getBorrowDetail.php", this::bidDetail);
        server.on("expect_income.php", this::expectIncome);
        server.on("get_bid_coupon.php", this::bidCoupons);
        server.on("tender.php", this::tender);
        server.on("get_bid_detail.php", this::bidDescription);
        server.on("get_chesh_detail.php", this::dealerDescription);
        server.on("get_bid_tenderlist.php", this::tenderList);
        server.on("get_bid_pic.php", this::bidPictures);
        server.on("get_autobid_setinfo.php", this::autoBidInfo);
        server.on("auto_bid_set.php", this::autoBidSet);
        server.on("switch_auto_bid.php", this::switchAutoBid);
        server.on("userInvestList.php", this::myInvestments);
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/item_bid_new.png"));
        JSONArray bids = server.data.optJSONArray("bids");
        for (int i = 0; bids != null && i < bids.length(); i++) {
            JSONArray pics = bids.optJSONObject(i).optJSONArray("pics");
            for (int j = 0; pics != null && j < pics.length(); j++) {
                server.serve(pics.optString(j), image);
            }
        }
    }

    /** A copy of the listed fields of the record (those it has). */
    private static JSONObject pick(JSONObject record, String... fields) throws JSONException {
        JSONObject copy = new JSONObject();
        for (String field : fields) {
            if (record.has(field)) {
                copy.put(field, record.get(field));
            }
        }
        return copy;
    }

    /** Before its plan_time (unix seconds) a bid is announced, not yet open. */
    private static boolean announced(JSONObject bid) {
        return bid.optLong("plan_time") * 1000 > System.currentTimeMillis();
    }

    private static boolean open(JSONObject bid) {
        return "1".equals(bid.optString("status")) && !announced(bid);
    }

    private static double left(JSONObject bid) {
        return bid.optDouble("account", 0) - bid.optDouble("account_yes", 0);
    }

    /**
     * The interest of an amount over a term at the yearly rate (%): equal monthly payments for style 0, else simple
     * monthly interest (by the day for a term in days).
     */
    static double interest(double money, double apr, String style, boolean days, int term) {
        double rate = apr / 100 / 12;
        if (days) {
            return money * apr / 100 * term / 365;
        }
        if ("0".equals(style) && rate > 0) {
            double growth = Math.pow(1 + rate, term);
            return money * rate * growth / (growth - 1) * term - money;
        }
        return money * rate * term;
    }

    /** The interest of an amount in the bid, its rate raised by an interest coupon's (0 without). */
    private static double interest(JSONObject bid, double money, double extraRate) {
        boolean days = "1".equals(bid.optString("isday"));
        return interest(money, bid.optDouble("apr", 0) + extraRate, bid.optString("style"), days,
                bid.optInt(days ? "time_limit_day" : "time_limit"));
    }

    private double invested(JSONObject user, String bidId) throws JSONException {
        double sum = 0;
        JSONArray tenders = server.mine("tenders", user);
        for (int i = 0; i < tenders.length(); i++) {
            JSONObject tender = tenders.getJSONObject(i);
            sum += bidId.equals(tender.optString("borrow_id")) ? tender.optDouble("account", 0) : 0;
        }
        return sum;
    }

    /** A coupon of the list that the user may use on the bid for the amount, or null. */
    private JSONObject usableCoupon(String key, String id, JSONObject user, JSONObject bid, double money)
            throws JSONException {
        Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("user_id", user.getString("id"));
        params.put("borrow_id", bid.getString("id"));
        JSONArray coupons = server.promotions.coupons(key, params);
        int months = "1".equals(bid.optString("isday")) ? 0 : bid.optInt("time_limit");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject coupon = coupons.getJSONObject(i);
            if ((id == null || id.equals(coupon.optString("copid"))) && coupon.optDouble("cotyuselowest", 0) <= money
                    && coupon.optInt("cotyusebo_ybtype") <= months) {
                return server.find(key, "copid", coupon.optString("copid"));
            }
        }
        return null;
    }

    /** port/getBorrowList.php: page, epage. All bids newest first; newbo_data the newest open (else newest) bid. */
    private JSONObject bidList(Map<String, String> params) throws JSONException {
        List<JSONObject> bids = new ArrayList<JSONObject>();
        JSONArray all = server.list("bids");
        for (int i = 0; i < all.length(); i++) {
            bids.add(all.getJSONObject(i));
        }
        bids.sort((a, b) -> Long.compare(b.optLong("addtime"), a.optLong("addtime")));
        JSONArray list = new JSONArray();
        JSONObject featured = null;
        for (JSONObject bid : bids) {
            JSONObject item = pick(bid, LIST_FIELDS).put("newstatus", open(bid) ? "1" : "0")
                    .put("scales", StandInServer.money(bid.optDouble("account_yes", 0) * 100
                            / Math.max(bid.optDouble("account", 1), 1)));
            if (announced(bid)) {
                item.put("is_pre", "1").put("plan_time", bid.optLong("plan_time") * 1000)
                        .put("plan_verifytime", new SimpleDateFormat("HH:mm", Locale.US)
                                .format(new Date(bid.optLong("plan_time") * 1000)));
            }
            if (featured == null && (open(bid) || announced(bid))) {
                featured = item;
            }
            list.put(item);
        }
        JSONArray newest = new JSONArray();
        if (list.length() > 0) {
            newest.put(featured != null ? featured : list.get(0));
        }
        return StandInServer.ok().put("total", list.length()).put("now_time", System.currentTimeMillis())
                .put("newbo_data", newest).put("list", StandInServer.page(list, params));
    }

    /** port/pre_bid_notice.php: the notice (article_id) of the next bid announced to open, if any (title_status 1). */
    private JSONObject preBidNotice(Map<String, String> params) throws JSONException {
        JSONObject next = null;
        JSONArray bids = server.list("bids");
        for (int i = 0; i < bids.length(); i++) {
            JSONObject bid = bids.getJSONObject(i);
            if (announced(bid) && (next == null || bid.optLong("plan_time") < next.optLong("plan_time"))) {
                next = bid;
            }
        }
        if (next == null) {
            return StandInServer.ok().put("title_status", "0");
        }
        String when = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA)
                .format(new Date(next.optLong("plan_time") * 1000));
        return StandInServer.ok().put("title_status", "1").put("article_id", next.optString("notice_id"))
                .put("title", "预告：" + next.optString("name") + " 将于" + when + "开抢");
    }

    /** port/calculator.php: account, times (months), lilv (% a year), type (3 monthly interest, 0 equal payments). */
    private JSONObject calculator(Map<String, String> params) throws JSONException {
        double account = StandInServer.parseMoney(params.get("account"));
        double rate = StandInServer.parseMoney(params.get("lilv"));
        int months = StandInServer.parseInt(params.get("times"), -1);
        if (account <= 0 || rate < 0 || months <= 0) {
            return StandInServer.fail(1, "请输入正确的投资金额、年化利率和投资期限");
        }
        return StandInServer.ok().put("data", new JSONObject().put("sum_interest",
                StandInServer.money(interest(account, rate, params.get("type"), false, months))));
    }

    /** port/getBorrowDetail.php: borrow_id, user_id. The bid, what it has left and what the user has put in it. */
    private JSONObject bidDetail(Map<String, String> params) throws JSONException {
        JSONObject bid = server.find("bids", "id", params.get("borrow_id"));
        JSONObject user = server.user(params);
        if (bid == null) {
            return StandInServer.fail(1, "该标不存在");
        }
        String status = bid.optString("status");
        String title = open(bid) ? "立即投资" : announced(bid) ? "即将开抢" : "5".equals(status) ? "已还完"
                : "4".equals(status) ? "还款中" : "已满标";
        JSONArray plan = server.repayments(new JSONObject().put("borrow_id", bid.getString("id")));
        JSONObject data = pick(bid, DETAIL_FIELDS).put("newstatus", open(bid) ? "1" : "0")
                .put("newstatustitle", title).put("account_wait", StandInServer.money(left(bid)))
                .put("tender_yes", StandInServer.money(user == null ? 0 : invested(user, bid.getString("id"))));
        if (plan.length() > 0) {
            data.put("repayment_time", plan.getJSONObject(plan.length() - 1).getString("repay_time"));
        }
        return StandInServer.ok().put("data", data);
    }

    /** port/expect_income.php: borrow_id, money, optional couponid (adds its money) or interest_couponid (its rate). */
    private JSONObject expectIncome(Map<String, String> params) throws JSONException {
        JSONObject bid = server.find("bids", "id", params.get("borrow_id"));
        double money = StandInServer.parseMoney(params.get("money"));
        if (bid == null || money < 0) {
            return StandInServer.fail(1, "请输入正确的投资金额");
        }
        JSONObject red = server.find("coupons", "copid", params.get("couponid"));
        JSONObject rate = server.find("interest_coupons", "copid", params.get("interest_couponid"));
        double income = interest(bid, money, rate == null ? 0 : rate.optDouble("cotyrate", 0))
                + (red == null ? 0 : red.optDouble("cotymoney", 0));
        return StandInServer.ok().put("expect_income", StandInServer.money(income));
    }

    /** port/get_bid_coupon.php: user_id, borrow_id, coupontz_money. The user's red packets usable there for it. */
    private JSONObject bidCoupons(Map<String, String> params) throws JSONException {
        JSONObject bid = server.find("bids", "id", params.get("borrow_id"));
        double money = StandInServer.parseMoney(params.get("coupontz_money"));
        JSONArray coupons = server.promotions.coupons("coupons", params);
        JSONArray usable = new JSONArray();
        int months = bid == null || "1".equals(bid.optString("isday")) ? 0 : bid.optInt("time_limit");
        for (int i = 0; bid != null && i < coupons.length(); i++) {
            JSONObject coupon = coupons.getJSONObject(i);
            if (coupon.optDouble("cotyuselowest", 0) <= money && coupon.optInt("cotyusebo_ybtype") <= months) {
                usable.put(coupon);
            }
        }
        return StandInServer.ok().put("list", usable);
    }

    /** port/tender.php: user_id, id, money, paypassword, dxbPWD, coupon or interest_coupon. Invests or refuses. */
    private JSONObject tender(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        JSONObject bid = server.find("bids", "id", params.get("id"));
        double money = StandInServer.parseMoney(params.get("money"));
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        } else if (bid == null || !open(bid)) {
            return StandInServer.fail(1, "该标当前不可投资");
        } else if (!user.optString("paypassword").equals(StandInServer.plain(params, "paypassword"))) {
            return StandInServer.fail(2, "交易密码错误");
        } else if ("1".equals(bid.optString("is_dxb"))
                && !bid.optString("dxb_password").equals(StandInServer.plain(params, "dxbPWD"))) {
            return StandInServer.fail(3, "定向标约定密码错误");
        } else if (money <= 0 || money > left(bid)) {
            return StandInServer.fail(4, "投资金额须大于0且不大于可投金额");
        } else if (left(bid) <= 50 && money != left(bid)) {
            return StandInServer.fail(5, "剩余可投金额小于50元时，必须一次性投完");
        }
        double most = bid.optDouble("most_account", 0);
        if (most > 0 && invested(user, bid.getString("id")) + money > most) {
            return StandInServer.fail(6, "您输入金额加上已投金额大于最大限额" + bid.optString("most_account")
                    + "元");
        } else if (money > user.optDouble("use_money", 0)) {
            return StandInServer.fail(27, "账户余额不足购买,请充值！");
        }
        boolean packet = params.containsKey("coupon");
        JSONObject coupon = null;
        if (packet || params.containsKey("interest_coupon")) {
            coupon = usableCoupon(packet ? "coupons" : "interest_coupons",
                    params.get(packet ? "coupon" : "interest_coupon"), user, bid, money);
            if (coupon == null) {
                return StandInServer.fail(7, "该优惠券不可用于此次投资");
            }
        }
        String couponId = coupon == null ? "" : coupon.getString("copid");
        String from = params.containsKey("is_from") ? params.get("is_from").split("_")[0] : "";
        server.add("tenders", "id", new JSONObject().put("user_id", user.getString("id"))
                .put("borrow_id", bid.getString("id")).put("account", StandInServer.money(money))
                .put("addtime", StandInServer.now()).put("is_from", from)
                .put("coupon", packet ? couponId : "").put("interest_coupon", packet ? "" : couponId));
        bid.put("account_yes", StandInServer.money(bid.optDouble("account_yes", 0) + money));
        if (left(bid) <= 0) {
            bid.put("status", "3").put("reverify_time", StandInServer.now());
        }
        String remark = "投资[" + bid.optString("name") + "]";
        server.account(user, "other", "投资", -money, remark);
        if (coupon != null) {
            coupon.put("status", "yiyong");
        }
        if (coupon != null && packet) {
            server.account(user, "other", "红包", coupon.optDouble("cotymoney", 0),
                    remark + "使用" + coupon.optString("cotyname"));
        }
        return StandInServer.ok().put("msg", "投资成功");
    }

    /** port/get_bid_detail.php: borrow_id. The bid's description as named fields (newbodata 1). */
    private JSONObject bidDescription(Map<String, String> params) throws JSONException {
        JSONObject bid = server.find("bids", "id", params.get("borrow_id"));
        if (bid == null) {
            return StandInServer.fail(1, "该标不存在");
        }
        JSONObject content = bid.optJSONObject("describe");
        return StandInServer.ok().put("data", new JSONObject().put("newbodata", "1")
                .put("content", content == null ? new JSONObject() : content));
    }

    /** port/get_chesh_detail.php: borrow_id. A car-dealer bid's description (chesh_* fields). */
    private JSONObject dealerDescription(Map<String, String> params) throws JSONException {
        JSONObject bid = server.find("bids", "id", params.get("borrow_id"));
        if (bid == null) {
            return StandInServer.fail(1, "该标不存在");
        }
        JSONObject content = bid.optJSONObject("chesh");
        return StandInServer.ok().put("data", new JSONObject()
                .put("content", content == null ? new JSONObject() : content));
    }

    /** port/get_bid_tenderlist.php: borrow_id. The bid's tenders, newest first, with who, how much and how (none: []). */
    private JSONObject tenderList(Map<String, String> params) throws JSONException {
        JSONArray records = new JSONArray();
        JSONArray all = server.list("tenders");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject tender = all.getJSONObject(i);
            JSONObject user = server.find("users", "id", tender.optString("user_id"));
            if (user != null && tender.optString("borrow_id").equals(params.get("borrow_id"))) {
                String coupon = !tender.optString("coupon").isEmpty() ? "1"
                        : !tender.optString("interest_coupon").isEmpty() ? "2" : "0";
                records.put(new JSONObject().put("username", user.optString("username"))
                        .put("account", tender.optString("account")).put("addtime", tender.optString("addtime"))
                        .put("source", "1").put("58chedaivip", user.optString("vip"))
                        .put("coupon_status", coupon).put("is_from", tender.optString("is_from")));
            }
        }
        return StandInServer.ok().put("data",
                records.length() == 0 ? records : new JSONObject().put("revestment", records));
    }

    /** port/get_bid_pic.php: borrow_id. The addresses of the bid's images (no src if none), which this server serves. */
    private JSONObject bidPictures(Map<String, String> params) throws JSONException {
        JSONObject bid = server.find("bids", "id", params.get("borrow_id"));
        if (bid == null) {
            return StandInServer.fail(1, "该标不存在");
        }
        JSONArray pics = bid.optJSONArray("pics");
        JSONArray src = new JSONArray();
        for (int i = 0; pics != null && i < pics.length(); i++) {
            src.put(server.baseUrl() + pics.getString(i));
        }
        return StandInServer.ok().put("data",
                new JSONObject().put("content2", new JSONObject().putOpt("src", pics == null ? null : src)));
    }

    /** The user's auto-bid setting, made (off) when there is none. */
    private JSONObject autoBid(JSONObject user) throws JSONException {
        JSONObject setting = server.find("auto_bids", "user_id", user.getString("id"));
        if (setting == null) {
            setting = new JSONObject().put("user_id", user.getString("id")).put("status", "0");
            server.list("auto_bids").put(setting);
        }
        return setting;
    }

    /** port/get_autobid_setinfo.php: user_id. The setting, the user's place in the queue and the rank history. */
    private JSONObject autoBidInfo(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        JSONObject setting = autoBid(user);
        List<JSONObject> queue = new ArrayList<JSONObject>();
        JSONArray all = server.list("auto_bids");
        double queued = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject other = all.getJSONObject(i);
            JSONObject owner = server.find("users", "id", other.optString("user_id"));
            if ("1".equals(other.optString("status")) && owner != null) {
                queue.add(other);
                queued += owner.optDouble("use_money", 0);
            }
        }
        queue.sort((a, b) -> Long.compare(a.optLong("on_time"), b.optLong("on_time")));
        JSONObject data = pick(setting, AUTO_FIELDS).put("status", setting.optString("status"))
                .put("ordercount", String.valueOf(queue.size())).put("ordermoney", StandInServer.money(queued));
        JSONArray history = new JSONArray(setting.optJSONArray("month_order") == null ? "[]"
                : setting.getJSONArray("month_order").toString());
        if (queue.contains(setting)) {
            String rank = String.valueOf(queue.indexOf(setting) + 1);
            data.put("autoordernum", rank);
            history.put(new JSONObject().put("month", String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1))
                    .put("order", rank).put("ordermoney", StandInServer.money(queued)));
        }
        return StandInServer.ok().put("data", data.put("month_order", history));
    }

    /** port/auto_bid_set.php: user_id, bidmethod, tender_account_min, tender_account, borrowmontharr...: stores. */
    private JSONObject autoBidSet(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        double min = StandInServer.parseMoney(params.get("tender_account_min"));
        double max = StandInServer.parseMoney(params.get("tender_account"));
        if ("1".equals(params.get("bidmethod")) && (min <= 0 || max < min)) {
            return StandInServer.fail(1, "投资范围有误：最小值须大于0且不大于最大值");
        } else if (params.get("borrowmontharr") == null || params.get("borrowmontharr").isEmpty()) {
            return StandInServer.fail(2, "未选择期限,请选择期限后再保存设置");
        }
        JSONObject setting = autoBid(user);
        for (String field : AUTO_FIELDS) {
            setting.put(field, params.containsKey(field) ? params.get(field) : "");
        }
        setting.put("borrow_style", params.get("borrowmontharr"));
        return StandInServer.ok().put("msg", "自动投标设置已保存");
    }

    /** port/switch_auto_bid.php: user_id, status (1 on: joins the queue's end; 0 off). */
    private JSONObject switchAutoBid(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        JSONObject setting = autoBid(user);
        boolean on = "1".equals(params.get("status"));
        if (on && !setting.has("borrow_style")) {
            return StandInServer.fail(1, "请先保存自动投标设置");
        }
        if (on && !"1".equals(setting.optString("status"))) {
            setting.put("on_time", StandInServer.now());
        }
        setting.put("status", on ? "1" : "0");
        return StandInServer.ok().put("msg", on ? "自动投标已开启" : "自动投标已关闭");
    }

    /** port/userInvestList.php: user_id, investype (investing/collection/thend), page, epage: those tenders. */
    private JSONObject myInvestments(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        JSONArray found = new JSONArray();
        JSONArray tenders = server.mine("tenders", user);
        for (int i = 0; i < tenders.length(); i++) {
            JSONObject tender = tenders.getJSONObject(i);
            JSONObject bid = server.find("bids", "id", tender.optString("borrow_id"));
            JSONObject rate = server.find("interest_coupons", "copid", tender.optString("interest_coupon"));
            JSONObject red = server.find("coupons", "copid", tender.optString("coupon"));
            JSONArray plan = server.repayments(tender);
            double[] sums = new double[4];
            String next = "";
            String last = "";
            for (int j = 0; j < plan.length(); j++) {
                JSONObject repay = plan.getJSONObject(j);
                boolean due = "0".equals(repay.optString("repaid"));
                next = next.isEmpty() && due ? repay.optString("repay_time") : next;
                last = repay.optString("repay_time");
                sums[due ? 0 : 2] += repay.optDouble("capital");
                sums[due ? 1 : 3] += repay.optDouble("interest");
            }
            String state = plan.length() == 0 ? "investing" : next.isEmpty() ? "thend" : "collection";
            double capital = next.isEmpty() ? sums[2] : sums[0];
            double interest = next.isEmpty() ? sums[3] : sums[1];
            String time = next.isEmpty() ? last : next;
            if (bid == null || !state.equals(params.get("investype"))) {
                continue;
            }
            if (plan.length() == 0) {
                capital = tender.optDouble("account", 0);
                interest = interest(bid, capital, rate == null ? 0 : rate.optDouble("cotyrate", 0));
            }
            found.put(pick(bid, "apr", "isday", "time_limit", "time_limit_day", "style").put("id", bid.getString("id"))
                    .put("borrow_name", bid.optString("name")).put("repayment_time", time)
                    .put("tender_time", tender.optString("addtime"))
                    .put("wait_capital", StandInServer.money(capital))
                    .put("wait_interest", StandInServer.money(interest))
                    .put("add_interest_status", rate == null ? "0" : "1")
                    .put("add_interest_rate", rate == null ? "" : rate.optString("cotyrate"))
                    .put("add_interest", red == null ? "" : red.optString("cotymoney")));
        }
        return StandInServer.ok().put("num", found.length())
                .put("page", Math.max(StandInServer.parseInt(params.get("page"), 1), 1))
                .put("data", StandInServer.page(found, params));
    }
}

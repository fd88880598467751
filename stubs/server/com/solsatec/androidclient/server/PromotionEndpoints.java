// Stand-in endpoints of the promotion jobs (coupons, shake lottery, invite): one method an endpoint, on
// StandInServer's state.
package com.solsatec.androidclient.server;

import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PromotionEndpoints {
    private final StandInServer server;
    private final Random random = new Random();

    PromotionEndpoints(StandInServer server) {
        this.server = server;
        server.on("get_myinterestcoupon_list.php", this::interestCoupons);
        server.on("get_coupon_list.php", this::redPackets);
        server.on("lottery.php", this::lottery);
        server.on("get_lottery_result.php", this::lotteryResults);
        server.on("reg_invite.php", this::regInvite);
    }

    /**
     * The user's coupons of the list ("coupons" or "interest_coupons") in the state that type asks: keyong (not
     * used, not expired), yiyong (used), guoqi (expired unused). With a borrow_id, none once the user has used a
     * coupon on that bid.
     */
    JSONArray coupons(String key, Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        JSONArray found = new JSONArray();
        if (user == null || usedOn(user, params.get("borrow_id"))) {
            return found;
        }
        String type = params.containsKey("type") ? params.get("type") : "keyong";
        JSONArray all = server.list(key);
        for (int i = 0; i < all.length(); i++) {
            JSONObject coupon = all.getJSONObject(i);
            boolean expired = coupon.optLong("end_time") * 1000 < System.currentTimeMillis();
            String state = "yiyong".equals(coupon.optString("status")) ? "yiyong" : expired ? "guoqi" : "keyong";
            if (user.getString("id").equals(coupon.optString("user_id")) && type.equals(state)) {
                found.put(new JSONObject(coupon.toString()).put("is_use", "yiyong".equals(state) ? "1" : "0"));
            }
        }
        return found;
    }

    private boolean usedOn(JSONObject user, String borrowId) throws JSONException {
        JSONArray tenders = server.list("tenders");
        for (int i = 0; borrowId != null && i < tenders.length(); i++) {
            JSONObject tender = tenders.getJSONObject(i);
            if (borrowId.equals(tender.optString("borrow_id")) && user.getString("id").equals(tender.optString("user_id"))
                    && !(tender.optString("coupon") + tender.optString("interest_coupon")).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** port/get_myinterestcoupon_list.php: user_id, type, optional borrow_id, page, epage. */
    private JSONObject interestCoupons(Map<String, String> params) throws JSONException {
        JSONArray coupons = coupons("interest_coupons", params);
        return StandInServer.ok().put("total", coupons.length()).put("page", params.get("page"))
                .put("list", StandInServer.page(coupons, params));
    }

    /** port/get_coupon_list.php: user_id, type (keyong/yiyong/guoqi), page, epage; the user's red packets. */
    private JSONObject redPackets(Map<String, String> params) throws JSONException {
        JSONArray coupons = coupons("coupons", params);
        return StandInServer.ok().put("total", coupons.length()).put("page", params.get("page"))
                .put("list", StandInServer.page(coupons, params));
    }

    /**
     * port/lottery.php: user_id. Draws a prize by the weights of the state's lottery record and keeps the draw; a
     * cash prize (catype 1) goes to the balance, a red packet (catype 2) to the user's usable red packets. Answers
     * award_type and the prize as msg; code 3 when the lottery is not on, 4 once the user's draws reach the limit.
     */
    private JSONObject lottery(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        JSONObject lottery = server.data.getJSONObject("lottery");
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        if (!"1".equals(server.data.optString("lottery_status"))) {
            return StandInServer.fail(3, "摇一摇活动未开始或已结束");
        }
        if (server.mine("lottery_draws", user).length() >= lottery.getInt("limit")) {
            return StandInServer.fail(4, "您的摇奖次数已用完，感谢参与");
        }
        JSONArray prizes = lottery.getJSONArray("prizes");
        int total = 0;
        for (int i = 0; i < prizes.length(); i++) {
            total += prizes.getJSONObject(i).getInt("weight");
        }
        int roll = random.nextInt(total);
        JSONObject prize = prizes.getJSONObject(0);
        for (int i = 0; roll >= 0; i++) {
            prize = prizes.getJSONObject(i);
            roll -= prize.getInt("weight");
        }
        String money = prize.optString("money");
        if ("1".equals(prize.optString("catype"))) {
            server.account(user, "other", "摇一摇奖励", StandInServer.parseMoney(money), prize.getString("name"));
        } else if ("2".equals(prize.optString("catype"))) {
            long end = System.currentTimeMillis() / 1000 + 30L * 24 * 3600;
            server.add("coupons", "copid", new JSONObject().put("user_id", user.getString("id"))
                    .put("cotyname", "摇一摇红包").put("cotymoney", money).put("cotyuselowest", prize.optString("uselowest"))
                    .put("cotyusebo_ybtype", "0").put("end_time", String.valueOf(end)).put("status", "keyong"));
        }
        server.add("lottery_draws", "id", new JSONObject().put("user_id", user.getString("id"))
                .put("catype", prize.optString("catype")).put("money", money).put("time", StandInServer.now()));
        return StandInServer.ok().put("msg", prize.getString("name")).put("award_type", prize.optString("award_type"));
    }

    /** port/get_lottery_result.php: user_id; the user's draws as data[] (catype, money, time), latest first. */
    private JSONObject lotteryResults(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        return StandInServer.ok().put("data", server.mine("lottery_draws", user));
    }

    /** port/reg_invite.php: user_id; reginvitepic, the path of the user's invite QR image under the image host. */
    private JSONObject regInvite(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        return StandInServer.ok().put("reginvitepic", "/data/upfiles/invite/qrcode_" + user.getString("id") + ".png");
    }
}

// Stand-in endpoints of the promotion jobs (coupons, shake lottery, invite): one method an endpoint, on
// StandInServer's state.
package com.solsatec.androidclient.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PromotionEndpoints {
    private final StandInServer server;

    PromotionEndpoints(StandInServer server) {
        this.server = server;
        server.on("get_myinterestcoupon_list.php", this::interestCoupons);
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
}

// Stand-in endpoints of the information and service jobs (notices, messages, statistics, feedback): one method an endpoint, on StandInServer's state.
package com.solsatec.androidclient.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class InfoEndpoints {
    private final StandInServer server;

    InfoEndpoints(StandInServer server) {
        this.server = server;
        // A placeholder installer at the latest version's downlink, for the update download.
        server.serve(server.data.optJSONObject("app_version").optString("downlink"),
                "placeholder installer".getBytes(StandardCharsets.UTF_8));
        server.on("getArticleList.php", this::articles);
        server.on("article_all_read.php", this::allRead);
        server.on("get_article_detail.php", this::article);
        server.on("mymessagelist.php", this::messages);
        server.on("mymessagedetail.php", this::message);
        server.on("get_web_statistics.php", this::statistics);
        server.on("getCompanylist.php", this::companies);
        server.on("getfeedbacklist.php", this::feedbacks);
        server.on("feedback.php", this::feedback);
        server.on("uploadpic.php", this::uploadPic);
    }

    /** port/getArticleList.php: site_id, user_id, page, epage: total and the site's notices with the user's readstatus. */
    private JSONObject articles(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        JSONArray articles = server.list("articles");
        JSONArray found = new JSONArray();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            if (article.optString("site_id").equals(params.get("site_id"))) {
                found.put(new JSONObject().put("id", article.getString("id")).put("name", article.optString("name"))
                        .put("addtime", article.optString("addtime")).put("site_id", article.optString("site_id"))
                        .put("readstatus", read(article, user) ? "1" : "0"));
            }
        }
        return StandInServer.ok().put("total", found.length()).put("list", StandInServer.page(found, params));
    }

    /** port/article_all_read.php: user_id: marks every notice read by the user; -1 when nobody is logged in. */
    private JSONObject allRead(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        JSONArray articles = server.list("articles");
        for (int i = 0; i < articles.length(); i++) {
            markRead(articles.getJSONObject(i), user);
        }
        return StandInServer.ok().put("msg", "已全部标记为已读");
    }

    /** port/get_article_detail.php: article_id, user_id: data {name, content, site_id, addtime, hits}; one more hit, read by the user. */
    private JSONObject article(Map<String, String> params) throws JSONException {
        JSONObject article = server.find("articles", "id", params.get("article_id"));
        if (article == null) {
            return StandInServer.fail(1, "公告不存在");
        }
        article.put("hits", String.valueOf(article.optInt("hits") + 1));
        markRead(article, server.user(params));
        return StandInServer.ok().put("data", new JSONObject().put("name", article.optString("name"))
                .put("content", article.optString("content")).put("site_id", article.optString("site_id"))
                .put("addtime", article.optString("addtime")).put("hits", article.optString("hits")));
    }

    private static boolean read(JSONObject article, JSONObject user) throws JSONException {
        JSONArray readers = article.optJSONArray("readers");
        for (int i = 0; user != null && readers != null && i < readers.length(); i++) {
            if (user.getString("id").equals(readers.getString(i))) {
                return true;
            }
        }
        return false;
    }

    private static void markRead(JSONObject article, JSONObject user) throws JSONException {
        if (user != null && !read(article, user)) {
            if (!article.has("readers")) {
                article.put("readers", new JSONArray());
            }
            article.getJSONArray("readers").put(user.getString("id"));
        }
    }

    /** port/mymessagelist.php: user_id, page, epage: total and the messages the user received; -1 when nobody is logged in. */
    private JSONObject messages(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        JSONArray found = ofUser("messages", "receive_user", user);
        for (int i = 0; i < found.length(); i++) {
            found.put(i, new JSONObject(found.getJSONObject(i).toString())
                    .put("receive_username", user.optString("username")));
        }
        return StandInServer.ok().put("total", found.length()).put("list", StandInServer.page(found, params));
    }

    /** The records of the state's list whose field holds the user's id. */
    private JSONArray ofUser(String key, String field, JSONObject user) throws JSONException {
        JSONArray items = server.list(key);
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (user.getString("id").equals(items.getJSONObject(i).optString(field))) {
                found.put(items.get(i));
            }
        }
        return found;
    }

    /** port/mymessagedetail.php: messageid, user_id: detail {name, addtime, content} of the user's message, now read. */
    private JSONObject message(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        JSONObject message = server.find("messages", "id", params.get("messageid"));
        if (user == null || message == null || !user.getString("id").equals(message.optString("receive_user"))) {
            return StandInServer.fail(1, "消息不存在");
        }
        message.put("status", "1");
        return StandInServer.ok().put("detail", new JSONObject().put("name", message.optString("name"))
                .put("addtime", message.optString("addtime")).put("content", message.optString("content")));
    }

    /**
     * port/get_web_statistics.php: data with the platform's figures from the tenders and bids: all invested
     * (historytransactions), still to be repaid (collection), interest repaid (earn), investors, invested today and
     * this month, borrowers (jiekuanrenshu).
     */
    private JSONObject statistics(Map<String, String> params) throws JSONException {
        double all = 0, collection = 0, earn = 0, day = 0, month = 0;
        Set<String> investors = new HashSet<String>();
        Set<String> borrowers = new HashSet<String>();
        String today = StandInServer.today();
        JSONArray tenders = server.list("tenders");
        for (int i = 0; i < tenders.length(); i++) {
            JSONObject tender = tenders.getJSONObject(i);
            double account = tender.optDouble("account", 0);
            String date = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                    .format(new java.util.Date(tender.optLong("addtime") * 1000));
            all += account;
            day += date.equals(today) ? account : 0;
            month += date.startsWith(today.substring(0, 8)) ? account : 0;
            investors.add(tender.optString("user_id"));
            JSONArray plan = server.repayments(tender);
            for (int j = 0; j < plan.length(); j++) {
                JSONObject repayment = plan.getJSONObject(j);
                double interest = repayment.optDouble("interest");
                if ("1".equals(repayment.optString("repaid"))) {
                    earn += interest;
                } else {
                    collection += repayment.optDouble("capital") + interest;
                }
            }
        }
        JSONArray bids = server.list("bids");
        for (int i = 0; i < bids.length(); i++) {
            borrowers.add(bids.getJSONObject(i).optString("username"));
        }
        return StandInServer.ok().put("data", new JSONObject().put("historytransactions", StandInServer.money(all))
                .put("collection", StandInServer.money(collection)).put("earn", StandInServer.money(earn))
                .put("invester", investors.size()).put("curdaytransactions", StandInServer.money(day))
                .put("curmonthtransactions", StandInServer.money(month)).put("jiekuanrenshu", borrowers.size()));
    }

    /** port/getCompanylist.php: data.content[] of the monitored companies: p (image), a (name), b (web page). */
    private JSONObject companies(Map<String, String> params) throws JSONException {
        JSONArray companies = server.list("companies");
        JSONArray content = new JSONArray();
        for (int i = 0; i < companies.length(); i++) {
            JSONObject company = companies.getJSONObject(i);
            content.put(new JSONObject().put("p", company.optString("image")).put("a", company.optString("name"))
                    .put("b", company.optString("link")));
        }
        return StandInServer.ok().put("data", new JSONObject().put("content", content));
    }

    /** port/getfeedbacklist.php: user_id, page, epage: total and the user's conversation, oldest first; -1 when nobody is logged in. */
    private JSONObject feedbacks(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        JSONArray found = ofUser("feedback", "user_id", user);
        return StandInServer.ok().put("total", found.length()).put("list", StandInServer.page(found, params));
    }

    /** port/feedback.php: user_id, content, optional pic (a path from uploadpic.php): the image and the text join the user's conversation. */
    private JSONObject feedback(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请先登录");
        }
        String content = params.containsKey("content") ? params.get("content").trim() : "";
        String pic = params.containsKey("pic") ? params.get("pic") : "";
        if (content.isEmpty() && pic.isEmpty()) {
            return StandInServer.fail(1, "请输入反馈内容");
        }
        if (!pic.isEmpty()) {
            addFeedback(user, pic, "1");
        }
        if (!content.isEmpty()) {
            addFeedback(user, content, "0");
        }
        return StandInServer.ok().put("msg", "反馈成功");
    }

    private void addFeedback(JSONObject user, String content, String isPic) throws JSONException {
        server.add("feedback", "id", new JSONObject().put("user_id", user.getString("id")).put("content", content)
                .put("pid", "0").put("adduserid", user.getString("id")).put("addtime", StandInServer.now())
                .put("isreply", "0").put("ispic", isPic));
    }

    /** port/uploadpic.php: imagename, pic (Base64): stores the image and answers its path; refused when pic is not an image's Base64. */
    private JSONObject uploadPic(Map<String, String> params) throws JSONException {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(params.containsKey("pic") ? params.get("pic") : "");
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return StandInServer.fail(1, "图片上传失败");
        }
        String name = String.valueOf(params.get("imagename")).replaceAll("[^\\w.]", "");
        String path = "upload/feedback/" + StandInServer.now() + "_" + name;
        server.serve(path, image);
        return StandInServer.ok().put("path", "/" + path);
    }
}

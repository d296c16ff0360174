/*
 * Backend stand-in, the store's web pages: the info pages of the pages API (/pages?page=..., answered as
 * {page: {page_content: [{block_text}], page_data}}) and the .html pages on cdn.store.example, both from
 * pages.json beside this file, and the store's top collections page (top-collections.html), made from the
 * catalog's categories. A page that is not there answers 404.
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubs.backend.CatalogApi.o;

final class PagesApi {

    private static final String HTML = "text/html; charset=utf-8";

    private static JSONObject data;

    private PagesApi() {
    }

    static void register() {
        Backend.route("/pages", PagesApi::page);
        Backend.route("/top-collections.html", PagesApi::topCollections);
    }

    private static synchronized JSONObject data() {
        if (data == null) {
            data = UserApi.data("pages.json");
        }
        return data;
    }

    /** An info page by its name (page=...). */
    private static Backend.Reply page(Backend.Call call) throws Exception {
        String name = call.param("page", "");
        JSONObject page = data().getJSONObject("pages").optJSONObject(name);
        if (page == null) {
            return Backend.Reply.status(404, o("status", "fail", "message", "no page " + name));
        }
        return Backend.Reply.json(o(name, o(
                "page_content", new JSONArray().put(o("block_text", page.getString("html"))),
                "page_data", o("page", page.getString("title")))));
    }

    /** A .html page of the cdn, by its path. */
    static Backend.Reply file(Backend.Call call) throws Exception {
        JSONObject page = data().getJSONObject("files").optJSONObject(call.path);
        if (page == null) {
            return new Backend.Reply(404, document("Page not found", "<p>Page not found.</p>"), HTML);
        }
        return new Backend.Reply(200, document(page.getString("title"), page.getString("html")), HTML);
    }

    /** The top categories with the categories below them, each linked to its product list (cat_id). */
    private static Backend.Reply topCollections(Backend.Call call) throws Exception {
        StringBuilder body = new StringBuilder("<h3>Top Collections</h3>");
        for (JSONObject top : CatalogData.topCategories()) {
            body.append("<h4>").append(link(top)).append("</h4><ul>");
            JSONArray children = top.optJSONArray("children");
            for (int i = 0; children != null && i < children.length(); i++) {
                body.append("<li>").append(link(children.getJSONObject(i))).append("</li>");
            }
            body.append("</ul>");
        }
        return new Backend.Reply(200, document("Top Collections", body.toString()), HTML);
    }

    private static String link(JSONObject category) {
        return "<a href=\"https://m.store.example/" + category.optString("seo_name") + ".html?cat_id="
                + category.optString("category_id") + "\">" + escape(category.optString("category")) + "</a>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String document(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body>" + body + "</body></html>";
    }
}

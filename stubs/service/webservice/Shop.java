// Stand-in for the app's web service (see WebService): its data and the answer to each srv, with the keys and
// value forms that the app's readers parse. The data starts from seed.json; writes are kept in memory.
package webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads seed.json into per-kind lists of JSON objects at construction, and collects the picture
 * names that hasImage() checks. answer() picks a branch by the srv string, reads parameters
 * through value() and number(), and wraps the rows it builds in a one-key JSON object; an srv that
 * matches no branch gives null. The items, watchList and dynamicproduct branches share offers()
 * for filtering and ordering, while sees() and under() walk category parents. answer() stores the
 * caller's url in base before any branch runs, so image() links point back at that server.
 */
final class Shop {
	private static final String[] MEMBER = { "ID", "Username", "Language", "Gender", "MaritalStatus", "Education", "AgeGroup",
			"ZipCode", "PhoneNumber", "NickName" };
	private static final String[] MEMBER_PARAMS = { "", "", "language", "gender", "maritalstatus", "education", "agegroup",
			"zipcode", "phonenumber", "nickname" };

	private JSONObject seed;
	private List<JSONObject> categories, stores, products, deals, reviews, users, lists;
	/** userid -> watched bargain ids, and userid -> (category id -> checked), the customize choices of scc. */
	private final Map<String, Set<Integer>> watchLists = new HashMap<String, Set<Integer>>();
	private final Map<String, Map<String, Boolean>> choices = new HashMap<String, Map<String, Boolean>>();
	private final Set<String> images = new HashSet<String>();
	private String base;

	Shop() throws IOException {
		try {
			load();
		} catch (JSONException e) {
			throw new IOException("seed.json: " + e.getMessage(), e);
		}
	}

	private void load() throws IOException, JSONException {
		InputStream in = Shop.class.getResourceAsStream("seed.json");
		seed = new JSONObject(new String(WebService.read(in), "UTF-8"));
		in.close();
		categories = objects(seed.getJSONArray("categories"));
		stores = objects(seed.getJSONArray("stores"));
		products = objects(seed.getJSONArray("products"));
		deals = objects(seed.getJSONArray("deals"));
		reviews = objects(seed.getJSONArray("reviews"));
		users = objects(seed.getJSONArray("users"));
		lists = objects(seed.getJSONArray("sharedLists"));
		JSONObject watched = seed.getJSONObject("watchLists");
		for (String user : names(watched)) {
			JSONArray ids = watched.getJSONArray(user);
			for (int i = 0; i < ids.length(); i++)
				watchList(user).add(ids.getInt(i));
		}
		images.add(seed.getJSONObject("all").getString("image"));
		for (List<JSONObject> kind : java.util.Arrays.asList(categories, stores, deals))
			for (JSONObject o : kind)
				images.add(o.getString("image"));
		for (JSONObject p : products)
			for (int i = 0; i < p.getJSONArray("pictures").length(); i++)
				images.add(p.getJSONArray("pictures").getString(i));
	}

	boolean hasImage(String name) {
		return images.contains(name);
	}

	synchronized String registrationId(String username) throws JSONException {
		JSONObject user = user(username);
		return user == null ? "" : user.optString("registrationId");
	}

	/** The answer to one srv (or fixed-host page), or null when there is no such call. */
	synchronized String answer(String srv, Map<String, String> p, String url) throws JSONException {
		base = url;
		String lang = "0".equals(p.get("lang")) ? "0" : "1";
		JSONArray rows = new JSONArray();
		if (srv.equals("signin") || srv.equals("register")) {
			JSONObject user = user(p.get("username"));
			String password = p.containsKey("password") ? p.get("password").trim() : "";
			if (srv.equals("register")) {
				if (user != null || p.get("username") == null || p.get("username").trim().isEmpty() || password.isEmpty()) {
					user = null;
				} else {
					user = new JSONObject().put("ID", String.valueOf(users.size() + 1)).put("Username", p.get("username").trim())
							.put("password", password);
					for (int i = 2; i < MEMBER.length; i++)
						user.put(MEMBER[i], value(p, MEMBER_PARAMS[i], i == 2 ? "1" : ""));
					users.add(user);
				}
			} else if (user != null && !user.getString("password").equals(password)) {
				user = null;
			}
			JSONObject member = new JSONObject();
			for (String key : MEMBER)
				member.put(key, user == null ? (key.equals("ID") ? "-1" : "") : user.getString(key));
			return wrap("member", rows.put(member));
		} else if (srv.equals("updateRegistrationId")) {
			JSONObject user = user(p.get("username"));
			boolean known = user != null && user.getString("password").equals(value(p, "password", "").trim());
			if (known)
				user.put("registrationId", value(p, "registrationid", "")).put("registrationOs", value(p, "registrationos", ""));
			return result(known ? 1 : 0);
		} else if (srv.equals("items")) {
			for (JSONObject o : page(offers(p, lang, null), p)) {
				JSONObject store = find(stores, o.getInt("store")), category = find(categories, o.getInt("category"));
				rows.put(new JSONObject().put("ID", o.getString("id")).put("Product", text(o, "name", lang))
						.put("Image", image(o.getJSONArray("pictures").getString(0))).put("Store", text(store, "name", lang))
						.put("ProductcategoryID", category.getString("id")).put("CategoryName", text(category, "name", lang))
						.put("Price", price(o, "price")).put("Currency", currency(lang)).put("OldPrice", price(o, "oldPrice"))
						.put("Rating", rating(o.getInt("id"))));
			}
			return wrap("product", rows);
		} else if (srv.equals("watchList")) {
			for (JSONObject o : offers(p, lang, watchList(value(p, "userid", "-1"))))
				rows.put(new JSONObject().put("ProductID", o.getString("id")).put("Product", text(o, "name", lang))
						.put("Image", image(o.getJSONArray("pictures").getString(0))).put("Price", price(o, "price"))
						.put("Currency", currency(lang)));
			return wrap("product", rows);
		} else if (srv.equals("addWatchList") || srv.equals("removeWatchList")) {
			String userid = value(p, "userid", "-1");
			if (user(userid, "ID") == null)
				return result(-1);
			Integer id = number(p.get("productid"));
			boolean changed = srv.equals("removeWatchList") ? watchList(userid).remove(id)
					: id != null && find(products, id) != null && watchList(userid).add(id);
			return result(changed ? 1 : 0);
		} else if (srv.equals("updateNoOfHits")) {
			JSONObject o = find(products, number(p.get("bargainid")));
			if (o != null)
				o.put("hits", o.getInt("hits") + 1);
			return result(o == null ? 0 : 1);
		} else if (srv.equals("mcat") || srv.equals("wts")) {
			JSONObject all = seed.getJSONObject("all");
			Map<String, Boolean> chosen = choices.get(value(p, "user", "-1"));
			boolean every = true;
			for (JSONObject c : categories) {
				if (!c.isNull("parent"))
					continue;
				JSONObject row = new JSONObject().put("ID", c.getString("id")).put(srv.equals("mcat") ? "Name" : "Category",
						text(c, "name", lang)).put("Image", image(c.getString("image")));
				boolean checked = chosen == null || !Boolean.FALSE.equals(chosen.get(c.getString("id")));
				every &= checked;
				rows.put(srv.equals("mcat") ? row : row.put("Checked", checked ? "True" : "False"));
			}
			JSONObject first = new JSONObject().put("ID", "0").put(srv.equals("mcat") ? "Name" : "Category", all.getString(lang))
					.put("Image", image(all.getString("image")));
			if (srv.equals("wts"))
				first.put("Checked", every ? "True" : "False");
			return wrap("category", prepend(first, rows));
		} else if (srv.equals("scc")) {
			String user = value(p, "user", "-1");
			if (user(user, "ID") == null)
				return result(-1);
			String[] ids = value(p, "categoryids", "").split(","), checks = value(p, "checks", "").split(",");
			Map<String, Boolean> chosen = new HashMap<String, Boolean>();
			for (int i = 0; i < ids.length && i < checks.length; i++)
				if (!ids[i].trim().isEmpty())
					chosen.put(ids[i].trim(), checks[i].trim().equals("1"));
			choices.put(user, chosen);
			return result(chosen.size());
		} else if (srv.equals("stores")) {
			final String sc = value(p, "sc", "0"), sk = value(p, "sk", "").trim().toLowerCase(Locale.ROOT);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject s : stores)
				if (text(s, "name", lang) != null && (sc.equals("0") || under(s.getInt("category"), sc))
						&& text(s, "name", lang).toLowerCase(Locale.ROOT).contains(sk))
					found.add(s);
			byName(found, lang, "7".equals(p.get("so")));
			for (JSONObject s : page(found, p)) {
				int offers = 0;
				for (JSONObject o : products)
					if (o.getInt("store") == s.getInt("id") && text(o, "name", lang) != null)
						offers++;
				rows.put(new JSONObject().put("ID", s.getString("id")).put("Name", text(s, "name", lang))
						.put("Category Name", text(find(categories, s.getInt("category")), "name", lang))
						.put("Image", image(s.getString("image"))).put("NoOfActiveOffers", String.valueOf(offers)));
			}
			return wrap("stores", rows);
		} else if (srv.equals("categories") || srv.equals("scategories")) {
			String parent = value(p, "parentid", ""), sk = value(p, "sk", "").trim().toLowerCase(Locale.ROOT);
			Set<Integer> storeCategories = new HashSet<Integer>();
			for (JSONObject s : stores)
				storeCategories.add(s.getInt("category"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject c : categories)
				if ((srv.equals("scategories") ? storeCategories.contains(c.getInt("id"))
						: parent.isEmpty() ? c.isNull("parent") : c.optString("parent").equals(parent))
						&& text(c, "name", lang).toLowerCase(Locale.ROOT).contains(sk))
					found.add(c);
			byName(found, lang, "4".equals(p.get("so")));
			for (JSONObject c : found) {
				JSONObject row = new JSONObject().put("ID", c.getString("id")).put("Name", text(c, "name", lang));
				if (srv.equals("scategories")) {
					row.put("Image", image(c.getString("image")));
				} else {
					int children = 0;
					for (JSONObject child : categories)
						children += child.optString("parent").equals(c.getString("id")) ? 1 : 0;
					row.put("NoOfChildrens", children);
				}
				rows.put(row);
			}
			return wrap("category", rows);
		} else if (srv.equals("dotd")) {
			Map<String, Boolean> chosen = choices.get(value(p, "user", "-1"));
			for (JSONObject d : deals) {
				JSONObject o = find(products, d.getInt("product"));
				if (text(o, "name", lang) != null && sees(chosen, o))
					rows.put(new JSONObject().put("ID", o.getString("id")).put("Name", text(o, "name", lang))
							.put("Image", image(d.getString("image")))
							.put("StoreImage", image(find(stores, o.getInt("store")).getString("image"))));
			}
			return wrap("deals", rows);
		} else if (srv.equals("images")) {
			JSONObject o = find(products, number(p.get("bargainid")));
			for (int i = 0; o != null && i < o.getJSONArray("pictures").length(); i++)
				rows.put(new JSONObject().put("ImagePath", image(o.getJSONArray("pictures").getString(i))));
			return wrap("bargainimages", rows);
		} else if (srv.equals("ratingsList")) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject r : reviews)
				if (r.getString("bargain").equals(value(p, "bargainid", "")))
					found.add(r);
			Collections.sort(found, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					int byDate = b.optString("date").compareTo(a.optString("date"));
					return byDate != 0 ? byDate : b.optInt("id") - a.optInt("id");
				}
			});
			for (JSONObject r : found)
				rows.put(new JSONObject().put("ID", r.getString("id")).put("Header", r.getString("header"))
						.put("Value", decimal(r.getDouble("value"))).put("Date", r.getString("date")));
			return wrap("reviews", rows);
		} else if (srv.equals("ratingDetails")) {
			JSONObject r = find(reviews, number(p.get("reviewid")));
			if (r != null) {
				JSONObject by = user(r.getString("user"), "ID");
				JSONObject o = find(products, r.getInt("bargain"));
				rows.put(new JSONObject().put("Product", text(o, "name", text(o, "name", lang) == null ? "1" : lang))
						.put("RatingHeader", r.getString("header")).put("RatedBy", r.getString("by"))
						.put("RatingValue", decimal(r.getDouble("value"))).put("RatingBody", r.getString("body"))
						.put("age", by == null ? JSONObject.NULL : by.getString("AgeGroup"))
						.put("gender", by == null ? JSONObject.NULL : by.getString("Gender"))
						.put("Ownership", r.getInt("ownership")).put("ItemUsage", r.getInt("usage")));
			}
			return wrap("reviewdetails", rows);
		} else if (srv.equals("newRatingReview")) {
			// One review per bargain and reviewer: the signed-in user id, or the nickname when it is "-1".
			JSONObject o = find(products, number(p.get("bargainid")));
			String userid = value(p, "userid", "-1"), by = value(p, "usrname", "").trim();
			if (o == null)
				return result(0);
			for (JSONObject r : reviews)
				if (r.getInt("bargain") == o.getInt("id") && r.getString("user").equals(userid)
						&& (!userid.equals("-1") || r.getString("by").equals(by)))
					return result(-1);
			double value = 0;
			try {
				value = Double.parseDouble(value(p, "value", "0"));
			} catch (NumberFormatException e) {
			}
			reviews.add(new JSONObject().put("id", reviews.isEmpty() ? 1 : reviews.get(reviews.size() - 1).getInt("id") + 1)
					.put("bargain", o.getInt("id")).put("user", userid).put("by", by).put("header", value(p, "headr", ""))
					.put("body", value(p, "comment", "")).put("value", value).put("ownership", intValue(p, "ownership"))
					.put("usage", intValue(p, "usage")).put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
			return result(1);
		} else if (srv.equals("sblocation")) {
			JSONObject branch = null;
			for (JSONObject s : stores)
				for (JSONObject b : objects(s.getJSONArray("branches")))
					if (b.getString("id").equals(value(p, "sbid", "")))
						branch = b;
			return wrap("location", rows.put(new JSONObject().put("Latitude", branch == null ? JSONObject.NULL : branch.get("lat"))
					.put("Longitude", branch == null ? JSONObject.NULL : branch.get("lng"))));
		} else if (srv.equals("/app/storelocations.php")) {
			JSONObject s = find(stores, number(p.get("storeid")));
			for (JSONObject b : s == null ? new ArrayList<JSONObject>() : objects(s.getJSONArray("branches")))
				if (!b.isNull("lat") && !b.isNull("lng"))
					rows.put(new JSONObject().put("Latitude", b.getDouble("lat")).put("Longitude", b.getDouble("lng")));
			return wrap("stores", rows);
		} else if (srv.equals("/app/dynamicproduct.php")) {
			lang = "0".equals(p.get("languageid")) ? "0" : "1";
			Map<String, String> query = new HashMap<String, String>();
			query.put("store", value(p, "storeid", ""));
			for (JSONObject o : offers(query, lang, null))
				rows.put(new JSONObject().put("ProductID", o.getString("id")).put("Product", text(o, "name", lang))
						.put("Store", text(find(stores, o.getInt("store")), "name", lang))
						.put("Description", text(o, "description", lang))
						.put("Image", image(o.getJSONArray("pictures").getString(0))));
			return wrap("product", rows);
		} else if (srv.equals("gssl") || srv.equals("gssli")) {
			JSONObject list = find(lists, number(p.get("sharedShoppingListId")));
			if (list != null && srv.equals("gssl"))
				rows.put(new JSONObject().put("Name", list.getString("name")).put("ReadOnly", String.valueOf(list.getBoolean("readOnly")))
						.put("OwnerID", list.get("ownerId")).put("OwnerName", list.get("ownerName")));
			for (JSONObject i : list == null || srv.equals("gssl") ? new ArrayList<JSONObject>() : objects(list.getJSONArray("items")))
				rows.put(new JSONObject().put("Item", i.getString("item")).put("StoreID", i.getString("storeId"))
						.put("StoreName", i.get("storeName")).put("Checked", String.valueOf(i.getBoolean("checked")))
						.put("OwnerID", i.get("ownerId")).put("OwnerName", i.get("ownerName"))
						.put("BargainID", i.getString("bargainId")).put("SortOrder", i.getString("sortOrder")));
			return wrap(srv.equals("gssl") ? "shoppinglist" : "shoppinglistitems", rows);
		} else if (srv.equals("syncShoppingList")) {
			return sync(p);
		}
		return null;
	}

	/**
	 * Keeps a shared list as MyShoppingListItems23 sends it: id is its cloud id (0 or unknown: a new list), the
	 * item fields are lists joined by "^|" with "null" for an empty value. Answers the items kept and the cloud id.
	 */
	private String sync(Map<String, String> p) throws JSONException {
		JSONObject list = find(lists, number(p.get("id")));
		if (list == null) {
			int id = 0;
			for (JSONObject l : lists)
				id = Math.max(id, l.getInt("id"));
			list = new JSONObject().put("id", id + 1);
			lists.add(list);
		}
		Integer owner = number(p.get("oid"));
		list.put("name", value(p, "name", "")).put("readOnly", "1".equals(p.get("ro")))
				.put("ownerId", owner == null ? JSONObject.NULL : owner).put("ownerName", orNull(p.get("on")))
				.put("sharedBy", value(p, "sb", ""));
		JSONArray items = new JSONArray();
		String[] item = split(p, "item"), sid = split(p, "sid"), sn = split(p, "sn"), chk = split(p, "chk"), ioid = split(p, "ioid"),
				ion = split(p, "ion"), bid = split(p, "bid"), so = split(p, "so");
		for (int i = 0; i < item.length && !value(p, "item", "").isEmpty(); i++) {
			Integer itemOwner = number(at(ioid, i));
			items.put(new JSONObject().put("item", item[i]).put("storeId", number(at(sid, i)) == null ? -1 : number(at(sid, i)))
					.put("storeName", orNull(at(sn, i))).put("checked", "1".equals(at(chk, i)))
					.put("ownerId", itemOwner == null ? JSONObject.NULL : itemOwner).put("ownerName", orNull(at(ion, i)))
					.put("bargainId", number(at(bid, i)) == null ? -1 : number(at(bid, i)))
					.put("sortOrder", number(at(so, i)) == null ? i : number(at(so, i))));
		}
		list.put("items", items);
		return wrap("result", new JSONArray().put(new JSONObject().put("nor", String.valueOf(items.length())).put("ID",
				list.getString("id"))));
	}

	/**
	 * The bargains that the items-like calls select: by language (a name in it), one bargain (b), featured
	 * (ft=1), category and its children (productCategory or pc), store (store or storeid), search key (sk, in
	 * the name, store or category), the user's customize choices (user), and only, when given; ordered by so.
	 */
	private List<JSONObject> offers(Map<String, String> p, final String lang, Collection<Integer> only) throws JSONException {
		String b = value(p, "b", ""), category = value(p, "productCategory", value(p, "pc", "0"));
		String store = value(p, "store", value(p, "storeid", "")), sk = value(p, "sk", "").trim().toLowerCase(Locale.ROOT);
		Map<String, Boolean> chosen = choices.get(value(p, "user", "-1"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : products) {
			String name = text(o, "name", lang);
			if (name == null || only != null && !only.contains(o.getInt("id")) || !b.isEmpty() && !b.equals(o.getString("id"))
					|| "1".equals(p.get("ft")) && !o.getBoolean("featured") || !store.isEmpty() && !store.equals("null")
					&& !store.equals(o.getString("store")) || !category.equals("0") && !under(o.getInt("category"), category)
					|| !sees(chosen, o))
				continue;
			String words = name + " " + text(find(stores, o.getInt("store")), "name", lang) + " "
					+ text(find(categories, o.getInt("category")), "name", lang);
			if (words.toLowerCase(Locale.ROOT).contains(sk))
				found.add(o);
		}
		final String so = value(p, "so", "7");
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int order = 0;
				try {
					if (so.equals("5")) // most popular
						order = b.getInt("hits") - a.getInt("hits");
					else if (so.equals("6")) // high rating, unrated last
						order = Double.compare(average(b.getInt("id")), average(a.getInt("id")));
					else if (so.equals("8") || so.equals("9")) // price low to high, high to low; no price last
						order = a.isNull("price") || b.isNull("price") ? Boolean.compare(a.isNull("price"), b.isNull("price"))
								: (so.equals("8") ? 1 : -1) * Double.compare(a.getDouble("price"), b.getDouble("price"));
					else // 7 and the rest: newest first
						order = b.getString("date").compareTo(a.getString("date"));
				} catch (JSONException e) {
				}
				return order != 0 ? order : a.optInt("id") - b.optInt("id");
			}
		});
		return found;
	}

	/** Whether a user's customize choices (scc) show the bargain: no choices show everything. */
	private boolean sees(Map<String, Boolean> chosen, JSONObject o) throws JSONException {
		if (chosen == null)
			return true;
		JSONObject c = find(categories, o.getInt("category"));
		while (!c.isNull("parent"))
			c = find(categories, c.getInt("parent"));
		return !Boolean.FALSE.equals(chosen.get(c.getString("id")));
	}

	/** Whether category id is ancestor or one of its descendants. */
	private boolean under(int id, String ancestor) throws JSONException {
		for (JSONObject c = find(categories, id); c != null; c = c.isNull("parent") ? null : find(categories, c.getInt("parent")))
			if (c.getString("id").equals(ancestor))
				return true;
		return false;
	}

	/** Page "page" (from 1) of "ps" rows, 10 when not sent. */
	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		Integer size = number(p.get("ps")), page = number(p.get("page"));
		int from = ((page == null || page < 1 ? 1 : page) - 1) * (size == null || size < 1 ? 10 : size);
		return all.subList(Math.min(from, all.size()), Math.min(from + (size == null || size < 1 ? 10 : size), all.size()));
	}

	private static void byName(List<JSONObject> list, final String lang, final boolean descending) {
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				try {
					int order = text(a, "name", lang).compareToIgnoreCase(text(b, "name", lang));
					return descending ? -order : order;
				} catch (JSONException e) {
					return 0;
				}
			}
		});
	}

	private double average(int bargain) throws JSONException {
		double sum = 0;
		int count = 0;
		for (JSONObject r : reviews)
			if (r.getInt("bargain") == bargain) {
				sum += r.getDouble("value");
				count++;
			}
		return count == 0 ? -1 : sum / count;
	}

	private Object rating(int bargain) throws JSONException {
		double average = average(bargain);
		return average < 0 ? JSONObject.NULL : decimal(average);
	}

	private static String decimal(double value) {
		return String.format(Locale.ROOT, "%.1f", value);
	}

	private static Object price(JSONObject o, String key) throws JSONException {
		return o.isNull(key) ? JSONObject.NULL : String.format(Locale.ROOT, "%.2f", o.getDouble(key));
	}

	private String currency(String lang) throws JSONException {
		return seed.getJSONObject("currency").getString(lang);
	}

	private String image(String name) {
		return base + "images/" + name + ".png";
	}

	private Set<Integer> watchList(String userid) {
		if (!watchLists.containsKey(userid))
			watchLists.put(userid, new LinkedHashSet<Integer>());
		return watchLists.get(userid);
	}

	private JSONObject user(String username) throws JSONException {
		return username == null ? null : user(username.trim(), "Username");
	}

	private JSONObject user(String value, String key) throws JSONException {
		for (JSONObject u : users)
			if (u.getString(key).equalsIgnoreCase(value))
				return u;
		return null;
	}

	/** The text of a {"0": Arabic, "1": English} field, or null when it has none in that language. */
	private static String text(JSONObject o, String key, String lang) throws JSONException {
		JSONObject names = o.getJSONObject(key);
		return names.isNull(lang) ? null : names.getString(lang);
	}

	private static JSONObject find(List<JSONObject> list, Integer id) throws JSONException {
		for (JSONObject o : list)
			if (id != null && o.getInt("id") == id)
				return o;
		return null;
	}

	private static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private static List<String> names(JSONObject o) {
		List<String> keys = new ArrayList<String>();
		for (java.util.Iterator<String> i = o.keys(); i.hasNext();)
			keys.add(i.next());
		return keys;
	}

	private static JSONArray prepend(JSONObject first, JSONArray rest) throws JSONException {
		JSONArray all = new JSONArray().put(first);
		for (int i = 0; i < rest.length(); i++)
			all.put(rest.get(i));
		return all;
	}

	private static String wrap(String key, JSONArray rows) throws JSONException {
		return new JSONObject().put(key, rows).toString();
	}

	/** {"result":[{"nor":"<rows written, or -1 when refused>"}]} */
	private static String result(int nor) throws JSONException {
		return wrap("result", new JSONArray().put(new JSONObject().put("nor", String.valueOf(nor))));
	}

	private static String value(Map<String, String> p, String key, String fallback) {
		String value = p.get(key);
		return value == null || value.isEmpty() ? fallback : value;
	}

	private static int intValue(Map<String, String> p, String key) {
		Integer value = number(p.get(key));
		return value == null ? 0 : value;
	}

	private static Integer number(String text) {
		try {
			return text == null ? null : Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String[] split(Map<String, String> p, String key) {
		return value(p, key, "").split("\\^\\|", -1);
	}

	private static String at(String[] values, int i) {
		return i < values.length ? values[i] : null;
	}

	private static Object orNull(String text) {
		return text == null || text.equals("null") ? JSONObject.NULL : text;
	}
}

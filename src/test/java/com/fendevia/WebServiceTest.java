package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The web-service stand-in's rules that the screens rest on, asked with the query strings the screens build,
 * through the app's own calls: get() through JSONfunctions.getJSONfromURL, post() through Utils.getJSONfromURL.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	@Test
	public void signInRefusesAWrongPasswordAndRegisterATakenName() throws Exception {
		assertEquals("-1", member(get("srv=signin&username=demo&password=wrong&os=1")).getString("ID"));
		assertEquals("-1", member(post("srv=register&username=Demo&password=x&nickname=D&os=1")).getString("ID"));
		post("srv=register&username=ali&password=ali1&language=0&nickname=Ali&os=1");

		JSONObject ali = member(get("srv=signin&username=ali&password=ali1&os=1"));
		assertEquals("0", ali.getString("Language"));
		assertEquals("Ali", ali.getString("NickName"));
		assertEquals("1", member(get("srv=signin&username=demo&password=demo123&os=1")).getString("ID"));
	}

	@Test
	public void offersFilterByCategoryAndSortByPrice() throws Exception {
		JSONArray fashion = post("srv=items&lang=1&sk=&so=8&productCategory=2&store=&orderby=&os=1&user=-1&ps=25&page=1")
				.getJSONArray("product");

		assertEquals(4, fashion.length());
		for (int i = 0; i < fashion.length(); i++) {
			assertTrue(fashion.getJSONObject(i).getString("CategoryName").matches("Shoes|Shirts"));
			if (i > 0)
				assertTrue(fashion.getJSONObject(i - 1).getDouble("Price") <= fashion.getJSONObject(i).getDouble("Price"));
		}
		assertEquals("Linen Shirt", get("srv=items&lang=1&sk=linen&so=7&productCategory=&store=&orderby=&os=1&page=1")
				.getJSONArray("product").getJSONObject(0).getString("Product"));
	}

	@Test
	public void offersComeInPagesOfTheSizeTheCallersCount() throws Exception {
		String query = "srv=items&lang=1&sk=&so=7&productCategory=&store=&orderby=&os=1";

		assertEquals(10, get(query + "&page=1").getJSONArray("product").length());
		assertEquals(3, get(query + "&page=2").getJSONArray("product").length());
		assertEquals(0, get(query + "&page=3").getJSONArray("product").length());
		assertEquals(13, post(query + "&ps=25&page=1").getJSONArray("product").length());
	}

	@Test
	public void aReviewIsListedAndASecondOneOfTheSameBargainIsRefused() throws Exception {
		String review = "srv=newRatingReview&userid=1&usrname=Demo&headr=Warm&comment=Good%20boots&ownership=2&usage=1&value=3.5&os=1&bargainid=1007";

		assertEquals("1", get(review).getJSONArray("result").getJSONObject(0).getString("nor"));
		assertEquals("-1", get(review).getJSONArray("result").getJSONObject(0).getString("nor"));
		JSONArray reviews = get("srv=ratingsList&bargainid=1007&lang=0&sk=&so=&page=1&orderby=&os=1").getJSONArray("reviews");
		assertEquals(1, reviews.length());
		assertEquals("Warm", reviews.getJSONObject(0).getString("Header"));
		assertEquals("3.5", get("srv=items&lang=1&so=7&b=1007").getJSONArray("product").getJSONObject(0).getString("Rating"));
	}

	@Test
	public void customizeChoicesAreReadBackAndLimitTheOffers() throws Exception {
		assertEquals("4", get("srv=scc&user=1&categoryids=0,1,2,3,&checks=0,0,1,0,&os=1").getJSONArray("result")
				.getJSONObject(0).getString("nor"));

		JSONArray rows = get("srv=wts&user=1&lang=1&os=1").getJSONArray("category");
		assertEquals("False", rows.getJSONObject(0).getString("Checked"));
		assertEquals("True", rows.getJSONObject(2).getString("Checked"));
		assertEquals(4, post("srv=items&lang=1&sk=&so=7&productCategory=&store=&orderby=&os=1&user=1&ps=25&page=1")
				.getJSONArray("product").length());
	}

	@Test
	public void aSyncedShoppingListIsImportedWithItsItems() throws Exception {
		JSONObject synced = post("srv=syncShoppingList&id=0&name=Party&ro=0&oid=1&on=demo&shared=1&item=Cake%5E%7CJuice"
				+ "&sid=null%5E%7C3&sn=null%5E%7CFresh+Market&chk=0%5E%7C1&ioid=1%5E%7C1&ion=demo%5E%7Cdemo&slid=5"
				+ "&bid=null%5E%7C1010&so=0%5E%7C1&sb=demo&registrationos=1").getJSONArray("result").getJSONObject(0);
		String id = synced.getString("ID");

		assertEquals("Party", get("srv=gssl&lang=1&sharedShoppingListId=" + id + "&os=1").getJSONArray("shoppinglist")
				.getJSONObject(0).getString("Name"));
		JSONArray items = get("srv=gssli&lang=1&sharedShoppingListId=" + id + "&os=1").getJSONArray("shoppinglistitems");
		assertEquals(2, items.length());
		assertEquals("-1", items.getJSONObject(0).getString("BargainID"));
		assertEquals("true", items.getJSONObject(1).getString("Checked"));
		assertEquals("Fresh Market", items.getJSONObject(1).getString("StoreName"));
	}

	@Test
	public void theFixedHostPagesAnswerThroughTheProxySettings() throws Exception {
		JSONArray branches = JSONfunctions.getJSONfromURL("http://stores.example/app/storelocations.php?storeid=1").getJSONArray("stores");
		assertEquals(2, branches.length());
		assertEquals(29.3759, branches.getJSONObject(0).getDouble("Latitude"), 1e-9);
	}

	private static JSONObject member(JSONObject answer) throws Exception {
		return answer.getJSONArray("member").getJSONObject(0);
	}

	private JSONObject get(String query) {
		return JSONfunctions.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx?" + query);
	}

	private JSONObject post(String params) {
		return Utils.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx", params, RuntimeEnvironment.getApplication());
	}
}

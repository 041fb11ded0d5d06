/*
 * Plain JUnit tests that start StandInServer once and reach each of its services through Http, as
 * the app does. Each test stores something through one call and reads it back through another,
 * using that service's own protocol. User ids and keys carry System.nanoTime, so state the server
 * keeps across tests and runs does not collide. Covered are DAPI sessions, revisioned blobs with
 * signed answers, turn moves, the static host's config and table of contents, economy
 * transactions, ad slots and reports, an offer-wall balance, shared drawings and the social feed.
 */
package com.meldelix.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each service of the stand-in server gives back, through its own protocol, what an earlier call stored. */
public class StandInServerTest {

    @BeforeClass
    public static void start() {
        StandInServer.ensureStarted();
    }

    /**
     * Registers a device with password pw, reads its userId, then issues a token for that user and
     * password. It returns the issued data object, which carries both token and userId.
     */
    private static JSONObject newSession() throws Exception {
        JSONObject device = Http.dapi("https://api.anon-auth.example/", "auth.registerDevice", new JSONObject().put("password", "pw"), null);
        String userId = device.getJSONObject("data").getString("userId");
        JSONObject issued = Http.dapi("https://api.anon-auth.example/", "auth.issueToken",
                new JSONObject().put("userId", userId).put("password", "pw").put("appId", "1"), null);
        return issued.getJSONObject("data");
    }

    @Test
    public void dapiKeepsWhatASessionStores() throws Exception {
        JSONObject session = newSession();
        String token = session.getString("token");
        Http.dapi("https://api.service.example/", "UserData.setLevel", new JSONObject().put("level", 7), token);
        JSONObject level = Http.dapi("https://api.service.example/", "UserData.getLevel", new JSONObject(), token);
        // Reading back 7 through the same token shows the level is kept for the session that set
        // it.
        assertEquals(7, level.getInt("data"));

        // The right userId with the wrong password must give an error rather than a token.
        JSONObject wrong = Http.dapi("https://api.anon-auth.example/", "auth.issueToken",
                new JSONObject().put("userId", session.getString("userId")).put("password", "other"), null);
        assertTrue(wrong.has("error"));
        // An unknown token is answered with the error type auth.sessionExpired, not with data.
        JSONObject stale = Http.dapi("https://api.service.example/", "UserData.getLevel", new JSONObject(), "no-such-token");
        assertEquals("auth.sessionExpired", stale.getJSONObject("error").getString("type"));
    }

    @Test
    public void blobRevisionsAndSignedAnswers() throws Exception {
        String base = "https://blob.draw2.example/1/blob/";
        // A fresh user_id per run means create_read always starts this blob at revision 1.
        String who = "?user_id=u" + System.nanoTime() + "&key=quests";
        byte[] first = "{\"data\":[1]}".getBytes(StandardCharsets.UTF_8);
        Http created = Http.call("POST", base + "create_read" + who, "application/json", first, null);
        assertEquals("1", created.connection.getHeaderField("blob-revision"));
        String time = created.connection.getHeaderField("Z-Time");
        // Z-Hash is expected to be Reply.sha1Hex over the body, the server salt and the Z-Time
        // header in that order, so the test recomputes it from the same three inputs.
        assertEquals(Reply.sha1Hex(created.body + StandInServer.salt() + time), created.connection.getHeaderField("Z-Hash"));

        byte[] second = "{\"data\":[1,2]}".getBytes(StandardCharsets.UTF_8);
        // The blob is at revision 1 after the create, so a cas that names revision 0 is refused
        // with 409 and the blob stays unchanged.
        Http stale = Http.call("POST", base + "cas" + who + "&revision=0", "application/json", second, null);
        assertEquals(409, stale.status);
        // The cas naming the current revision 1 is accepted, so the read shows revision 2 and the
        // two-element data.
        Http.call("POST", base + "cas" + who + "&revision=1", "application/json", second, null);
        Http read = Http.get(base + "read" + who);
        assertEquals("2", read.connection.getHeaderField("blob-revision"));
        assertEquals(2, new JSONObject(read.body).getJSONArray("data").length());
    }

    @Test
    public void turnsKeepMovesAndTurnOrder() throws Exception {
        String a = "a" + System.nanoTime();
        String b = "b" + System.nanoTime();
        byte[] move = "{\"moveData\":{\"word\":\"cat\"},\"gameData\":{\"round\":1}}".getBytes(StandardCharsets.UTF_8);
        Http first = Http.call("PUT", "https://turn.draw2.example/apps/1/move/0/" + a + "/" + b + "/1", "application/json", move, null);
        assertEquals(200, first.status);
        // The same move again, with only the number after move changed, is answered with an error
        // object whose code is 205.
        Http again = Http.call("PUT", "https://turn.draw2.example/apps/1/move/1/" + a + "/" + b + "/1", "application/json", move, null);
        assertEquals(205, new JSONObject(again.body).getJSONObject("error").getInt("code"));

        Http list = Http.get("https://turn.draw2.example/apps/1/game/list/" + b + "/data");
        JSONObject game = new JSONObject(list.body).getJSONArray("games").getJSONObject(0);
        // After the move by a, the game listed for b shows b as currentTurn and keeps the move's
        // data.
        assertEquals(b, game.getString("currentTurn"));
        assertEquals("cat", game.getJSONArray("moves").getJSONObject(0).getJSONObject("data").getString("word"));
    }

    @Test
    public void staticHostServesConfigAndMakesTheTableOfContents() throws Exception {
        // The deployed config is saved and put back before the assertion, so a failing check still
        // leaves it deployed for later tests.
        Object deployed = StandInServer.get("static/config");
        StandInServer.put("static/config", new JSONObject().put("config", new JSONArray().put(new JSONObject().put("patchVersion", 3))));
        String config = Http.get("https://static.draw2.example/config.json?nocache=1").body;
        StandInServer.put("static/config", deployed);
        // The config answer is split on StaticHost.DELIMITER and the second part parsed as the
        // JSON that was stored.
        assertEquals(3, new JSONObject(config.split(StaticHost.DELIMITER)[1]).getJSONArray("config").getJSONObject(0).getInt("patchVersion"));

        byte[] setup = "setup".getBytes(StandardCharsets.UTF_8);
        StandInServer.putFile("static.draw2.example", "patch/v3/patch-hdpi/setup.json.gz", setup);
        String toc = Http.get("https://static.draw2.example/patch/v3/patch-hdpi/patcher.toc").body;
        String md5 = StaticHost.md5(setup);
        // A table-of-contents line is md5, tab, file name, tab, byte length and newline; "setup"
        // is 5 bytes, hence the 5. The same file is then served under its md5 with .gz.
        assertEquals(md5 + "\tsetup.json.gz\t5\n", toc);
        assertEquals("setup", Http.get("https://static.draw2.example/patch/v3/patch-hdpi/" + md5 + ".gz").body);
    }

    @Test
    public void economyAppliesTransactionsToThePlayer() throws Exception {
        StandInServer.put("economy.secret", "s3cret");
        // The adjustment arrays below line up by position with these codes, so adjustment 0 and
        // balance 0 both go with the first code.
        StandInServer.put("economy.catalog", new JSONObject().put("codes", new JSONArray().put("coins").put("stars")));
        String zid = "e" + System.nanoTime();
        JSONObject adjust = new JSONObject().put("transaction", new JSONObject().put("transaction_identifier", "t1")
                .put("virtual_currency_adjustments", new JSONArray().put(40).put(0)));
        JSONObject done = new JSONObject(economy("VirtualGoods.createTransaction", adjust.put("zid", zid)).getString("data"));
        // The expected signature is Economy.sign over the transaction id and the joined
        // adjustments with --- around them; for t1 and [40, 0] that is "t1---40,0---".
        assertEquals(Economy.sign("t1---40,0---"), done.getString("transaction_verification_signature"));

        JSONObject spend = new JSONObject().put("zid", zid).put("transaction", new JSONObject().put("transaction_identifier", "t2")
                .put("virtual_currency_adjustments", new JSONArray().put(-50).put(0)));
        // Spending 50 with a balance of 40 is refused with error type "428", and the user state
        // shows the balance still at 40, so a refused transaction changes nothing.
        assertEquals("428", economy("VirtualGoods.createTransaction", spend).getJSONObject("error").getString("type"));
        JSONObject state = new JSONObject(economy("VirtualGoods.getUserState", new JSONObject().put("zid", zid)).getString("data"));
        assertEquals(40, state.getJSONObject("player").getJSONArray("balance").getInt(0));
    }

    private static JSONObject economy(String method, JSONObject args) throws Exception {
        // This protocol uses calls, method, args and the version and payload form fields, not
        // dapi's c, m, al, v and p, hence its own helper.
        JSONObject payload = new JSONObject().put("calls", new JSONArray().put(new JSONObject().put("method", method).put("args", args)));
        String form = "version=1.2&payload=" + URLEncoder.encode(payload.toString(), "UTF-8");
        Http http = Http.call("POST", "https://api.meldelix.com/", "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8), null);
        return new JSONObject(http.body).getJSONArray("calls").getJSONObject(0);
    }

    @Test
    public void adEngineAnswersSeededSlotsAndKeepsReports() throws Exception {
        StandInServer.seedAdSlot("BANNER_TEST", new JSONObject().put("type", "banner").put("height", 50).put("width", 320)
                .put("lineItems", new JSONArray().put(new JSONObject().put("id", 11))));
        JSONObject args = new JSONObject().put("adSlotNames", new JSONArray().put("BANNER_TEST").put("EMPTY_TEST"));
        // EMPTY_TEST was never seeded, so it comes back in errors rather than adSlots, while the
        // seeded slot's line item gains an impressionId.
        JSONObject data = Http.dapi("https://api.meldelix.com", "adEngine.selectAds", args, null).getJSONObject("data");
        assertTrue(data.getJSONArray("adSlots").getJSONObject(0).getJSONArray("lineItems").getJSONObject(0).has("impressionId"));
        assertEquals("EMPTY_TEST", data.getJSONArray("errors").getJSONObject(0).getString("adSlotName"));

        JSONObject event = new JSONObject().put("type", "impression").put("adSlotName", "BANNER_TEST");
        Http.dapi("https://api.meldelix.com", "adEngine.report", new JSONObject().put("events", new JSONArray().put(event)), null);
        // The newest entry of reportedAdEvents must be the impression just reported.
        assertEquals("impression", StandInServer.reportedAdEvents().get(StandInServer.reportedAdEvents().size() - 1).getString("type"));
    }

    @Test
    public void offerWallBalanceIsTakenOnce() throws Exception {
        StandInServer.seedObrorioBalance("coins", "s1", 5);
        String balance = Http.get("https://www.obrorio.com/api/balance/?vic=coins&sid=s1").body;
        assertEquals(5, new JSONObject(balance).getInt("balance"));
        // With balance and seconds_valid, the same query takes the balance: the first call answers
        // "1" and the repeat "0", so it can be taken only once.
        assertEquals("1", Http.get("https://www.obrorio.com/api/balance/?vic=coins&sid=s1&balance=5&seconds_valid=60").body);
        assertEquals("0", Http.get("https://www.obrorio.com/api/balance/?vic=coins&sid=s1&balance=5&seconds_valid=60").body);
    }

    @Test
    public void sharedDrawingIsServedBack() throws Exception {
        String boundary = "b0undary";
        // A hand-built multipart body with a caption part and a file part, CRLF line ends, and a
        // closing boundary followed by --.
        String form = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"caption\"\r\n\r\n\"hello\"\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"d.png\"\r\n\r\nPNGDATA\r\n"
                + "--" + boundary + "--\r\n";
        Http posted = Http.call("POST", "https://share.draw2.example/apps/1/freedraw", "multipart/form-data; boundary=" + boundary,
                form.getBytes(StandardCharsets.UTF_8), Collections.singletonMap("Z-Creds", "1|3|u1|secret"));
        JSONObject item = new JSONObject(posted.body);
        assertEquals("hello", item.getString("caption"));
        assertEquals("PNGDATA", Http.get(item.getString("imageUrl")).body);
        // The answer also carries a non-empty Z-Token header.
        assertFalse(posted.connection.getHeaderField("Z-Token").isEmpty());
    }

    @Test
    public void socialFeedShowsFolloweesItemsWithTheirLikes() throws Exception {
        String author = "w" + System.nanoTime();
        String reader = "r" + System.nanoTime();
        // The two users are told apart only by the user field inside Z-Creds.
        java.util.Map<String, String> asAuthor = Collections.singletonMap("Z-Creds", "1|3|" + author + "|secret");
        java.util.Map<String, String> asReader = Collections.singletonMap("Z-Creds", "1|3|" + reader + "|secret");
        byte[] post = ("{\"binaryUrl\":\"https://share.draw2.example/files/x\",\"word\":\"cat\",\"isPrivate\":false,"
                + "\"tags\":[],\"timestamp\":5}").getBytes(StandardCharsets.UTF_8);
        String uri = new JSONObject(Http.call("POST", "https://share.draw2.example/apps/1/drawings/turn", "application/json", post, asAuthor).body)
                .getString("uri");
        Http.call("PUT", "https://feed.draw2.example/users/" + reader + "/followees/" + author, "application/json", new byte[0], asReader);
        // The item URI is URL-encoded so that its slashes and colon fit into a single path
        // segment.
        String item = URLEncoder.encode(uri, "UTF-8");
        Http.call("PUT", "https://feed.draw2.example/items/" + item + "/likes", "application/json",
                "{\"likes\":{\"1\":true}}".getBytes(StandardCharsets.UTF_8), asReader);

        // The reader's feed lists the followed author's drawing first, with one like under key "1"
        // and "1" in myLikes for this reader.
        Http feed = Http.call("GET", "https://feed.draw2.example/socialfeeds/users/" + reader, null, null, asReader);
        JSONObject first = new JSONObject(feed.body).getJSONArray("items").getJSONObject(0);
        assertEquals(uri, first.getString("uri"));
        assertEquals(1, first.getJSONObject("numLikes").getInt("1"));
        assertEquals("1", first.getJSONArray("myLikes").getString(0));
    }
}

/* Stand-in API, member balance: the user's transaction records, newest first, a page at a time. */
package standin;

public class VipApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/vipTransactionRecord/recordListService.html", call ->
                ApiServer.page(call, "recordList", s.list("records", s.user(call.param("uuid")).getString("uuid"))));
    }
}

/*
 * Builds the request URLs for the app's server endpoints as plain strings. Most methods append a
 * path and query to getUriBase(), which reads the uri.base system property on each call and
 * otherwise falls back to the release host, so setting that property redirects them. vipInfo and
 * cardIntroUrl always use the release host. Only register, login4Phone, login4Psw and resetPsw run
 * their arguments through encode; every other method that takes arguments concatenates them into
 * the query exactly as given. No request is sent here; callers send the returned string.
 */
package com.cn.altara.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UriUtils {

    public static final boolean useTest = false;

    /**
     * Default base for getUriBase, and the fixed base for the two static pages near the end of the
     * class.
     */
    private static final String BASE_URL_RELEASE_HTTPS = "https://plus.petapp.example/";
    private static final String BASE_URL_DEBUG_HTTPS_TEST = "https://test.petapp-test.example/";
    public static final String BASE_URL_WEB = "http://www.petapp.example:8080/";

    public static String getUriBase() {
        return System.getProperty("uri.base", BASE_URL_RELEASE_HTTPS);
    }

    /**
     * Uses form encoding, so a space becomes "+" and "+" becomes "%2B": "a b+c" gives "a+b%2Bc".
     * Non-ASCII text is encoded from its UTF-8 bytes.
     */
    private static String encode(String value) {
        if (value == null) {
            // A null value is sent as the text "null" rather than being dropped.
            return "null";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Both payment notify addresses are built from the current base, so they follow the uri.base
     * override as well.
     */
    public static String payAliNotifyUrl() {
        return getUriBase() + "dogwherehome/alipayback/notify.html";
    }

    public static String payWxNotifyUrl() {
        return getUriBase() + "dogwherehome/wechatback/notify.html";
    }

    /**
     * The fixed "os=2" parameter recurs across many endpoints in this class.
     */
    public static String checkUpdate() {
        return getUriBase() + "dogwherehome/checkLogin/checkLoginService.html?os=2";
    }

    /**
     * uuid, device and version are inserted unencoded, so callers must pass values that are
     * already valid in a query; a null value becomes the text "null" through string concatenation.
     */
    public static String uploadDevice(String uuid, String device, String version) {
        return getUriBase() + "dogwherehome/userDevice/deviceService.html?uuid=" + uuid + "&device=" + device + "&version=" +
                version + "&os=2";
    }

    public static String register(String phone, String smsCode, String psw) {
        return getUriBase() + "dogwherehome/user/registerService.html?phone=" + encode(phone) + "&smsCode=" + encode(smsCode) + "&password=" +
                encode(psw) + "&os=2";
    }

    /**
     * This overload and the next share one path; the four-argument form adds orderCode. None of
     * the arguments are encoded.
     */
    public static String smsCode(int type, String phone, String deviceToken) {
        return getUriBase() + "dogwherehome/sms/smsSendService.html?type=" + type + "&phone=" + phone + "&device=" + deviceToken;
    }

    public static String smsCode(int type, String phone, String deviceToken, String orderCode) {
        return getUriBase() + "dogwherehome/sms/smsSendService.html?type=" + type + "&phone=" + phone + "&device=" + deviceToken + "&orderCode=" +
                orderCode;
    }

    public static String login4Phone(String phone, String smsCode) {
        // loginType=1 selects SMS-code login; login4Psw sends loginType=2 with a password to the
        // same path.
        return getUriBase() + "dogwherehome/user/loginService.html?phone=" + encode(phone) + "&smsCode=" + encode(smsCode) + "&loginType=1&os=2";
    }

    public static String login4Psw(String phone, String password) {
        return getUriBase() + "dogwherehome/user/loginService.html?phone=" + encode(phone) + "&password=" + encode(password) + "&loginType=2&os=2";
    }

    /**
     * Unlike the other methods, this one sends no os parameter.
     */
    public static String resetPsw(String uuid, String phone, String smsCode, String password) {
        return getUriBase() + "dogwherehome/user/updatePasswordService.html?uuid=" + encode(uuid) + "&phone=" + encode(phone) +
                "&smsCode=" + encode(smsCode) + "&password=" + encode(password);
    }

    public static String getMeInfo(String uuId) {
        return getUriBase() + "dogwherehome/mine/mineService.html?uuid=" + uuId;
    }

    public static String updateUserInfo() {
        return getUriBase() + "dogwherehome/user/updateUserService.html";
    }

    /**
     * params is appended right after "?" as is, so it must already be a formatted, encoded query
     * such as "a=1&b=2"; an empty string leaves the URL ending in "?".
     */
    public static String updateUserInfo(String params) {
        return getUriBase() + "dogwherehome/user/updateUserService.html?" + params;
    }

    public static String getUserDetailInfo(String uuid) {
        return getUriBase() + "dogwherehome/user/userService.html?uuid=" + uuid;
    }


    public static String getUseVipInfo(String uuid) {
        return getUriBase() + "dogwherehome/vip/vipService.html?uuid=" + uuid;
    }

    public static String rechargeMoneys(String uuid) {
        return getUriBase() + "dogwherehome/vipStoredValue/vipStoredValueList.html?uuid=" + uuid;
    }

    /**
     * moneyId is sent under the name valueId.
     */
    public static String commitRechargeOrder(String uuid, int moneyId) {
        return getUriBase() + "dogwherehome/vipOrder/commitOrder.html?os=2&uuid=" + uuid + "&valueId=" + moneyId;
    }

    /**
     * Builds the same URL as selectOrderStatus further down, which uses the same path and
     * parameter.
     */
    public static String selectRechargeOrderStatus(String orderCode) {
        return getUriBase() + "dogwherehome/vipOrder/paymentStatus.html?orderCode=" + orderCode;
    }

    public static String homeData() {
        return getUriBase() + "dogwherehome/home/homeService.html";
    }

    public static String leftUserInfo(String uuid) {
        return getUriBase() + "dogwherehome/menuLeft/menuLeftInfoService.html?uuid=" + uuid;
    }

    public static String leftMenus() {
        return getUriBase() + "dogwherehome/menuLeft/menuLeftService.html";
    }

    /**
     * 活动
     */
    public static String activityHomeData() {
        return getUriBase() + "dogwherehome/activityHome/homeService.html";
    }

    public static String actPackageDetail(int packageId) {
        return getUriBase() + "dogwherehome/activityPackage/packageService.html?id=" + packageId;
    }

    /**
     * useDate is sent as a raw long, in whatever unit the caller supplies; the other long time
     * parameters in this class are sent the same way.
     */
    public static String submitActPackageOrder(String orderCode, String uuid, int packageId, long useDate, int peopleCount, int petCount) {
        return getUriBase() + "dogwherehome/activityOrder/commitOrderService.html?os=2&uuid=" + uuid + "&packageId=" + packageId
                + "&useDate=" + useDate + "&peopleCount=" + peopleCount + "&petCount=" + petCount + "&orderCode=" + orderCode;
    }

    /**
     * 狗狗培训
     */
    public static String trainDogHomeData() {
        return getUriBase() + "dogwherehome/trainHome/homeService.html";
    }

    public static String trainCourseDetail(int id) {
        return getUriBase() + "dogwherehome/trainClass/classDetailService.html?id=" + id;
    }

    public static String trainContentList() {
        return getUriBase() + "dogwherehome/trainContent/trainContentService.html";
    }

    /**
     * count is fixed at 1. contentIds is inserted as given, so the caller must format the list.
     */
    public static String submitTrainOrder(String orderCode, String uuid, int classId, String contentIds, int petId, long date) {
        return getUriBase() + "dogwherehome/trainOrder/commitOrderService.html?os=2&count=1&uuid="
                + uuid + "&classId=" + classId + "&contentIds=" + contentIds + "&petId=" + petId + "&date=" + date + "&orderCode=" + orderCode;
    }

    /**
     * 狗狗游泳
     */
    public static String swimHomeData() {
        // The pool id is fixed at 1.
        return getUriBase() + "dogwherehome/swim/pool/index.html?id=1";
    }

    public static String addPet() {
        return getUriBase() + "dogwherehome/userPet/addUserPet.html";
    }

    public static String getPetKinds() {
        return getUriBase() + "dogwherehome/pet/petListService.html?petKind=1";
    }

    public static String myPetList(String uuid) {
        return getUriBase() + "dogwherehome/userPet/petList.html?uuid=" + uuid;
    }

    /**
     * Same path as the one-argument overload, with curPage added; buyCardPetList uses this path
     * too, with cardSubId.
     */
    public static String myPetList(String uuid, int curPage) {
        return getUriBase() + "dogwherehome/userPet/petList.html?uuid=" + uuid + "&curPage=" + curPage;
    }

    public static String petInfo(int petId) {
        return getUriBase() + "dogwherehome/userPet/petDetail.html?id=" + petId;
    }

    public static String deletePet(String uuid, int petId) {
        return getUriBase() + "dogwherehome/userPet/deletePet.html?id=" + petId + "&uuid=" + uuid;
    }

    public static String editPetInfo(int petId, String params) {
        // params is joined with "&" after the id, so it must be a formatted query without a
        // leading "&" or "?".
        return getUriBase() + "dogwherehome/userPet/updateUserPet.html?id=" + petId + "&" + params;
    }

    /**
     * petIds is a preformatted string sent unencoded; appointment is a raw long.
     */
    public static String calculateSwimPrice(String uuid, String petIds, long appointment) {
        return getUriBase() + "dogwherehome/swim/price/v110/compute.html?uuid=" + uuid + "&petIds=" + petIds + "&appointment=" + appointment;
    }

    public static String submitSwimOrder(String orderCode, String uuid, String petIds, long appointment) {
        return getUriBase() + "dogwherehome/swim/order/v110/save.html?uuid=" + uuid + "&petIds=" + petIds + "&appointment="
                + appointment + "&orderCode=" + orderCode;
    }

    public static String bathHomeData() {
        return getUriBase() + "dogwherehome/bath/index.html";
    }

    /**
     * The type comes last in the query, while submitBathOrder puts it before orderCode; order does
     * not affect how query parameters are matched by name.
     */
    public static String calculateBathPrice(int type, String uuid, String petIds, long appointment) {
        return getUriBase() + "dogwherehome/bath/price/v110/compute.html?uuid=" + uuid + "&petIds="
                + petIds + "&appointment=" + appointment + "&type=" + type;
    }

    public static String submitBathOrder(String orderCode, int type, String uuid, String petIds, long appointment) {
        return getUriBase() + "dogwherehome/bath/order/v110/save.html?uuid=" + uuid + "&petIds=" + petIds + "&appointment=" + appointment + "&type=" + type + "&orderCode=" + orderCode;
    }

    public static String cinemaHomeData() {
        return getUriBase() + "dogwherehome/movie/movieHomeService.html";
    }

    /**
     * movieId is a String here, while buyMovieTicketInfo takes an int filmingId.
     */
    public static String movieDetail(String movieId) {
        return getUriBase() + "dogwherehome/movie/movieDetailService.html?movieId=" + movieId;
    }

    public static String buyMovieTicketInfo(int filmingId) {
        return getUriBase() + "dogwherehome/movieOrder/movieOrderReserveService.html?filmingId=" + filmingId;
    }

    public static String submitMovieOrder(String orderCode, String uuid, int filmingId, int count) {
        return getUriBase() + "dogwherehome/movieOrder/movieOrderCommitService.html?os=2&uuid=" + uuid + "&filmingId=" + filmingId + "&count=" + count + "&orderCode=" + orderCode;
    }

    public static String fosterHomeData() {
        // The path includes the fixed segment "1p1".
        return getUriBase() + "dogwherehome/fosterHome/1p1/homeService.html";
    }

    /**
     * The time bounds go out as beginTime and endTime; petId is a String and houseId is an int.
     */
    public static String fosterServicesData(long startTime, long endTime, String petId, int houseId) {
        return getUriBase() + "dogwherehome/fosterOrder/orderReserveService.html?os=2&beginTime=" + startTime + "&endTime="
                + endTime + "&petId=" + petId + "&houseId=" + houseId;
    }

    public static String submitFosterOrder(String orderCode, long startTime, long endTime, String petId, int houseId, String uuid, String serviceIds) {
        return getUriBase() + "dogwherehome/fosterOrder/orderCommitService.html?os=2&beginTime=" + startTime + "&endTime=" + endTime
                + "&petId=" + petId + "&houseId=" + houseId + "&uuid=" + uuid + "&serviceIds=" + serviceIds + "&orderCode=" + orderCode;
    }

    public static String businessList(String uuid, int curPage) {
        return getUriBase() + "dogwherehome/vipTransactionRecord/recordListService.html?uuid=" + uuid + "&curPage=" + curPage;
    }

    /**
     * The query lists curPage before paymentStatus, the reverse of the argument order.
     */
    public static String orderList(String uuid, int paymentStatus, int curPage) {
        return getUriBase() + "dogwherehome/order/orderListService.html?uuid=" + uuid + "&curPage=" + curPage + "&paymentStatus=" + paymentStatus;
    }

    public static String orderDetail(String uuid, String orderCode) {
        return getUriBase() + "dogwherehome/order/orderDetailService.html?uuid=" + uuid + "&orderCode=" + orderCode;
    }

    public static String cancelOrder(String uuid, String orderCode) {
        // Cancelling an order calls the refund service path.
        return getUriBase() + "dogwherehome/order/orderRefundService.html?uuid=" + uuid + "&orderCode=" + orderCode;
    }

    public static String msgHome(String uuid) {
        return getUriBase() + "dogwherehome/message/messageHome.html?uuid=" + uuid;
    }

    public static String msgList(String uuid, int type, int curPage) {
        return getUriBase() + "dogwherehome/message/messageList.html?uuid=" + uuid + "&type=" + type + "&curPage=" + curPage;
    }

    /**
     * 生活直播列表
     */
    public static String liveList(String uuid) {
        return getUriBase() + "dogwherehome/live/list.html?uuid=" + uuid;
    }

    public static String liveDetail(String uuid, String orderId) {
        return getUriBase() + "dogwherehome/live/open.html?uuid=" + uuid + "&orderId=" + orderId;
    }

    public static String closeLive(String uuid, String orderId) {
        return getUriBase() + "dogwherehome/live/close.html?uuid=" + uuid + "&orderId=" + orderId;
    }

    public static String vipPay(String uuid, String smsCode, String orderCode) {
        // smsCode is placed after orderCode and, like every argument here, is not encoded.
        return getUriBase() + "dogwherehome/vippay/pay.html?uuid=" + uuid + "&orderCode=" + orderCode + "&smsCode=" + smsCode;
    }

    public static String selectOrderStatus(String orderCode) {
        return getUriBase() + "dogwherehome/vipOrder/paymentStatus.html?orderCode=" + orderCode;
    }

    public static String fosterHouseStatus(long beginTime, long endTime, String petId) {
        return getUriBase() + "dogwherehome/fosterLevel/houseListService.html?beginTime=" + beginTime +
                "&endTime=" + endTime + "&petId=" + petId;
    }

    public static String checkPay(String orderCode) {
        return getUriBase() + "dogwherehome/order/checkPay.html?orderCode=" + orderCode;
    }

    public static String vipInfo() {
        // Uses the release base directly, so the uri.base property has no effect on this page.
        return BASE_URL_RELEASE_HTTPS + "static/member.html";
    }

    /**
     * cardType is a String and goes out under the name type; CardDetailActivity receives the jump
     * content under KEY_TYPE for type 17.
     */
    public static String cardDetail(String cardType) {
        return getUriBase() + "dogwherehome/card/cardDetailService.html?type=" + cardType;
    }

    public static String buyCardInfo(String uuId, int cardId) {
        // cardId is sent under the name cardSubId.
        return getUriBase() + "dogwherehome/cardOrder/cardOrderService.html?uuid=" + uuId + "&cardSubId=" + cardId;
    }

    public static String submitCardOrder(String orderCode, String uuid, int petId, int cardId) {
        // The query starts with cardId, while most order methods start with uuid; parameters are
        // matched by name, so the order does not change the request.
        return getUriBase() + "dogwherehome/cardOrder/cardOrderCommitService.html?cardId=" + cardId + "&petId=" + petId +
                "&orderCode=" + orderCode + "&uuid=" + uuid;
    }

    public static String buyCardPetList(String uuid, int cardSubId) {
        return getUriBase() + "dogwherehome/userPet/petList.html?uuid=" + uuid + "&cardSubId=" + cardSubId;
    }

    public static String cardPay(String uuid, String orderCode) {
        return getUriBase() + "dogwherehome/cardPay/pay.html?uuid=" + uuid + "&orderCode=" + orderCode;
    }

    public static String cardList(String uuid) {
        return getUriBase() + "dogwherehome/cardOrder/cardOrderListService.html?uuid=" + uuid;
    }

    public static String actDetail(String id) {
        return getUriBase() + "dogwherehome/party/partyDetailService.html?id=" + id;
    }

    public static String buyActPackageItemInfo(String id) {
        return getUriBase() + "dogwherehome/partyOrder/orderReserveService.html?id=" + id;
    }

    public static String submitActPackageItemOrder(String uuid, String orderCode, String packageId, int count) {
        // packageId is a String here, unlike the int packageId of submitActPackageOrder.
        return getUriBase() + "dogwherehome/partyOrder/orderCommitService.html?uuid=" + uuid + "&packageId=" + packageId + "&count=" + count
                + "&orderCode=" + orderCode;
    }

    public static String foodsHome(String uuid, int curPage) {
        return getUriBase() + "dogwherehome/foodMenu/foodMenuService.html?curPage=" + curPage + "&uuid=" + uuid;
    }

    public static String buyFoods(String uuid, int id, String orderCode) {
        return getUriBase() + "dogwherehome/foodOrder/foodOrderReserveService.html?uuid=" + uuid + "&id=" + id
                + "&orderCode=" + orderCode;
    }

    public static String submitFoodsOrder(String uuid, String orderCode, String foodOrderCode, int foodId, String petIds, int count, String remark) {
        // remark is free text inserted unencoded, so a caller must encode it before passing it in;
        // otherwise a space or "&" in it changes the query.
        return getUriBase() + "dogwherehome/foodOrder/foodOrderCommitService.html?uuid=" + uuid + "&orderCode=" + orderCode
                + "&foodOrderCode=" + foodOrderCode + "&foodId=" + foodId + "&count=" + count
                + "&remark=" + remark + "&petIds=" + petIds;
    }

    public static String cardIntroUrl() {
        // Like vipInfo, this ignores uri.base and always points at the release host.
        return BASE_URL_RELEASE_HTTPS + "static/card.html";
    }

}

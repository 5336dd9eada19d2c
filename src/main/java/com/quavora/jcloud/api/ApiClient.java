/*
 * Static client for the app's backend HTTP API. Each public method builds one BaseRequest, setting
 * the request type, the user token, fields and a URL under baseUrl. It then hands the request a
 * ResponseCallback that wraps the caller's Callback. The only state the methods share is the
 * baseUrl string and the token that currentUserToken reads from UserManager when each request is
 * built. Results come back only through the callback: the wrapper catches error code -22 and
 * broadcasts a forced-logout intent instead of reporting it. Every other outcome goes to the
 * caller unchanged. Paths under /api/v1 send the token as an attached userToken value, while paths
 * under /api/v2 send it as a userToken header.
 */
package com.quavora.jcloud.api;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.base.BaseApplication;
import com.quavora.jcloud.base.eventcenter.EventCenter;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.okhttp.BaseRequest.Callback;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.common.bean.AddressBean;
import com.quavora.jcloud.common.bean.AlarmBean;
import com.quavora.jcloud.common.bean.RepairCNCBean;
import com.quavora.jcloud.common.bean.ShareArgsBean;
import com.quavora.jcloud.me.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApiClient {

    /**
     * The value is not final, and every method concatenates it when called rather than caching a
     * full URL. Reassigning it therefore redirects all later requests, but requests already built
     * keep their old address. The host comes from AppConst.serverHost, with a fixed port appended.
     */
    public static String baseUrl = AppConst.serverHost + ":8058";
    /**
     * The same server host with a different fixed port. It is private, so only this class can
     * build URLs from it.
     */
    private static String altBaseUrl = AppConst.serverHost + ":8080";

    /**
     * No request type is set here, so BaseRequest's default applies. Many read-only calls below
     * follow the same shape: a token header, a URL and the default type.
     */
    public static void searchInfo(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/info/search")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Sends a PUT to the diagnose collection with the serial number as the body entry "cnc".
     * createDiagnosis POSTs to the same path, and postCncDiagnosis POSTs to /diagnose/cnc with the
     * key "cncId"; the three differ only in type, path and field names.
     */
    public static void submitDiagnosis(String sn, Callback callback) {
        new BaseRequest()
                .setRequestType(BaseRequest.RequestType.put)
                .setHeader("userToken", currentUserToken())
                .attachBody("cnc", sn)
                .setUrl(baseUrl + "/api/v2/diagnose")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getRepairOrder(String uuid, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/fix/" + uuid)
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * The message id is placed both in the path and as an attached "id" value. The same URL is
     * used with PUT here and with DELETE in deleteMessage, so the request type alone selects the
     * action.
     */
    public static void updateMessage(String messageID, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/msg/" + messageID)
                .attach("id", messageID)
                .setRequestType(BaseRequest.RequestType.put)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void deleteMessage(String messageID, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/msg/" + messageID)
                .attach("id", messageID)
                .setRequestType(BaseRequest.RequestType.delete)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getCompany(String uuid, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/company/" + uuid)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getGroupMap(String groupID, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/group/" + groupID + "/map")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getFacilityMap(String userID, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/facility/" + userID + "/map")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * The filter is appended to the query string exactly as given, with no encoding here. Text
     * containing spaces or reserved characters reaches BaseRequest unchanged, unlike searchBaike,
     * which runs Uri.encode over its URL.
     */
    public static void getTag(String filter, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/tag" + "?f=" + filter)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getParts(String asCode, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/parts/" + asCode)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getInfo(String uuid, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/info/" + uuid)
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Although the method name says delete, the request is a PUT to /info/{asCode} carrying a
     * fixed status literal in the body, not a DELETE. The server's handling of that status decides
     * the outcome.
     */
    public static void deleteInfo(String asCode, Callback callback) {
        new BaseRequest()
                .setRequestType(BaseRequest.RequestType.put)
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/info/" + asCode)
                .attachBody("status", "删除")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Reads the token from the UserManager singleton each time it is called. A request therefore
     * carries whatever token is current at build time, and one built after a login or logout picks
     * up the new value. This class never stores the token.
     */
    public static String currentUserToken() {
        return UserManager.getInstance().getToken();
    }

    /**
     * Maps the boolean flag onto one of two path segments: true gives "needs" and false gives
     * "outsource". For example, typeSegment(true) followed by "/" + "abc" + "/bid" yields
     * /api/v2/needs/abc/bid. Every method below that takes an isRepair, repair or needs flag
     * routes it through here.
     */
    private static String typeSegment(boolean fix) {
        return fix ? "needs" : "outsource";
    }

    /**
     * The four corner coordinates and the type code are attached under short keys (tlx, tly, brx,
     * bry, code). This v1 call carries the token as an attached value, not a header. The default
     * request type applies.
     */
    public static void queryFacilitiesInArea(double topleftX, double topleftY,
                                             double bottomrightX, double bottomrightY, String type,
                                             Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .attach("tlx", topleftX)
                .attach("tly", topleftY)
                .attach("brx", bottomrightX)
                .attach("bry", bottomrightY)
                .attach("code", type)
                .setUrl(baseUrl + "/api/v1/facility/map")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Posts to /api/v2/userInfo, which updateDeviceToken and updateUserName also target, each with
     * a different attached field set. None of the three sets a request type, so each uses
     * BaseRequest's default.
     */
    public static void updateUserLocation(double x, double y, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("x", x)
                .attach("y", y)
                .setUrl(baseUrl + "/api/v2/userInfo")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void logout(Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v1/logout")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * The lastId argument is sent under the key "page", and the serial number under "cncId". A
     * caller paging through alarms supplies whatever cursor value the server expects for "page".
     */
    public static void getCncAlarms(String sn, int lastId, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("cncId", sn)
                .attach("page", lastId)
                .setUrl(baseUrl + "/api/v2/diagnose/alarm")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * One of several calls that PUT to /api/v2/fix/{uuid}. The others are updateRepairOrder,
     * assignWorkers, commentRepair, dispatchRepair and cancelRepair; the body fields alone tell
     * them apart. Here the status is caller-supplied and tagIds goes under "finishReq".
     */
    public static void updateRepairStatus(String uuid, int status, String tagIds, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attachBody("status", status)
                .attachBody("finishReq", tagIds)
                .setRequestType(BaseRequest.RequestType.put)
                .setUrl(baseUrl + "/api/v2/fix/" + uuid)
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * The start and end times are longs, while the group and facility statistics calls take them
     * as Strings. The lists types and snList are attached whole, under "items" and "cncId".
     * analyzeFacility has the same fields against /facility/{uuid}/analyze.
     */
    public static void analyzeGroup(String uuid, long startTime, long endTime, List<String> types,
                                    List<String> snList, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("startTime", startTime)
                .attach("endTime", endTime)
                .attach("items", types)
                .attach("cncId", snList)
                .setUrl(baseUrl + "/api/v2/group/" + uuid + "/analyze")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Neither this call nor login attaches a token, so both can run before the user is signed in.
     * The phone number is sent under "phone".
     */
    public static void sendSmsCode(String mobile, Callback callback) {
        new BaseRequest()
                .attach("phone", mobile)
                .setUrl(baseUrl + "/api/v1/send-code")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * The ShareArgsBean object is attached as the single body entry "args". How the bean is
     * serialized is up to BaseRequest.attachBody.
     */
    public static void shareContent(String type, ShareArgsBean shareArgsBean, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attachBody("type", type)
                .attachBody("args", shareArgsBean)
                .setUrl(baseUrl + "/api/v2/share")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Sends a PUT to /parts/{uuid}/msg with the message text and an integer amount in the body.
     * sendInfoMessage uses the same shape for /info/{id}/msg, but without an amount.
     */
    public static void sendPartsMessage(String uuid, String message, int amount, Callback callback) {
        new BaseRequest()
                .setRequestType(BaseRequest.RequestType.put)
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/parts/" + uuid + "/msg")
                .attachBody("msg", message)
                .attachBody("amount", amount)
                .sendRequest(new ResponseCallback(callback));

    }

    public static void registerRole(String name, String mobile, int manufacturerCode,
                                    String contact, String phoneNumber, List<String> type,
                                    Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .attach("role", name)
                .attach("company", mobile)
                .attach("cnc", manufacturerCode)
                .attach("name", contact)
                .attach("mobile", phoneNumber)
                .attach("sysType", type)
                .setUrl(baseUrl + "/api/v1/role/register")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Sends the phone number and the code received via sendSmsCode. No token is attached, since
     * none exists before login succeeds.
     */
    public static void login(String mobile, String code, Callback callback) {
        new BaseRequest()
                .attach("phone", mobile)
                .attach("code", code)
                .setUrl(baseUrl + "/api/v1/login")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Posts the AddressBean as a nested body entry next to name and mobile. updateContact sends
     * the same three fields as a PUT to /contact/{id}.
     */
    public static void addContact(String name, String mobile, AddressBean addressBean,
                                  Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attachBody("name", name)
                .attachBody("mobile", mobile)
                .attachBody("address", addressBean)
                .setUrl(baseUrl + "/api/v2/contact")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Builds the body first and stops the chain so it can branch on address before choosing the
     * type and URL. keywod goes under "title", sn under "tag", ids under "send" and result under
     * "detail". The alarm list, the CNC bean and the pictures are attached as given.
     */
    public static void createRepairOrder(String keywod, String sn, RepairCNCBean cncBean, java.util.List<AlarmBean> list, String result, java.util.List<String> pictures, String address, List<String> ids, Callback callback) {
        BaseRequest request = new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attachBody("alarm", list)
                .attachBody("cnc", cncBean)
                .attachBody("title", keywod)
                .attachBody("send", ids)
                .attachBody("pic", pictures)
                .attachBody("tag", sn)
                .attachBody("detail", result);
        // TextUtils.isEmpty is true for both null and "", so in either case the "contact" key is
        // left out of the body rather than sent empty. For example, address "" produces a body
        // without "contact".
        if (!TextUtils.isEmpty(address)) {
            request.attachBody("contact", address);
        }
        // The POST type is set explicitly even though the request was built without one. The chain
        // is resumed on the saved request object, so the conditional contact entry is already
        // attached when the request is sent.
        request.setRequestType(BaseRequest.RequestType.post)
                .setUrl(baseUrl + "/api/v2/fix")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void updateContact(String id, String key, String sn, AddressBean addressBean, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attachBody("name", key)
                .attachBody("mobile", sn)
                .attachBody("address", addressBean)
                .setUrl(baseUrl + "/api/v2/contact/" + id)
                .setRequestType(BaseRequest.RequestType.put)
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Sends the same body as createRepairOrder minus the "send" recipient list, as a PUT to
     * /fix/{id} instead of a POST to /fix. The contact entry follows the same empty-or-null rule.
     */
    public static void updateRepairOrder(String id, String keyword, String sn, RepairCNCBean cncBean, List<AlarmBean> list, String result, java.util.List<String> pictures, String address, Callback callback) {
        BaseRequest request =new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attachBody("alarm", list)
                .attachBody("cnc", cncBean)
                .attachBody("title", keyword)
                .attachBody("pic", pictures)
                .attachBody("tag", sn)
                .attachBody("detail", result);
        if(!TextUtils.isEmpty(address)) {
            request.attachBody("contact", address);
        }
                request.setRequestType(BaseRequest.RequestType.put)
                .setUrl(baseUrl + "/api/v2/fix/" + id)
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Built step by step rather than chained so the tag list can be skipped. No request type is
     * set, so the default applies to /api/v2/reg, and deleteRegistration later removes an entry at
     * /reg/{uuid}.
     */
    public static void registerAccount(String role, String name, String mobile, String company, AddressBean address, List<String> tag, String detail, Callback callback) {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setHeader("userToken", currentUserToken());
        baseRequest.attachBody("role", role);
        baseRequest.attachBody("address", address);
        baseRequest.attachBody("name", name);
        // Only a null tag list is left out; an empty list is still attached. All other fields,
        // including a null address or detail, are always attached.
        if(tag!=null) {
            baseRequest.attachBody("tag", tag);
        }
        baseRequest.attachBody("mobile", mobile);
        baseRequest.attachBody("company", company);
        baseRequest.attachBody("detail", detail);
        String url = baseUrl + "/api/v2/reg";
        baseRequest.setUrl(url);
        baseRequest.sendRequest(new ResponseCallback(callback));
    }

    /**
     * Every report field, including the image list under "pic", goes through attach rather than
     * attachBody. The PUT targets /fix/{uuid}/report.
     */
    public static void submitRepairReport(String uuid, String warranty, String reason, String type, String workHours, String transportation, String phenomenon, String analysis, String method, String picture, String parts, java.util.List<String> imageList, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("warranty", warranty)
                .attach("method", reason)
                .attach("finish", type)
                .attach("free", workHours)
                .attach("fee", transportation)
                .attach("phenomenon", phenomenon)
                .attach("reason", analysis)
                .attach("detail", method)
                .attach("change", picture)
                .attach("parts", parts)
                .attach("pic", imageList)
                .setRequestType(BaseRequest.RequestType.put)
                .setUrl(baseUrl + "/api/v2/fix/" + uuid + "/report")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Unlike analyzeGroup, the times here are Strings, and the timeType is attached as given. The
     * same field set is used by getFacilityStatistics against /facility/{uuid}/statistical.
     */
    public static void getGroupStatistics(String uuid, String startTime, String endTime, String timeType, List<String> types, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("startTime", startTime)
                .attach("endTime", endTime)
                .attach("timeType", timeType)
                .attach("items", types)
                .setUrl(baseUrl + "/api/v2/group/" + uuid + "/statistical")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Sends the same five body fields as createInfo, but as a PUT to /info/{uuid} instead of a
     * POST to the /info collection.
     */
    public static void updateInfo(String uuid, String title, String message, String type, List<String> sysMessage, List<String> attackMessage, Callback callback) {
        new BaseRequest()
                .setRequestType(BaseRequest.RequestType.put)
                .setHeader("userToken", currentUserToken())
                .attachBody("title", title)
                .attachBody("detail", message)
                .attachBody("level", type)
                .attachBody("tag", sysMessage)
                .attachBody("pic", attackMessage)
                .setUrl(baseUrl + "/api/v2/info/" + uuid)
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * The path segment comes from isRepair via typeSegment. For example, isRepair false and uuid
     * "7" give /api/v2/outsource/7/bid sent as a POST, and withdrawBid later sends a DELETE to
     * that same URL.
     */
    public static void submitBid(String uuid, String message, String money, String remark, boolean isRepair, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("money", message)
                .attach("deposit", money)
                .attach("msg", remark)
                .setRequestType(BaseRequest.RequestType.post)
                .setUrl(baseUrl + "/api/v2/" + typeSegment(isRepair) + "/" + uuid + "/bid")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void createInfo(String title, String message, String type, List<String> sysMessage, List<String> attachMessage, Callback callback) {
        new BaseRequest()
                .setRequestType(BaseRequest.RequestType.post)
                .setHeader("userToken", currentUserToken())
                .attachBody("title", title)
                .attachBody("detail", message)
                .attachBody("level", type)
                .attachBody("tag", sysMessage)
                .attachBody("pic", attachMessage)
                .setUrl(baseUrl + "/api/v2/info")
                .sendRequest(new ResponseCallback(callback));

    }

    /**
     * repairAmount goes under "groupAmount" and outsourceAmount under "groupAmountPercent". The
     * PUT goes to /api/v2/{needs|outsource}/{uuid}, which updateStatus, updateProgressStatus and
     * updateDelivery also target with other fields.
     */
    public static void updateGroupAmount(String uuid, String repairAmount, String outsourceAmount, boolean isRepair, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("groupAmount", repairAmount)
                .attach("groupAmountPercent", outsourceAmount)
                .setUrl(baseUrl + "/api/v2/" + typeSegment(isRepair) + "/" + uuid)
                .setRequestType(BaseRequest.RequestType.put)
                .sendRequest(new ResponseCallback(callback));

    }

    /**
     * This v1 group call uses the default type, with the token, name and serial list all attached.
     * createGroup sends the same fields to /group/create, and the uuid path is what separates
     * update from create.
     */
    public static void updateGroup(String uuid, String name, List<String> snList, Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .attach("name", name)
                .attach("cnc", snList)
                .setUrl(baseUrl + "/api/v1/group/" + uuid + "/update")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void publishInfo(String uuid, String title, List<String> pictureList, List<String> sysMessage,
                                   String attachMessage, String deposit, String reason, String sysTime, String userTime, String from,
                                   boolean isSubmit, boolean repair, Callback callback) {
        // An empty or null uuid means a new item, so the request POSTs to the collection URL. A
        // non-empty uuid appends "/{uuid}" and switches the request to PUT, so the same method
        // both creates and edits.
        String url =baseUrl + "/api/v2/" + typeSegment(repair);
        boolean putRequest = !TextUtils.isEmpty(uuid);
        if(putRequest) {
            url += "/" + uuid;
        }
        // The type is first set to post inside the chain and may then be overwritten below. Moving
        // the put branch before this chain would let the post setting replace it. The boolean
        // isSubmit is attached as the "send" value.
        BaseRequest baseRequest = new BaseRequest()
                .setRequestType(BaseRequest.RequestType.post)
                .setHeader("userToken", currentUserToken())
                .attach("title", title)
                .attach("pic", pictureList)
                .attach("tag", sysMessage)
                .attach("detail", attachMessage)
                .attach("money", deposit)
                .attach("amount", reason)
                .attach("bidFinish", sysTime)
                .attach("delivery", userTime)
                .attach("contactId", from)
                .attach("send", isSubmit);
        // PUT is set only for edits.
        if(putRequest) {
            baseRequest.setRequestType(BaseRequest.RequestType.put);
        }
        baseRequest.setUrl(url)
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Both query values are concatenated as given, with no encoding. For example, keyword "a",
     * type "b" and isRepair true give /api/v2/needs?t=a&s=b.
     */
    public static void getListByType(String keyword, String type, boolean isRepair, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/" + typeSegment(isRepair) + "?t=" + keyword + "&s=" + type)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void createGroup(String name, List<String> snList, Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .attach("name", name)
                .attach("cnc", snList)
                .setUrl(baseUrl + "/api/v1/group/create")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * All six parts go in the body of a PUT to /company/{uuid}. getCompany reads the same resource
     * with the default type.
     */
    public static void updateCompany(String uuid, List<String> snList, String name, List<String> mobile,
                                     List<String> tag, String address, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attachBody("pic", snList)
                .attachBody("defaultContact", name)
                .attachBody("system", mobile)
                .attachBody("tag", tag)
                .attachBody("detail", address)
                .setUrl(baseUrl + "/api/v2/company/" + uuid)
                .setRequestType(BaseRequest.RequestType.put)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getTypeItem(String reason, boolean isRepair, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/" + typeSegment(isRepair) + "/" + reason)
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * The two integer scores go under "speed" and "tech" and the feedback under "meno", next to
     * the boolean "fixed" and the call method. The PUT targets /fix/{uuid}/star.
     */
    public static void rateRepair(String uuid, boolean fixed, String callMethod, int score1, int score2, String feedback, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attachBody("fixed", fixed)
                .attachBody("method", callMethod)
                .attachBody("speed", score1)
                .attachBody("tech", score2)
                .attachBody("meno", feedback)
                .setRequestType(BaseRequest.RequestType.put)
                .setUrl(baseUrl + "/api/v2/fix/" + uuid + "/star")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Here true means DELETE and false means POST. attendParts and attendInfoItem use the opposite
     * convention, where true sends a PUT and false a DELETE, so callers must pass the flag each
     * method expects. The uuid is sent both in the path and as an attached "id".
     */
    public static void attendInfo(String uuid, boolean action, boolean isRepair, Callback callback) {
        BaseRequest request = new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("id", uuid)
                .setUrl(baseUrl + "/api/v2/" + typeSegment(isRepair) + "/" + uuid + "/attend");
        request.setRequestType(action ? BaseRequest.RequestType.delete : BaseRequest.RequestType.post);
        request.sendRequest(new ResponseCallback(callback));
    }

    /**
     * Only paths that exist as files when this runs are attached, all under the same key "pic".
     * For example, given ["a.jpg" (missing), "b.jpg" (present)], only b.jpg is attached and
     * uploaded. A null list throws a NullPointerException from the for-each loop. No token is
     * attached, and the path lies outside /api.
     */
    public static void uploadImages(final List<String> files, final Callback callback) {
        String url = baseUrl + "/upload/images";
        BaseRequest request =new BaseRequest();
        boolean hasFile = false;
        for (String string : files) {
            File file = new File(string);
            if (file.exists()) {
                request.attach("pic", file);
                hasFile = true;
            }
        }
        // When no file exists, including for an empty list, no request is sent. The caller's
        // onSuccess is instead run through EventCenter with an empty JSON array, so callers always
        // get a result in the success format. This path skips ResponseCallback, so the -22
        // handling cannot apply to it.
        if(!hasFile) {
            EventCenter.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(JsonUtil.toJson2(new ArrayList<String>()));
                }
            });
            return;
        }
        //有文件时才提交上传请求
        request.setRequestType(BaseRequest.RequestType.post).setUrl(url).sendRequest(new ResponseCallback(callback));
    }

    /**
     * The URL starts as /publish without a page parameter, and that default is kept for any type
     * not matched below, including null, because the equals calls are made on the literals. For
     * example, isRepair true, type "bid" and page 2 give /api/v2/needs/bid?s=2, while "attention"
     * ignores the page.
     */
    public static void getPublishList(boolean isRepair, String type, int page, Callback callback) {
        String url = baseUrl + "/api/v2/" + typeSegment(isRepair) + "/publish";
        if("bid".equals(type)) {//已竞标
            url = baseUrl + "/api/v2/" + typeSegment(isRepair) + "/bid" + "?s=" +page;
        }else if("publish".equals(type)) {//已发布
            url = baseUrl + "/api/v2/" + typeSegment(isRepair) + "/publish" + "?s=" +page;
        } else if("attention".equals(type)) {//已关注
            url = baseUrl + "/api/v2/" + typeSegment(isRepair) + "/attend";
        }
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(url)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getWallet(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/wallet")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void analyzeFacility(String uuid, long startTime, long endTime, List<String> types,
                                       List<String> snList, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("startTime", startTime)
                .attach("endTime", endTime)
                .attach("items", types)
                .attach("cncId", snList)
                .setUrl(baseUrl + "/api/v2/facility/" + uuid + "/analyze")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * The mobile argument is attached under the key userToken, and currentUserToken is not called.
     */
    public static void getUser(String mobile, Callback callback) {
        new BaseRequest()
                .attach("userToken", mobile)
                .setUrl(baseUrl + "/api/v1/getuser")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void updateFacilityName(String uuid, String name, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("name", name)
                .setUrl(baseUrl + "/api/v2/facility/" + uuid)
                .setRequestType(BaseRequest.RequestType.put)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getFacilityStatistics(String uuid, String startTime, String endTime, String timeType, List<String> types, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("startTime", startTime)
                .attach("endTime", endTime)
                .attach("timeType", timeType)
                .attach("items", types)
                .setUrl(baseUrl + "/api/v2/facility/" + uuid + "/statistical")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void updateStatus(String uuid, String purpose, boolean isRepair, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("status", purpose)
                .setUrl(baseUrl + "/api/v2/" + typeSegment(isRepair) + "/" + uuid)
                .setRequestType(BaseRequest.RequestType.put)
                .sendRequest(new ResponseCallback(callback));

    }

    public static void assignWorkers(String uuid, List<String> userIDs, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("worker", userIDs)
                .setRequestType(BaseRequest.RequestType.put)
                .setUrl(baseUrl + "/api/v2/fix/" + uuid)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void withdrawBid(String uuid, boolean isRepair, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("id", uuid)
                .setUrl(baseUrl + "/api/v2/" + typeSegment(isRepair) + "/" + uuid + "/bid")
                .setRequestType(BaseRequest.RequestType.delete)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getAttentionCompany(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/attention/company")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * The device type is the fixed integer 3, attached next to the push token. The request goes to
     * the shared /userInfo endpoint with the default type.
     */
    public static void updateDeviceToken(String token, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("deviceType", 3)
                .attach("deviceToken", token)
                .setUrl(baseUrl +"/api/v2/userInfo")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * A v1 call that attaches type and action under the generic keys "key" and "value" along with
     * the token.
     */
    public static void addBehavior(String type, String action, Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .attach("key", type)
                .attach("value", action)
                .setUrl(baseUrl + "/api/v1/behavior")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * The status is always the fixed literal written here, whatever the caller wants, and purpose
     * goes under "dealer". Only the uuid and the needs flag vary the target.
     */
    public static void updateProgressStatus(String uuid, String purpose, boolean needs, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("status", "进行中")
                .attach("dealer", purpose)
                .setUrl(baseUrl + "/api/v2/" + typeSegment(needs) + "/" + uuid)
                .setRequestType(BaseRequest.RequestType.put)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void attendParts(String uuid, boolean isAttend, Callback callback) {
        BaseRequest request = new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/parts/" + uuid + "/attend");
        // The PUT branch alone attaches the constant pair "1"="1", and the DELETE branch sends no
        // parameters. attendInfoItem uses the same pattern for /info/{uuid}/attend.
        if(isAttend) {
            request.attach("1", "1").setRequestType(BaseRequest.RequestType.put);
        } else {
            request.setRequestType(BaseRequest.RequestType.delete);
        }
        request.sendRequest(new ResponseCallback(callback));
    }

    public static void getTasks(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/task")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Builds the whole URL first, then encodes it with Uri.encode, which percent-encodes every
     * character outside the unreserved set and the listed extras. The extras include / : ? & = and
     * %, so the URL structure survives while spaces and non-ASCII text in type or search are
     * escaped. For example, search "x y" becomes s=x%20y. Because % is allowed, sequences that are
     * already escaped are left alone.
     */
    public static void searchBaike(String type, String search, Callback callback) {
        String url = baseUrl + "/api/v2/baike/sys"+ "?f=" +type+"&s=" + search;
        url = Uri.encode(url, "@#&=*+-_.,:!?()/~\'%");
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(url)
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Sends a PUT to /api/v2/{needs|outsource}/{uuid} with only the delivery time attached. The
     * needs flag picks the segment through typeSegment.
     */
    public static void updateDelivery(String uuid, String time, boolean needs, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("delivery", time)
                .setRequestType(BaseRequest.RequestType.put)
                .setUrl(baseUrl + "/api/v2/" + typeSegment(needs) + "/" + uuid)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void updateUserName(String name, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("name", name)
                .setUrl(baseUrl + "/api/v2/userInfo")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void attendInfoItem(String uuid, boolean attend, Callback callback) {
        BaseRequest request = new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/info/" + uuid + "/attend");
        if(attend) {
            request.attach("1", "1").setRequestType(BaseRequest.RequestType.put);
        } else {
            request.setRequestType(BaseRequest.RequestType.delete);
        }
        request.sendRequest(new ResponseCallback(callback));
    }

    public static void getContacts(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/contact")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * The status is appended to the query string under "f" with no encoding.
     */
    public static void getWalletList(String status, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/wallet/list" + "?f=" + status)
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Both values are concatenated into the query string without encoding, unlike searchBaike and
     * the other keyword searches that call Uri.encode.
     */
    public static void searchRepairs(String keyword, String value, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/fix?f="+keyword+"&s=" +value)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getImportantMessages(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/msg/important")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void cancelCompanyAttention(String uuid, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("id", uuid)
                .setUrl(baseUrl + "/api/v2/attention/company/" + uuid)
                .setRequestType(BaseRequest.RequestType.delete)
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * This path always uses the fixed segment "fix" and is never chosen by typeSegment. A PUT with
     * "days" goes to /fix/{uuid}/bid.
     */
    public static void extendBidDays(String uuid, String days, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("days", days)
                .setRequestType(BaseRequest.RequestType.put)
                .setUrl(baseUrl + "/api/v2/fix/" + uuid + "/bid")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getRealtimeManufacturer(Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v1/manufacturer/realtime")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Falls back to /info/publish for any status not matched, including null. The "publish" branch
     * builds the same URL as the default, and "messaged" and "attention" pick /info/msg and
     * /info/attend.
     */
    public static void getInfoByState(String status, Callback callback) {
        String url = baseUrl + "/api/v2/info/publish";
        if ("messaged".equals(status)) {
            url = baseUrl + "/api/v2/info/msg";
        }else if("publish".equals(status)) {
            url = baseUrl + "/api/v2/info/publish";
        }else if("attention".equals(status)) {//已关注
            url = baseUrl + "/api/v2/info/attend";
        }
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(url)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void commentRepair(String uuid, String content, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("comment", content)
                .setRequestType(BaseRequest.RequestType.put)
                .setUrl(baseUrl + "/api/v2/fix/" + uuid)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getManufacturerWarnings(Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v1/manufacturer/warning")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * The default and the "messaged" branch give the same /parts/msg URL, so only "attention"
     * changes the target, to /parts/attend.
     */
    public static void getPartsMessages(String status, Callback callback) {
        String url = baseUrl + "/api/v2/parts/msg";
        if ("messaged".equals(status)) {
            url = baseUrl + "/api/v2/parts/msg";
        }else if("attention".equals(status)) {//已关注
            url = baseUrl + "/api/v2/parts/attend";
        }
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(url)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void createDiagnosis(String uuid, String sn, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attachBody("alarm", uuid)
                .attachBody("cnc", sn)
                .setRequestType(BaseRequest.RequestType.post)
                .setUrl(baseUrl + "/api/v2/diagnose")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getGroupList(Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v1/group/list")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void deleteContact(String uuid, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/contact/" + uuid)
                .setRequestType(BaseRequest.RequestType.delete)
                .sendRequest(new ResponseCallback(callback));

    }

    /**
     * Sends a PUT to /fix/{id} that carries the dealer together with the fixed numeric status 1.
     * cancelRepair uses the same path with status 3 and a cancel reason, so the status number sent
     * must match the action.
     */
    public static void dispatchRepair(String id, String dealer, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attachBody("dealer", dealer)
                .attachBody("status", 1)
                .setRequestType(BaseRequest.RequestType.put)
                .setUrl(baseUrl + "/api/v2/fix/" + id)
                .sendRequest(new ResponseCallback(callback));

    }

    public static void getCncGroup(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/group/cnc")
                .sendRequest(new ResponseCallback(callback));

    }

    /**
     * The keyword is posted as the body entry "qcode" to /worker. getWorkers reads the same path
     * with the default type, and deleteWorker removes /worker/{id}.
     */
    public static void bindWorker(String keyword, Callback callback) {
        new BaseRequest()
                .setRequestType(BaseRequest.RequestType.post)
                .setHeader("userToken", currentUserToken())
                .attachBody("qcode", keyword)
                .setUrl(baseUrl + "/api/v2/worker")
                .sendRequest(new ResponseCallback(callback));

    }

    public static void cancelRepair(String uuid, String remark, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attachBody("cancelReason", remark)
                .attachBody("status", 3)
                .setRequestType(BaseRequest.RequestType.put)
                .setUrl(baseUrl + "/api/v2/fix/" + uuid)
                .sendRequest(new ResponseCallback(callback));

    }

    public static void getAppVersion(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/app/andriod")
                .sendRequest(new ResponseCallback(callback));

    }

    /**
     * The keyword is appended directly after "/banner/list" with no "/" or "?" added, so the
     * caller must supply any separator itself.
     */
    public static void getBannerList(String keyword, Callback callback) {
           String url = baseUrl + "/api/v1/banner/list" + keyword;
            new BaseRequest()
                    .attach("userToken", currentUserToken())
                    .setUrl(url)
                    .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Same encoding approach as searchBaike. The full URL, with t and s query values, is passed
     * through Uri.encode with the same allowed-character list before the request is built.
     */
    public static void searchPartsByKeyword(String keyword, String search, Callback callback) {

        String url = baseUrl + "/api/v2/parts"+ "?t=" +keyword+"&s=" + search;
        url = Uri.encode(url, "@#&=*+-_.,:!?()/~\'%");

        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(url)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getBanner(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/banner/b")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Attaches the id as a parameter of a v1 search call, together with the token.
     */
    public static void getManufacturer(String id, Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .attach("id", id)
                .setUrl(baseUrl + "/api/v1/manufacturer/search")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Same build-then-encode pattern as searchPartsByKeyword, aimed at /api/v2/info.
     */
    public static void searchInfoByKeyword(String keyword, String search, Callback callback) {


        String url = baseUrl + "/api/v2/info"+ "?t=" +keyword+"&s=" + search;
        url = Uri.encode(url, "@#&=*+-_.,:!?()/~\'%");

        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(url)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getBaikeRecommend(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/baike/recommend")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getGroupVideo(String id, Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v1/group/" + id + "/video")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void sendInfoMessage(String id, String content, Callback callback) {
        new BaseRequest()
                .setRequestType(BaseRequest.RequestType.put)
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/info/" + id + "/msg")
                .attachBody("msg", content)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getBaikeHistory(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/baike/history")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getGroupRealtime(String id, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/group/" + id + "/realtime")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getBaikeFavorites(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/baike/favor")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * A v1 group call that removes by path id, with the token attached as a parameter rather than
     * a header. The default type is used.
     */
    public static void removeGroup(String id, Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v1/group/" + id + "/remove")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getWorkers(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/worker")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getGroupCnc(String id, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/group/" + id + "/cnc")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getFixWorkers(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/worker/fix")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getFacilityVideo(String id, Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v1/facility/" + id + "/video")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getDiagnoses(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/diagnose")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getFacilityRealtime(String id, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/facility/" + id + "/realtime")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getMessages(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/msg")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getFacilityDetails(String id, Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v1/facility/" + id + "/details")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Attaches the boolean false under "unread" and sends a PUT to the whole /msg collection.
     * deleteMessages sends a DELETE to the same collection URL with no fields.
     */
    public static void markMessagesRead(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("unread", false)
                .setUrl(baseUrl + "/api/v2/msg")
                .setRequestType(BaseRequest.RequestType.put)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getFacility(String userID, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/facility/" + userID)
                .sendRequest(new ResponseCallback(callback));
    }

    public static void deleteMessages(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/msg")
                .setRequestType(BaseRequest.RequestType.delete)
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * A v1 read of one facility's state, keyed by the serial number in the path.
     */
    public static void getFacilityState(String sn, Callback callback) {
        new BaseRequest()
                .attach("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v1/facility/" + sn + "/state")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void remindMessages(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/msg/remind")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Sends a PUT to /baike/{uuid}/favor with the uuid attached as "id". getBaikeFavorites reads
     * the /baike/favor list with the default type.
     */
    public static void favorBaike(String uuid, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("id", uuid)
                .setRequestType(BaseRequest.RequestType.put)
                .setUrl(baseUrl + "/api/v2/baike/" + uuid + "/favor")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getDefaultContact(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/contact/default")
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Kept as a local before sending, but the chain sets every part first. The DELETE goes to
     * /reg/{uuid} with the uuid also attached as "id".
     */
    public static void deleteRegistration(String uuid, Callback callback) {
        BaseRequest request = new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .attach("id", uuid)
                .setRequestType(BaseRequest.RequestType.delete)
                .setUrl(baseUrl + "/api/v2/reg/" + uuid);
        request.sendRequest(new ResponseCallback(callback));
    }

    public static void getPartsLevels(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/parts/level")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getRepairDiagnose(String uuid, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/fix/" + uuid + "/diagnose")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void searchParts(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/parts/search")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void postCncDiagnosis(String sn, Callback callback) {
        new BaseRequest()
                .setRequestType(BaseRequest.RequestType.post)
                .setHeader("userToken", currentUserToken())
                .attachBody("cncId", sn)
                .setUrl(baseUrl + "/api/v2/diagnose/cnc")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void getInfoLevels(Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/info/level")
                .sendRequest(new ResponseCallback(callback));
    }

    public static void deleteWorker(String id, Callback callback) {
        new BaseRequest()
                .setHeader("userToken", currentUserToken())
                .setUrl(baseUrl + "/api/v2/worker/" + id)
                .setRequestType(BaseRequest.RequestType.delete)
                .sendRequest(new ResponseCallback(callback));
    }

    /**
     * Every request in this class is sent through one of these, except the no-file shortcut in
     * uploadImages. It holds the caller's callback for a single request and forwards both outcomes
     * to it, apart from error code -22.
     */
    private static class ResponseCallback implements BaseRequest.Callback{
        private BaseRequest.Callback callback;

        public ResponseCallback(BaseRequest.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(int code, String response) {
            // With code -22 the broadcast is sent and the break skips the default branch. The
            // caller's callback therefore gets neither onError nor onSuccess for that request, and
            // any wait it started must end some other way.
            switch (code) {
                case -22: {
                    // 错误码 -22 时广播强制登出，不再回调
                    BaseApplication.getInstance().sendBroadcast(new Intent("com.quavora.jcloud.FORCE_LOGOUT"));
                }
                break;
                // Any other code, including other negative codes, is passed through unchanged with
                // the raw response text. A null wrapped callback would throw a
                // NullPointerException here and in onSuccess.
                default: {
                    callback.onError(code, response);
                }
            }
        }

        @Override
        public void onSuccess(String response) {
            // The response string is forwarded as received; no parsing or checking happens at this
            // layer.
            callback.onSuccess(response);
        }
    }
}
